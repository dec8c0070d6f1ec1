package com.weltalor.app.ring

import android.content.Intent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class RingPayloadTest {
  private fun read(vararg fields: Pair<String, String>) = RingPayload.from(ringPush(*fields))!!

  private fun expiresIn(
    seconds: Long,
    offsetHours: Int,
  ) = OffsetDateTime.now(ZoneOffset.ofHours(offsetHours)).plusSeconds(seconds).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))

  @Test
  fun `room label and amount`() {
    assertEquals("#51", read().roomLabel)
    assertEquals("#51", read("roomNumber" to "#51").roomLabel)
    assertEquals("K7Q", read("roomNumber" to "", "roomCode" to "K7Q").roomLabel)
    assertEquals("", read("roomNumber" to "").roomLabel)
    assertEquals("$50,000", read("amount" to "50000").amount)
    assertEquals("$1,234.50", read("amount" to "1234.5").amount)
    assertEquals("$50,000", read("amount" to "$50,000").amount)
  }

  @Test
  fun `ring window from seconds or expiresAt, defaulted and clamped`() {
    assertEquals(45_000L, read("secondsRemaining" to "45").windowMs)
    assertEquals(60_000.0, read("expiresAt" to expiresIn(60, 0)).windowMs.toDouble(), 2_000.0)
    assertEquals(60_000.0, read("expiresAt" to expiresIn(60, 2)).windowMs.toDouble(), 2_000.0)
    assertEquals(60_000.0, read("expiresAt" to expiresIn(60, -5)).windowMs.toDouble(), 2_000.0)
    assertEquals(30_000L, read("expiresAt" to "soon").windowMs)
    assertEquals(30_000L, read().windowMs)
    assertEquals(5_000L, read("secondsRemaining" to "1").windowMs)
    assertEquals(120_000L, read("secondsRemaining" to "999").windowMs)
  }

  @Test
  fun `a callback needs its id or reason, and only a callback escalates`() {
    assertTrue(read("kind" to "callback", "callbackId" to "cb-1").isCallback)
    assertTrue(read("kind" to "callback", "callbackReasonLabel" to "Price dispute").isCallback)
    assertFalse(read("kind" to "callback").isCallback)
    assertFalse(read("callbackId" to "cb-1", "callbackEscalated" to "true").callbackEscalated)
    assertTrue(read("kind" to "callback", "callbackId" to "cb-1", "callbackEscalated" to "Yes").callbackEscalated)
  }

  @Test
  fun `the payload round-trips through an Intent`() {
    val ring = read("kind" to "callback", "callbackId" to "cb-1", "callbackNote" to "Call me", "callbackEscalated" to "1")
    assertEquals(ring, RingPayload.from(ring.writeTo(Intent())))
  }

  @Test
  fun `the texts of an assignment, a callback and an escalated callback`() {
    val deal = arrayOf("title" to "Office deal", "amount" to "50000", "buyerName" to "Ann", "sellerName" to "Bob")
    val assign = read(*deal)
    assertEquals(
      listOf("Office deal (#51)", "$50,000 · Ann → Bob", "$50,000 · Ann → Bob", "Answer", "Accept"),
      listOf(assign.callerName(), assign.subtitle(), assign.details(), assign.answerLabel(), assign.answerButtonLabel()),
    )

    val callback = arrayOf("kind" to "callback", "callbackReasonLabel" to "Price dispute", "callbackRequestedBy" to "The buyer", "callbackNote" to "Call me")
    val asked = read(*deal, *callback)
    assertEquals(
      listOf("#51 · The buyer needs you", "Price dispute · $50,000 · Ann → Bob", "Price dispute · $50,000 · Ann → Bob\n“Call me”", "Answer", "Answer"),
      listOf(asked.callerName(), asked.subtitle(), asked.details(), asked.answerLabel(), asked.answerButtonLabel()),
    )

    val escalated = read(*deal, *callback, "callbackEscalated" to "true")
    assertEquals("#51 · Needs a moderator", escalated.callerName())
    assertTrue(escalated.details().endsWith("The assigned moderator has not answered. Answering makes this room yours."))
    assertEquals(listOf("Take over", "Take over"), listOf(escalated.answerLabel(), escalated.answerButtonLabel()))
  }
}
