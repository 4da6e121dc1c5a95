package com.stripe.stripeterminal.adapter

import com.stripe.core.hardware.Reader

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ProducerScope<Unit>.produceSession(
    adapter: BbposAdapterLegacy,
    reader: Reader
) {
    // One Unit marks a started session; the channel then closes.
    val listenerSubscription =
        adapter.readerStatusListener.sessionInitializedObservable.subscribe {
            trySendBlocking(Unit)
            close()
        }

    val failureSubscription =
        adapter.readerStatusListener.sessionExceptionObservable.subscribe {
            // Failure closes the producer with the session error, so collectors see the error
            // rather than a normal close or a cancellation.
            close(it)
        }

    adapter.connectionManager.startSession(reader)
    adapter.update()
    awaitClose {
        listenerSubscription.dispose()
        failureSubscription.dispose()
    }
}
