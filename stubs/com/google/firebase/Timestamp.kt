// Stand-in for com.google.firebase.Timestamp (Cloud Firestore is not served here): a point in time as
// whole seconds since the epoch plus nanoseconds, immutable and ordered.
package com.google.firebase

import java.util.Date

class Timestamp(val seconds: Long, private val nanoseconds: Int) : Comparable<Timestamp> {

    init {
        require(nanoseconds in 0..999_999_999) { "Timestamp nanoseconds out of range: $nanoseconds" }
    }

    constructor(date: Date) : this(
        Math.floorDiv(date.time, 1000L),
        (Math.floorMod(date.time, 1000L) * 1_000_000L).toInt()
    )

    override fun compareTo(other: Timestamp): Int {
        val bySeconds = seconds.compareTo(other.seconds)
        return if (bySeconds != 0) bySeconds else nanoseconds.compareTo(other.nanoseconds)
    }

    companion object {
        @JvmStatic
        fun now(): Timestamp = Timestamp(Date())
    }
}
