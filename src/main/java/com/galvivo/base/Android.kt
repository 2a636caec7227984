/*
 * Gathers device, app and data-conversion helpers into one singleton that the rest of the SDK
 * calls directly. Getters for device identifiers pass through getAgeGateU13, which lets a
 * per-identifier entry in hwIds override the global under-13 flag from Configuration, so the same
 * getter returns a value or null depending on that state. The advertising values are written only
 * through updateAdvertisingId and read back through the gated getters. Reflection helpers move
 * data between objects, JSONObject and Map, writing enums as their names and reading them back by
 * name, while jsonToMap, jsonToList and mapToJSON convert nested JSON trees recursively.
 * Background work runs on one fixed thread pool, and executeAsync enforces its timeouts from the
 * main looper.
 */
package com.galvivo.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import androidx.annotation.MainThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.Product
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.galvivo.HiveActivity
import com.galvivo.standalone.HiveLifecycle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigInteger
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import kotlin.system.exitProcess
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("DEPRECATION")
object Android {
    val TAG: String = Android::class.java.simpleName

    /**
     * Last advertising identifier passed to updateAdvertisingId; the getter hides it behind the
     * age gate, so a caller sees null whenever getAgeGateU13 holds for this key, even though the
     * stored value is kept.
     */
    var advertisingId: String? = null
        get() {
            if (this.getAgeGateU13(Android.HW_IDS_ADVERTISING_ID)) {

                return null
            }

            return field

        }
        private set

    /**
     * Reads false instead of the stored flag while the age gate holds for this key, so under the
     * gate the result cannot be told apart from a device that does not limit ad tracking.
     */
    var isLimitAdTracking: Boolean = false
        get() {
            if (this.getAgeGateU13(Android.HW_IDS_IS_LIMIT_AD_TRACKING)) {

                return false
            }

            return field

        }
        private set

    private var isUpdating: Boolean = false

    /**
     * 에뮬레이터 유무 체크
     */
    internal var cachedEmulatorResult: String? = null

    val deviceID: String?
        get() = null

    val mobileCountryCode: String?
        get() = null

    val mobileNetworkCode: String?
        get() = null

    fun getNetworkCountryIso(context: Context): String? {
        return null
    }

    /**
     * Per-identifier overrides of the age gate, keyed by the HW_IDS_ names below; true lets that
     * identifier through even when Configuration.ageGateU13 is set, false hides it even when the
     * global flag is clear, and a missing key defers to the global flag.
     */
    val hwIds = hashMapOf<String, Boolean>()

    val HW_IDS_ANDROID_ID = "androidId"
    val HW_IDS_IMEI = "imei"
    val HW_IDS_ADVERTISING_ID = "advertisingId"
    val HW_IDS_IS_LIMIT_AD_TRACKING = "isLimitAdTracking"
    val HW_IDS_VENDOR_ID = "vendorId"
    val HW_IDS_DEVICE_TOKEN = "deviceToken"
    val HW_IDS_DEVICE_MODEL = "deviceModel"
    val HW_IDS_MDN = "mdn"
    val HW_IDS_MCC = "mcc"
    val HW_IDS_MNC = "mnc"

    /**
     * Bound to the main looper when the object is first loaded, so executeAsync timeouts and their
     * onTimeout callbacks run on the main thread.
     */
    private val mUiThreadHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Read only once, when the pool below is built; assigning it later does not resize
     * mExecutorService.
     */
    var NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    private var mExecutorService: ExecutorService =
        Executors.newFixedThreadPool(NUMBER_OF_CORES)

    /**
     * Passed to GoogleApiAvailability.getErrorDialog so the activity result of the Play services
     * error dialog can be told apart from other requests.
     */
    const val REQUEST_CODE_GPS_ERROR_DIALOG = 11442

    /**
     * Returns true when the identifier must be hidden. Example: with Configuration.ageGateU13 true
     * and hwIds["advertisingId"] = true, the key is found, its value is true, and the result is
     * false, so the advertising ID is returned. With no entry for the key, the result is the
     * global flag itself. A null or blank key always falls through to the global flag.
     */
    private fun getAgeGateU13(hwIdsKey: String?): Boolean {
        if (hwIdsKey.isNullOrBlank() == false && this.hwIds.containsKey(hwIdsKey)) {
            return (this.hwIds[hwIdsKey] ?: false) != true
        }

        return Configuration.ageGateU13
    }

    // Clipboard (클립보드에 텍스트 복사)
    @SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    fun copyToClipboard(context: Context, label: String, text: String) {
        // Before API 11 only the text-based clipboard manager exists, so the label is dropped
        // there; later versions store a plain-text ClipData carrying the label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager).text =
                text
        } else {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).setPrimaryClip(
                ClipData.newPlainText(label, text)
            )
        }
    }

    // Convert String to Object (문자열 to 객체)
    fun deserialize(hexString: String): Any? {
        // Reverses serialize. The hex string is parsed as a base-16 number, and its
        // two's-complement bytes are read back with Java serialization. Any parse or class error
        // is logged and turned into null.
        try {
            val objBytes = BigInteger(hexString, 16).toByteArray()

            val objByteStream = ByteArrayInputStream(objBytes)

            val objectInputStream = ObjectInputStream(objByteStream)

            return objectInputStream.readObject()
        } catch (e: Exception) {
            // ignore
            Logger.w("[$TAG] deserialize()\ne: ${e.message}")
            return null
        }

    }

    // thread
    fun <T> executeAsync(callable: Callable<T>, maxTimeout: Long, onTimeout: Runnable?): Future<T>? {
        // The watchdog fires a little before the caller's limit: maxTimeout 1000 gives 950 ms, and
        // 0 gives 0, so the check runs at the next turn of the main loop.
        val timeout = (maxTimeout * 0.95).toLong()

        val future: Future<T>
        try {
            // Submission can fail, for example when the pool rejects the task; the caller then
            // gets null and no watchdog is posted.
            future = getExecutorService().submit(callable)
        } catch (e: Exception) {
            return null
        }

        // Runs on the main thread after the delay. A task that is still running is cancelled with
        // interruption, and only then is onTimeout called, so onTimeout does not run for a task
        // that finished in time. The callable itself must react to interruption to actually stop.
        mUiThreadHandler.postDelayed({
            if (!future.isDone && !future.isCancelled) {
                future.cancel(true)
                onTimeout?.run()
            }
        }, timeout)

        return future
    }

    /**
     * Builds a JSONObject from the public Kotlin properties of obj, found by reflection on its
     * runtime class. Arrays, lists and other iterables become JSONArray, with null elements
     * dropped and DataModel elements turned into their own toJSON output. Enums become their
     * names. Any other value is put as it is, so a nested plain object is stored as the object,
     * not converted.
     */
    fun fieldToJSON(obj: Any): JSONObject {
        val jsonObject = JSONObject()

        val fieldNameList = obj::class.memberProperties
            .filter { it.visibility == KVisibility.PUBLIC }

        for (memberProperty in fieldNameList) {
            try {
                val key = memberProperty.name
                @Suppress("UNCHECKED_CAST")
                val field = (memberProperty as KProperty1<Any, *>).get(obj)
                // List is tested before Iterable, but all three collection branches build the
                // array the same way, so the order only decides which branch runs.
                when (field) {
                    is Array<*> -> {
                        val jsonArray = JSONArray()
                        field
                            .filterNotNull()
                            .forEach {
                                if (it is DataModel) {
                                    jsonArray.put(it.toJSON())
                                } else jsonArray.put(it)
                            }
                        try {
                            jsonObject.put(key, jsonArray)
                        } catch (e: JSONException) {
                            // Ignore
                        }
                    }
                    is List<*> -> {
                        val jsonArray = JSONArray()
                        field
                            .filterNotNull()
                            .forEach {
                                if (it is DataModel) {
                                    jsonArray.put(it.toJSON())
                                } else jsonArray.put(it)
                            }
                        try {
                            jsonObject.put(key, jsonArray)
                        } catch (e: JSONException) {
                            // Ignore
                        }
                    }
                    is Iterable<*> -> {
                        val jsonArray = JSONArray()
                        field
                            .filterNotNull()
                            .forEach {
                                if (it is DataModel) {
                                    jsonArray.put(it.toJSON())
                                } else jsonArray.put(it)
                            }
                        try {
                            jsonObject.put(key, jsonArray)
                        } catch (e: JSONException) {
                            // Ignore
                        }
                    }
                    else -> {
                        try {
                            // JSONObject.put with a null value removes the key, so null properties
                            // are left out of the result rather than written as JSON null.
                            jsonObject.put(key, if (field is Enum<*>) field.name else field)
                        } catch (e: JSONException) {
                            // Ignore
                        }
                    }
                }
            } catch (e: IllegalAccessException) {
                // A property that cannot be read is logged and skipped; the rest of the object is
                // still converted.
                Logger.e("[$TAG] fieldToJSON()\ne: ${e.message}")
            } catch (e: IllegalArgumentException) {
                Logger.e("[$TAG] fieldToJSON()\ne: ${e.message}")
            }

        }

        return jsonObject
    }

    /**
     * Map counterpart of fieldToJSON: it reads public properties only, skips null values and
     * stores enums as names. Collections and nested objects are stored as they are, without
     * conversion.
     */
    fun fieldToMap(obj: Any): Map<String, Any?> {
        val map = hashMapOf<String, Any?>()

        val fieldNameList = obj::class.memberProperties
            .filter { it.visibility == KVisibility.PUBLIC }

        for (memberProperty in fieldNameList) {
            try {
                val key = memberProperty.name
                @Suppress("UNCHECKED_CAST")
                val field = (memberProperty as KProperty1<Any, *>).get(obj)
                if (field != null)
                    map[key] = if (field is Enum<*>) field.name else field
            } catch (e: IllegalAccessException) {
                Logger.e("[$TAG] fieldToMap()\ne: ${e.message}")
            } catch (e: IllegalArgumentException) {
                Logger.e("[$TAG] fieldToMap()\ne: ${e.message}")
            }

        }

        return map
    }

    /**
     * Activity 완전 종료를 위한 메소드
     */
    fun finish() {
        // Order matters here. Lifecycle state is reset first, then every activity in the task of
        // the most recent activity is finished, and only then is the process ended with status 0,
        // so nothing after this call runs.
        HiveLifecycle.onReset()
        // 모든 Activity가 종료 되면서 process가 kill 된다고 보면 됨
        ActivityCompat.finishAffinity(HiveActivity.getRecentActivity())
        exitProcess(0)
    }

    /**
     * Fills a new instance of returnType from json by matching each field declared directly on
     * that class (not inherited ones) to a key of the same name. Fields without a key keep the
     * values set by the no-argument constructor. So do array or list fields whose JSON array is
     * missing or empty.
     */
    fun <T> fromJSON(json: JSONObject, returnType: Class<T>): T? {
        val targetFields = returnType.declaredFields

        var returnObject: T? = null
        try {
            // newInstance needs an accessible no-argument constructor; without one, the error is
            // logged and null is returned before any field is read.
            returnObject = returnType.newInstance()
        } catch (e: IllegalAccessException) {
            Logger.e("[$TAG] fromJSON()\ne: ${e.message}")
            return returnObject
        } catch (e: InstantiationException) {
            Logger.e("[$TAG] fromJSON()\ne: ${e.message}")
            return returnObject
        }

        for (field in targetFields) {
            try {
                // Opens private fields so they can be written by reflection.
                field.isAccessible = true
                val key = field.name
                val value = json.opt(key)
                val fieldClass = field.type
                if (json.has(key)) {
                    if (fieldClass.isArray) {
                        val valueArray = json.optJSONArray(key)

                        if (valueArray != null && valueArray.length() > 0) {
                            // Array elements are copied one by one. An element whose JSON type
                            // does not fit the component type throws and is ignored, which leaves
                            // that slot at the component's default (null, 0 or false).
                            val arrayObject = java.lang.reflect.Array.newInstance(
                                field.type.componentType,
                                valueArray.length()
                            )
                            for (index in 0 until valueArray.length()) {
                                try {
                                    java.lang.reflect.Array.set(
                                        arrayObject,
                                        index,
                                        valueArray[index]
                                    )
                                } catch (e: Exception) {
                                    // Ignore
                                }

                            }
                            field[returnObject] = arrayObject
                        }
                    } else if (fieldClass.isAssignableFrom(List::class.java)
                        || fieldClass.isAssignableFrom(ArrayList::class.java)
                    ) {
                        // Reached for any field type that a List can be assigned to. The JSON
                        // elements are copied as they are into an ArrayList, so nested values stay
                        // JSONObject and JSONArray.
                        val valueArray = json.optJSONArray(key)

                        if (valueArray != null && valueArray.length() > 0) {
                            val arrayObject = java.util.ArrayList<Any>()
                            for (index in 0 until valueArray.length()) {
                                try {
                                    arrayObject.add(valueArray[index])
                                } catch (e: JSONException) {
                                    // Ignore
                                }

                            }
                            field[returnObject] = arrayObject
                        }
                    } else {
                        if (fieldClass.isEnum) {
                            // An enum field gets its value directly when it is already that enum.
                            // A String is matched against the constant names; an unknown name
                            // leaves the field at its default.
                            if (fieldClass.isInstance(value)) {
                                field[returnObject] = value
                            } else if (value is String) {
                                enumConstantByName(fieldClass, value)?.let { field[returnObject] = it }
                            }
                        } else if (Boolean::class.javaPrimitiveType == fieldClass) {
                            // optBoolean also accepts the strings "true" and "false", and anything
                            // else yields false, so a primitive boolean field only ever receives a
                            // boolean.
                            field[returnObject] = json.optBoolean(key)
                        } else {
                            // Any other field takes the raw JSON value. A mismatch, such as a JSON
                            // number for a String field, throws IllegalArgumentException, which is
                            // logged and leaves that field unchanged.
                            field[returnObject] = value
                        }
                    }
                }
            } catch (e: IllegalAccessException) {
                Logger.e("[$TAG] fromJSON()\ne: ${e.message}")
            } catch (e: IllegalArgumentException) {
                Logger.e("[$TAG] fromJSON()\ne: ${e.message}")
            } catch (e: ClassCastException) {
                Logger.e("[$TAG] fromJSON()\ne: ${e.message}")
            }
        }

        return returnObject
    }

    /**
     * @param mapData source object
     * @param returnType destination class type
     * @param T generic class type
     */
    fun <T> fromMap(mapData: Map<String, Any?>, returnType: Class<T>): T? {
        // Works like fromJSON but reads from a map. A failed construction returns null through the
        // outer catch. Per-field failures are logged, and that field keeps its constructor value.
        val targetFields = returnType.declaredFields

        var returnObject: T? = null

        try {
            returnObject = returnType.newInstance()

            for (field in targetFields) {
                try {
                    field.isAccessible = true
                    val key = field.name
                    if (mapData.containsKey(key)) {
                        val `object` = mapData[key]

                        val fieldClass = field.type

                        // Only String arrays are filled here; fields of other array types fall
                        // through to the plain assignment at the end. A comma-separated string is
                        // split, so "a,b,c" gives ["a", "b", "c"] and an empty string gives an
                        // empty array.
                        if (fieldClass.isArray && fieldClass == Array<String>::class.java) {
                            if (`object` is Array<*>) {
                                field[returnObject] = `object`
                            } else if (`object` is String) {
                                field[returnObject] = TextUtils.split(`object`, ",")
                            }

                        } else if (fieldClass.isEnum) {
                            // Follows the same enum rule as fromJSON: an existing constant is
                            // kept, a String is matched by exact name, and an unknown name leaves
                            // the field unchanged.
                            if (fieldClass.isInstance(`object`)) {
                                field[returnObject] = `object`
                            } else if (`object` is String) {
                                enumConstantByName(fieldClass, `object`)?.let { field[returnObject] = it }
                            }
                        } else if (Boolean::class.javaPrimitiveType == fieldClass) {
                            // parseBoolean gives true only for "true" in any letter case, so "yes"
                            // or "1" set the field to false; values of other types leave the field
                            // unchanged.
                            if (`object` is Boolean) {
                                field[returnObject] = `object`
                            } else if (`object` is String) {
                                field[returnObject] = java.lang.Boolean.parseBoolean(`object`)
                            }
                        } else {
                            field[returnObject] = `object`
                        }
                    }
                } catch (e: IllegalAccessException) {
                    Logger.e("[$TAG] fromMap()\ne: ${e.message}")
                } catch (e: IllegalArgumentException) {
                    Logger.e("[$TAG] fromMap()\ne: ${e.message}")
                } catch (e: ClassCastException) {
                    Logger.e("[$TAG] fromMap()\ne: ${e.message}")
                }
            }
        } catch (e: IllegalAccessException) {
            Logger.e("[$TAG] fromMap()\ne: ${e.message}")
        } catch (e: InstantiationException) {
            Logger.e("[$TAG] fromMap()\ne: ${e.message}")
        }

        return returnObject
    }

    // ANDROID ID
    val androidId: String?
        get() {
            // Gated by the androidId entry in hwIds or by the global flag; internalGetAndroidId
            // reads the platform value without the gate.
            if (this.getAgeGateU13(HW_IDS_ANDROID_ID)) {

                return null
            }

            return this.internalGetAndroidId()
        }

    /**
     * Ungated read, so callers inside the module can get the value even when the public androidId
     * getter returns null.
     */
    internal fun internalGetAndroidId(): String? = Platform.androidId


    // Application version (버전명)
    val appVersion: String
        get() = Product.getBuildVersion() ?: ""

    // Application version Code (버전코드)
    fun getAppVersionCode(): Int {
        return Product.getAppVersionCode()
    }

    // Application Name (앱 이름)
    val applicationName: String
        get() = Product.getApplicationName()

    // Vector Drawable (벡터 드로어블은 API 21 이상 지원 / 벡터 드로어블을 비트맵 이미지로 변환)
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap? {
        // Returns null only when getDrawable gives null. Before API 21, the drawable is wrapped
        // and mutated, so it gets its own state before it is drawn.
        var drawable = ContextCompat.getDrawable(context, drawableId)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawable != null)
            drawable = DrawableCompat.wrap(drawable).mutate()

        if (drawable == null)
            return null

        // The bitmap takes the intrinsic pixel size. A drawable that reports no intrinsic size
        // (-1) makes createBitmap throw IllegalArgumentException, which is not caught here.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)

        // Bounds must be set before draw. Otherwise the drawable draws into an empty rectangle and
        // the bitmap stays transparent.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    // CPU 정보 확인
    val CPUType: String
        get() = Platform.cpuType

    // 국가
    val country: String
        get() = Platform.country ?: ""

    /**
     * Gated like the other identifiers, under the deviceModel key.
     */
    val deviceModel: String?
        get() {
            if (this.getAgeGateU13(HW_IDS_DEVICE_MODEL)) {
                return null
            }

            return Platform.deviceModel
        }

    //디바이스 시리얼번호
    val deviceSerialNumber: String?
        get() {
            // Before API 9, the serial is read from the ro.serialno system property through the
            // SystemProperties class by reflection, and any failure leaves null. From API 9 on,
            // Build.SERIAL is used.
            var serialNumber: String? = null

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                try {
                    val c = Class.forName("android.os.SystemProperties")
                    serialNumber = c.getMethod("get", String::class.java).invoke(c, "ro.serialno") as String
                } catch (ignored: Exception) {
                }
            } else {
                serialNumber = Build.SERIAL
            }

            return serialNumber

        }

    // 디스플레이 사이즈
    @SuppressLint("NewApi")
    fun getDisplaySize(activity: Activity): Point {
        // From API 13, the display's getSize is used; earlier versions fall back to
        // DisplayMetrics. Both give the area available to the app, which can be smaller than the
        // physical screen. getRealDisplaySize includes the system bars.
        val x: Int
        val y: Int

        val display = activity.windowManager.defaultDisplay
        val size = Point()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size)

            x = size.x
            y = size.y
        } else {
            val metrics = DisplayMetrics()
            display.getMetrics(metrics) // 차선책으로 디스플레이 메트릭스 사용

            x = metrics.widthPixels
            y = metrics.heightPixels
        }

        return Point(x, y)
    }

    // Language (언어)
    val language: String
        get() = Platform.language ?: ""

    /**
     * Maps a language code to the form the SDK uses, taking script and country from the default
     * locale, not from the argument. Lookups run in order: language plus script, then language
     * plus country, then the bare language, and the first hit that is not "exception" wins.
     * Example: "zh" on a zh-Hant locale builds "zh-hant" and returns it. On a zh_CN locale it
     * returns "zh-hans" from "zh_CN". When neither matches, bare "zh" gives "exception" and the
     * fallback table returns "zh-hant". Languages missing from the table come back unchanged.
     */
    fun getLanguageAddScriptCode(argLanguage: String?): String? {
        var language = argLanguage
        val jsonDataAddScriptCodeAndCountryLanguages: JSONObject?
        var jsonDataExceptionLanguageTable: JSONObject?
        val jsonDataExceptionLanguages =
            "{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}"
        try {
            jsonDataAddScriptCodeAndCountryLanguages = JSONObject(jsonDataExceptionLanguages)
        } catch (e: JSONException) {
            Logger.w("[$TAG] getLanguageAddScriptCode() \ne: ${e.message}")
            return argLanguage
        }

        // Fallback table, used only when the bare language maps to "exception". If it cannot be
        // built, that case returns the input language instead.
        try {
            jsonDataExceptionLanguageTable = JSONObject("{\"zh\":\"zh-hant\"}")
        } catch (e: JSONException) {
            Logger.w("[$TAG] getLanguageAddScriptCode() jsonDataExceptionLanguageTable\ne: ${e.message}")
            jsonDataExceptionLanguageTable = null
        }

        // Lower-cased with Locale.US so keys compare the same under every default locale. A null
        // argument makes every lookup miss, so null is returned.
        val currentLanguage = language?.lowercase(Locale.US)

        var script: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            script = null
            try {
                // Locale.getScript exists from API 21. It returns an empty string when the locale
                // has no script, which builds a key such as "zh-" that matches nothing.
                script = Locale.getDefault().script
            } catch (e: Exception) {
                e.stackTrace
            }

        } else {
            script = null
        }

        // Before API 21, script is still null here, so a country value missing from the ISO list
        // is reused as the script. From API 21, script is never null at this point, and only the
        // country is dropped.
        var country: String? = Locale.getDefault().country.uppercase(Locale.US)
        val countries = listOf(*Locale.getISOCountries())
        if (!countries.contains(country)) {
            if (script == null) {
                script = country?.lowercase(Locale.US)
            }
            country = null
        }

        if (script != null) {
            // Both parts are lower-cased, so the key has the form "zh-hant" whatever the case of
            // the locale's script.
            var scriptCode = String.format("%s-%s", currentLanguage, script)
            scriptCode = scriptCode.lowercase(Locale.US)
            try {
                val result = jsonDataAddScriptCodeAndCountryLanguages.optString(scriptCode, null)
                // A missing key gives null through the null fallback, and "exception" is passed
                // over, so the country or bare-language lookup can still decide.
                if (result != null && result != "exception")
                    return result
            } catch (e: Exception) {
                Logger.w("[$TAG] getLanguageAddScriptCode() scriptCode\ne: ${e.message}")
            }

        }

        if (country != null) {
            try {
                // Country keys keep the upper-case country, matching table keys such as "zh_TW".
                val result = jsonDataAddScriptCodeAndCountryLanguages
                    .optString(String.format("%s_%s", currentLanguage, country), null)
                if (result != null && result != "exception")
                    return result
            } catch (e: Exception) {
                Logger.w("[$TAG] getLanguageAddScriptCode() countryCode\ne: ${e.message}")
            }

        }

        val lang: String? = try {
            jsonDataAddScriptCodeAndCountryLanguages.optString(currentLanguage, null)
        } catch (e: Exception) {
            Logger.w("[$TAG] getLanguageAddScriptCode() currentLanguage\ne: ${e.message}")
            null
        }

        if(lang == null) {
            return language
        }

        // "exception" marks a language that the table cannot map without script or country. The
        // fallback table then decides, and a language missing there comes back unchanged.
        if(lang == "exception") {
            var defaultLanguageByFailure: String? = null

            try {
                defaultLanguageByFailure = jsonDataExceptionLanguageTable?.optString(currentLanguage, null)
            } catch (e: Exception) {
                // Ignore
            }

            return defaultLanguageByFailure ?: language
        }


        return lang
    }

    /**
     * Resolves the platform's current language through getLanguageAddScriptCode, so script and
     * country come from the default locale.
     */
    fun getLanguageCode(): String? {
        return getLanguageAddScriptCode(language)
    }

    // MAC address
    val macAddress: String
        get() = Platform.macAddress ?: ""

    // Mobile Device Number
    val mobileDeviceNumber: String?
        get() {
            // Gated under the mdn key; internalGetMobileDeviceNumber reads the same platform value
            // without the gate.
            if (this.getAgeGateU13(HW_IDS_MDN)) {
                return null
            }

            return this.internalGetMobileDeviceNumber()
        }

    fun internalGetMobileDeviceNumber(): String? = Platform.mdn

    // Operation system version (버전명)
    val OSVersion: String
        get() = Platform.osVersion ?: ""

    // Operation System verstion code (버전코드)
    val OSVersionCode: Int
        get() = Platform.osAPILevel

    //패키지명
    val packageName: String
        get() = Product.getAppIdentifier() ?: ""

    // 실제 사이즈(Navigation까지 포함해서) 전체 사이즈
    fun getRealDisplaySize(activity: Activity): Point {
        // From API 17, getRealSize includes areas used by system bars such as navigation; older
        // versions fall back to getDisplaySize, which does not.
        var x = 0
        var y = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            val display = activity.windowManager.defaultDisplay
            val size = Point()
            display.getRealSize(size)
            x = size.x
            y = size.y
        } else {
            return getDisplaySize(activity)
        }

        return Point(x, y)
    }

    /**
     * Returns 0 on extra-large screen layouts and when the platform has no status_bar_height
     * dimension. Otherwise it returns that system dimension in pixels, read from resources rather
     * than measured from the current window.
     */
    fun getStatusBarHeight(context: Context): Int {
        if (context.resources.configuration.screenLayout and android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK != android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            val statusBarHeightID = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (statusBarHeightID > 0) {
                return context.resources.getDimensionPixelSize(statusBarHeightID)
            }
        }

        return 0
    }

    /**
     * True when any permission the app requests in its manifest belongs to one of the listed
     * permission groups. Each permission is resolved to its group and then to the group's info,
     * and permissions without a group are skipped. A lookup failure is logged and skips only that
     * permission. A failure to read the package info leaves the result false.
     */
    fun hasDangerousPermissions(context: Context): Boolean {
        var hasDangerousPermission = false
        try {
            val dangerousGroups = listOf("android.permission-group.PHONE", "android.permission-group.STORAGE", "android.permission-group.CONTACTS", "android.permission-group.MICROPHONE",
                    "android.permission-group.LOCATION", "android.permission-group.CAMERA", "android.permission-group.CALENDAR", "android.permission-group.SMS", "android.permission-group.SENSORS")

            val requestPermissions =
                context.applicationContext.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
            // A null requestedPermissions array means the app requests none, so the result stays
            // false.
            for (permission in requestPermissions ?: emptyArray()) {
                try {
                    val permissionGroup = context.packageManager.getPermissionInfo(permission, 0)?.group ?: continue
                    val permissionInfo = context.packageManager.getPermissionGroupInfo(permissionGroup, 0) ?: continue
                    if (permissionInfo.name in dangerousGroups) {
                        hasDangerousPermission = true
                    }
                } catch (e: Exception) {
                    Logger.w("[$TAG] hasDangerousPermissions()\ne: ${e.message}")
                }

            }
        } catch (e: Exception) {
            Logger.w("[$TAG] hasDangerousPermissions()\ne: ${e.message}")
        }

        return hasDangerousPermission
    }

    /**
     * Takes the first method named methodName in the order getMethods returns them, inherited
     * public ones included, and calls it statically with objList as its single argument; other
     * overloads are not tried. A void method yields null, and a method with a result yields that
     * result. A missing class, a missing method or any failure during the call yields the empty
     * string, so callers cannot tell a failure from a method that returned "".
     */
    fun invokeStaticMethod(className: String, methodName: String, objList: Array<Any>?): Any? {
        return try {
            val c = Class.forName(className)
            val methods = c.methods
            for (i in methods.indices) {
                if (methods[i].name == methodName) {
                    // The return type is compared by name, since primitive void reports its name
                    // as "void".
                    if (methods[i].returnType.name == "void") {
                        // objList 는 하나의 인자로 전달됨
                        methods[i].invoke(null, objList)
                        return null
                    } else
                        return methods[i].invoke(null, objList)
                } else
                    continue
            }
            ""
        } catch (e: Exception) {
            ""
        }

    }


    /**
     * Runs EmulatorDetector once, with the most recent HiveActivity activity, and stores the
     * outcome in cachedEmulatorResult: the detected name, or the empty string when nothing was
     * found or the check threw. Later calls return the stored value, so the check is not repeated
     * while cachedEmulatorResult is non-null.
     */
    @MainThread
    fun isEmulator(): String? {
        var isEmulator = ""
        if (cachedEmulatorResult == null) {
            try {
                EmulatorDetector(HiveActivity.getRecentActivity())
                    .checkEmulator()
                    ?.let { validEmulator ->
                        isEmulator = validEmulator.emulatorName
                        cachedEmulatorResult = isEmulator
                    }
                    ?: run { cachedEmulatorResult = "" }
            } catch (e: Exception) {
                cachedEmulatorResult = ""
                Logger.w("$e")
            }
            // On the first call, the returned value is the one just stored: the name or the empty
            // string.
            return isEmulator
        } else {
            cachedEmulatorResult?.let { return it }
        }
        return ""
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. When show is true and the code is missing,
     * outdated, disabled, invalid or updating services, the Play services error dialog is shown
     * first. It uses the context when that is an activity, or else the most recent HiveActivity
     * activity, and with neither no dialog appears. Any other result, and a missing Play services
     * library, give false.
     */
    fun isGooglePlayServicesAvailable(context: Context, show: Boolean = false): Boolean {
        try {
            val gApi = GoogleApiAvailability.getInstance()
            val result = gApi.isGooglePlayServicesAvailable(context)
            val errorString = gApi.getErrorString(result)
            Logger.d(TAG, "isGooglePlayServicesAvailable : $errorString")


            if (result == ConnectionResult.SUCCESS) {
                return true
            }

            // 구글플레이 서비스 업데이트 or 업데이트 불가/ 사용자에 의한 업데이트 취소 / 구글플레이 서비스 비활성화
            if ((result == ConnectionResult.SERVICE_MISSING ||
                            result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                            result == ConnectionResult.SERVICE_DISABLED ||
                            result == ConnectionResult.SERVICE_INVALID ||
                            result == ConnectionResult.SERVICE_UPDATING) && show) {

                // We should call it on Activity context
                val activityContext: Activity? = when(context) {
                    is Activity -> context

                    else -> if(HiveActivity.isActivityInitialized())
                        HiveActivity.getRecentActivity()
                    else
                        null
                }

                activityContext?.let {
                    gApi.getErrorDialog(it, result, REQUEST_CODE_GPS_ERROR_DIALOG)?.show()
                }

            }
        } catch (e: NoClassDefFoundError) {
            // We have checked the GooglePlayService is import or not on the project.
            // This case is mean there is no library importing.
        } catch (ignored: Exception) {
            // We have checked the GooglePlayService is import or not on the project.
            // This case is mean there is no library importing.
        }
        return false
    }

    fun isGrantedPermission(permission: String): Boolean {
        return Platform.isGrantedPermission(permission)
    }

    /**
     * 루팅디바이스 Validation
     */
    val isRooting: Boolean
        get() {
            // Listed locations of the su binary and superuser files; the existence of any one
            // counts as rooted.
            val filePath =
                arrayOf("/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk", "/data/data/com.noshufou.android.su", "/sbin/su", "/system/bin/failsafe/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su")
            var isRooting = false

            for (path in filePath) {
                isRooting = isRooting or File(path).exists()
            }

            // Starting "su" is tried only when no file was found. Any exception, such as the
            // binary not being on the path, means not rooted, while a started process counts as
            // rooted.
            if (!isRooting) {
                try {
                    Runtime.getRuntime().exec("su")
                    isRooting = true
                } catch (e: Exception) { // file not found
                }

            }

            return isRooting
        }

    /**
     * Returns defaultValue when jsonObject is null. A key holding an empty JSON object makes
     * optString give "{}", and a key holding JSON null gives the string "null", which is returned
     * as it is.
     */
    fun jsonOptString(jsonObject: JSONObject?, key: String, defaultValue: String): String {
        // optString 결과가 "{}" 문자열이면 defaultValue 로 대체함.
        if (jsonObject != null) {
            var result = jsonObject.optString(key, defaultValue)
            if (result == null) {
                result = ""
            }

            return if ("{}" == result) {
                defaultValue
            } else {
                result
            }
        } else {
            return defaultValue
        }
    }

    /**
     * Converts a JSONArray to a list, recursing into nested arrays and objects through jsonToList
     * and jsonToMap. Elements that opt returns as null are dropped, while JSON null values stay as
     * JSONObject.NULL. A null array gives an empty list.
     */
    fun jsonToList(array: JSONArray?): List<Any?> {
        val outputObj = mutableListOf<Any?>()

        if (array != null) {

            var valueObj: Any?

            for (index in 0 until array.length()) {
                valueObj = array.opt(index)
                if (valueObj != null) {
                    if (valueObj is JSONArray) {
                        valueObj = jsonToList(valueObj)
                    } else if (valueObj is JSONObject) {
                        valueObj = jsonToMap(valueObj)
                    }

                    outputObj += valueObj
                }
            }
        }

        return outputObj
    }

    /**
     * Same conversion for objects: nested arrays become lists and nested objects become maps. Keys
     * whose value is null are skipped, and a null input gives an empty map.
     */
    fun jsonToMap(inputObj: JSONObject?): Map<String, Any> {
        val outputObj = mutableMapOf<String, Any>()

        if (inputObj != null) {
            for (key in inputObj.keys()) {

                val valueObj = inputObj.opt(key) ?: continue

                outputObj[key] =
                    when (valueObj) {
                        is JSONArray -> jsonToList(valueObj)
                        is JSONObject -> jsonToMap(valueObj)
                        else -> valueObj
                    }
            }
        }

        return outputObj
    }

    /**
     * 어떠한 객체를 JSON 형태로 변환한다.
     *
     * @param mapObject: 변환하고자 하는 Map 객체.
     */
    fun mapToJSON(mapObject: Any?): Any? {
        // Reverse of jsonToMap and jsonToList. Maps become JSONObject, with keys turned into
        // strings by toString, and any Iterable becomes JSONArray. Every other value, arrays
        // included, is returned unchanged. Example: mapOf("a" to listOf(1, mapOf("b" to 2))) gives
        // {"a":[1,{"b":2}]}. A failure, such as a non-finite Double that JSONObject.put rejects,
        // is logged, and the map being built at that level is replaced by an empty JSONObject.
        try {
            when (mapObject) {
                is Map<*, *> -> {
                    val jsonObject = JSONObject()
                    for (key in mapObject.keys) {
                        jsonObject.put(key.toString(), mapToJSON(mapObject[key]))
                    }

                    return jsonObject
                }
                is Iterable<*> -> {
                    val jsonArray = JSONArray()
                    for (item in mapObject) {
                        jsonArray.put(mapToJSON(item))
                    }

                    return jsonArray
                }
                else -> {
                    return mapObject
                }
            }
        } catch (e: Exception) {
            Logger.e("[$TAG] mapToJSON()\ne: ${e.message}")
        }

        return JSONObject()
    }

    @Suppress("unused")
    fun runOnMainThread(r: Runnable)
    {
        // Compares the main looper's thread with the current one. A call already on the main
        // thread runs r at once, synchronously, and a call from any other thread queues r to run
        // later.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            r.run()
        } else {
            // Run in UI thread
            Handler(Looper.getMainLooper()).post(r)
        }
    }

    // Convert Object to String (객체 to 문자열)
    fun serialize(obj: Any): String? {
        // Writes obj with Java serialization and encodes the bytes as a hex string through
        // BigInteger. obj and everything it references must be Serializable; otherwise the error
        // is logged and null is returned.
        try {
            val byteStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteStream)
            objectOutputStream.writeObject(obj)

            return BigInteger(byteStream.toByteArray()).toString(16)
        } catch (e: Exception) {
            // ignore
            Logger.w("[$TAG] serialize()\ne: ${e.message}")
            return null
        }

    }

    /**
     * Null arguments keep the stored values, so each value can be updated alone. The method is
     * synchronized on the Android object, so two updates do not interleave.
     */
    @Synchronized
    fun updateAdvertisingId(advertisingId: String?, isLimitAdTracking: Boolean?) {
        advertisingId?.let {
            this.advertisingId = it
        }

        isLimitAdTracking?.let {
            this.isLimitAdTracking = it
        }
    }

    /**
     * Returns the same pool on every call; it is created with the object and is not shut down
     * here.
     */
    fun getExecutorService(): ExecutorService = mExecutorService

    /**
     * Matches the exact, case-sensitive constant name; returns null for an unknown name or when
     * the class has no enum constants.
     */
    private fun enumConstantByName(enumClass: Class<*>, name: String): Any? =
        enumClass.enumConstants?.firstOrNull { (it as? Enum<*>)?.name == name }
}
