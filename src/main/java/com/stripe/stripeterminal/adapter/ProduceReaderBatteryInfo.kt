/*
 * Turns reader callbacks into a coroutine channel for one battery check. It subscribes to
 * battery-info, reader-exception and device-busy events before calling requestReaderBatteryInfo,
 * so a quick reply still finds a listener. It then suspends until the channel closes and disposes
 * all three subscriptions at that point. A battery reading sends one converted value and closes
 * the channel. An exception or relevant busy event sends null and leaves the channel open.
 */
package com.stripe.stripeterminal.adapter

import com.stripe.stripeterminal.adapter.BbposAdapterLegacy.RequestReaderBatteryInfoOperation
import com.stripe.stripeterminal.external.models.ReaderBatteryInfo

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ProducerScope<ReaderBatteryInfo?>.produceReaderBatteryInfo(
    adapter: BbposAdapterLegacy
) {
    val listenerSubscription =
        adapter.readerStatusListener.readerBatteryInfoObservable.subscribe { readerInfo ->
            trySendBlocking(ReaderBatteryInfo.fromReaderInfo(readerInfo))
            // Closing after the first reading ends the producer after exactly one value.
            close()
        }

    val failureSubscription =
        adapter.readerStatusListener.readerExceptionObservable.subscribe {
            trySendBlocking(null)
        }

    val deviceBusySubscription =
        adapter.readerStatusListener.readerDeviceBusyObservable.subscribe {
            // Busy events count only while a battery request is the operation in progress.
            if (adapter.operationInProgress is RequestReaderBatteryInfoOperation) {
                trySendBlocking(null)
            }
        }

    adapter.readerInfoController.requestReaderBatteryInfo()

    awaitClose {
        listenerSubscription.dispose()
        failureSubscription.dispose()
        deviceBusySubscription.dispose()
    }
}
