/*
 * Builds both native modules anew on every call, each on the one context the host passes, and
 * returns them together.
 */
package com.syvoro.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers the app's native modules, so JavaScript finds them by their names.
 */
class SyvoroPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(SyvoroAppInfoModule(reactContext), SyvoroLocationModule(reactContext))
}
