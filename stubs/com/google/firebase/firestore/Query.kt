// Stand-in for Cloud Firestore (not served here): an immutable query over one collection of the
// in-memory store. Filters apply first, then the ordering (documents lacking an orderBy field are
// left out; ties are broken by document id), then the start cursor, then the limit.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/** A stored document as a query sees it. */
internal class StoredDoc(val path: String, val data: Map<String, Any?>) {
    val id: String
        get() = path.substringAfterLast('/')
}

internal class QueryOrder(val field: String, val direction: Query.Direction)

internal class QueryCursor(val values: List<Any?>, val inclusive: Boolean)

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(StoredDoc) -> Boolean> = emptyList(),
    private val orders: List<QueryOrder> = emptyList(),
    private val limitCount: Long? = null,
    private val cursor: QueryCursor? = null
) {

    enum class Direction {
        ASCENDING,
        DESCENDING
    }

    fun whereEqualTo(field: String, value: Any?): Query {
        val expected = FirestoreValues.encode(value)
        return withFilter { doc ->
            val v = valueOf(doc, field)
            v !== FirestoreValues.MISSING && FirestoreValues.same(v, expected)
        }
    }

    /** Throws IllegalArgumentException at once for an empty list, as Firestore does. */
    fun whereIn(fieldPath: FieldPath, values: List<Any>): Query {
        require(values.isNotEmpty()) { "Invalid Query. A non-empty array is required for 'in' filters." }
        val expected = values.map { FirestoreValues.encode(it) }
        return withFilter { doc ->
            val v = valueOf(doc, fieldPath.name)
            v !== FirestoreValues.MISSING && expected.any { FirestoreValues.same(v, it) }
        }
    }

    fun whereArrayContains(field: String, value: Any): Query {
        val expected = FirestoreValues.encode(value)
        return withFilter { doc ->
            val v = valueOf(doc, field)
            v is List<*> && v.any { FirestoreValues.same(it, expected) }
        }
    }

    /** Throws IllegalArgumentException at once for an empty list, as Firestore does. */
    fun whereArrayContainsAny(field: String, values: List<Any>): Query {
        require(values.isNotEmpty()) { "Invalid Query. A non-empty array is required for 'array_contains_any' filters." }
        val expected = values.map { FirestoreValues.encode(it) }
        return withFilter { doc ->
            val v = valueOf(doc, field)
            v is List<*> && v.any { element -> expected.any { FirestoreValues.same(element, it) } }
        }
    }

    fun orderBy(field: String, direction: Direction): Query =
        derive(orders = orders + listOf(QueryOrder(field, direction)))

    fun limit(limit: Long): Query {
        require(limit > 0) { "Invalid Query. Query limit ($limit) is invalid. Limit must be positive." }
        return derive(limit = limit)
    }

    /** Starts at the given value of the first orderBy field. */
    fun startAt(fieldValue: Any): Query = derive(cursor = makeCursor(fieldValue, true, "startAt"))

    /** Starts after the given value of the first orderBy field. */
    fun startAfter(fieldValue: Any): Query = derive(cursor = makeCursor(fieldValue, false, "startAfter"))

    fun get(source: Source): Task<QuerySnapshot> = firestore.runQuery(this, source)

    /** Runs this query over the documents of its collection. */
    internal fun execute(docs: List<StoredDoc>): List<StoredDoc> {
        val effective = effectiveOrders()
        var result = docs.filter { doc ->
            filters.all { it(doc) } && orders.all { valueOf(doc, it.field) !== FirestoreValues.MISSING }
        }
        result = result.sortedWith(Comparator<StoredDoc> { a, b -> compareDoc(effective, a, effective.map { valueOf(b, it.field) }) })
        val start = cursor
        if (start != null) {
            result = result.filter {
                val r = compareDoc(effective, it, start.values)
                if (start.inclusive) r >= 0 else r > 0
            }
        }
        val n = limitCount
        if (n != null && n < result.size) result = result.subList(0, n.toInt())
        return result
    }

    private fun withFilter(filter: (StoredDoc) -> Boolean): Query = derive(filters = filters.plusElement(filter))

    private fun derive(
        filters: List<(StoredDoc) -> Boolean> = this.filters,
        orders: List<QueryOrder> = this.orders,
        limit: Long? = this.limitCount,
        cursor: QueryCursor? = this.cursor
    ): Query = Query(firestore, collectionPath, filters, orders, limit, cursor)

    /** The explicit orderBy fields plus the document id as the last tie-breaker. */
    private fun effectiveOrders(): List<QueryOrder> =
        if (orders.any { it.field == FieldPath.DOCUMENT_ID }) orders
        else orders + listOf(QueryOrder(FieldPath.DOCUMENT_ID, orders.lastOrNull()?.direction ?: Direction.ASCENDING))

    private fun makeCursor(value: Any, inclusive: Boolean, method: String): QueryCursor {
        require(orders.isNotEmpty()) {
            "Too many arguments provided to $method(). The number of arguments must be less than or equal to the number of orderBy() clauses."
        }
        return QueryCursor(listOf(FirestoreValues.encode(value)), inclusive)
    }

    private fun valueOf(doc: StoredDoc, field: String): Any? =
        if (field == FieldPath.DOCUMENT_ID) doc.id else FirestoreValues.read(doc.data, field)

    /** Compares [doc] with the given values of the first orderBy fields, in the query's directions. */
    private fun compareDoc(effective: List<QueryOrder>, doc: StoredDoc, values: List<Any?>): Int {
        for (i in values.indices) {
            if (i >= effective.size) break
            val order = effective[i]
            var r = FirestoreValues.compare(valueOf(doc, order.field), values[i])
            if (order.direction == Direction.DESCENDING) r = -r
            if (r != 0) return r
        }
        return 0
    }
}
