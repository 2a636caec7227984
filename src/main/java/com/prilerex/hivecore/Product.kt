/*
 * Reads this app's own package data through the Android package manager, using the context held in
 * HiveCoreInitProvider.initContext, so that context must be set before any call. Each package
 * lookup catches any exception, logs a warning and returns a fallback instead: null, or -1 for the
 * version code. The label lookup and the cloud build check need no package lookup and do not go
 * through a try/catch.
 */
package com.prilerex.hivecore

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

/**
 * Product info 기능을 제공하는 클래스
 */
object Product {
  /**
   * Manifest에 설정된 meta-data를 반환한다
   * @param name String, meta-data의 키값
   * @return String?, meta-data에 name으로 지정된 값
   */
  fun getValue(name: String): String? {
    return try {
      // GET_META_DATA is what fills ai.metaData; if the bundle is still null, or the package
      // lookup fails, the exception goes to the catch branch and the result is null.
      val ai: ApplicationInfo = HiveCoreInitProvider.initContext.packageManager.getApplicationInfo(HiveCoreInitProvider.initContext.packageName, PackageManager.GET_META_DATA)
      ai.metaData.getString(name)
    } catch (e: Exception) {
      Logger.coreLog("[Product] getValue(name: $name) e: ${e.message}", Logger.LogType.Warning)
      null
    }
  }

  /**
   * 앱 식별자를 반환한다
   */
  fun getAppIdentifier(): String? {
    return try {
      val ai = HiveCoreInitProvider.initContext.packageManager.getApplicationInfo(HiveCoreInitProvider.initContext.packageName, PackageManager.GET_META_DATA)
      ai.packageName
    } catch (e: Exception) {
      Logger.coreLog("[Product] getAppIdentifier() e: ${e.message}", Logger.LogType.Warning)
      null
    }
  }

  /**
   * 앱 버전 코드를 반환한다
   */
  fun getAppVersionCode(): Int {
    return try {
      // Flags 0 are enough here because versionCode and versionName are filled without extra
      // flags.
      val pi = HiveCoreInitProvider.initContext.packageManager.getPackageInfo(HiveCoreInitProvider.initContext.packageName, 0)
      pi.versionCode
    } catch (e: Exception) {
      Logger.coreLog("[Product] getAppVersionCode() e: ${e.message}", Logger.LogType.Warning)
      -1
    }
  }

  /**
   * 빌드 버전을 반환한다
   */
  fun getBuildVersion(): String? {
    return try {
      val pi = HiveCoreInitProvider.initContext.packageManager.getPackageInfo(HiveCoreInitProvider.initContext.packageName, 0)
      pi.versionName
    } catch (e: Exception) {
      Logger.coreLog("[Product] getBuildVersion() e: ${e.message}", Logger.LogType.Warning)
      null
    }
  }

  /**
   * 앱 이름을 반환한다
   */
  fun getApplicationName(): String {
    var ret = ""
    // labelRes is 0 when the label is not set as a string resource; getString is skipped then, and
    // an empty string is returned.
    val stringId = HiveCoreInitProvider.initContext.applicationInfo.labelRes
    if (stringId != 0) {
      ret = HiveCoreInitProvider.initContext.getString(stringId)
    }
    return ret
  }

  /**
   * Facebook cloud build 여부를 반환하낟
   */
  fun isFacebookCloudBuild(): Boolean {
    // Class.forName succeeds only when that class is on the classpath; runCatching turns any
    // failure into false instead of a thrown exception.
    return kotlin.runCatching {
      Class.forName("com.facebook.gamingservices.cloudgaming.CloudGameLoginHandler")
    }.isSuccess
  }
}
