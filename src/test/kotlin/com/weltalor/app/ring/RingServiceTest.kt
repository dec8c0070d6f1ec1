package com.weltalor.app.ring

import android.app.Notification
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.VibratorManager

import com.weltalor.app.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RingServiceTest {
  private val vibrator get() = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)

  @Test
  fun `a ring push rings with its notification, ringtone and vibration until its window ends`() {
    val players = mutableListOf<ShadowMediaPlayer>()
    ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    val ringtone = Uri.parse("android.resource://${app.packageName}/${R.raw.ring}")
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), ShadowMediaPlayer.MediaInfo(60_000, 0))
    registerLaunchActivity()

    val service = push(ringPush("title" to "Office deal", "amount" to "50000", "buyerName" to "Ann", "secondsRemaining" to "20"))!!.get()

    val notification = shadowOf(service).lastForegroundNotification
    assertEquals("Office deal (#51)", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("$50,000 · Ann", notification.extras.getString(Notification.EXTRA_TEXT))
    assertEquals(listOf("Decline", "Answer"), notification.actions.map { it.title.toString() })
    assertEquals(RingService.ACTION_DECLINE, shadowOf(notification.actions[0].actionIntent).savedIntent.action)
    assertEquals("room-51", RingPayload.from(shadowOf(notification.actions[1].actionIntent).savedIntent)?.roomId)
    assertEquals(IncomingCallActivity::class.java.name, shadowOf(notification.fullScreenIntent).savedIntent.component?.className)
    assertEquals(RingService.ACTION_DISMISS, shadowOf(notification.deleteIntent).savedIntent.action)
    assertTrue(players.single().isReallyPlaying)
    assertTrue(vibrator.isVibrating)

    ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS)
    assertFalse(shadowOf(service).isStoppedBySelf)
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    assertTrue(shadowOf(service).isStoppedBySelf)
    assertFalse(players.single().isReallyPlaying)
    assertFalse(vibrator.isVibrating)
    assertNull(ringNotification())
  }

  @Test
  fun `a push that is not a ring, or names no room, rings nothing`() {
    assertNull(push(mapOf("type" to "chat", "roomId" to "room-51")))
    assertNull(push(ringPush("roomId" to " ")))
  }

  @Test
  fun `a silent ringer vibrates without the ringtone`() {
    var players = 0
    ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
    app.getSystemService(AudioManager::class.java)!!.ringerMode = AudioManager.RINGER_MODE_SILENT
    val ring = push(ringPush())!!
    assertEquals(0, players)
    assertTrue(vibrator.isVibrating)
    ring.destroy()
  }

  @Test
  fun `stop, dismiss and the foreground-service timeout end the ring, and a repeat start is ignored`() {
    val repeated = push(ringPush("secondsRemaining" to "20"))!!
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
    RingService.start(app, RingPayload.from(ringPush("secondsRemaining" to "20"))!!)
    runNextServiceIntent(repeated)
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
    assertTrue(shadowOf(repeated.get()).isStoppedBySelf)

    val ring = push(ringPush())!!
    assertTrue(vibrator.isVibrating)
    RingService.stop(app)
    runNextServiceIntent(ring)
    assertTrue(shadowOf(ring.get()).isStoppedBySelf)
    assertFalse(vibrator.isVibrating)
    assertNull(ringNotification())

    val dismissed = push(ringPush())!!
    dismissed.withIntent(Intent(app, RingService::class.java).setAction(RingService.ACTION_DISMISS)).startCommand(0, 2)
    assertTrue(shadowOf(dismissed.get()).isStoppedBySelf)

    val timedOut = push(ringPush())!!.get()
    timedOut.onTimeout(1)
    assertTrue(shadowOf(timedOut).isStoppedBySelf)
    assertFalse(vibrator.isVibrating)
  }

  @Test
  fun `the app in the foreground takes the ring, the incoming-call screen does not`() {
    Robolectric.buildActivity(HostActivity::class.java).setup().use {
      assertTrue(shadowOf(push(ringPush())!!.get()).isStoppedBySelf)
      assertFalse(vibrator.isVibrating)
    }

    val service = push(ringPush())!!.get()
    val screen = openScreen()
    assertFalse(shadowOf(service).isStoppedBySelf)
    Robolectric.buildActivity(HostActivity::class.java).setup().use {
      assertTrue(shadowOf(service).isStoppedBySelf)
      assertFalse(vibrator.isVibrating)
      ShadowLooper.idleMainLooper()
      assertTrue(screen.get().isFinishing)
    }
  }
}
