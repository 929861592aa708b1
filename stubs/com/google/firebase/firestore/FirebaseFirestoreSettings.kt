// Stand-in for Cloud Firestore (not served here): the settings the app reads; the in-memory store
// ignores them.
package com.google.firebase.firestore

class FirebaseFirestoreSettings internal constructor() {
    val host = "firestore.googleapis.com"
}
