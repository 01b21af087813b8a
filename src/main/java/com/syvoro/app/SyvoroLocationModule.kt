/*
 * Fetches a single device location for JavaScript through a bridge module named "SyvoroLocation".
 * getCurrentLocation checks the service, then the fine or coarse permission, then the provider,
 * and rejects with a distinct code at the first failure. On API 30 and later it uses
 * LocationManager.getCurrentLocation, and below that requestSingleUpdate. Both paths race a fix
 * against a timeout posted on the main thread and share one AtomicBoolean, so only the first of
 * callback, timeout or thrown error settles the promise. Without a fresh fix, a cached location
 * from any provider is tried before rejecting, and every success is shaped by resolveLocation.
 */
package com.syvoro.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.util.concurrent.atomic.AtomicBoolean

class SyvoroLocationModule(
  private val context: ReactApplicationContext,
) : ReactContextBaseJavaModule(context) {

  override fun getName(): String = "SyvoroLocation"

  @ReactMethod
  fun getCurrentLocation(options: ReadableMap?, promise: Promise) {
    val locationManager =
      context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    if (locationManager == null) {
      promise.reject("service_unavailable", "Location service is not available.")
      return
    }

    val hasFine = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    val hasCoarse = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    if (!hasFine && !hasCoarse) {
      promise.reject("permission_denied", "Location permission is not granted.")
      return
    }

    val provider = pickProvider(locationManager, hasFine)
    if (provider == null) {
      promise.reject("provider_disabled", "Location provider is disabled.")
      return
    }

    // A supplied timeout below 3000 ms is raised to 3000, so 500 becomes 3000, and when the option
    // is absent the wait is 12000 ms.
    val timeoutMs = if (options != null && options.hasKey("timeoutMs")) {
      options.getInt("timeoutMs").coerceAtLeast(3000)
    } else {
      12000
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      requestWithCurrentLocationApi(locationManager, provider, timeoutMs, promise)
    } else {
      requestWithSingleUpdate(locationManager, provider, timeoutMs, promise)
    }
  }

  private fun hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(context, permission) ==
      PackageManager.PERMISSION_GRANTED
  }

  /**
   * GPS is preferred when fine permission is held and GPS is on, then network, then passive. If
   * none is enabled it still returns GPS (with fine permission) or network, so the request goes
   * ahead and relies on the timeout's cached fallback.
   */
  private fun pickProvider(locationManager: LocationManager, hasFine: Boolean): String? {
    return when {
      hasFine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> {
        LocationManager.GPS_PROVIDER
      }
      locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> {
        LocationManager.NETWORK_PROVIDER
      }
      locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) -> {
        LocationManager.PASSIVE_PROVIDER
      }
      hasFine -> LocationManager.GPS_PROVIDER
      else -> LocationManager.NETWORK_PROVIDER
    }
  }

  @RequiresApi(Build.VERSION_CODES.R)
  private fun requestWithCurrentLocationApi(
    locationManager: LocationManager,
    provider: String,
    timeoutMs: Int,
    promise: Promise,
  ) {
    // Each path calls compareAndSet before touching the promise and only the caller that flips it
    // settles it, since a promise may be settled once.
    val handled = AtomicBoolean(false)
    val mainHandler = Handler(Looper.getMainLooper())
    val cancellationSignal = CancellationSignal()

    // The timeout cancels the outstanding request before falling back to the most recent cached
    // location.
    val timeoutRunnable = Runnable {
      if (handled.compareAndSet(false, true)) {
        cancellationSignal.cancel()
        val fallback = getLastKnownLocation(locationManager, provider)
        if (fallback != null) {
          resolveLocation(promise, fallback, provider)
        } else {
          promise.reject("timeout", "Location request timed out.")
        }
      }
    }

    // The timer is posted before the request so the catch blocks below can remove it on a
    // synchronous failure.
    mainHandler.postDelayed(timeoutRunnable, timeoutMs.toLong())

    try {
      locationManager.getCurrentLocation(
        provider,
        cancellationSignal,
        ContextCompat.getMainExecutor(context),
      ) { location ->
        mainHandler.removeCallbacks(timeoutRunnable)
        // This callback runs on the main executor and first removes the timer; if the timeout has
        // already won, it exits without touching the promise.
        if (!handled.compareAndSet(false, true)) {
          return@getCurrentLocation
        }

        if (location != null) {
          resolveLocation(promise, location, provider)
        } else {
          // A null result from the platform still tries cached locations before rejecting with
          // "unavailable".
          val fallback = getLastKnownLocation(locationManager, provider)
          if (fallback != null) {
            resolveLocation(promise, fallback, provider)
          } else {
            promise.reject("unavailable", "Unable to fetch current location.")
          }
        }
      }
    } catch (error: SecurityException) {
      // A SecurityException can still occur here, for example if permission is revoked after the
      // check, so it is reported as permission_denied.
      mainHandler.removeCallbacks(timeoutRunnable)
      if (handled.compareAndSet(false, true)) {
        promise.reject(
          "permission_denied",
          error.message ?: "Location permission denied.",
        )
      }
    } catch (error: Exception) {
      mainHandler.removeCallbacks(timeoutRunnable)
      if (handled.compareAndSet(false, true)) {
        promise.reject(
          "location_error",
          error.message ?: "Failed to fetch location.",
        )
      }
    }
  }

  private fun requestWithSingleUpdate(
    locationManager: LocationManager,
    provider: String,
    timeoutMs: Int,
    promise: Promise,
  ) {
    val handled = AtomicBoolean(false)
    val mainHandler = Handler(Looper.getMainLooper())

    val listener = object : LocationListener {
      override fun onLocationChanged(location: Location) {
        if (!handled.compareAndSet(false, true)) {
          return
        }
        // The handler is created fresh for each request, so clearing all of its callbacks removes
        // only this request's timeout.
        mainHandler.removeCallbacksAndMessages(null)
        // Unregistering the listener stops any further delivery for this request.
        locationManager.removeUpdates(this)
        resolveLocation(promise, location, provider)
      }

      // If the provider is switched off before a fix arrives, the request ends with
      // provider_disabled instead of waiting for the timeout.
      override fun onProviderDisabled(providerName: String) {
        if (!handled.compareAndSet(false, true)) {
          return
        }
        mainHandler.removeCallbacksAndMessages(null)
        locationManager.removeUpdates(this)
        promise.reject("provider_disabled", "Location provider is disabled.")
      }
    }

    val timeoutRunnable = Runnable {
      if (!handled.compareAndSet(false, true)) {
        return@Runnable
      }
      // The listener is unregistered so a late fix is not delivered after the fallback result.
      locationManager.removeUpdates(listener)
      val fallback = getLastKnownLocation(locationManager, provider)
      if (fallback != null) {
        resolveLocation(promise, fallback, provider)
      } else {
        promise.reject("timeout", "Location request timed out.")
      }
    }

    mainHandler.postDelayed(timeoutRunnable, timeoutMs.toLong())

    try {
      // Updates are delivered on the main looper, the same thread that runs the timeout, so
      // listener and timer never run at the same time.
      locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
    } catch (error: SecurityException) {
      // On a synchronous failure the timer and listener are both removed before rejecting, so
      // nothing fires later.
      mainHandler.removeCallbacks(timeoutRunnable)
      locationManager.removeUpdates(listener)
      if (handled.compareAndSet(false, true)) {
        promise.reject(
          "permission_denied",
          error.message ?: "Location permission denied.",
        )
      }
    } catch (error: Exception) {
      mainHandler.removeCallbacks(timeoutRunnable)
      locationManager.removeUpdates(listener)
      if (handled.compareAndSet(false, true)) {
        promise.reject(
          "location_error",
          error.message ?: "Failed to fetch location.",
        )
      }
    }
  }

  /**
   * Providers are tried in order: the requested one first, then GPS, network and passive, so the
   * requested one may be queried twice. An exception from one provider, such as a
   * SecurityException, moves on to the next, and null means no provider has a cached fix.
   */
  private fun getLastKnownLocation(locationManager: LocationManager, preferredProvider: String): Location? {
    val providers = arrayOf(
      preferredProvider,
      LocationManager.GPS_PROVIDER,
      LocationManager.NETWORK_PROVIDER,
      LocationManager.PASSIVE_PROVIDER,
    )

    for (provider in providers) {
      try {
        val location = locationManager.getLastKnownLocation(provider)
        if (location != null) {
          return location
        }
      } catch (_: Exception) {
        // Continue to next provider.
      }
    }

    return null
  }

  /**
   * Location.provider can be null, so the requested provider name fills in. The time is passed as
   * a double of epoch milliseconds because bridge maps have no long type.
   */
  private fun resolveLocation(promise: Promise, location: Location, providerFallback: String) {
    val result =
      Arguments.createMap().apply {
        putDouble("latitude", location.latitude)
        putDouble("longitude", location.longitude)
        putDouble("accuracy", location.accuracy.toDouble())
        putString("provider", location.provider ?: providerFallback)
        putDouble("timestamp", location.time.toDouble())
      }
    promise.resolve(result)
  }
}
