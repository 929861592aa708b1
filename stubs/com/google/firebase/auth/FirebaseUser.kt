// Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not served here): an in-memory account holder.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * No e-mail is sent: a verification asked for with [sendEmailVerification] counts as confirmed at
 * the next [reload].
 */
class FirebaseUser(val email: String?, val uid: String) {

    @Volatile
    private var verified = false

    @Volatile
    private var verificationSent = false

    val isEmailVerified: Boolean
        get() = verified

    fun sendEmailVerification(): Task<Void> {
        verificationSent = true
        return Tasks.forResult<Void>(null)
    }

    fun reload(): Task<Void> {
        if (verificationSent) verified = true
        return Tasks.forResult<Void>(null)
    }
}
