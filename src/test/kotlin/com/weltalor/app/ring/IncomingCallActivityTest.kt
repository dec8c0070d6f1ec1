package com.weltalor.app.ring

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IncomingCallActivityTest {
  @Test
  fun `the ring notification opens the screen, which shows the ring and closes when it ends`() {
    val ring = push(ringPush("title" to "Office deal", "amount" to "50000"))!!
    val screen = openScreen().get()
    assertEquals(listOf("Office deal (#51)", "$50,000", "Accept", "Decline"), screen.shownTexts().map { it.text.toString() })

    RingService.stop(app)
    runNextServiceIntent(ring)
    ShadowLooper.idleMainLooper()
    assertTrue(screen.isFinishing)
  }

  @Test
  fun `accept opens the app with the ring, and the ring then ends`() {
    registerLaunchActivity()
    val ring = push(ringPush("kind" to "callback", "callbackId" to "cb-1"))!!
    val screen = openScreen().get()
    screen.shownTexts().first { it.text == "Answer" }.performClick()
    assertTrue(screen.isFinishing)

    val opened = shadowOf(app).nextStartedActivity
    assertEquals(HostActivity::class.java.name, opened.component?.className)
    assertEquals(RingPayload.from(ringPush("kind" to "callback", "callbackId" to "cb-1")), RingPayload.from(opened))
    assertFalse(shadowOf(ring.get()).isStoppedBySelf)
    Robolectric.buildActivity(HostActivity::class.java, opened).setup().use {
      assertTrue(shadowOf(ring.get()).isStoppedBySelf)
    }
  }

  @Test
  fun `a screen opened without a ring closes at once`() {
    assertTrue(Robolectric.buildActivity(IncomingCallActivity::class.java).setup().get().isFinishing)
  }
}
