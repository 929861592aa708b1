// Stand-in for Cloud Firestore (not served here): a read copy of one document of the in-memory store
// (or of its absence), with typed field getters and toObject() by reflection.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import java.util.Date

open class DocumentSnapshot internal constructor(
    internal val ref: DocumentReference,
    internal val docData: Map<String, Any?>?,
    val metadata: SnapshotMetadata
) {
    val id: String
        get() = ref.id

    fun exists(): Boolean = docData != null

    /** A copy of the fields, or null when the document does not exist. */
    open val data: Map<String, Any?>?
        get() = docData?.let { FirestoreValues.copyMap(it) }

    /** The value of a (dotted) field, or null when the document or the field is missing. */
    fun get(field: String): Any? {
        val fields = docData ?: return null
        val v = FirestoreValues.read(fields, field)
        return if (v === FirestoreValues.MISSING) null else FirestoreValues.copyValue(v)
    }

    fun getString(field: String): String? = typed(field, String::class.java)

    fun getBoolean(field: String): Boolean? = typed(field, Boolean::class.javaObjectType)

    fun getLong(field: String): Long? = typed(field, Number::class.java)?.toLong()

    fun getDouble(field: String): Double? = typed(field, Number::class.java)?.toDouble()

    fun getTimestamp(field: String): Timestamp? = when (val v = get(field)) {
        null -> null
        is Timestamp -> v
        is Date -> Timestamp(v)
        else -> throw RuntimeException("Field '$field' is not a com.google.firebase.Timestamp")
    }

    /** A new [valueType] filled from the fields by name, or null when the document does not exist. */
    open fun <T : Any> toObject(valueType: Class<T>): T? {
        val fields = docData ?: return null
        return valueType.cast(FirestoreValues.decodeObject(fields, valueType))
    }

    private fun <V : Any> typed(field: String, type: Class<V>): V? {
        val v = get(field) ?: return null
        if (!type.isInstance(v)) throw RuntimeException("Field '$field' is not a ${type.name}")
        return type.cast(v)
    }

    override fun toString(): String = "DocumentSnapshot(${ref.path}, exists=${exists()}, fromCache=${metadata.isFromCache})"
}

/** A document returned by a query: it always exists. */
class QueryDocumentSnapshot internal constructor(
    ref: DocumentReference,
    fields: Map<String, Any?>,
    metadata: SnapshotMetadata
) : DocumentSnapshot(ref, fields, metadata) {

    override val data: Map<String, Any?>
        get() = super.data ?: emptyMap()

    override fun <T : Any> toObject(valueType: Class<T>): T =
        super.toObject(valueType) ?: throw IllegalStateException("Query document ${ref.path} has no data")
}

/** The documents a query matched, in query order. */
class QuerySnapshot internal constructor(
    private val docs: List<QueryDocumentSnapshot>,
    val metadata: SnapshotMetadata
) : Iterable<QueryDocumentSnapshot> {

    val documents: List<DocumentSnapshot>
        get() = ArrayList<DocumentSnapshot>(docs)

    val isEmpty: Boolean
        get() = docs.isEmpty()

    fun size(): Int = docs.size

    override fun iterator(): Iterator<QueryDocumentSnapshot> = docs.iterator()
}

/** Whether a snapshot came from this instance's cache (Source.CACHE) rather than the store. */
class SnapshotMetadata internal constructor(val isFromCache: Boolean) {
    override fun toString(): String = "SnapshotMetadata(isFromCache=$isFromCache)"
}
