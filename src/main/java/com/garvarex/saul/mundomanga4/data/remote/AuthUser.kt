/*
 * Declares email/password authentication backed by Firebase. Account and session calls return
 * RxJava Singles emitting a FirebaseUser or a String, while getCurrentUser answers synchronously
 * and may return null.
 */
package com.garvarex.saul.mundomanga4.data.remote

import com.google.firebase.auth.FirebaseUser

import io.reactivex.Single

interface AuthUser {
    fun createNewUser(email: String, password: String): Single<FirebaseUser>
    fun signInUser(email: String, password: String): Single<FirebaseUser>
    fun reload(): Single<FirebaseUser>
    fun sendEmailVerification(): Single<String>
    fun getCurrentUser(): FirebaseUser?
    fun resetPassword(email: String): Single<String>
    fun signOut()
    fun onCreate(stateListener: AuthUserImpl.StateListener)
    fun onDestroy()
}
