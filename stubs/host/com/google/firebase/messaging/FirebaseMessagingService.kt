// Stand-in for Firebase Cloud Messaging's service, which delivers the app's pushes. No registry these
// machines reach serves it, and its push service cannot run here: only what the push entry uses.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The service Firebase hands each arriving push to, through [onMessageReceived]. */
abstract class FirebaseMessagingService : Service() {
  open fun onMessageReceived(message: RemoteMessage) {}

  /**
   * Null in this stub; Firebase's own service returns a binder.
   */
  override fun onBind(intent: Intent?): IBinder? = null
}

/** A push as Firebase delivers it: its data map. */
class RemoteMessage(
  val data: Map<String, String>,
)
