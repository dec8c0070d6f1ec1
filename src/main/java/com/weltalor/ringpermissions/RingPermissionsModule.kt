package com.weltalor.ringpermissions

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Exposes `NotificationManager.canUseFullScreenIntent()` (Android 14+) to JS, and
 * a way to open the settings page where the full-screen intent grant is changed.
 */
class RingPermissionsModule : Module() {
  override fun definition() =
    ModuleDefinition {
      Name("DfRingPermissions")

      // Below 34 there is no separate grant, so this reports true.
      Function("canUseFullScreenIntent") {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
          true
        } else {
          val nm = appContext.reactContext?.getSystemService(NotificationManager::class.java)
          // A missing NotificationManager also reports true.
          nm?.canUseFullScreenIntent() ?: true
        }
      }

      // Opens the narrowest settings page available, falling back to broader ones.
      // Returns whether any page opened.
      Function("openFullScreenIntentSettings") {
        val activity = appContext.currentActivity
        // With no activity, the React context is used, and the intents need a new task.
        val context = activity ?: appContext.reactContext ?: return@Function false
        val packageUri = Uri.parse("package:${context.packageName}")
        val chain =
          buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
              // This page exists only on Android 14+.
              add(Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, packageUri))
            }
            add(
              Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName),
            )
            add(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri))
          }
        for (intent in chain) {
          if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          try {
            // A page no activity handles throws, and the next, broader page is tried.
            context.startActivity(intent)
            return@Function true
          } catch (_: Exception) {
            // Try the next page.
          }
        }
        false
      }
    }
}
