// Stand-in for Cloud Firestore (not served here): a small in-memory document store for the members
// this app calls. One store per process (getInstance), optionally seeded from the JSON file named by
// the system property "firestore.seed", plus a per-instance cache of the documents that reads returned.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Keeps documents in one in-process map and answers reads, queries, writes and updates with Tasks
 * that are already complete, whereas Firestore completes them later from the network or disk.
 * Reads and queries against the store copy what they return into a cache held by this instance,
 * and Source.CACHE reads and queries use only that cache.
 */
class FirebaseFirestore private constructor() {

    /** Read by the app; the in-memory store does not use it. */
    val firestoreSettings = FirebaseFirestoreSettings()

    /** Document path ("users/uid/data/backup") -> fields. Also the lock for [cache]. */
    private val store = HashMap<String, MutableMap<String, Any?>>()

    /** Copies of documents this instance's reads returned; a null value remembers a missing document. */
    private val cache = HashMap<String, Map<String, Any?>?>()

    fun collection(collectionPath: String): CollectionReference {
        require(collectionPath.isNotEmpty()) { "Provided collection path must not be empty." }
        return CollectionReference(this, collectionPath.trim('/'))
    }

    internal fun readDocument(ref: DocumentReference, source: Source): Task<DocumentSnapshot> = synchronized(store) {
        if (source == Source.CACHE) {
            if (!cache.containsKey(ref.path)) {
                Tasks.forException<DocumentSnapshot>(
                    FirebaseFirestoreException(
                        "Failed to get document from cache. (However, this document may exist on the server. " +
                            "Run again without setting source to CACHE to attempt to retrieve the document from the server.)"
                    )
                )
            } else {
                val cached = cache[ref.path]?.let { FirestoreValues.copyMap(it) }
                Tasks.forResult<DocumentSnapshot>(DocumentSnapshot(ref, cached, SnapshotMetadata(true)))
            }
        } else {
            val stored = store[ref.path]?.let { FirestoreValues.copyMap(it) }
            cache[ref.path] = stored?.let { FirestoreValues.copyMap(it) }
            Tasks.forResult<DocumentSnapshot>(DocumentSnapshot(ref, stored, SnapshotMetadata(false)))
        }
    }

    internal fun runQuery(query: Query, source: Source): Task<QuerySnapshot> = synchronized(store) {
        val fromCache = source == Source.CACHE
        val prefix = query.collectionPath + "/"
        val candidates = ArrayList<StoredDoc>()
        if (fromCache) {
            for ((path, fields) in cache) {
                if (fields != null && isChild(path, prefix)) candidates.add(StoredDoc(path, fields))
            }
        } else {
            for ((path, fields) in store) {
                if (isChild(path, prefix)) candidates.add(StoredDoc(path, fields))
            }
        }
        val results = query.execute(candidates)
        if (!fromCache) {
            for (doc in results) cache[doc.path] = FirestoreValues.copyMap(doc.data)
        }
        val metadata = SnapshotMetadata(fromCache)
        val docs = results.map {
            QueryDocumentSnapshot(DocumentReference(this, it.path), FirestoreValues.copyMap(it.data), metadata)
        }
        Tasks.forResult<QuerySnapshot>(QuerySnapshot(docs))
    }

    /**
     * Firestore applies local writes to its cache at once, but set() and update() here leave the
     * cache alone, so a later Source.CACHE read still shows the last value read.
     */
    internal fun writeDocument(path: String, fields: MutableMap<String, Any?>): Task<Void?> {
        synchronized(store) {
            store[path] = fields
        }
        return Tasks.forResult<Void?>(null)
    }

    internal fun updateDocument(path: String, field: String, value: Any?): Task<Void?> {
        synchronized(store) {
            val doc = store[path]
                ?: return Tasks.forException<Void?>(
                    FirebaseFirestoreException("NOT_FOUND: No document to update: $path")
                )
            // The field name is used as one top-level key, whereas Firestore would split a dotted
            // name into a nested field path.
            doc[field] = FirestoreValues.encode(value)
        }
        return Tasks.forResult<Void?>(null)
    }

    private fun isChild(path: String, prefix: String): Boolean =
        path.startsWith(prefix) && path.indexOf('/', prefix.length) < 0

    // ---- seed file: {"collection": {"docId": {"field": value, "__collections__": {"sub": {...}}}}} ----

    private fun loadSeed(file: File) {
        val root = JSONObject(file.readText())
        for (name in root.keys()) loadCollection(name, root.getJSONObject(name))
    }

    private fun loadCollection(collectionPath: String, docs: JSONObject) {
        for (id in docs.keys()) {
            val json = docs.getJSONObject(id)
            val docPath = "$collectionPath/$id"
            val fields = LinkedHashMap<String, Any?>()
            for (key in json.keys()) {
                if (key == "__collections__") {
                    val subs = json.getJSONObject(key)
                    for (sub in subs.keys()) loadCollection("$docPath/$sub", subs.getJSONObject(sub))
                } else {
                    fields[key] = fromJson(json.opt(key))
                }
            }
            // A document given only to hold subcollections does not exist itself, as in Firestore.
            if (fields.isNotEmpty() || !json.has("__collections__")) store[docPath] = fields
        }
    }

    private fun fromJson(v: Any?): Any? = when (v) {
        null, JSONObject.NULL -> null
        is JSONObject ->
            if (v.length() == 1 && v.has("__timestamp__")) timestampOf(v.get("__timestamp__"))
            else LinkedHashMap<String, Any?>().also { m -> for (k in v.keys()) m[k] = fromJson(v.opt(k)) }
        is JSONArray -> ArrayList<Any?>().also { l -> for (i in 0 until v.length()) l.add(fromJson(v.opt(i))) }
        is Int, is Long, is Short, is Byte -> (v as Number).toLong()
        is Number -> v.toDouble()
        else -> v
    }

    private fun timestampOf(seconds: Any?): Timestamp {
        val n = seconds as? Number ?: throw IllegalArgumentException("__timestamp__ must be a number of seconds")
        if (n is Int || n is Long) return Timestamp(n.toLong(), 0)
        val d = n.toDouble()
        val whole = Math.floor(d)
        return Timestamp(whole.toLong(), ((d - whole) * 1e9).toInt().coerceIn(0, 999_999_999))
    }

    companion object {
        /** The process's store; tests reset it to null by reflection. */
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore {
            instance?.let { return it }
            val created = FirebaseFirestore()
            val seed = System.getProperty("firestore.seed")
            if (!seed.isNullOrEmpty()) created.loadSeed(File(seed))
            instance = created
            return created
        }
    }
}
