/*
 * Exposes this app's package and build metadata to JavaScript through a React Native bridge module
 * registered as "SyvoroAppInfo". Each bridge method reads from the PackageManager and resolves its
 * promise with a plain map, or rejects with a fixed error code when a lookup throws. The debug
 * method also reports the SHA-1 of the first signing certificate in two encodings, the installer
 * package, and the version of a separately named package, putting "unavailable" in place of any
 * value that can't be read. No state is kept between calls.
 */
package com.syvoro.app

import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.security.MessageDigest

class SyvoroAppInfoModule(
  private val context: ReactApplicationContext,
) : ReactContextBaseJavaModule(context) {

  override fun getName(): String = "SyvoroAppInfo"

  @ReactMethod
  fun getPackageName(promise: Promise) {
    promise.resolve(context.packageName)
  }

  @ReactMethod
  fun getAppVersion(promise: Promise) {
    try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

      // API 28 added the 64-bit longVersionCode, and older releases only have the int versionCode,
      // so both branches end as a Long.
      val versionCode =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          packageInfo.longVersionCode
        } else {
          @Suppress("DEPRECATION")
          packageInfo.versionCode.toLong()
        }

      val result =
        Arguments.createMap().apply {
          putString("appVersion", packageInfo.versionName ?: "")
          // appVersion and versionName carry the same value, and a null versionName becomes an
          // empty string rather than null.
          putString("versionName", packageInfo.versionName ?: "")
          // Bridge maps have no long type, so the code is sent as a double, which holds any value
          // below 2^53 exactly.
          putDouble("versionCode", versionCode.toDouble())
        }

      promise.resolve(result)
    } catch (error: Exception) {
      promise.reject("syvoro_app_version_failed", error.message, error)
    }
  }

  @ReactMethod
  fun getGoogleDebugInfo(promise: Promise) {
    try {
      val packageManager = context.packageManager
      val signatures =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          val packageInfo =
            packageManager.getPackageInfo(
              context.packageName,
              PackageManager.GET_SIGNING_CERTIFICATES,
            )
          val signingInfo = packageInfo.signingInfo
          // With more than one signer, apkContentsSigners is used instead of
          // signingCertificateHistory, and in either case only the first entry is hashed below.
          if (signingInfo.hasMultipleSigners()) {
            signingInfo.apkContentsSigners
          } else {
            signingInfo.signingCertificateHistory
          }
        } else {
          @Suppress("DEPRECATION")
          packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }

      // An empty signature array leaves signingBytes null, and that null carries through so both
      // hash fields become "unavailable".
      val signingBytes = signatures.firstOrNull()?.toByteArray()
      val digest =
        signingBytes?.let {
          MessageDigest.getInstance("SHA-1").digest(it)
        }
      // Each byte becomes two uppercase hex digits joined by colons, so bytes 0x0A and 0xFF give
      // "0A:FF", because the formatter treats a negative Byte as unsigned.
      val signingSha1 =
        digest?.joinToString(":") { byte ->
          "%02X".format(byte)
        }
      // The same digest is also given in Base64, and NO_WRAP keeps it free of line breaks.
      val signingKeyHash =
        digest?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

      val result =
        Arguments.createMap().apply {
          putString("packageName", context.packageName)
          putString("signingSha1", signingSha1 ?: "unavailable")
          putString("signingKeyHash", signingKeyHash ?: "unavailable")
        }

      // API 30 replaced getInstallerPackageName with getInstallSourceInfo, and when either returns
      // null the result shows "unavailable".
      val installerPackageName =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
          @Suppress("DEPRECATION")
          packageManager.getInstallerPackageName(context.packageName)
        }

      result.putString(
        "installerPackageName",
        installerPackageName ?: "unavailable",
      )

      // This inner try means a missing or unreadable package only marks these fields, instead of
      // rejecting the whole result.
      try {
        val googlePlayInfo =
          packageManager.getPackageInfo("com.google.android.gms", 0)
        result.putString(
          "googlePlayServicesVersionName",
          googlePlayInfo.versionName ?: "unavailable",
        )
        result.putDouble(
          "googlePlayServicesVersionCode",
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            googlePlayInfo.longVersionCode.toDouble()
          } else {
            @Suppress("DEPRECATION")
            googlePlayInfo.versionCode.toDouble()
          },
        )
      } catch (error: Exception) {
        result.putString("googlePlayServicesVersionName", "unavailable")
        // The exception's class name is used when it has no message.
        result.putString("googlePlayServicesError", error.message ?: error.javaClass.simpleName)
      }

      promise.resolve(result)
    } catch (error: Exception) {
      // Any failure outside the inner try, such as reading this app's own package, rejects the
      // whole call with this code.
      promise.reject("syvoro_app_info_failed", error.message, error)
    }
  }
}
