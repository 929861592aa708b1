package com.garvarex.saul.mundomanga4.data.remote

import android.util.Log
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuth.AuthStateListener
import com.google.firebase.auth.FirebaseUser
import io.reactivex.Single
import javax.inject.Singleton

/**
 * Clase utilizada para la interaccion con las funciones de autenticacion
 */
@Singleton
class AuthUserImpl(private val auth: FirebaseAuth): AuthUser{
    private lateinit var authListener: AuthStateListener
    private lateinit var stateListener: StateListener

    companion object {
        const val TAG = "auth_user"
    }

    /**
     * Obtiene el usuario actual
     * @return el usuario actual
     */
    override fun getCurrentUser(): FirebaseUser? = auth.currentUser

    /**
     * Inicia sesion con los datos correctos
     * @param email Email del usuario
     * @param password Contraseña del usuario
     * @return Single con el usuario o Exception
     */
    override fun signInUser(email: String, password: String): Single<FirebaseUser> {
        //se genera un single
        return Single.create { emitter ->
            //se subrogan los eventos del single a la tarea de inicio de sesion
            auth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener { authResult: AuthResult ->
                    val user = authResult.user
                    // RxJava Single cannot emit null, so a missing user becomes an error.
                    if (user != null) {
                        emitter.onSuccess(user)
                    } else {
                        emitter.onError(Throwable("AuthUser is null"))
                    }
                }
                .addOnFailureListener { e: Exception ->
                    emitter.onError(e)
                }
        }
    }

    /**
     * Crea un nuevo usuario en firebase
     * @param email Email del nuevo usuario
     * @param password Contraseña para el nuevo usuario
     * @return El nuevo usuario o Exception
     */
    override fun createNewUser(email: String, password: String): Single<FirebaseUser> {

        // Single.create is lazy, so each subscription creates a new account request.
        return Single.create { emitter ->
            auth.createUserWithEmailAndPassword(email, password)
                .addOnSuccessListener { authResult: AuthResult ->
                    val user = authResult.user
                    if (user != null) {
                        emitter.onSuccess(user)
                    } else {
                        emitter.onError(Throwable("AuthUser is null"))
                    }
                }
                .addOnFailureListener { e: Exception ->
                    emitter.onError(e)
                }
        }
    }

    /**
     * Envia una correo de confirmacion al usuario actual
     * @return El email del usuario o Exception
     */
    override fun sendEmailVerification():Single<String> {
        Log.d(TAG, "started Verification")
        // The user is read when this method is called, not when the Single is subscribed, so a
        // later sign-in or sign-out does not change which user gets the email.
        val user = auth.currentUser
        return Single.create {emitter ->
            if (user == null ||
                user.sendEmailVerification()
                    .addOnSuccessListener { aVoid: Void? ->
                        val email = user.email
                        if(email != null){
                            emitter.onSuccess(email)
                        }else{
                            emitter.onError(Throwable("Email is null"))
                        }
                    }.addOnFailureListener { e: Exception -> emitter.onError(e) } == null ) {
                emitter.onError(Throwable("AuthUser is null"))
            }
        }
    }

    /**
     * Recarga la informacion del usuario desde firebase
     * @return El usuario actualizado o Exception
     */
    override fun reload(): Single<FirebaseUser> {
        // The user is taken at call time; a null user makes the reload task null below.
        val user = auth.currentUser
        return Single.create { emitter ->
            val task = user?.reload()
            if (task == null ||
                task.addOnSuccessListener {
                    // The user is read again from auth after the reload, so the Single emits the
                    // state after the reload, not the object captured above.
                    val reloadedUser = auth.currentUser
                    if (reloadedUser != null) {
                        emitter.onSuccess(reloadedUser)
                    } else {
                        emitter.onError(Throwable("AuthUser is null"))
                    }
                }.addOnFailureListener { e: Exception -> emitter.onError(e) } == null
            ) {
                emitter.onError(Throwable("AuthUser is null"))
            }
        }
    }

    /**
     * Envia un correo de cambio de contraseña al email especificado
     * @param email Email al que se enviara el correo
     * @return El email o Exception
     */
    override fun resetPassword(email: String): Single<String> {

        return Single.create{ emitter ->
            auth.sendPasswordResetEmail(email)
                .addOnSuccessListener { emitter.onSuccess(email) }
                .addOnFailureListener {
                    // The Firebase exception is replaced by a fixed message, so callers cannot
                    // tell failure causes apart.
                    emitter.onError(Throwable("Reset password request Failed"))
                }
        }

    }

    /**
     * Cierra la sesion del usuario
     */
    override fun signOut() {
        // Registered auth listeners then receive onStateChanged with a null user.
        auth.signOut()
    }

    //logica para generar estados de autenticacion
    override fun onCreate(stateListener: StateListener) {
        // The listener must be set before registering, because Firebase calls the auth listener
        // right after it is added.
        this.stateListener = stateListener;
        auth.addAuthStateListener(createStateListener())
    }

    /**
     * This must follow onCreate; before it, authListener is uninitialized and this throws.
     */
    override fun onDestroy() {
        auth.removeAuthStateListener(authListener);
    }

    private fun createStateListener(): AuthStateListener{
        authListener = AuthStateListener { firebaseAuth: FirebaseAuth ->
                val user = firebaseAuth.currentUser
                stateListener.onStateChanged(user)
        }
        return authListener
    }

    //recibe los cambios de estado de autenticacion
    interface StateListener{
        fun onSignOut()
        fun onStateChanged(user: FirebaseUser?)
    }


}
