// Stand-in for Cloud Firestore (not served here): a read copy of one document of the in-memory store
// (or of its absence), with typed field getters and toObject() by reflection.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

open class DocumentSnapshot internal constructor(
    internal val ref: DocumentReference,
    private val docData: Map<String, Any?>?,
    val metadata: SnapshotMetadata
) {
    val id: String
        get() = ref.path.substringAfterLast('/')

    /** The value of a field, or null when the document or the field is missing. */
    private fun get(field: String): Any? {
        val fields = docData ?: return null
        val v = FirestoreValues.read(fields, field)
        return if (v === FirestoreValues.MISSING) null else FirestoreValues.copyValue(v)
    }

    fun getBoolean(field: String): Boolean? = when (val v = get(field)) {
        null -> null
        is Boolean -> v
        else -> throw RuntimeException("Field '$field' is not a java.lang.Boolean")
    }

    fun getTimestamp(field: String): Timestamp? = when (val v = get(field)) {
        null -> null
        is Timestamp -> v
        else -> throw RuntimeException("Field '$field' is not a com.google.firebase.Timestamp")
    }

    /** A new [valueType] filled from the fields by name, or null when the document does not exist. */
    open fun <T : Any> toObject(valueType: Class<T>): T? {
        val fields = docData ?: return null
        return valueType.cast(FirestoreValues.decodeObject(fields, valueType))
    }
}

/** A document returned by a query: it always exists. */
class QueryDocumentSnapshot internal constructor(
    ref: DocumentReference,
    fields: Map<String, Any?>,
    metadata: SnapshotMetadata
) : DocumentSnapshot(ref, fields, metadata) {

    override fun <T : Any> toObject(valueType: Class<T>): T =
        super.toObject(valueType) ?: throw IllegalStateException("Query document ${ref.path} has no data")
}

/** The documents a query matched, in query order. */
class QuerySnapshot internal constructor(private val docs: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator(): Iterator<QueryDocumentSnapshot> = docs.iterator()
}

/** Whether a snapshot came from this instance's cache (Source.CACHE) rather than the store. */
class SnapshotMetadata internal constructor(val isFromCache: Boolean)
