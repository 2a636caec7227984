package com.prilerex.hivecore

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import androidx.core.content.PermissionChecker
import com.prilerex.hivecore.Logger.coreLog
import java.util.Locale

@Suppress("unused")
object Platform {
	val platform = "A"
	
	val osAPILevel: Int
		get() = Build.VERSION.SDK_INT
	val osVersion: String?
		get() = Build.VERSION.RELEASE
	val deviceModel: String?
		get() = Build.MODEL
	private var deviceLanguage: String? = null
	private var deviceCountry: String? = null
	
	val macAddress: String?
		get() {
			coreLog("[Platform] getMacAddress() default null")
			return null
		}
	
	/**
	 * MDN을 얻는다.
	 * @return 항상 null
	 */
	@get:SuppressLint("MissingPermission", "HardwareIds")
	val mdn: String?
		get() {
			coreLog("[Platform] getMdn() default null")
			return null
		}
	
	/**
	 * Android Id을 얻는다.
	 * @return 실패 시 null 을 리턴 (설정을 알 수 없으면 null, Exception 발생)
	 */
	val androidId: String?
		get() {
			var androidID: String? = null
			try {
				// Returns null when the context or content resolver fails, so callers must handle
				// a missing ID.
				androidID = Settings.Secure.getString(HiveCoreInitProvider.initContext.contentResolver, Settings.Secure.ANDROID_ID)
			} catch (e: Exception) {
				coreLog("[Platform] getAndroidId() Exception : $e", Logger.LogType.Warning)
			}
			return androidID
		}
	
	/**
	 * 언어 정보를 얻는다.
	 * @return 언어 ID 혹은 null. ID는 ISO 639 표준
	 */
	val language: String?
		get() {
			// Cached after the first lookup; a blank value is looked up again on every call.
			if (deviceLanguage.isNullOrBlank()) {
				try {
					deviceLanguage = Locale.getDefault().language.lowercase(Locale.US)
					if (deviceLanguage.isNullOrBlank()) {
						coreLog("[Platform] getLanguage() Error : Language is Empty")
					}
					// Older Java locales report Indonesian as "in", so it is mapped to the current
					// ISO 639 code "id".
					if (deviceLanguage == "in") {
						deviceLanguage = "id"
					}
				} catch (e: Exception) {
					coreLog("[Platform] getLanguage() Exception : $e", Logger.LogType.Warning)
				}
			}
			return deviceLanguage
		}
	
	/**
	 * 국가 정보를 얻는다.
	 * @return 국가 코드 혹은 null. 코드는 ISO-3166표준, locale 정보만 사용
	 */
	val country: String?
		get() {
			// Cached once set; later locale changes are not seen until the value is blank again.
			if (deviceCountry.isNullOrBlank()) {
				try {
					deviceCountry = Locale.getDefault().country.uppercase(Locale.US)
					if (deviceCountry.isNullOrBlank()) {
						coreLog("[Platform] getCountry() Error : Country is Empty")
					}
				} catch (e: Exception) {
					coreLog("[Platform] getCountry() Exception : $e", Logger.LogType.Warning)
				}
			}
			return deviceCountry
		}
	
	/**
	 * CPU 정보를 얻는다.
	 * @return 프로세서 타입. 프로세서 속도 정보는 없다.
	 */
	val cpuType: String
		get() {
			val arch = System.getProperty("os.arch")
			var returnValue = "unknown"
			if(arch != null) {
				// Order matters: "armeabi-v7" is tested before "armeabi", and "86" also matches
				// both x86 and x86_64.
				if (arch.contains("armeabi-v7"))
					returnValue = "armeabi-v7a"
				else if (arch.contains("armeabi"))
					returnValue = "armeabi"
				else if (arch.contains("86"))
					returnValue = "x86"
				else if (arch.contains("mips"))
					returnValue = "mips"
				else if (arch.contains("aarch64") || arch.contains("arm64-v8a"))
					returnValue = "aarch64"
				else if (arch.contains("armv7"))
					returnValue = "armv7"
			}
			
			return returnValue
		}
	
	
	/**
	 * 대상 이름의 권한이 ON 상태 인지를 결과 값으로 반환합니다. 확인하고자 하는 권한은 AndroidManifest.xml 에 기재된 값과 동일하여야 합니다.
	 *
	 * @param permission Check permission 권한 이름.
	 * @return true Boolean 형태로 결과를 반환합니다.
	 */
	fun isGrantedPermission(permission: String): Boolean {
		var resultBoolean = false
		try {
			// Checks against the context held by HiveCoreInitProvider; any failure is logged and
			// reported as not granted.
			if (PermissionChecker.checkCallingOrSelfPermission(HiveCoreInitProvider.initContext, permission) == PermissionChecker.PERMISSION_GRANTED) {
				resultBoolean = true
			}
		} catch (e: Exception) {
			coreLog("[Platform] isGrantedPermission() Exception : $e", Logger.LogType.Warning)
		}
		return resultBoolean
	}
}
