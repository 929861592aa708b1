package com.garvarex.saul.mundomanga4.lib.utils.common

/**
 * Outcome carried by a [Resource].
 */
enum class Status {
    SUCCESS,
    ERROR
}
