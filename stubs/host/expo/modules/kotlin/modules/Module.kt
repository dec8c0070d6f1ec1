// Stand-in for Expo's module runtime (expo-modules-core), the host that loads DfRingPermissions from
// JavaScript. It cannot run here; this holds only what RingPermissionsModule uses. Not Expo's code.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

/** A native module; the host sets [appContext] before it calls the module's functions. */
abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionBuilder
}

/** Records a module's name and its functions by name, so the host can call a function by its name. */
class ModuleDefinitionBuilder {
  var name = ""
  val functions = mutableMapOf<String, () -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  /**
   * Argument-free bodies only, unlike Expo, whose Function also takes arguments.
   */
  fun Function(
    name: String,
    body: () -> Any?,
  ) {
    functions[name] = body
  }
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)
