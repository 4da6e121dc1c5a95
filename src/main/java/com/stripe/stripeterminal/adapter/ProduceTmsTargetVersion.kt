/*
 * Turns a software-update check into a coroutine channel. It subscribes to target-version and
 * reader-exception events, then calls checkForUpdates and suspends until the channel closes,
 * disposing both subscriptions then. A present target version is sent as a ReaderSoftwareUpdate
 * built for the given reader. An absent one is recorded as an error on op and nothing is sent. A
 * reader exception sends null without closing.
 */
package com.stripe.stripeterminal.adapter

import com.stripe.core.hardware.Optional
import com.stripe.stripeterminal.adapter.BbposAdapterLegacy.CheckForUpdateOperation
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.makers.ReaderSoftwareUpdateMaker

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ProducerScope<ReaderSoftwareUpdate?>.produceTmsTargetVersion(
    adapter: BbposAdapterLegacy,
    reader: Reader,
    op: CheckForUpdateOperation
) {
    val softwareUpdateSubscription =
        adapter.updateListener.readerTargetVersionObservable.subscribe { optionalSwVersion ->
            if (adapter.operationInProgress is CheckForUpdateOperation) {
                when (optionalSwVersion) {
                    is Optional.Present -> {
                        trySendBlocking(
                            ReaderSoftwareUpdateMaker.create(
                                reader,
                                optionalSwVersion.value
                            )
                        )
                    }

                    is Optional.Absent -> {
                        // The error is stored on op rather than sent, so the channel closes
                        // without a value.
                        op.setException(
                            TerminalException(
                                TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                                "No target version returned"
                            )
                        )
                    }
                }
            }
            // Runs for every version event, whichever branch ran, so at most one update is sent.
            close()
        }
    val exceptionSubscription =
        adapter.readerStatusListener.readerExceptionObservable.subscribe {
            trySendBlocking(null)
        }
    // Called only after both subscriptions exist, so an immediate reply is not lost.
    adapter.readerUpdateController.checkForUpdates()
    awaitClose {
        softwareUpdateSubscription.dispose()
        exceptionSubscription.dispose()
    }
}
