// Stand-in for the BBPOS card reader (a device that can't be had here): its listeners are RxJava subjects, and
// its controllers answer each request on them from the values a caller sets, or with the reader exception or the
// busy signal.
package com.stripe.core.hardware

import io.reactivex.rxjava3.subjects.PublishSubject

class BbposReader {
    /** Battery level in percent. */
    var batteryLevel = 100
    var isCharging = false
    /** The version the reader should run, or null when the reader has none to report. */
    var targetVersion: String? = null
    /** When set, a started session fails with it. */
    var sessionException: Throwable? = null
    /** When set, battery and update requests fail with it. */
    var readerException: Throwable? = null
    /** When set, the reader is busy with other work and answers a battery request with the busy signal. */
    var isBusy = false

    val readerStatusListener = ReaderStatusListener()
    val updateListener = UpdateListener()
    val readerInfoController = ReaderInfoController(this)
    val connectionManager = ConnectionManager(this)
    val readerUpdateController = ReaderUpdateController(this)
}

class ReaderStatusListener {
    val readerBatteryInfoObservable: PublishSubject<ReaderInfo> = PublishSubject.create()
    val readerExceptionObservable: PublishSubject<Throwable> = PublishSubject.create()
    val readerDeviceBusyObservable: PublishSubject<Unit> = PublishSubject.create()
    val sessionInitializedObservable: PublishSubject<Reader> = PublishSubject.create()
    val sessionExceptionObservable: PublishSubject<Throwable> = PublishSubject.create()
}

class UpdateListener {
    val readerTargetVersionObservable: PublishSubject<Optional<String>> = PublishSubject.create()
}

class ReaderInfoController(private val device: BbposReader) {
    fun requestReaderBatteryInfo() {
        val status = device.readerStatusListener
        val failure = device.readerException
        when {
            device.isBusy -> status.readerDeviceBusyObservable.onNext(Unit)
            failure != null -> status.readerExceptionObservable.onNext(failure)
            else -> status.readerBatteryInfoObservable.onNext(ReaderInfo(device.batteryLevel, device.isCharging))
        }
    }
}

/** Starts sessions; the reader reports a session's outcome when it is next polled with [update]. */
class ConnectionManager(private val device: BbposReader) {
    private var starting: Reader? = null

    fun startSession(reader: Reader) {
        starting = reader
    }

    fun update() {
        val reader = starting ?: return
        starting = null
        val status = device.readerStatusListener
        device.sessionException?.let { status.sessionExceptionObservable.onNext(it) }
            ?: status.sessionInitializedObservable.onNext(reader)
    }
}

class ReaderUpdateController(private val device: BbposReader) {
    fun checkForUpdates() {
        val failure = device.readerException
        if (failure != null) {
            device.readerStatusListener.readerExceptionObservable.onNext(failure)
        } else {
            device.updateListener.readerTargetVersionObservable.onNext(
                device.targetVersion?.let { Optional.Present(it) } ?: Optional.Absent
            )
        }
    }
}
