package com.weltalor.app.ring

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** The app's push entry: a `type: "ring"` data push rings; any other push is left alone. */
class RingMessagingService : FirebaseMessagingService() {
  override fun onMessageReceived(message: RemoteMessage) {
    RingPayload.from(message.data)?.let { RingService.start(this, it) }
  }
}
