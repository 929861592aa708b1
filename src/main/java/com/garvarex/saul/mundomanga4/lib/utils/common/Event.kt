package com.garvarex.saul.mundomanga4.lib.utils.common

/**
 * Wraps a value exposed through LiveData that stands for a one-shot action (navigation, a dialog).
 * A LiveData re-delivers its last value to every new or reactivated observer, so the content is
 * handed out only once: the first getContentIfNotHandled() returns it and later calls return null.
 */
class Event<T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * Returns the content and marks it handled, or null when an earlier call already took it.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content even if it has already been handled, without marking it.
     */
    fun peekContent(): T = content
}
