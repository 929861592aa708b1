// Stand-in for Firebase Auth's FirebaseAuthException (a sign-in service, not served here): a failed auth call.
package com.google.firebase.auth

class FirebaseAuthException(message: String) : Exception(message)
