package com.weltalor.app.ring

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.ViewGroup
import android.widget.TextView

import com.google.firebase.messaging.RemoteMessage
import com.weltalor.app.R
import com.weltalor.stubs.ApiServer

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

import java.net.URI

/*
 * The host's part in the tests and the start: a push arriving, Android starting RingService with the
 * intents the app sends, the host app's launch activity, and the app's server (its stand-in).
 */

/** The host app's launch activity: the React Native side, which is not in this repository. */
class HostActivity : Activity()

val app: Application get() = RuntimeEnvironment.getApplication()

/** A ring push's data map, as the server sends it. */
fun ringPush(vararg fields: Pair<String, String>) = mapOf("type" to "ring", "roomId" to "room-51", "roomNumber" to "51", *fields)

/** Registers an activity for [filter], as an installed app's manifest does. */
fun registerActivity(
  component: ComponentName,
  filter: IntentFilter,
) {
  shadowOf(app.packageManager).addActivityIfNotPresent(component)
  shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)
}

/** Registers [HostActivity] as the app's launch activity, as the host app's manifest does. */
fun registerLaunchActivity() =
  registerActivity(ComponentName(app, HostActivity::class.java), IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

/** Runs the next intent the app sent to RingService, as Android does: on [running], or on a new service. */
fun runNextServiceIntent(running: ServiceController<RingService>? = null): ServiceController<RingService> {
  val intent = shadowOf(app).nextStartedService
  return (running?.withIntent(intent) ?: Robolectric.buildService(RingService::class.java, intent).create())
    .startCommand(0, 1)
}

/** Hands a push to the app's push entry, then runs the service it started. */
fun push(data: Map<String, String>): ServiceController<RingService>? {
  Robolectric.setupService(RingMessagingService::class.java).onMessageReceived(RemoteMessage(data))
  return shadowOf(app).peekNextStartedService()?.let { runNextServiceIntent() }
}

/** The notification RingService posts, or null. */
fun ringNotification(): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(56993)

/** Opens the incoming-call screen as the ring notification's full-screen intent does. */
fun openScreen() = Robolectric.buildActivity(IncomingCallActivity::class.java, shadowOf(ringNotification()!!.fullScreenIntent).savedIntent).setup()

/** The texts an incoming-call screen shows, its buttons last. */
fun Activity.shownTexts(): List<TextView> {
  val layout = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
  return (0 until layout.childCount).map { layout.getChildAt(it) as TextView }
}

/** Waits, running the main looper, until the service stops itself (a decline's call runs on a worker). */
fun awaitStopped(service: RingService): Boolean {
  repeat(500) {
    ShadowLooper.idleMainLooper()
    if (shadowOf(service).isStoppedBySelf) return true
    Thread.sleep(20)
  }
  return false
}

/** Starts the app's server stand-in on df_api_base's port. */
fun startApiServer() = ApiServer(URI(app.getString(R.string.df_api_base)).port)
