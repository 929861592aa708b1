// Stand-in for Firebase Auth's AuthResult (a sign-in service, not served here): the user a sign-in or sign-up produced.
package com.google.firebase.auth

class AuthResult(val user: FirebaseUser?)
