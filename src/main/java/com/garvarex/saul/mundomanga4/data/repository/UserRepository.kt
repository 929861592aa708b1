/*
 * Gathers the local database, the Firestore helper and the auth client behind one injected
 * singleton, so callers reach all user data through it. Most methods forward straight to one of
 * the three sources. getLocalBackup joins two DAO reads into one FSBackupData, which is the type
 * that setBackup uploads.
 */
package com.garvarex.saul.mundomanga4.data.repository

import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaFavoriteEntity
import com.garvarex.saul.mundomanga4.data.remote.AuthUser
import com.garvarex.saul.mundomanga4.data.remote.AuthUserImpl
import com.garvarex.saul.mundomanga4.data.remote.FireStoreHelper
import com.garvarex.saul.mundomanga4.data.remote.response.FSBackupData
import com.garvarex.saul.mundomanga4.lib.entities.UserEntity
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserRepository @Inject constructor(
    private val appDatabase: AppDatabase,
    private val fireStore: FireStoreHelper,
    private val authUser: AuthUser
) {

    /* ----------------------------------------------------------------
     *                          Database
     * ---------------------------------------------------------------- */
    fun deleteAllUserData() = Single.create<Boolean> {
        // This runs only when the Single is subscribed, so the subscriber's scheduler decides the
        // thread. An exception thrown here reaches the subscriber as onError instead of the true
        // value.
        appDatabase.clearAllTables()
        it.onSuccess(true)
    }
    fun saveAllFavoriteMangas(favorites: List<MangaFavoriteEntity>) = appDatabase.getMangaFavoriteDAO().insertAll(favorites)
    fun saveMangasSeen(mangasSeen: ArrayList<MangaChapterEntity>) = appDatabase.getPagesSeenDAO().insert(mangasSeen)
    fun getAllFavoriteMangas() = appDatabase.getMangaFavoriteDAO().getAllFavoriteDataMangas(true)
    fun getAllMangasSeen() = appDatabase.getPagesSeenDAO().allPagesSeen
    /**
     * Both reads must succeed. zip waits for each Single and emits one FSBackupData pairing them,
     * and an error from either one fails the whole result.
     */
    fun getLocalBackup() = Single.zip(getAllFavoriteMangas(), getAllMangasSeen()) { favorites, mangasSeen ->
        return@zip FSBackupData(favorites, mangasSeen)
    }

    /* ----------------------------------------------------------------
     *                         FireStore
     * ---------------------------------------------------------------- */
    fun retrieveBackup(userUid: String) = fireStore.retrieveBackup(userUid)
    fun requestUserData(userUid: String) = fireStore.requestUserData(userUid)
    fun updateEmailStatus(userUid: String) = fireStore.updateEmailConfirmed(userUid)
    fun updateBackupCreationDate(userUid: String) = fireStore.updateBackupCreationDate(userUid)
    fun setBackup(userUid: String, data: FSBackupData) = fireStore.setBackup(userUid, data)
    fun createUserProfile(user: UserEntity) = fireStore.registerNewUser(user)
    fun checkIfContentMustBeShown() = fireStore.isContentAvailable()

    /* ----------------------------------------------------------------
     *                         AuthUser
     * ---------------------------------------------------------------- */
    fun signInUser(email: String, password: String) = authUser.signInUser(email, password)
    /**
     * Reduces the auth result to its email and uid, which gives the UserEntity that
     * createUserProfile expects.
     */
    fun createNewUser(email: String, password: String) = authUser
        .createNewUser(email, password)
        .map { return@map UserEntity(it.email, it.uid) }
    fun sendEmailVerification() = authUser.sendEmailVerification()
    fun resetPassword(email: String) = authUser.resetPassword(email)
    fun getCurrentUser() = authUser.getCurrentUser()
    fun signOut() = authUser.signOut()
    fun reload() = authUser.reload()
    /**
     * Hands the listener to authUser.onCreate. onDestroyAuthListener takes no argument, so it
     * releases whatever authUser holds rather than a given listener.
     */
    fun onCreateAuthListener(stateListener: AuthUserImpl.StateListener) = authUser.onCreate(stateListener)
    fun onDestroyAuthListener() = authUser.onDestroy()
}
