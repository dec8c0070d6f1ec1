// Stand-in for Expo's module runtime (expo-modules-core), the host that loads DfRingPermissions from
// JavaScript. It cannot run here; this holds only what RingPermissionsModule uses. Not Expo's code.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

/** What the host hands a module: the app's context and the activity in front, if any. */
class AppContext(
  val reactContext: Context?,
  val currentActivity: Activity?,
)
