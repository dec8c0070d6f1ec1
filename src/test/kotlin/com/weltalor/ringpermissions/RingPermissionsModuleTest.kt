package com.weltalor.ringpermissions

import android.app.Activity
import android.app.INotificationManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings

import com.weltalor.app.ring.app
import com.weltalor.app.ring.registerActivity

import expo.modules.kotlin.AppContext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class RingPermissionsModuleTest {
  /** Calls a function of DfRingPermissions by its name, as Expo's runtime does for JavaScript. */
  private fun call(
    function: String,
    context: Context? = app,
    activity: Activity? = null,
  ): Any? {
    val module = RingPermissionsModule().apply { appContext = AppContext(context, activity) }
    assertEquals("DfRingPermissions", module.definition().name)
    return module.definition().functions.getValue(function)()
  }

  /** Lets the settings app resolve [action], as a device's settings app does. */
  private fun settingsPage(action: String, scheme: String? = null) =
    registerActivity(
      ComponentName("com.android.settings", action),
      IntentFilter(action).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        scheme?.let { addDataScheme(it) }
      },
    )

  @Test
  fun `canUseFullScreenIntent reports the system's grant`() {
    assertEquals(false, call("canUseFullScreenIntent"))

    val system = ReflectionHelpers.getStaticField<INotificationManager>(NotificationManager::class.java, "sService")
    val granting =
      Proxy.newProxyInstance(javaClass.classLoader, arrayOf(INotificationManager::class.java)) { _, method, args ->
        if (method.name == "canUseFullScreenIntent") true else method.invoke(system, *args.orEmpty())
      }
    ReflectionHelpers.setStaticField(NotificationManager::class.java, "sService", granting)
    try {
      assertEquals(true, call("canUseFullScreenIntent"))
    } finally {
      ReflectionHelpers.setStaticField(NotificationManager::class.java, "sService", system)
    }
  }

  @Test
  fun `openFullScreenIntentSettings opens the app's full-screen-intent page from the activity`() {
    Robolectric.buildActivity(Activity::class.java).setup().use {
      assertEquals(true, call("openFullScreenIntentSettings", activity = it.get()))
      val opened = shadowOf(it.get()).nextStartedActivity
      assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, opened.action)
      assertEquals("package:${app.packageName}", opened.dataString)
      assertEquals(0, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
  }

  @Test
  fun `openFullScreenIntentSettings falls back to broader pages, and reports when none opens`() {
    shadowOf(app).checkActivities(true)
    assertEquals(false, call("openFullScreenIntentSettings"))

    settingsPage(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package")
    assertEquals(true, call("openFullScreenIntentSettings"))
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)

    settingsPage(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
    assertEquals(true, call("openFullScreenIntentSettings"))
    val opened = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
    assertEquals(app.packageName, opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
  }

  @Test
  fun `openFullScreenIntentSettings without an activity or a context opens nothing`() {
    assertEquals(false, call("openFullScreenIntentSettings", context = null))
    assertNull(shadowOf(app).nextStartedActivity)
  }
}
