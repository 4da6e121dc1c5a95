/*
 * Turns a BbposReader's callback-style parts into suspend calls. Each request runs a producer
 * through first, which waits for one value or the channel's close and then cancels the producer.
 * Battery and update requests also run inside during, which sets operationInProgress for as long
 * as they last. checkForUpdates lets its producer record an exception on the operation and throws
 * it afterwards.
 */
package com.stripe.stripeterminal.adapter

import com.stripe.core.hardware.BbposReader
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope

/**
 * Adapter over a legacy BBPOS reader: runs each request as a producer on the reader's listeners and
 * controllers, and keeps which operation is in progress.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class BbposAdapterLegacy(reader: BbposReader) {
    /**
     * Taken from the reader once, at construction.
     */
    val readerStatusListener = reader.readerStatusListener
    val updateListener = reader.updateListener
    val readerInfoController = reader.readerInfoController
    val connectionManager = reader.connectionManager
    val readerUpdateController = reader.readerUpdateController

    /**
     * Non-null only while a battery or update request runs; startSession leaves it unchanged.
     */
    var operationInProgress: Operation? = null
        private set

    sealed class Operation

    class RequestReaderBatteryInfoOperation : Operation()

    class CheckForUpdateOperation : Operation() {
        var exception: TerminalException? = null
            private set

        fun setException(exception: TerminalException) {
            this.exception = exception
        }
    }

    /** Polls the reader, which then reports the outcome of a session it was asked to start. */
    fun update() = connectionManager.update()

    /** The reader's battery info, or null when the reader fails or is busy. */
    suspend fun requestReaderBatteryInfo(): ReaderBatteryInfo? =
        during(RequestReaderBatteryInfoOperation()) {
            first<ReaderBatteryInfo?> { produceReaderBatteryInfo(this@BbposAdapterLegacy) }
        }.getOrNull()

    /** Returns once a session is started on [reader]; throws the session's error if it fails. */
    suspend fun startSession(reader: com.stripe.core.hardware.Reader) {
        // A close with a cause is thrown; a close without one returns normally, as a delivered
        // value does.
        first<Unit> { produceSession(this@BbposAdapterLegacy, reader) }
            .exceptionOrNull()?.let { throw it }
    }

    /**
     * The software update that [reader] should get, or null when the reader fails; throws the
     * operation's exception when the reader has no target version.
     */
    suspend fun checkForUpdates(reader: Reader): ReaderSoftwareUpdate? {
        // The operation is handed to the producer so it can record an exception with setException.
        val op = CheckForUpdateOperation()
        val result = during(op) {
            first<ReaderSoftwareUpdate?> { produceTmsTargetVersion(this@BbposAdapterLegacy, reader, op) }
        }
        // Checked after during has cleared the operation; a recorded exception wins over any
        // received update.
        op.exception?.let { throw it }
        return result.getOrNull()
    }

    private suspend fun <T> during(operation: Operation, block: suspend () -> T): T {
        // finally resets this to null even when block throws or is cancelled.
        operationInProgress = operation
        try {
            return block()
        } finally {
            operationInProgress = null
        }
    }

    /** Runs [producer] until its first value or its close, then stops it. */
    private suspend fun <T> first(producer: suspend ProducerScope<T>.() -> Unit): ChannelResult<T> =
        coroutineScope {
            // produce runs as a child of this scope, so the scope does not return until the
            // producer has finished.
            val channel = produce(block = producer)
            // receiveCatching gives the first value, or a closed result carrying the close cause;
            // cancelling the channel then stops the producer so the scope can complete.
            channel.receiveCatching().also { channel.cancel() }
        }
}
