package com.garvarex.saul.mundomanga4.lib.utils.common

/**
 * A value together with the outcome it belongs to. The view models post string resource ids in
 * it, as success or error messages, through BaseViewModel.messageStringId.
 */
data class Resource<out T>(val status: Status, val data: T?) {

    companion object {
        fun <T> success(data: T? = null): Resource<T> = Resource(Status.SUCCESS, data)

        fun <T> error(data: T? = null): Resource<T> = Resource(Status.ERROR, data)
    }
}
