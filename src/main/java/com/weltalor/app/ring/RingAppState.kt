package com.weltalor.app.ring

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Whether the app is in the foreground, followed from its activities. [IncomingCallActivity] does
 * not count: it is the ring's own screen, and counting it would end the ring as soon as it shows.
 */
object RingAppState : Application.ActivityLifecycleCallbacks {
  private var started = 0
  private var onForegrounded: (() -> Unit)? = null

  fun isAppForeground(): Boolean = started > 0

  /** The callback run when the app comes to the foreground; null clears it. */
  fun setOnAppForegrounded(callback: (() -> Unit)?) {
    onForegrounded = callback
  }

  override fun onActivityStarted(activity: Activity) {
    if (activity is IncomingCallActivity) return
    if (started++ == 0) onForegrounded?.invoke()
  }

  override fun onActivityStopped(activity: Activity) {
    if (activity !is IncomingCallActivity) started--
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

  override fun onActivityResumed(activity: Activity) {}

  override fun onActivityPaused(activity: Activity) {}

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  override fun onActivityDestroyed(activity: Activity) {}
}
