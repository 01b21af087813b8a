/*
 * Checks the app-info module's promise results against Robolectric's package manager: the package
 * name, the manifest version, and a Google debug map built from the signing certificate, the
 * installer and the Play services package. Each debug test first calls install to set a
 * one-certificate signing record and an installer.
 */
package com.syvoro.app

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import java.security.MessageDigest
import java.util.Base64
import java.util.HexFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyvoroAppInfoModuleTest {
  private val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
  private val appInfo = moduleNamed<SyvoroAppInfoModule>("SyvoroAppInfo")
  private val cert = "test certificate".toByteArray()

  /**
   * Replaces the app's signing info with a single certificate made of the fixed cert bytes and
   * records the installing package; null means no installer.
   */
  private fun install(installer: String?) {
    val signingInfo = SigningInfo()
    shadowOf(signingInfo).setSignatures(arrayOf(Signature(cert)))
    packageManager.getInternalMutablePackageInfo("com.syvoro.app").signingInfo = signingInfo
    packageManager.setInstallSourceInfo("com.syvoro.app", null, installer)
  }

  @Test
  fun getPackageNameResolvesThePackage() {
    val promise = RecordingPromise()
    appInfo.getPackageName(promise)
    assertEquals("com.syvoro.app", promise.value)
  }

  @Test
  fun getAppVersionResolvesTheManifestVersion() {
    val promise = RecordingPromise()
    appInfo.getAppVersion(promise)
    // versionCode is expected as the double 1.0, since the result map stores numbers only through
    // putString and putDouble.
    assertEquals(mapOf("appVersion" to "1.0.0", "versionName" to "1.0.0", "versionCode" to 1.0), promise.map)
  }

  @Test
  fun getGoogleDebugInfoResolvesSigningInstallerAndPlayServices() {
    install("com.android.vending")
    packageManager.installPackage(
      PackageInfo().apply {
        packageName = "com.google.android.gms"
        versionName = "24.1.0"
        longVersionCode = 241000
      },
    )
    val promise = RecordingPromise()
    appInfo.getGoogleDebugInfo(promise)

    // The expected values hash the same raw cert bytes: SHA-1 shown as colon-separated upper-case
    // hex, and the same digest again as standard Base64.
    val digest = MessageDigest.getInstance("SHA-1").digest(cert)
    val expected =
      mapOf(
        "packageName" to "com.syvoro.app",
        "signingSha1" to HexFormat.ofDelimiter(":").withUpperCase().formatHex(digest),
        "signingKeyHash" to Base64.getEncoder().encodeToString(digest),
        "installerPackageName" to "com.android.vending",
        "googlePlayServicesVersionName" to "24.1.0",
        "googlePlayServicesVersionCode" to 241000.0,
      )
    assertEquals(expected, promise.map)
  }

  @Test
  fun getGoogleDebugInfoWithoutPlayServicesOrInstallerStillResolves() {
    install(null)
    val promise = RecordingPromise()
    appInfo.getGoogleDebugInfo(promise)

    assertEquals("unavailable", promise.map["installerPackageName"])
    assertEquals("unavailable", promise.map["googlePlayServicesVersionName"])
    // With no Play services package installed, the map is expected to carry an error entry while
    // the promise still resolves.
    assertNotNull(promise.map["googlePlayServicesError"])
  }
}
