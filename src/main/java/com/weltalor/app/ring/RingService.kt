package com.weltalor.app.ring

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat

import com.weltalor.app.R

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Plays the looping ring for an incoming deal room while the app is in the background.
 *
 * The service promotes itself to the foreground with the ring notification, plays its
 * own looping `MediaPlayer` (only when the ringer mode is normal) and a repeating
 * vibration, and ends the ring when the ring window expires, the app comes to the
 * foreground, or a stop, dismiss or decline intent arrives. Decline is sent to the
 * server on a worker thread; the service stops once that call has finished.
 */
class RingService : Service() {
  companion object {
    private const val TAG = "DfRing"

    /** Intent actions handled by the service. */
    const val ACTION_START = "com.weltalor.app.ring.START"
    const val ACTION_STOP = "com.weltalor.app.ring.STOP"
    const val ACTION_DECLINE = "com.weltalor.app.ring.DECLINE"
    const val ACTION_DISMISS = "com.weltalor.app.ring.DISMISS"

    /**
     * Vibration timings in ms, alternating off and on, starting with no delay.
     * The waveform repeats from the first entry.
     */
    private val VIBRATION_PATTERN =
      longArrayOf(0L, 650L, 350L, 650L, 1500L)

    fun start(
      context: Context,
      ring: RingPayload,
    ) {
      val intent = Intent(context, RingService::class.java).setAction(ACTION_START)
      send(context, ring.writeTo(intent))
    }

    fun stop(context: Context) {
      val intent = Intent(context, RingService::class.java).setAction(ACTION_STOP)
      send(context, intent)
    }

    /**
     * Starts the service. The system may refuse the start; that is logged instead of
     * crashing the caller.
     */
    fun send(
      context: Context,
      intent: Intent,
    ) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent)
        } else {
          context.startService(intent)
        }
      } catch (e: Exception) {
        // On Android 12+ a background start can be refused with an exception.
        Log.w(TAG, "could not start the ring service: ${e.javaClass.simpleName}")
      }
    }
  }

  private val handler = Handler(Looper.getMainLooper())
  private var player: MediaPlayer? = null
  private var vibrator: Vibrator? = null

  /** True from a confirmed [startRing] until [stopAlert] — drives the duplicate guard. */
  private var ringing = false

  /** The running ring's payload; used when a later intent carries none. */
  private var currentRing: RingPayload? = null
  /**
   * One thread: declines are sent one at a time, in arrival order.
   */
  private val worker: ExecutorService = Executors.newSingleThreadExecutor()

  /** Decline calls in flight; the service stops only once this drains. */
  private val pending = AtomicInteger(0)

  /** Room id of the ring notification currently posted by [promote], if any. */
  private var postedRoomId: String? = null
  private var isForeground = false
  private val expiry = Runnable {
    Log.i(TAG, "ring expired unanswered")
    finishRing()
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(
    intent: Intent?,
    flags: Int,
    startId: Int,
  ): Int {
    // Decline and dismiss intents from the notification may carry no payload, so the running
    // ring's payload is used instead.
    val ring = RingPayload.from(intent) ?: currentRing
    // Every intent promotes first, since a service started with startForegroundService must call
    // startForeground promptly. Only a start passes its ring, so other actions never replace the
    // ring notification.
    promote(if (intent?.action == ACTION_START) ring else null)
    when (intent?.action) {
      ACTION_START -> if (ring != null) startRing(ring) else finishRing()
      ACTION_DECLINE -> decline(ring)
      ACTION_DISMISS -> finishRing()
      ACTION_STOP -> finishRing()
      else -> finishRing()
    }
    // Not sticky: a killed service is not restarted with a null intent that would ring again.
    return START_NOT_STICKY
  }

  private fun startRing(ring: RingPayload) {
    // A repeat start for the room that is already ringing is ignored.
    if (ringing && currentRing?.roomId == ring.roomId) return
    // While the app is in the foreground the RN overlay handles the ring.
    if (RingAppState.isAppForeground()) {
      Log.i(TAG, "app is in the foreground; leaving the ring to the RN overlay")
      finishRing()
      return
    }
    currentRing = ring
    // stopAlert clears ringing and releases the previous room's player, so ringing is set only
    // after the new alert starts.
    stopAlert()
    startAlert()
    ringing = true
    // If the app comes to the foreground, the ring is handed to the RN overlay.
    RingAppState.setOnAppForegrounded {
      Log.i(TAG, "app came to the foreground; handing the ring to the RN overlay")
      finishRing()
    }
    // Each accepted start restarts the expiry window from zero.
    handler.removeCallbacks(expiry)
    handler.postDelayed(expiry, ring.windowMs)
  }

  private fun startAlert() {
    // A missing AudioManager counts as normal mode. In silent or vibrate mode only the vibration
    // runs.
    val mode = getSystemService(AudioManager::class.java)?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL
    if (mode == AudioManager.RINGER_MODE_NORMAL) startRingtone()
    startVibration()
  }

  private fun startRingtone() {
    try {
      val uri = Uri.parse("android.resource://$packageName/${R.raw.ring}")
      val mp = MediaPlayer()
      mp.setAudioAttributes(
        AudioAttributes
          .Builder()
          .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build(),
      )
      mp.setDataSource(this, uri)
      mp.isLooping = true
      mp.setVolume(1f, 1f)
      // Returning true marks playback errors as handled, so no completion callback follows.
      mp.setOnErrorListener { _, _, _ -> true }
      mp.prepare()
      mp.start()
      // The field is set only once playback has started.
      player = mp
    } catch (e: Exception) {
      Log.w(TAG, "ringtone failed: ${e.javaClass.simpleName}")
      releasePlayer()
    }
  }

  private fun startVibration() {
    try {
      val v =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
          @Suppress("DEPRECATION")
          getSystemService(Vibrator::class.java)
        } ?: return
      if (!v.hasVibrator()) return
      vibrator = v
      val attrs =
        AudioAttributes
          .Builder()
          .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Repeat index 0 loops the whole waveform: 650 ms on, 350 off, 650 on, 1500 off, a 3150 ms
        // cycle.
        v.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0), attrs)
      } else {
        @Suppress("DEPRECATION")
        v.vibrate(VIBRATION_PATTERN, 0, attrs)
      }
    } catch (e: Exception) {
      Log.w(TAG, "vibration failed: ${e.javaClass.simpleName}")
      vibrator = null
    }
  }

  /** Stops both alert sources but leaves the service (and its pending work) alive. */
  private fun stopAlert() {
    ringing = false
    releasePlayer()
    try {
      vibrator?.cancel()
    } catch (_: Exception) {
    }
    vibrator = null
  }

  private fun releasePlayer() {
    val mp = player ?: return
    // The field is cleared before stopping, so a second release finds nothing to do.
    player = null
    try {
      if (mp.isPlaying) mp.stop()
    } catch (_: Exception) {
    }
    try {
      mp.release()
    } catch (_: Exception) {
    }
  }

  private fun finishRing() {
    // Stops the ring, tells the incoming-call screen it ended and stops the service
    // once no decline is pending.
    handler.removeCallbacks(expiry)
    // Clearing the callback keeps a later foreground event from ending a ring that is already
    // over.
    RingAppState.setOnAppForegrounded(null)
    stopAlert()
    currentRing = null
    IncomingCallActivity.broadcastRingEnded(this)
    demoteAndStop()
  }

  private fun decline(ring: RingPayload?) {
    handler.removeCallbacks(expiry)
    RingAppState.setOnAppForegrounded(null)
    stopAlert()
    IncomingCallActivity.broadcastRingEnded(this)

    val roomId = ring?.roomId
    if (roomId.isNullOrEmpty()) {
      currentRing = null
      demoteAndStop()
      return
    }

    postWorkingNotification("Passing this deal to another moderator…")
    // Cleared before the worker runs, so later intents cannot reuse the declined ring.
    currentRing = null
    // Counted before submitting, so a demoteAndStop that runs in between keeps the service alive.
    pending.incrementAndGet()
    worker.execute {
      // A failed decline is only logged.
      if (RingApi.respond(applicationContext, roomId, "decline") is RingApi.Outcome.Failed) {
        Log.w(TAG, "decline could not be delivered")
      }
      pending.decrementAndGet()
      // Posted to the main thread, which owns the service state.
      handler.post { demoteAndStop() }
    }
  }

  private fun demoteAndStop() {
    // A pending decline or a ring started meanwhile keeps the service and its notification.
    if (pending.get() > 0 || ringing) return
    postedRoomId = null
    try {
      ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    } catch (_: Exception) {
    }
    isForeground = false
    try {
      // The notification may have been posted without foreground status, so it is also cancelled
      // directly. The id must match the one used by startForeground and notify.
      NotificationManagerCompat.from(this).cancel(56993)
    } catch (_: Exception) {
    }
    stopSelf()
  }

  /**
   * Puts the service in the foreground with the ring's notification, or with a
   * working notification when there is no ring. Once in the foreground, a ring for
   * a different room than the posted one replaces the notification.
   */
  private fun promote(ring: RingPayload?) {
    RingNotifications.ensureChannel(this)
    if (isForeground) {
      if (ring != null && ring.roomId != postedRoomId) {
        postNotification(RingNotifications.build(this, ring))
        postedRoomId = ring.roomId
      }
      return
    }
    val notification =
      if (ring != null) {
        RingNotifications.build(this, ring)
      } else {
        workingNotification("Ending the call…")
      }
    try {
      ServiceCompat.startForeground(
        this,
        56993,
        notification,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          // On Android 14+ the short-service type makes the system call onTimeout when its time
          // limit ends.
          ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE
        } else {
          0
        },
      )
      isForeground = true
    } catch (e: Exception) {
      // The system may refuse the promotion; the notification is posted plainly instead.
      Log.w(TAG, "foreground start refused: ${e.javaClass.simpleName}")
      // isForeground stays false, so the next intent tries to promote again.
      postNotification(notification)
    }
    // A working notification leaves no room marker.
    postedRoomId = ring?.roomId
  }

  private fun postWorkingNotification(text: String) {
    postNotification(workingNotification(text))
    postedRoomId = null
  }

  private fun postNotification(n: Notification) {
    try {
      NotificationManagerCompat.from(this).notify(56993, n)
    } catch (_: Exception) {
    }
  }

  private fun workingNotification(text: String): Notification =
    NotificationCompat
      .Builder(this, RingNotifications.CHANNEL_ID)
      .setSmallIcon(R.drawable.notification_icon)
      .setContentTitle("Incoming deal room")
      .setContentText(text)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setPriority(NotificationCompat.PRIORITY_LOW)
      .build()

  override fun onTimeout(startId: Int) {
    Log.w(TAG, "foreground service timed out; ending the ring")
    finishRing()
  }

  override fun onDestroy() {
    handler.removeCallbacks(expiry)
    RingAppState.setOnAppForegrounded(null)
    stopAlert()
    // shutdown lets a queued or running decline finish. It only refuses new tasks.
    worker.shutdown()
    super.onDestroy()
  }
}
