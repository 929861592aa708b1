// Stand-in for Cloud Firestore (not served here): the error a failed read or write of the in-memory
// store reports.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(message: String) : FirebaseException(message)
