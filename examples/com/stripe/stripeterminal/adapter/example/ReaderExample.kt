/*
 * Configures a BbposReader from key=value arguments and wraps it in BbposAdapterLegacy. It then
 * prints, in order, the results of the battery query, the session start and the update check, all
 * inside one blocking coroutine.
 */
package com.stripe.stripeterminal.adapter.example

import com.stripe.core.hardware.BbposReader
import com.stripe.stripeterminal.adapter.BbposAdapterLegacy
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException

import kotlinx.coroutines.runBlocking
import org.junit.Test

/**
 * Does the caller's part for the card-reader adapter: makes the adapter over a stand-in reader set from
 * the arguments (battery=PERCENT charging=true|false target=VERSION|none session=ok|fail), runs its three
 * calls and prints each result.
 */
class ReaderExample {
    @Test
    fun run() {
        // Only words containing = count, and for a repeated key the last value wins.
        val settings = System.getProperty("example.args", "").split(" ").filter { it.contains('=') }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val device = BbposReader().apply {
            // battery is required: getValue throws when it is missing, and toInt throws when it is
            // not a number.
            batteryLevel = settings.getValue("battery").toInt()
            // A missing value, or anything other than "true" in any letter case, means not
            // charging.
            isCharging = settings["charging"].toBoolean()
            targetVersion = settings["target"]?.takeUnless { it == "none" }
            if (settings["session"] == "fail") sessionException = IllegalStateException("reader refused the session")
        }
        val adapter = BbposAdapterLegacy(device)
        runBlocking {
            println("battery: ${adapter.requestReaderBatteryInfo()}")
            // A refused session is printed, and the run goes on to the update check.
            val session = try {
                adapter.startSession(com.stripe.core.hardware.Reader("CHB-0001"))
                "started"
            } catch (e: IllegalStateException) {
                "error: ${e.message}"
            }
            println("session: $session")
            val update = try {
                adapter.checkForUpdates(Reader("CHB-0001"))
            } catch (e: TerminalException) {
                "error: ${e.errorCode} ${e.errorMessage}"
            }
            println("update: $update")
        }
    }
}
