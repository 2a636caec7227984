/*
 * Scores the running device against a set of emulator profiles, and separately builds a long text
 * report of device facts. Each check method creates an Emulator with a fixed weight. It adds one
 * hit for every matching Build field, input device name, sensor name, file path or network
 * condition, and appends the matched value to that Emulator's cause text. checkEmulator runs every
 * check, sorts the seven profile checks and the two catch-all checks apart by rate, and returns
 * the best profile with hits, else the best catch-all with hits, else null. getDeviceListing does
 * no scoring; it only reads state. The Activity given to the constructor is the only shared state,
 * used for system services, permission checks and directories.
 */
package com.galvivo.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.view.InputDevice

import java.io.File
import java.net.NetworkInterface
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.logging.Logger

/**
 * Nothing is cached between calls, so each check and the listing query the system again every time
 * they run.
 */
class EmulatorDetector constructor(private val _activity: Activity) {

    /**
     * Set by the init block to a named logger, or to an anonymous one if that throws; it stays
     * null only if both attempts throw.
     */
    private var _logger: Logger? = null

    /**
     * Holds one candidate's score: a weight fixed at creation, a hit count, and a cause text that
     * starts with the name and grows by one line per hit. As an inner class it can only be created
     * through an EmulatorDetector instance.
     */
    inner class Emulator(private val iWeight: Int, var emulatorName: String) : Comparable<Any> {
        private var iRate = 0
        var cause = ""

        // Higher rate sorts first
        override fun compareTo(obj: Any): Int {
            // Returns 1 when this rate is lower than the other's, so an ascending Collections.sort
            // puts the highest rate first. For example, with rates 5 and 10, the 5 compares as 1
            // and ends after the 10. A non-Emulator argument compares as 0.
            if (obj is Emulator) {
                return if (rate < obj.rate) 1 else -1
            }
            return 0
        }

        /**
         * Rate is hits times weight. Two hits at weight 10 give 20, which beats three hits at
         * weight 5 (15), so weight matters as much as the hit count.
         */
        val rate: Int
            get() = iRate * iWeight

        /**
         * Every call adds exactly one hit, even when the same cause text is passed twice.
         */
        fun increaseRate(cause: String) {
            iRate++
            this.cause = this.cause + "\n" + cause
        }

        /**
         * Runs after the property initializers, so cause begins as the bare name and each later
         * hit adds a line, giving text like "name\nBuild.PRODUCT = x".
         */
        init {
            cause = emulatorName
        }
    }

    @Throws(Exception::class)
    private fun FileExist(filepath: String): Boolean {
        try {
            if (File(filepath).exists()) {
                return true
            }
        } catch (e: Throwable) {
            com.prilerex.hivecore.Logger.w("[EmulatorDetector] FileExist()\ne: " + e.message)
        }
        return false
    }

    @Throws(Exception::class)
    private fun getSystemProperty(propName: String): String {
        val sysPropCls = Class.forName("android.os.SystemProperties")
        val getMethod = sysPropCls.getMethod("get", String::class.java)
        // Calls the static get(String) of the platform class by reflection, so the receiver
        // argument is not used. A lookup failure propagates to the caller, and a null result makes
        // requireNonNull throw.
        return Objects.requireNonNull(getMethod.invoke(sysPropCls, propName)) as String
    }

    @Throws(Exception::class)
    protected fun checkAndyEmulator(): Emulator {
        // Weight 5. PRODUCT, MANUFACTURER, BRAND and FINGERPRINT match by case-sensitive
        // substring, while DEVICE and MODEL must match exactly. With the file test, at most seven
        // hits are possible, for a rate of 35.
        val emuAndy = Emulator(5, Andy)

        // Check Andy Default Config
        var result = Build.PRODUCT
        if (result.contains("Andy")) {
            emuAndy.increaseRate("Build.PRODUCT = $result")
        }
        result = Build.MANUFACTURER
        if (result.contains("Andy")) {
            emuAndy.increaseRate("Build.MANUFACTURER = $result")
        }
        result = Build.BRAND
        if (result.contains("Andy")) {
            emuAndy.increaseRate("Build.BRAND = $result")
        }
        result = Build.DEVICE
        if (result == "Andy") {
            emuAndy.increaseRate("Build.DEVICE = $result")
        }
        result = Build.MODEL
        if (result == "Andy") {
            emuAndy.increaseRate("Build.MODEL = $result")
        }
        result = Build.FINGERPRINT
        if (result.contains("Andy")) {
            emuAndy.increaseRate("Build.FINGERPRINT = $result")
        }
        // Check Andy Default Filename
        if (FileExist("/init.andy.rc")) {
            emuAndy.increaseRate("/init.andy.rc is Exist")
        }

        return emuAndy
    }

    @Throws(Exception::class)
    protected fun checkBlueStacks(): Emulator {
        // Weight 10 is the highest of all checks, so a single hit here (rate 10) ties with two
        // hits in a weight-5 check.
        val stackEmulator = Emulator(10, BlueStacks)

        // Check GPU
        try {
            // glGetString returns null when no GL context is current on the calling thread, which
            // the null test covers. Any other failure is caught, so the later checks still run.
            val result = GLES20.glGetString(GLES20.GL_RENDERER)
            val filter = "Bluestacks"
            if (result != null && result.contains(filter)) {
                stackEmulator.increaseRate("GLES20.GL_RENDERER = $result")
            }
        } catch (e: Throwable) {
            com.prilerex.hivecore.Logger.w("[EmulatorDetector] checkBlueStacks()\ne: " + e.message)
        }

        // Check SdCard
        try {
            // The path is built under the external storage root. A SecurityException or similar is
            // caught and logged, and no hit is added.
            val stSdPath = Environment.getExternalStorageDirectory()
                .toString() + File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder"
            if (File(stSdPath).exists()) {
                stackEmulator.increaseRate("Environment.getExternalStorageDirectory() has \"windows/BstShredFolder\"")
            }
        } catch (e: Exception) {
            com.prilerex.hivecore.Logger.w("[EmulatorDetector] checkBlueStacks()\ne: " + e.message)
        }

        // Check Input Device
        var filter = "BlueStacks"
        // A case-sensitive substring test on each input device's name. Every matching device adds
        // its own hit, so two matching devices give two hits.
        for (deviceId in InputDevice.getDeviceIds()) {
            val device = InputDevice.getDevice(deviceId)
            if (device != null) {
                val result = device.name
                if (result.contains(filter)) {
                    stackEmulator.increaseRate("InputDevice contain " + device.name)
                }
            }
        }
        return stackEmulator
    }

    @Throws(Exception::class)
    protected fun checkDefaultAndroidEmulator(): Emulator {
        // Weight 5. The PRODUCT test is a substring test for "sdk", so any product name containing
        // it counts.
        val aospEmu = Emulator(5, Default)

        // Check Default Build Values at AOSP
        var result = Build.PRODUCT
        if (result.contains("sdk")) {
            aospEmu.increaseRate("Build.PRODUCT = $result")
        }
        result = Build.BRAND
        // BRAND and DEVICE must both start with "generic" to count. When they do, two hits are
        // added at once, so this pair alone gives a rate of 10.
        if (result.startsWith("generic")) {
            result = Build.DEVICE
            if (result.startsWith("generic")) {
                aospEmu.increaseRate("Build.BRAND = " + Build.BRAND)
                aospEmu.increaseRate("Build.DEVICE = $result")
            }
        }
        result = Build.MODEL
        // MODEL counts when it equals one of four fixed SDK names or contains "Emulator"
        // (case-sensitive). This field adds at most one hit.
        if (result == "sdk" || result == "google_sdk" || result == "Android SDK built for x86_64" || result == "Android SDK built for x86" || result.contains(
                "Emulator"
            )
        ) {
            aospEmu.increaseRate("Build.MODEL = $result")
        }
        return aospEmu
    }

    @Throws(Exception::class)
    protected fun checkGenymotion(): Emulator {
        // Weight 5. The check covers Build fields, input device names, sensor names and two init
        // files, so hits from several sources add up.
        val gymotionEmu = Emulator(5, Genymotion)

        // Check BUILD
        var result = Build.PRODUCT
        if (result == "vbox86p") {
            gymotionEmu.increaseRate("Build.PRODUCT = $result")
        }
        result = Build.MANUFACTURER
        if (result.contains("Genymotion")) {
            gymotionEmu.increaseRate("Build.MANUFACTURER = $result")
        }
        result = Build.DEVICE
        if (result == "vbox86p") {
            gymotionEmu.increaseRate("Build.DEVICE = $result")
        }
        result = Build.HARDWARE
        if (result == "vbox86") {
            gymotionEmu.increaseRate("Build.HARDWARE = $result")
        }
        result = Build.FINGERPRINT
        if (result.contains("vbox86p")) {
            gymotionEmu.increaseRate("Build.FINGERPRINT = $result")
        }

        // Check Input Device
        for (deviceId in InputDevice.getDeviceIds()) {
            val device = InputDevice.getDevice(deviceId)
            if (device != null) {
                result = device.name
                if (result.contains("Genymotion")) {
                    gymotionEmu.increaseRate("InputDevice contain " + device.name)
                }
            }
        }

        // Check sensor list
        val sensorManager =
            _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The cast above throws if the service lookup gives null, which aborts this check and
        // checkEmulator. TYPE_ALL returns every sensor the device reports.
        val sensorList = sensorManager!!.getSensorList(Sensor.TYPE_ALL)
        for (sensorInfo in sensorList) {
            if (sensorInfo != null) {
                result = sensorInfo.name
                if (result.contains("Genymotion")) {
                    gymotionEmu.increaseRate("Sensor contain " + sensorInfo.name)
                }
            }
        }

        // Check File
        if (FileExist("/init.vbox86.rc")) {
            gymotionEmu.increaseRate("/init.vbox86.rc is Exist")
        }
        if (FileExist("/init.vbox86p.rc")) {
            gymotionEmu.increaseRate("/init.vbox86p.rc is Exist")
        }
        return gymotionEmu
    }

    @SuppressLint("HardwareIds")
    protected fun checkIrreguarNetwork(): Emulator {
        // Weight 3 is the lowest. This check sits in the fallback group of checkEmulator, so it is
        // reported only when no profile check has any hits.
        val irregularNet = Emulator(3, Network)

        // Check Irregular Network
        var eth = false
        var wlan = false
        try {
            // eth becomes true when any interface name starts with "eth". If the enumeration
            // throws, the exception is logged and eth stays false, so no hit can follow.
            for (niF in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (niF.name.startsWith("eth")) {
                    eth = true
                } else {
                    niF.name.startsWith("wlan")
                }
            }
        } catch (e: Exception) {
            com.prilerex.hivecore.Logger.w("[EmulatorDetector] checkIrreguarNetwork()\ne: " + e.message)
        }
        // wlan can become true only when ACCESS_NETWORK_STATE is granted. Without that permission
        // the rule below never fires.
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            wlan = false
            val connectivityManager =
                _activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (info in connectivityManager!!.allNetworkInfo) {
                when (info.type) {
                    ConnectivityManager.TYPE_ETHERNET -> info.isConnectedOrConnecting
                    // wlan is set when any Wi-Fi network in the list is connected or connecting.
                    ConnectivityManager.TYPE_WIFI -> if (info.isConnectedOrConnecting) {
                        wlan = true
                    }
                }
            }
        }
        // Needs both an eth-named interface and an active Wi-Fi network. The single hit gives a
        // rate of 3.
        if (eth && wlan) {
            irregularNet.increaseRate("Connect WIFI on Ethernet Adapter")
        }
        return irregularNet
    }

    @Throws(Exception::class)
    protected fun checkKoPlayerEmulator(): Emulator {
        // Weight 5. Device names are uppercased with the default locale and compared against an
        // uppercase filter, so the name's case does not matter. The sensor test later stays
        // case-sensitive.
        val koPlayerEmu = Emulator(5, KoPlayer)
        var filter = "TTVM"

        // Check Input Device
        for (deviceId in InputDevice.getDeviceIds()) {
            val device = InputDevice.getDevice(deviceId)
            if (device != null) {
                val result = device.name.uppercase(Locale.getDefault())
                if (result.contains(filter)) {
                    koPlayerEmu.increaseRate("InputDevice contain " + device.name)
                }
            }
        }

        // Check sensor list
        val sensorManager =
            _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager!!.getSensorList(Sensor.TYPE_ALL)
        filter = "TiantianVM"
        for (sensorInfo in sensorList) {
            if (sensorInfo != null) {
                val result = sensorInfo.name
                if (result.contains(filter)) {
                    koPlayerEmu.increaseRate("Sensor contain " + sensorInfo.name)
                }
            }
        }

        // Check File
        val fileExist = arrayOf("/ueventd.ttVM_x86.rc", "/init.ttVM_x86.rc", "fstab.ttVM_x86")
        // Each listed path that exists adds one hit, so up to three hits come from files.
        for (file in fileExist) {
            if (FileExist(file)) {
                koPlayerEmu.increaseRate("$file is Exist")
            }
        }
        return koPlayerEmu
    }

    @Throws(Exception::class)
    protected fun checkMemuEmulator(): Emulator {
        // Only input device names are tested, so the rate is 5 times the number of matching
        // devices.
        val memuEmu = Emulator(5, MEmu)
        val filter = "MEMU"

        // Check Input Device
        for (deviceId in InputDevice.getDeviceIds()) {
            val device = InputDevice.getDevice(deviceId)
            if (device != null) {
                val result = device.name.uppercase(Locale.getDefault())
                if (result.contains(filter)) {
                    memuEmu.increaseRate("InputDevice contain " + device.name)
                }
            }
        }
        return memuEmu
    }

    @Throws(Exception::class)
    protected fun checkNoxEmulator(): Emulator {
        // Weight 5. Input device names are compared uppercased, as in the other device-name
        // checks.
        val noxEmu = Emulator(5, Nox)
        var filter = "NOX"

        // Check Input Device
        for (deviceId in InputDevice.getDeviceIds()) {
            val device = InputDevice.getDevice(deviceId)
            if (device != null) {
                val deviceName = device.name.uppercase(Locale.getDefault())
                if (deviceName.contains(filter)) {
                    noxEmu.increaseRate("InputDevice contain " + device.name)
                }
            }
        }

        // Check File
        if (FileExist("/init.nox.rc")) {
            noxEmu.increaseRate("/init.nox.rc is Exist")
        }

        // Check Android id
        val androidId = Android.internalGetAndroidId()
        // The SSID is read only with ACCESS_WIFI_STATE granted and Wi-Fi enabled; otherwise this
        // rule adds nothing.
        if (androidId != null && _activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            val wifiManager =
                _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager!!.isWifiEnabled) {
                filter = wifiManager.connectionInfo.ssid
                // A substring test, so quotes or other text around the SSID do not stop a match.
                if (filter.contains(androidId)) {
                    noxEmu.increaseRate("wifi SSID contain ANDROID_ID")
                }
            }
        }
        return noxEmu
    }

    @Throws(Exception::class)
    protected fun checkUnknownEmulator(): Emulator {
        // Weight 1, so each hit counts as a single point. The else-if chains let each Build field
        // add at most one hit, which caps this check at seven hits and a rate of 7.
        val unknownEmu = Emulator(1, Unknown)
        var result = Build.PRODUCT
        if (result.contains("ttVM_Hdragon")) {
            unknownEmu.increaseRate("Build.PRODUCT = $result")
        } else if (result.contains("Droid4X")) {
            unknownEmu.increaseRate("Build.PRODUCT = $result")
        }
        result = Build.MANUFACTURER
        if (result.contains("unknown")) {
            unknownEmu.increaseRate("Build.MANUFACTURER = $result")
        } else if (result.contains("TiantianVM")) {
            unknownEmu.increaseRate("Build.MANUFACTURER = $result")
        }
        result = Build.BRAND
        if (result == "generic" || result == "generic_x86") {
            unknownEmu.increaseRate("Build.BRAND = $result")
        }
        result = Build.DEVICE
        if (result == "Droid4X" || result == "ttVM_Hdragon") {
            unknownEmu.increaseRate("Build.DEVICE = $result")
        }
        result = Build.MODEL
        if (result == "Droid4X" || result == "TiantianVM") {
            unknownEmu.increaseRate("Build.MODEL = $result")
        }
        result = Build.HARDWARE
        // HARDWARE counts once, whether it equals "goldfish" or contains "ttVM_x86".
        if (result == "goldfish") {
            unknownEmu.increaseRate("Build.HARDWARE = $result")
        } else if (result.contains("ttVM_x86")) {
            unknownEmu.increaseRate("Build.HARDWARE = $result")
        }
        result = Build.FINGERPRINT
        // The tests run in order, so a fingerprint containing both "generic" and "test-keys" still
        // adds only one hit.
        if (result.contains("ttVM_Hdragon")) {
            unknownEmu.increaseRate("Build.FINGERPRINT = $result")
        } else if (result.contains("generic")) {
            unknownEmu.increaseRate("Build.FINGERPRINT = $result")
        } else if (result.contains("test-keys")) {
            unknownEmu.increaseRate("Build.FINGERPRINT = $result")
        }
        try {
            val prop = System.getProperty("os.version")
            if (prop != null) {
                result = prop
                if (result.contains("")) {
                }
            }
        } catch (e: Exception) {
            com.prilerex.hivecore.Logger.w("[EmulatorDetector] checkUnknownEmulator()\ne: " + e.message)
        }
        return unknownEmu
    }

    @Throws(Exception::class)
    fun checkEmulator(): Emulator? {
        // All checks run eagerly, in the order listed. An exception escaping any of them, such as
        // a failed system-service cast, aborts the whole call.
        val mainEmus = Arrays.asList(
            checkGenymotion(),
            checkBlueStacks(),
            checkAndyEmulator(),
            checkNoxEmulator(),
            checkMemuEmulator(),
            checkKoPlayerEmulator(),
            checkDefaultAndroidEmulator()
        )
        val subEmus = Arrays.asList(
            checkUnknownEmulator(),
            checkIrreguarNetwork()
        )
        // Each list is sorted in place using Emulator.compareTo, so index 0 holds the highest rate
        // in that group.
        Collections.sort(mainEmus)
        Collections.sort(subEmus)
        // The profile group wins whenever it has any hits. For example, a profile rate of 5 is
        // returned over a fallback rate of 7. The result is null only when all nine rates are
        // zero.
        return if (mainEmus[0].rate > 0) mainEmus[0] else if (subEmus[0].rate > 0) subEmus[0] else null
    }

    /**
     * Builds the report by appending sections in a fixed order: Build fields, input devices,
     * sensors, Wi-Fi, root files, context paths, storage, features, GL version, environment and
     * system properties. Sections that need a permission print a granted or denied line instead of
     * their data.
     */
    fun getDeviceListing(): String {
        val resultInfo = ""

        // Build.* info Listing
        var listInfo = resultInfo + "\n BuildInfo\n"
        listInfo += "\n  Build.PRODUCT: " + Build.PRODUCT
        listInfo += "\n  Build.MANUFACTURER: " + Build.MANUFACTURER
        listInfo += "\n  Build.BRAND: " + Build.BRAND
        listInfo += "\n  Build.DEVICE: " + Build.DEVICE
        listInfo += "\n  Build.MODEL: " + Build.MODEL
        listInfo += "\n  Build.HARDWARE: " + Build.HARDWARE
        listInfo += "\n  Build.FINGERPRINT: " + Build.FINGERPRINT

        // InputDevice Listing
        listInfo += "\n InputDevice Lists\n"
        for (deviceId in InputDevice.getDeviceIds()) {
            val device = InputDevice.getDevice(deviceId)
            if (device != null) {
                val deviceInfo = String.format(
                    Locale.getDefault(),
                    "\n  InputDevice name [%s]\n",
                    device.name
                )
                listInfo += deviceInfo
            }
        }

        // SensorDevice Listing
        listInfo += "\n SensorDevice Lists\n"
        val sensorManager =
            _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Sensors are listed without the null test used for input devices.
        for (sensorInfo in sensorManager!!.getSensorList(Sensor.TYPE_ALL)) {
            val sensorInfoStr = String.format(
                Locale.getDefault(),
                "\n  SensorDevice name [%s]",
                sensorInfo.name
            )
            listInfo += sensorInfoStr
        }

        // Network Info
        listInfo += "\n Network WIFI Info\n"
        // SSID and BSSID are printed only with ACCESS_WIFI_STATE granted and Wi-Fi in the enabled
        // state.
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            listInfo += "\n  ACCESS_WIFI_STATE : PERMISSION_GRANTED"
            val wifiManager =
                _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager!!.wifiState == WifiManager.WIFI_STATE_ENABLED) {
                val wifiInfo = wifiManager.connectionInfo
                listInfo += "\n  SSID : " + wifiInfo.ssid
                listInfo += "\n  BSSID : " + wifiInfo.bssid
            }
        } else {
            listInfo += "\n  ACCESS_WIFI_STATE : PERMISSION_DENIED"
        }

        // RootPath
        listInfo += "\n RootFile Lists\n"
        try {
            val rootDir = Environment.getRootDirectory()
            // Lists the system root directory first, then, if its path differs from "/", the
            // filesystem root as well. A null listing throws inside the try, which ends this
            // section and logs a warning.
            for (rootPath in rootDir!!.list()) {
                listInfo += "  " + rootDir.path + "/" + rootPath + "\n"
            }
            if (rootDir.path != "/") {
                val rootFile = File("/")
                for (rootPath in rootFile!!.list()) {
                    listInfo += "  " + rootFile.path + rootPath + "\n"
                }
            }
        } catch (e: Throwable) {
            com.prilerex.hivecore.Logger.w("[EmulatorDetector] FileExist()\ne: " + e.message)
        }

        // Context Path
        listInfo += "\n Context Path Lists\n"
        listInfo += "\n  Context.getFilesDir() : " + _activity.filesDir
        // getDataDir is printed only when SDK_INT is above N.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            listInfo += "\n  Context.getDataDir() : " + _activity.dataDir
        }
        listInfo += "\n  Context.getCacheDir() : " + _activity.cacheDir
        // getExternalMediaDirs is printed only on Lollipop and later, with one line per returned
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (dir in _activity.externalMediaDirs) {
                listInfo += "\n  Context.getExternalMediaDirs() : $dir"
            }
        }
        listInfo += "\n  Context.getExternalCacheDir()  : " + _activity.externalCacheDir
        listInfo += "\n  Context.getExternalFilesDir(null) : " + _activity.getExternalFilesDir(null)
        listInfo += "\n  Context.getExternalFilesDir(DIRECTORY_PICTURES) : " +
                _activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        listInfo += "\n  Context.getExternalFilesDir(DIRECTORY_DCIM) : " +
                _activity.getExternalFilesDir(Environment.DIRECTORY_DCIM)
        listInfo += "\n Environment Path Lists\n"

        // Environment Directoy
        val bReadStorage =
            _activity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        // The whole storage section below runs only when READ_EXTERNAL_STORAGE is granted;
        // otherwise only the denied line is printed.
        listInfo = if (bReadStorage) {
            listInfo + "\n  READ_EXTERNAL_STORAGE : PERMISSION_GRANTED"
        } else {
            listInfo + "\n  READ_EXTERNAL_STORAGE : PERMISSION_DEINED"
        }
        if (bReadStorage) {
            listInfo += "\n Environment.getDownloadCacheDirectory() : " + Environment.getDownloadCacheDirectory()
            listInfo += "\n Environment.getExternalStorageState() : " + Environment.getExternalStorageState()
            val picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            listInfo += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : $picture"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listInfo += "\n Environment.getExternalStorageState(DIRECTORY_PICTURES) : " +
                        Environment.getExternalStorageState(picture)
            }
            if (picture.exists()) {
                val files = picture.listFiles()
                // listFiles returns null when the directory cannot be read, so that case prints no
                // entries.
                if (files != null) {
                    for (f in files) {
                        listInfo += "\n  " + f.name
                    }
                }
            }
            val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            listInfo += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : $dcim"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listInfo += "\n Environment.getExternalStorageState(DIRECTORY_DCIM) : " +
                        Environment.getExternalStorageState(dcim)
            }
            // DCIM is listed two levels deep: each entry, then the direct children of each
            // subdirectory, all at the same indent.
            if (dcim.exists()) {
                val files = dcim.listFiles()
                if (files != null) {
                    for (f in files) {
                        listInfo += "\n  " + f.name
                        if (f.isDirectory) {
                            val subfiles = f.listFiles()
                            if (subfiles != null) {
                                for (sub in subfiles) {
                                    listInfo += "\n  " + sub.name
                                }
                            }
                        }
                    }
                }
            }
        }

        // PackageManager
        listInfo += "\n PackageManager.getSystemAvailableFeatures()"
        val pm = _activity.packageManager
        // Named features that hasSystemFeature confirms are labelled by whether flags exceeds 1.
        // Entries with no name are printed as OpenGL ES version lines.
        for (info in pm.systemAvailableFeatures) {
            if (info.name != null && pm.hasSystemFeature(info.name)) {
                listInfo = if (info.flags > 1) {
                    listInfo + "\n  Requested " + info.name
                } else {
                    listInfo + "\n  Not Requested " + info.name
                }
            } else {
                listInfo += "\n  OpenGL ES : " + info.reqGlEsVersion + "/" + info.glEsVersion
            }
        }
        val am = _activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val reqGlEsVersion =
            Objects.requireNonNull(am)!!.deviceConfigurationInfo.reqGlEsVersion
        // reqGlEsVersion holds the major version in its high 16 bits and the minor in its low 16.
        // For example, 0x00030002 splits into 3 and 2, printed as "3.2".
        val major = reqGlEsVersion and -0x10000 shr 16
        val minor = reqGlEsVersion and 0x0000FFFF
        listInfo += "\n  OpenGL ES Version: $major.$minor"

        // System Information
        listInfo += "\n System.getenv()"
        // Every environment variable and system property is appended in full. Each += copies the
        // whole string built so far, so this part can produce a very long result.
        for ((key, value) in System.getenv()) {
            listInfo += "\n  $key = $value"
        }
        listInfo += "\n System.getProperties()"
        val cprop = System.getProperties()
        for (cpropKey in cprop.stringPropertyNames()) {
            listInfo += "\n  " + cpropKey + " = " + cprop.getProperty(cpropKey)
        }
        return listInfo
    }

    /**
     * The constants name each Emulator, and the public getters let callers compare emulatorName
     * from checkEmulator against them.
     */
    companion object {
        private const val TAG = "EmulatorDetector"

        val genymotion: String
            get() = Genymotion
        val blueStacks: String get() = BlueStacks

        private const val Genymotion = "Genymotion"
        private const val BlueStacks = "BlueStacks"
        private const val Andy = "Andy"
        private const val Nox = "Nox"
        private const val MEmu = "MEmu"
        val mEmu: String get() = MEmu
        private const val KoPlayer = "KoPlayer"
        val koPlayer: String get() = KoPlayer

        private const val Default = "DefaultAndroid"
        val default: String get() = Default

        private const val Unknown = "Unknown"
        val unknown: String get() = Unknown

        private const val Network = "IrregularNetwork"
        val network: String get() = Network
        val andy: String get() = Andy
        val nox: String get() = Nox
    }

    /**
     * Falls back to an anonymous logger when the named lookup throws. If that also throws, _logger
     * stays null.
     */
    init {
        try {
            _logger = Logger.getLogger(TAG, null)
        } catch (e: Exception) {
            try {
                _logger = Logger.getAnonymousLogger()
            } catch (e1: Exception) {
                //do nothing
            }
        }
    }
}
