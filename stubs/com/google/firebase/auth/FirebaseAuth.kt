// Stand-in for Firebase Auth (a sign-in service, not served here): in-memory accounts for the members this app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Accounts live only in this object: a new instance (after `instance` is reset to null) has none.
 * Results come back as already completed Tasks; their listeners run on the main looper.
 */
class FirebaseAuth private constructor() {

    /** Called once when added, then after every sign-in and sign-out, on the calling thread. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val password: String, val user: FirebaseUser)

    private val lock = Any()
    private val accounts = HashMap<String, Account>() // keyed by trimmed, lower-case e-mail
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    private var signedIn: FirebaseUser? = null

    /** The signed-in user, or null when signed out. */
    val currentUser: FirebaseUser?
        get() = signedIn

    /** Fails for a malformed e-mail, a password under 6 characters or a taken e-mail; else signs the new user in. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = synchronized(lock) {
            if (!isWellFormed(email)) return failure(INVALID_EMAIL)
            if (password.length < 6) return failure(WEAK_PASSWORD)
            if (accounts.containsKey(key(email))) return failure(EMAIL_IN_USE)
            val created = FirebaseUser(email.trim(), UUID.randomUUID().toString())
            accounts[key(email)] = Account(password, created)
            signedIn = created
            created
        }
        notifyListeners()
        return Tasks.forResult(AuthResult(user))
    }

    /** Fails for a malformed or unknown e-mail or a wrong password; else signs the user in. */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = synchronized(lock) {
            if (!isWellFormed(email)) return failure(INVALID_EMAIL)
            val account = accounts[key(email)] ?: return failure(USER_NOT_FOUND)
            if (account.password != password) return failure(WRONG_PASSWORD)
            signedIn = account.user
            account.user
        }
        notifyListeners()
        return Tasks.forResult(AuthResult(user))
    }

    /** Sends nothing; fails for a malformed or unknown e-mail. */
    fun sendPasswordResetEmail(email: String): Task<Void> {
        val error = synchronized(lock) {
            when {
                !isWellFormed(email) -> INVALID_EMAIL
                !accounts.containsKey(key(email)) -> USER_NOT_FOUND
                else -> null
            }
        }
        if (error != null) return failure(error)
        return Tasks.forResult<Void>(null)
    }

    /** Listeners are told only when a user was signed in. */
    fun signOut() {
        val wasSignedIn = synchronized(lock) {
            val before = signedIn != null
            signedIn = null
            before
        }
        if (wasSignedIn) notifyListeners()
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        for (listener in listeners) listener.onAuthStateChanged(this)
    }

    private fun key(email: String): String = email.trim().lowercase()

    private fun isWellFormed(email: String): Boolean = EMAIL.matches(email.trim())

    private fun <T> failure(message: String): Task<T> = Tasks.forException(FirebaseAuthException(message))

    companion object {
        /** The lazily created singleton; tests may set it back to null by reflection. */
        @Volatile
        private var instance: FirebaseAuth? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth = synchronized(FirebaseAuth::class.java) {
            instance ?: FirebaseAuth().also { instance = it }
        }

        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        private const val INVALID_EMAIL = "The email address is badly formatted."
        private const val WEAK_PASSWORD = "The password must be 6 characters long or more."
        private const val EMAIL_IN_USE = "The email address is already in use by another account."
        private const val USER_NOT_FOUND = "There is no user record corresponding to this identifier."
        private const val WRONG_PASSWORD = "The password is invalid."
    }
}
