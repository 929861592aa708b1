// Stand-in for Cloud Firestore (not served here): a collection of the in-memory store; as a Query it
// matches every document directly under its path.
package com.google.firebase.firestore

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path) {

    fun document(documentPath: String): DocumentReference {
        require(documentPath.isNotEmpty()) { "Provided document path must not be empty." }
        return DocumentReference(firestore, collectionPath + "/" + documentPath.trim('/'))
    }
}
