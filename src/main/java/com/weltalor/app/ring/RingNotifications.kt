package com.weltalor.app.ring

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.weltalor.app.R

/** The ring's notification channel and notification, and the intents its buttons send. */
object RingNotifications {
  /** The channel of every notification RingService posts. */
  const val CHANNEL_ID = "ring_call"

  private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

  /** Creates the ring channel once. It has no sound or vibration: RingService plays both itself. */
  fun ensureChannel(context: Context) {
    val manager = NotificationManagerCompat.from(context)
    if (manager.getNotificationChannelCompat(CHANNEL_ID) != null) return
    manager.createNotificationChannel(
      NotificationChannelCompat
        .Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
        .setName("Incoming deal rooms")
        .setSound(null, null)
        .setVibrationEnabled(false)
        .build(),
    )
  }

  /** The ring's notification: opens the incoming-call screen, with decline and answer actions. */
  fun build(
    context: Context,
    ring: RingPayload,
  ): Notification {
    val screen =
      PendingIntent.getActivity(
        context,
        0,
        ring.writeTo(Intent(context, IncomingCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)),
        FLAGS,
      )
    val dismiss = Intent(context, RingService::class.java).setAction(RingService.ACTION_DISMISS)
    val builder =
      NotificationCompat
        .Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.notification_icon)
        .setColor(ContextCompat.getColor(context, R.color.notification_icon_color))
        .setContentTitle(ring.callerName())
        .setContentText(ring.subtitle())
        .setStyle(NotificationCompat.BigTextStyle().bigText(ring.details()))
        .setCategory(NotificationCompat.CATEGORY_CALL)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setOngoing(true)
        .setContentIntent(screen)
        .setFullScreenIntent(screen, true)
        .setDeleteIntent(PendingIntent.getService(context, 1, dismiss, FLAGS))
        .addAction(0, "Decline", PendingIntent.getService(context, 2, declineIntent(context, ring), FLAGS))
    answerIntent(context, ring)?.let {
      builder.addAction(0, ring.answerLabel(), PendingIntent.getActivity(context, 3, it, FLAGS))
    }
    return builder.build()
  }

  /** Declines the ring through RingService. */
  fun declineIntent(
    context: Context,
    ring: RingPayload,
  ): Intent = ring.writeTo(Intent(context, RingService::class.java).setAction(RingService.ACTION_DECLINE))

  /** Opens the app on its launch intent with the ring's extras; null when it has none. */
  fun answerIntent(
    context: Context,
    ring: RingPayload,
  ): Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { ring.writeTo(it) }
}
