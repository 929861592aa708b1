/*
 * Receives data-only Cloud Messaging pushes about new manga chapters and, if the manga is a stored
 * favorite, posts a notification that opens the reader. The service opens its own Room database in
 * onCreate and closes it in onDestroy. onMessageReceived hands the payload map to
 * sendNotification. That method checks favorites through the database, builds a back stack of the
 * main activity and then the reader, and leaves showing the notification to MyNotification.
 */
package com.garvarex.saul.mundomanga4.lib

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.room.Room
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garvarex.saul.mundomanga4.MangaApplication
import com.garvarex.saul.mundomanga4.R
import com.garvarex.saul.mundomanga4.data.local.db.AppDatabase
import com.garvarex.saul.mundomanga4.data.local.db.Migrations
import com.garvarex.saul.mundomanga4.data.local.db.entity.MangaChapterEntity
import com.garvarex.saul.mundomanga4.di.component.DaggerMessagingComponent
import com.garvarex.saul.mundomanga4.di.module.MessagingModule
import com.garvarex.saul.mundomanga4.ui.mainActivity.MainActivity
import com.garvarex.saul.mundomanga4.ui.readeracivity.ReaderActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        /**
         * Topic name open to other classes; nothing in this service reads it.
         */
        const val TOPIC_MANGA_UPDATES: String = "TOPIC_MANGA_UPDATES"
        private const val TAG: String = "MyFirebaseMsgService"

        //PAYLOAD DATA KEYS
        private const val NOTIFICATION_PARAM_MANGA_TITLE = "mangaTitle"
        /**
         * These keys, with mangaTitle above, name the data payload entries. chapterNumber, mangaId
         * and mangaType must be present for sendNotification to finish, while chapterName and
         * mangaTitle may be absent.
         */
        private const val NOTIFICATION_PARAM_CHAPTER_NUMBER = "chapterNumber"
        private const val NOTIFICATION_PARAM_CHAPTER_NAME = "chapterName"
        private const val NOTIFICATION_PARAM_MANGA_ID = "mangaId"
        private const val NOTIFICATION_PARAM_MANGA_TYPE = "mangaType"
    }

    /**
     * Assigned in onCreate and closed in onDestroy; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appDatabase: AppDatabase

    override fun onCreate() {
        Log.d(TAG, "onCreate")
        // Opens a database instance each time the service is created; onDestroy closes this same
        // instance.
        initDbIfNeeded()
        super.onCreate()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Closes the instance opened in onCreate; a later onCreate builds a new one.
        appDatabase.close()
        super.onDestroy()
    }

    private fun buildMessagingComponent() {
        DaggerMessagingComponent.builder()
            .applicationComponent((application as MangaApplication).applicationComponent)
            .messagingModule(
                MessagingModule()
            )
            .build().inject(this)
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        //only data payload messages
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            sendNotification(remoteMessage.data)
            Log.d(TAG, "NOTIFICATION OVER")
        } else {
            Log.d(TAG, "OTHER KIND OF NOTIFICATION")
        }
    }

    /**
     * Builds the database with migrations covering schema versions 1 through 5. Main-thread
     * queries are allowed, so the favorite lookup in sendNotification can run as a plain
     * synchronous call.
     */
    private fun initDbIfNeeded() {
        appDatabase = Room.databaseBuilder(this, AppDatabase::class.java, AppDatabase.DATABASE_NAME)
            .addMigrations(
                Migrations.MIGRATION_1_2,
                Migrations.MIGRATION_2_3,
                Migrations.MIGRATION_3_4,
                Migrations.MIGRATION_4_5
            )
            .allowMainThreadQueries()
            .build()
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: Map<String, String>) {
        val mangaId = messageBody[NOTIFICATION_PARAM_MANGA_ID]
        val mangaType = messageBody[NOTIFICATION_PARAM_MANGA_TYPE]
        val mangaTitle = messageBody[NOTIFICATION_PARAM_MANGA_TITLE]
        val chapterName =
            messageBody[NOTIFICATION_PARAM_CHAPTER_NAME]
        val chapterNumber =
            messageBody[NOTIFICATION_PARAM_CHAPTER_NUMBER]!!.toDouble()
        // One per manga and chapter (12 and 12.5 differ). This value is both the PendingIntent
        // request code and the notification id.
        val notificationId = "$mangaId $chapterNumber".hashCode()

        //don't send notification if this is not a favorite manga
        if (!isThisAFavoriteManga(mangaId, appDatabase)) {
            return
        }

        //use the chapter name when present, otherwise a generic title with the chapter number
        val name: String =
            if (chapterName.isNullOrEmpty()) {
                // Without a chapter name, the chapter_name_optional resource is formatted with the
                // number as MyConverter renders it.
                getString(R.string.chapter_name_optional, MyConverter.doubleToStringNoZeroDecimals(chapterNumber))
            } else {
                // capitalize uppercases only the first character and leaves the rest unchanged.
                chapterName.capitalize()
            }

        // Create an explicit content Intent that starts the reader activity.
        val chapter = MangaChapterEntity(mangaId!!, chapterNumber, mangaType!!)
        val resultIntent = Intent(this, ReaderActivity::class.java)
        val resultIntentBack = Intent(this, MainActivity::class.java)
        // CLEAR_TASK on the first intent of getActivities clears the existing task before the main
        // and reader activities start.
        resultIntentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        resultIntent.putExtra(ReaderActivity.INTENT_CHAPTER_FROM_NOTIFICATION, chapter)

        // The main activity sits below the reader in the back stack.
        val resultPendingIntent: PendingIntent = PendingIntent.getActivities(
            this, notificationId, arrayOf(resultIntentBack, resultIntent), PendingIntent.FLAG_ONE_SHOT
        )

        val notification = MyNotification(this, MyNotification.CHANNEL_ID_MANGA_UPDATES)


        val notificationTitle = getString(R.string.notification_new_chapter_title, mangaTitle)

        notification.build(
            R.drawable.ic_stat_uzumaki,
            notificationTitle,
            name,
            resultPendingIntent
        )

        // Order matters: addChannel has to run before createChannelGroup and show, because on
        // Android O and later both of them dereference the channel.
        notification.addChannel(getString(R.string.notification_channel_manga_updates))
        notification.createChannelGroup(
            MyNotification.CHANNEL_GROUP_GENERAL,
            R.string.notification_channel_group_general
        )
        notification.show(notificationId)
    }

    private fun isThisAFavoriteManga(mangaId: String?, appDatabase: AppDatabase): Boolean {
        // A non-null row means this id is stored with the favorite flag set to true.
        val mangaFavorite = appDatabase.getMangaFavoriteDAO().getFavoriteMangaWithId(mangaId, true)
        return mangaFavorite != null
    }

    /**
     * Called when the FCM registration token is updated.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "onNewToken: $token")
    }
}
