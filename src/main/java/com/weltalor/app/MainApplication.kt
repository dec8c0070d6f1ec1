package com.weltalor.app

import android.app.Application

import com.weltalor.app.ring.RingAppState

/** The app's Application: registers [RingAppState] so that a ring knows when the app is in front. */
class MainApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    registerActivityLifecycleCallbacks(RingAppState)
  }
}
