/*
 * Wraps a NotificationCompat builder, the system NotificationManager and, on Android O and later,
 * one channel, to post a single notification. Callers use build to set the content and addChannel
 * to create the channel object. Then createChannelGroup registers a group and attaches the channel
 * to it, and show registers the channel and posts the notification. On O and later, addChannel
 * must come before the other two, since they read the channel with !!.
 */
package com.garvarex.saul.mundomanga4.lib

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.garvarex.saul.mundomanga4.R

class MyNotification(private val context: Context, private val channelId: String) {

    companion object {
        const val CHANNEL_GROUP_GENERAL = "channel_group_general"
        const val CHANNEL_ID_MANGA_UPDATES = "channel_id_manga_updates"
    }

    /**
     * Created with channelId so that on O and later the notification is posted to that channel.
     */
    private val notificationBuilder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, channelId)

    /**
     * Null until addChannel runs, and null for the whole life of the object below Android O.
     */
    private var channel: NotificationChannel? = null
    private val notificationManager: NotificationManager=
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // 1 configurar los canales y grupos del app
    fun createChannelGroup(groupId: String, groupNameId: Int) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val group =context.getString(groupNameId)
            notificationManager.createNotificationChannelGroup(
                    NotificationChannelGroup(groupId,group))
            // Only sets the group on the object; the system learns of it when show registers the
            // channel.
            channel!!.group = groupId
        }
    }

    // 2 crear y configurar notificacion
    fun build(imgId: Int, title: String?, content: String?, pendingIntent: PendingIntent) {
        notificationBuilder
                .setSmallIcon(imgId)
                .setColor(context.resources.getColor(R.color.colorAccent))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
    }

    // 3 crear un canal para oreo
    fun addChannel(channelName: CharSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    // 4 Mostrar notificacion
    fun show(idAlert: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the channel here, after createChannelGroup, is what places it in its
            // group.
            notificationManager.createNotificationChannel(channel!!)
        }
        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(idAlert, notificationBuilder.build())
    }
}
