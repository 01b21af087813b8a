/*
 * Sets up a Robolectric device from system properties, then calls one @ReactMethod picked by name
 * as the React host would, and prints how its promise settles. The steps run in a fixed order:
 * permission, signing certificate, installer and an optional Play services package first, then the
 * module call, then an optional simulated fix, then a minute of main-looper time. The fix is fed
 * only after the call, so a location request the call started is already waiting for it. The
 * looper idle at the end is what lets any posted timeout fire before the test returns.
 */
package com.syvoro.app

import android.Manifest
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does React Native's part for one call, `-Dcall=Module.method`, on a device that Robolectric plays
 * from the properties that README lists. Surefire's default run leaves it out; README starts it.
 */
@RunWith(RobolectricTestRunner::class)
class ReactHostExample {

  @Test
  fun call() {
    val application = RuntimeEnvironment.getApplication()
    val packageName = application.packageName
    val packageManager = shadowOf(application.packageManager)
    val locationManager = application.getSystemService(LocationManager::class.java)

    // Any other value, such as none, grants no location permission, so a run can show how the call
    // behaves without one.
    when (System.getProperty("permission", "fine")) {
      "fine" -> shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
      "coarse" -> shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    }
    val signingInfo = SigningInfo()
    val cert = System.getProperty("cert", "syvoro example certificate")
    // The certificate bytes are just the property's text bytes, so changing -Dcert changes the
    // signing digest the app-info call sees.
    shadowOf(signingInfo).setSignatures(arrayOf(Signature(cert.toByteArray())))
    packageManager.getInternalMutablePackageInfo(packageName).signingInfo = signingInfo
    // Without -Dinstaller this passes null, the no-installer case that the app-info test expects
    // to come back as unavailable.
    packageManager.setInstallSourceInfo(packageName, null, System.getProperty("installer"))
    // The value is versionName,versionCode, for example 24.1.0,241000; fewer than two parts fails
    // the destructuring, and the code must parse as a Long.
    System.getProperty("gms")?.split(",")?.let { (versionName, versionCode) ->
      packageManager.installPackage(
        PackageInfo().apply {
          this.packageName = "com.google.android.gms"
          this.versionName = versionName
          longVersionCode = versionCode.toLong()
        },
      )
    }
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)

    // The value splits on dots into module and method, so SyvoroLocation.getCurrentLocation works;
    // with no dot the destructuring throws, and any parts past the second are ignored.
    val (moduleName, methodName) = System.getProperty("call", "SyvoroAppInfo.getPackageName").split(".")
    val module =
      SyvoroPackage().createNativeModules(ReactApplicationContext(application)).first {
        it.name == moduleName
      }
    val method =
      module.javaClass.methods.first { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
    val promise = PrintingPromise()
    // Two parameters means an options map and then the promise, as getCurrentLocation takes them;
    // without -DtimeoutMs the options stay null.
    if (method.parameterCount == 2) {
      val options =
        System.getProperty("timeoutMs")?.let { timeoutMs ->
          Arguments.createMap().apply { putDouble("timeoutMs", timeoutMs.toDouble()) }
        }
      method.invoke(module, options, promise)
    } else {
      method.invoke(module, promise)
    }

    // The value is latitude,longitude,accuracy, for example 52.5,13.4,8; the same fix goes to both
    // GPS and network, so whichever provider the call asked can receive it.
    System.getProperty("fix")?.split(",")?.map { it.toDouble() }?.let { (latitude, longitude, accuracy) ->
      for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
        shadowOf(locationManager).simulateLocation(
          Location(provider).apply {
            this.latitude = latitude
            this.longitude = longitude
            this.accuracy = accuracy.toFloat()
            time = System.currentTimeMillis()
          },
        )
      }
    }
    // Past any timeout that the call may have, so it settles as on a device.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
  }

  /**
   * Prints only the first settlement, so a later resolve or reject, for example after a timeout,
   * stays silent.
   */
  private class PrintingPromise : Promise {
    private var settled = false

    override fun resolve(value: Any?) =
      settle("resolve ${(value as? WritableMap)?.toHashMap()?.toSortedMap() ?: value}")

    override fun reject(code: String, message: String?) = settle("reject $code: $message")

    /**
     * The throwable is dropped, so only the code and message print.
     */
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)

    private fun settle(line: String) {
      if (!settled) {
        settled = true
        println(line)
      }
    }
  }
}
