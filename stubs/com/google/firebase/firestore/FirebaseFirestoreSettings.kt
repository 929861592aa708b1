// Stand-in for Cloud Firestore (not served here): the settings the app reads; the in-memory store
// ignores them.
package com.google.firebase.firestore

class FirebaseFirestoreSettings(val host: String = "firestore.googleapis.com")
