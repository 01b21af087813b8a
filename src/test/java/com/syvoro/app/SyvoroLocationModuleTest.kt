/*
 * Drives the location module through Robolectric's shadow location manager and main looper. Each
 * test grants a permission, starts getCurrentLocation, then feeds fixes or advances looper time
 * and checks how the recording promise settled. Both providers are enabled before every test.
 * Every fix has the same coordinates and the time this test object was created, so results compare
 * against one expected map.
 */
package com.syvoro.app

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SyvoroLocationModuleTest {
  private val application = shadowOf(RuntimeEnvironment.getApplication())
  private val locationManager =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
  private val mainLooper = shadowOf(Looper.getMainLooper())
  private val location = moduleNamed<SyvoroLocationModule>("SyvoroLocation")
  private val now = System.currentTimeMillis()

  @Before
  fun enableProviders() {
    locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
  }

  private fun fix(provider: String) =
    Location(provider).apply {
      latitude = 52.5
      longitude = 13.4
      accuracy = 8f
      time = now
    }

  private fun request(options: ReadableMap? = null) =
    RecordingPromise().also { location.getCurrentLocation(options, it) }

  /**
   * Advances the main looper's clock, so any delayed work that falls due within that span runs.
   */
  private fun idle(millis: Long) = mainLooper.idleFor(Duration.ofMillis(millis))

  @Test
  fun resolvesTheGpsFix() {
    application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val promise = request()
    locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER))
    idle(100)

    val expected =
      mapOf("latitude" to 52.5, "longitude" to 13.4, "accuracy" to 8.0, "provider" to "gps", "timestamp" to now.toDouble())
    assertEquals(expected, promise.map)
  }

  @Test
  fun rejectsWithoutPermission() {
    // No permission is granted here, and the code is checked with no looper time passed, so the
    // rejection must happen at once.
    assertEquals("permission_denied", request().code)
  }

  @Test
  fun coarsePermissionPicksTheNetworkProvider() {
    // With only coarse permission the fix is fed on the network provider, and the result is
    // expected to name that provider.
    application.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    val promise = request()
    locationManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER))
    idle(100)

    assertEquals("network", promise.map["provider"])
  }

  @Test
  fun rejectsTimeoutAt12000OrAtLeast3000() {
    application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // The default timeout is 12000 ms, and a requested 500 is raised to 3000. At 2999 ms neither
    // request has settled; at 3000 the raised one rejects. The default one settles only at
    // 2999+1+8999+1 = 12000.
    val byDefault = request()
    val raised = request(Arguments.createMap().apply { putDouble("timeoutMs", 500.0) })

    idle(2999)
    assertFalse(raised.settled)
    idle(1)
    assertEquals("timeout", raised.code)
    idle(8999)
    assertFalse(byDefault.settled)
    idle(1)
    assertEquals("timeout", byDefault.code)
  }

  @Test
  fun resolvesTheLastKnownLocationAtTheTimeout() {
    application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // Only the GPS request is pending; the network fix is known from before.
    locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER))
    val promise = request()
    assertFalse(promise.settled)

    // No fix arrives, so at the timeout the request is expected to resolve with the last known
    // network fix instead of rejecting.
    idle(12000)
    assertEquals("network", promise.map["provider"])
  }

  @Test
  fun belowApi30UsesASingleUpdate() {
    // Makes the module see API level 29, so each request takes its single-update path.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
    application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val resolved = request()
    locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER))
    idle(100)
    assertEquals("gps", resolved.map["provider"])

    val disabled = request()
    // Turning GPS off while the single-update request waits is expected to reject it with
    // provider_disabled.
    locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    idle(100)
    assertEquals("provider_disabled", disabled.code)
  }
}
