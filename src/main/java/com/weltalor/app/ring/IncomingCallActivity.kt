package com.weltalor.app.ring

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.weltalor.app.R

/**
 * The incoming-call screen that the ring notification opens, over the lock screen: the ring with
 * accept and decline. It closes when RingService tells it the ring ended.
 */
class IncomingCallActivity : Activity() {
  companion object {
    private const val ACTION_RING_ENDED = "com.weltalor.app.ring.RING_ENDED"

    /** Tells an open incoming-call screen that its ring ended. */
    fun broadcastRingEnded(context: Context) {
      context.sendBroadcast(Intent(ACTION_RING_ENDED).setPackage(context.packageName))
    }
  }

  private val ringEnded =
    object : BroadcastReceiver() {
      override fun onReceive(
        context: Context,
        intent: Intent,
      ) = finish()
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered before the ring is read, so that onDestroy always has a receiver to unregister.
    ContextCompat.registerReceiver(this, ringEnded, IntentFilter(ACTION_RING_ENDED), ContextCompat.RECEIVER_NOT_EXPORTED)
    val ring = RingPayload.from(intent) ?: return finish()
    val layout = LinearLayout(this)
    layout.orientation = LinearLayout.VERTICAL
    layout.setBackgroundColor(getColor(R.color.ring_background))
    layout.addView(TextView(this).apply { text = ring.callerName() })
    layout.addView(TextView(this).apply { text = ring.details() })
    layout.addView(
      Button(this).apply {
        text = ring.answerButtonLabel()
        // A tint, not a flat colour, so that the button keeps its pressed look.
        backgroundTintList = ColorStateList.valueOf(getColor(R.color.ring_accent))
        setOnClickListener {
          RingNotifications.answerIntent(this@IncomingCallActivity, ring)?.let { startActivity(it) }
          finish()
        }
      },
    )
    layout.addView(
      Button(this).apply {
        text = "Decline"
        setOnClickListener {
          RingService.send(this@IncomingCallActivity, RingNotifications.declineIntent(this@IncomingCallActivity, ring))
          finish()
        }
      },
    )
    setContentView(layout)
  }

  override fun onDestroy() {
    unregisterReceiver(ringEnded)
    super.onDestroy()
  }
}
