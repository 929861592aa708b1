package com.garvarex.saul.mundomanga4.lib.utils.common

import androidx.lifecycle.Observer

/**
 * Observer for LiveData of [Event]s. The callback runs only for content that no observer has
 * handled yet, so a re-delivered event (rotation, a second observer) is ignored.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {

    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let { content ->
            onEventUnhandledContent(content)
        }
    }
}
