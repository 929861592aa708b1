// Stand-in for Cloud Firestore (not served here): a reference to one document of the in-memory store,
// by its slash-separated path ("users/uid/data/backup").
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String
) {
    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(firestore, path + "/" + collectionPath.trim('/'))

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)

    fun get(source: Source): Task<DocumentSnapshot> = firestore.readDocument(this, source)

    /** Creates or replaces the document with the fields of [data] (a Map or an object). */
    fun set(data: Any): Task<Void?> = firestore.writeDocument(path, FirestoreValues.encodeDocument(data))

    /** Changes one field; fails with NOT_FOUND when the document does not exist. */
    fun update(field: String, value: Any?): Task<Void?> = firestore.updateDocument(path, field, value)
}
