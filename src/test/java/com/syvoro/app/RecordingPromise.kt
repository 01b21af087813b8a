/*
 * Gives tests a module taken from the same package registration the app uses, together with a
 * promise that records its single result so tests can assert on it.
 */
package com.syvoro.app

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.assertFalse
import org.robolectric.RuntimeEnvironment

/** Finds a module as the host does: from SyvoroPackage, by the name that JavaScript uses. */
inline fun <reified T> moduleNamed(name: String): T =
  SyvoroPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
    .first { it.name == name } as T

/** Keeps how a promise settled, and fails a test that settles it twice. */
class RecordingPromise : Promise {
  var settled = false
  var value: Any? = null
  var code: String? = null

  /**
   * This only works after a resolve with a map; before that, or after a reject, value is null and
   * the cast throws.
   */
  val map: Map<String, Any?> get() = (value as WritableMap).toHashMap()

  override fun resolve(value: Any?) {
    settle()
    this.value = value
  }

  override fun reject(code: String, message: String?) {
    settle()
    this.code = code
  }

  override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)

  private fun settle() {
    // The assert runs first, so a second settle fails the test before it can overwrite the
    // recorded value or code.
    assertFalse("settled twice", settled)
    settled = true
  }
}
