package com.weltalor.app.ring

import android.app.Notification
import android.os.VibratorManager

import com.weltalor.ringpermissions.RingPermissionsModule

import expo.modules.kotlin.AppContext

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start: the app hosted by Robolectric as Android hosts it, with a push of the user's own. Not a
 * test (`mvn -B test` leaves it out); run it with
 * `mvn -q test -Dtest=RingStart -Dpush=<file of key=value lines> -Dtap=<decline|answer|none>`.
 */
@RunWith(RobolectricTestRunner::class)
class RingStart {
  @Test
  fun start() {
    val data =
      File(System.getProperty("push")).readLines(Charsets.UTF_8)
        .filter { '=' in it }
        .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
    startApiServer().use { server ->
      registerLaunchActivity()
      val permissions = RingPermissionsModule().apply { appContext = AppContext(app, null) }.definition().functions
      println("DfRingPermissions.canUseFullScreenIntent() = ${permissions.getValue("canUseFullScreenIntent")()}")
      println("DfRingPermissions.openFullScreenIntentSettings() = ${permissions.getValue("openFullScreenIntentSettings")()}, opened ${shadowOf(app).nextStartedActivity}")

      val ring = push(data) ?: return println("not a ring push: nothing rang")
      val notification = ringNotification()!!
      val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
      println("notification: ${notification.extras.getCharSequence(Notification.EXTRA_TITLE)}")
      println("  text: ${notification.extras.getCharSequence(Notification.EXTRA_TEXT)}")
      println("  expanded: ${notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)}")
      println("  actions: ${notification.actions.map { it.title }}, vibrating: ${vibrator.isVibrating}")

      val screen = openScreen().get()
      val shown = screen.shownTexts()
      println("incoming-call screen: ${shown.map { it.text.toString() }}")

      when (System.getProperty("tap", "none")) {
        "decline" -> {
          shown.last().performClick()
          runNextServiceIntent(ring)
          println("declined: ${ringNotification()!!.extras.getCharSequence(Notification.EXTRA_TEXT)}")
          val stopped = awaitStopped(ring.get())
          println("server took ${server.responses}; service stopped: $stopped")
        }
        "answer" -> {
          shown[shown.size - 2].performClick()
          val opened = shadowOf(app).nextStartedActivity
          println("opened $opened with ${RingPayload.from(opened)}")
          Robolectric.buildActivity(HostActivity::class.java, opened).setup().use {
            println("app in the foreground; ring ended: ${shadowOf(ring.get()).isStoppedBySelf}")
          }
        }
        else -> {
          val window = RingPayload.from(screen.intent)!!.windowMs
          ShadowLooper.idleMainLooper(window, TimeUnit.MILLISECONDS)
          println("no tap; after ${window / 1000} s the ring ended: ${shadowOf(ring.get()).isStoppedBySelf}, screen closed: ${screen.isFinishing}")
        }
      }
    }
  }
}
