// Stand-in for Cloud Firestore (not served here): settings kept as given; the in-memory store
// ignores them.
package com.google.firebase.firestore

class FirebaseFirestoreSettings private constructor(builder: Builder) {

    val host: String = builder.hostValue
    val isSslEnabled: Boolean = builder.sslEnabledValue
    val isPersistenceEnabled: Boolean = builder.persistenceEnabledValue
    val cacheSizeBytes: Long = builder.cacheSizeBytesValue

    class Builder {
        internal var hostValue: String = DEFAULT_HOST
        internal var sslEnabledValue: Boolean = true
        internal var persistenceEnabledValue: Boolean = true
        internal var cacheSizeBytesValue: Long = DEFAULT_CACHE_SIZE_BYTES

        fun setHost(host: String): Builder = apply { hostValue = host }

        fun setSslEnabled(sslEnabled: Boolean): Builder = apply { sslEnabledValue = sslEnabled }

        fun setPersistenceEnabled(enabled: Boolean): Builder = apply { persistenceEnabledValue = enabled }

        fun setCacheSizeBytes(bytes: Long): Builder = apply { cacheSizeBytesValue = bytes }

        fun build(): FirebaseFirestoreSettings = FirebaseFirestoreSettings(this)
    }

    companion object {
        const val CACHE_SIZE_UNLIMITED: Long = -1L
        internal const val DEFAULT_HOST = "firestore.googleapis.com"
        internal const val DEFAULT_CACHE_SIZE_BYTES: Long = 100L * 1024L * 1024L
    }
}
