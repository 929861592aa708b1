// Stand-in for Cloud Firestore (not served here): the error a failed read or write of the in-memory
// store reports, with a status code like Firestore's.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {

    enum class Code {
        NOT_FOUND,
        UNAVAILABLE,
        INVALID_ARGUMENT
    }
}
