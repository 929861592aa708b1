// Stand-in for Firebase Auth's FirebaseAuthException (a sign-in service, not served here): a failed auth call, with Firebase's error code.
package com.google.firebase.auth

open class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)
