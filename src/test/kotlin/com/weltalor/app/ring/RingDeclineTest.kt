package com.weltalor.app.ring

import android.app.Notification
import android.os.VibratorManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RingDeclineTest {
  /** Rings, declines from the incoming-call screen, and checks that the service stops. */
  private fun declineFromScreen() {
    val ring = push(ringPush())!!
    val screen = openScreen()
    screen.get().shownTexts().first { it.text == "Decline" }.performClick()
    runNextServiceIntent(ring)
    assertEquals("Passing this deal to another moderator…", ringNotification()!!.extras.getString(Notification.EXTRA_TEXT))
    assertFalse(shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator).isVibrating)
    assertTrue(awaitStopped(ring.get()))
    assertNull(ringNotification())
  }

  @Test
  fun `a declined ring is passed on, sent to the server, and the service stops once it is sent`() {
    startApiServer().use { server ->
      declineFromScreen()
      assertEquals(listOf("room-51" to "decline"), server.responses)
    }
  }

  @Test
  fun `a decline the server does not take is logged, and the service still stops`() {
    declineFromScreen()
    assertTrue(ShadowLog.getLogsForTag("DfRing").any { it.msg == "decline could not be delivered" })
  }
}
