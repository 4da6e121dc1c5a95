// Replacement for the Stripe Terminal maker that the reader adapter calls: builds the software update that a
// reader's target version stands for.
package com.stripe.stripeterminal.makers

import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate

object ReaderSoftwareUpdateMaker {
    @JvmStatic
    fun create(reader: Reader, version: String) = ReaderSoftwareUpdate(version, reader.serialNumber)
}
