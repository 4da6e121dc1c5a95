/*
 * Tests BbposAdapterLegacy over a BbposReader whose battery, busy state, target version and
 * exceptions the tests set directly. Each test runs inside runBlocking so the adapter's suspend
 * calls can be made straight from the test. The produce helpers run on Dispatchers.Unconfined, so
 * the producer starts at once on the test thread and can be checked before it resumes.
 */
package com.stripe.stripeterminal.adapter

import com.stripe.core.hardware.BbposReader
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * The opt-in is needed for produce.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class BbposAdapterLegacyTest {
    private val device = BbposReader()
    private val adapter = BbposAdapterLegacy(device)
    /**
     * This is the Stripe models Reader; startSession takes the hardware Reader, which has the same
     * simple name and so is written out in full.
     */
    private val reader = Reader("CHB-7")

    @Test
    fun batteryInfoComesFromTheReader() = runBlocking {
        device.batteryLevel = 40
        device.isCharging = true
        // A level of 40 comes back as 0.4f, and no operation is left in progress afterwards.
        assertEquals(ReaderBatteryInfo(0.4f, true), adapter.requestReaderBatteryInfo())
        assertNull(adapter.operationInProgress)
    }

    @Test
    fun sessionStarts() = runBlocking {
        adapter.startSession(com.stripe.core.hardware.Reader("CHB-7"))
    }

    @Test
    fun targetVersionIsTheUpdate() = runBlocking {
        device.targetVersion = "2.1.0"
        assertEquals(ReaderSoftwareUpdate("2.1.0", "CHB-7"), adapter.checkForUpdates(reader))
    }

    @Test
    fun busySignalCountsOnlyDuringABatteryRequest() = runBlocking {
        device.isBusy = true
        // A busy reader during a battery request gives null.
        assertNull(adapter.requestReaderBatteryInfo())
        // No operation in progress: the busy answer is ignored and the producer keeps waiting.
        val channel = produce<ReaderBatteryInfo?>(Dispatchers.Unconfined, capacity = 1) { produceReaderBatteryInfo(adapter) }
        // Nothing has been sent and the channel is still open, so the producer is still suspended;
        // cancelling it lets runBlocking finish.
        assertTrue(channel.tryReceive().isFailure)
        assertFalse(channel.isClosedForReceive)
        channel.cancel()
    }

    @Test
    fun absentTargetVersionFailsTheCheck() = runBlocking {
        try {
            // No target version has been set, so the check fails with UNEXPECTED_SDK_ERROR.
            adapter.checkForUpdates(reader)
            fail()
        } catch (e: TerminalException) {
            assertEquals(TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR, e.errorCode)
        }
    }

    @Test
    fun sessionExceptionIsTheCause() = runBlocking {
        val refused = IllegalStateException("refused", IOException("link lost"))
        device.sessionException = refused
        // The producer closes with the error itself: its collector gets it, not a cancellation.
        val session = produce<Unit>(Dispatchers.Unconfined) { produceSession(adapter, com.stripe.core.hardware.Reader("CHB-7")) }
        // It is the same instance, not a wrapper and not its IOException cause, both here and when
        // startSession is called directly.
        assertSame(refused, session.receiveCatching().exceptionOrNull())
        try {
            adapter.startSession(com.stripe.core.hardware.Reader("CHB-7"))
            fail()
        } catch (e: IllegalStateException) {
            assertSame(refused, e)
        }
    }

    @Test
    fun readerExceptionAnswersNull() = runBlocking {
        // A reader fault gives null for both requests, even though a target version is set.
        device.readerException = IllegalStateException("reader fault")
        device.targetVersion = "2.1.0"
        assertNull(adapter.requestReaderBatteryInfo())
        assertNull(adapter.checkForUpdates(reader))
    }
}
