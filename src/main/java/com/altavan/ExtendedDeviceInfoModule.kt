/*
 * Collects a wide snapshot of device, network, hardware, battery and locale data into one React
 * Native map and returns it to JavaScript through a promise; a second method returns the last
 * known GPS or network coordinates. getExtendedInfo calls the private helpers one after another,
 * and each helper reads a single Android system service, settings value, Build field or sysfs
 * file. Many helpers catch their own errors and return fallbacks such as "unknown", "" or 0, but
 * any exception that escapes aborts the whole snapshot and rejects the promise. Before the map is
 * resolved, every key in REQUIRED_JSON_PROPERTIES is made present. No state is kept between calls.
 */
package com.altavan

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Built with the React application context; methods read reactApplicationContext on each call
 * instead of caching services in fields.
 */
class ExtendedDeviceInfoModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript looks the module up by this name, so renaming it breaks every caller.
     */
    override fun getName(): String {
        return "ExtendedDeviceInfo"
    }

    /**
     * Resolves one flat map in which most yes/no facts are ints 1 or 0 rather than booleans;
     * isNetworkRoaming and app_low_memory are the only boolean values.
     */
    @ReactMethod
    fun getExtendedInfo(promise: Promise) {
        try {
            val context: Context = reactApplicationContext
            val info = Arguments.createMap()

            // 位置信息（默认值）
            info.putDouble("longitude", 0.0)
            // Coordinates stay 0.0 here because real ones come only from getLocation, which needs
            // the fine location permission.
            info.putDouble("latitude", 0.0)

            // IP 地址
            info.putString("IPv4", getWifiIpAddress(context))
            // IPv4, ip and wifiIp each call the same helper, so all three hold the same dotted
            // Wi-Fi address, or "unknown" if the Wi-Fi lookup throws.
            info.putString("ip", getWifiIpAddress(context))

            // 操作系统类型
            info.putString("osType", "Android")

            // 设备唯一标识
            info.putString("device_uuid", getDeviceUUID(context))
            // uniqueDeviceId repeats the device_uuid derivation, so on the normal paths both keys
            // carry the same string.
            info.putString("uniqueDeviceId", getUniqueDeviceId(context))

            // GAID
            info.putString("gaid", "")

            // SDK 公网 IP
            info.putString("sdk_public_ip", "")

            // MEID
            info.putString("meid", getMeid(context))

            // MAC 地址
            info.putString("macAddress", getWifiMacAddress(context))

            // 系统版本
            info.putString("systemVersion", Build.VERSION.RELEASE)

            // 应用版本
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            info.putString("appVersion", packageInfo.versionName ?: "")
            // From API 28 the long version code is narrowed with toInt, which keeps only its low
            // 32 bits; older releases read the deprecated int field.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
            info.putInt("appVersionCode", versionCode)

            // 扩展信息
            info.putString("extension", "")

            // Root 检测
            info.putInt("isRooted", if (checkRoot()) 1 else 0)

            // 模拟器检测
            info.putInt("is_simulator", if (checkSimulator()) 1 else 0)

            // 代理服务器检测
            info.putInt("isUsingProxyPort", if (checkProxy(context)) 1 else 0)

            // VPN 检测
            info.putInt("isUsingVPN", if (checkVPN(context)) 1 else 0)

            // USB 调试检测
            info.putInt("isUSBDebug", if (checkUSBDebug()) 1 else 0)

            // 网络类型
            info.putString("network_type", getNetworkType(context).uppercase())
            // nettype is 1 only for an active Wi-Fi network; mobile, ethernet and no network all
            // give 0.
            info.putInt("nettype", getNetworkTypeEnum(context))

            // 电话类型
            info.putInt("phone_type", getPhoneType(context))

            // 设备类型
            info.putInt("deviceType", getDeviceType(context))

            // WiFi 信息
            info.putString("wifiName", getWifiSSID(context))
            // wifiName and wifi_ssid both hold the SSID with its surrounding quotes stripped.
            info.putString("wifi_ssid", getWifiSSID(context))
            info.putString("wifiBssid", getWifiBSSID(context))
            info.putString("wifiMac", getWifiMacAddress(context))
            info.putString("wifiIp", getWifiIpAddress(context))

            // 蓝牙已配对状态（默认 0）
            info.putInt("bluetooth_saved", 0)

            // 网络运营商
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Each TelephonyManager string may be null, so it is replaced with an empty string
            // before it is stored.
            info.putString("network_operator_name", telephonyManager.networkOperatorName ?: "")
            info.putString("networkOperator", telephonyManager.networkOperator ?: "")
            info.putString("simOperatorName", telephonyManager.simOperatorName ?: "")
            info.putString("simOperator", telephonyManager.simOperator ?: "")
            info.putString("simCountryIso", telephonyManager.simCountryIso ?: "")
            info.putBoolean("isNetworkRoaming", telephonyManager.isNetworkRoaming)
            // telephony joins the two operator names with a slash, for example "NetA/SimB".
            info.putString("telephony", getTelephonyInfo(telephonyManager))

            // SIM 卡数量
            info.putInt("slotCount", telephonyManager.phoneCount)

            // 传感器信息
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // TYPE_ALL returns every sensor, and sensorCount and sensorList are built from the
            // same list, so the count always equals the number of JSON entries.
            val sensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
            info.putInt("sensorCount", sensors.size)
            info.putString("sensorList", getSensorListJson(sensors))

            // 屏幕信息
            val display = getDisplayMetrics(context)
            // Width and height come from the default display in pixels, for example "1080*2400".
            info.putString("screenResolution", "${display.widthPixels}*${display.heightPixels}")
            info.putInt("screenWidth", display.widthPixels)
            info.putInt("screenHeight", display.heightPixels)

            // 设备信息
            info.putString("phoneBrand", Build.BRAND)
            info.putString("phoneModel", Build.MODEL)
            info.putString("phoneVersion", Build.DISPLAY)
            info.putString("deviceName", Build.DEVICE)
            info.putString("basebandVer", Build.getRadioVersion())

            // CPU 信息
            info.putInt("cores", Runtime.getRuntime().availableProcessors())
            // Each frequency is the raw number read from the cpu0 sysfs file, or 0 if that file
            // cannot be read or parsed.
            info.putLong("cpuMinFrequency", getCpuMinFrequency())
            info.putLong("cpuMaxFrequency", getCpuMaxFrequency())
            info.putLong("cpuCurrentFrequency", getCpuCurrentFrequency())

            // 存储信息
            info.putDouble("availableSpace", getAvailableStorageSpaceGB())
            // Both values are in GiB: availableSpace comes from free bytes in external storage,
            // and totalRam comes from MemoryInfo.totalMem.
            info.putDouble("totalRam", getTotalRamGB(context))

            // 内存信息
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            // memoryClass is in megabytes, so it is turned into bytes first; a class of 256 gives
            // 268435456 bytes, which is 0.25.
            info.putDouble("app_max_memory", formatBytesToGB(activityManager.memoryClass * 1024L * 1024L))
            // availMem is the memory available to the whole system, not to this app alone.
            info.putDouble("app_free_memory", formatBytesToGB(memInfo.availMem))
            info.putBoolean("app_low_memory", memInfo.lowMemory)

            // 电池信息
            val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (batteryStatus != null) {
                val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // The level is scaled to a percentage with integer division, so level 45 with
                // scale 50 gives 90; a scale of zero or less yields 0 and avoids division by zero.
                val batteryLevel = if (scale > 0) (level * 100 / scale) else 0

                // batteryMax is fixed at 100 because batteryLevel has already been scaled to a
                // percentage.
                info.putInt("batteryMax", 100)
                info.putInt("batteryLevel", batteryLevel)
                info.putInt("battery_status", batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 means 31.5 °C.
                info.putInt("battery_temper", batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0))
                info.putInt("batteryHealth", batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1))

                // 充电类型
                val chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
                // Any other plug source, such as wireless, and unplugged both leave is_usb_charge
                // and is_ac_charge at 0.
                info.putInt("is_usb_charge", if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) 1 else 0)
                info.putInt("is_ac_charge", if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) 1 else 0)
            }

            // 时区信息
            val locale = Locale.getDefault()
            val tz = TimeZone.getDefault()
            // rawOffset ignores daylight saving, so the reported offset is the zone's standard
            // offset.
            val offsetMillis = tz.rawOffset
            val offsetHours = offsetMillis / (1000 * 60 * 60)
            val offsetMinutes = abs(offsetMillis) % (1000 * 60 * 60) / (1000 * 60)
            // For +5:30, rawOffset 19800000 gives 5 hours, and abs(19800000) % 3600000 / 60000
            // gives 30 minutes, which formats as "+05:30".
            val timeZoneOffset = String.format("%+03d:%02d", offsetHours, offsetMinutes)

            info.putString("time_zone", "GMT$timeZoneOffset")
            info.putString("time_zone_id", tz.id)
            // isO3Country and isO3Language throw when the locale has no three-letter code, and
            // that exception rejects the whole call.
            info.putString("locale_ios3_country", locale.isO3Country)
            info.putString("locale_display_language", locale.displayLanguage)
            info.putString("locale_iso_3_language", locale.isO3Language)
            info.putString("language", locale.language)

            // 设备创建时间
            info.putString("deviceCreateTime", getDeviceCreateTime())

            // 系统运行时间
            info.putLong("update_mills", SystemClock.uptimeMillis())
            // update_mills holds uptimeMillis, which leaves out deep sleep; elapsed_realtime
            // includes time spent asleep.
            info.putLong("elapsed_realtime", SystemClock.elapsedRealtime())

            // Build 指纹
            info.putString("build_fingerprint", Build.FINGERPRINT)

            // 下载文件数量（默认 0）
            info.putInt("DownloadFiles", 0)

            // 屏幕亮度
            info.putInt("screenBrightness", getScreenBrightness(context))
            info.putInt("screenBrightnessMode", getScreenBrightnessMode(context))

            // AudioInternal（默认 0）
            info.putInt("AudioInternal", 0)

            // This runs last so that keys skipped when the battery intent is null still appear,
            // filled with empty strings.
            ensureRequiredFields(info)
            promise.resolve(info)

        } catch (e: Exception) {
            // Nothing is resolved on failure; JavaScript receives only the "ERROR" code and the
            // exception message.
            Log.e("ExtendedDeviceInfo", "获取扩展设备信息失败", e)
            promise.reject("ERROR", "获取扩展设备信息失败: ${e.message}")
        }
    }

    /**
     * Returns the last fix the system has cached and does not request a new one, so the position
     * can be old.
     */
    @ReactMethod
    fun getLocation(promise: Promise) {
        try {
            val context: Context = reactApplicationContext
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Only the fine location permission is checked; coarse permission alone leads to
            // PERMISSION_DENIED.
            if (context.checkSelfPermission(
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                promise.reject("PERMISSION_DENIED", "没有位置权限")
                return
            }

            // The GPS provider's cached fix is preferred, and the network provider's fix is used
            // only when GPS has none.
            val location: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

            if (location != null) {
                val result = Arguments.createMap()
                result.putDouble("longitude", location.longitude)
                result.putDouble("latitude", location.latitude)
                promise.resolve(result)
            } else {
                // NO_LOCATION means both providers returned null, which is a different case from a
                // missing permission.
                promise.reject("NO_LOCATION", "无法获取位置信息")
            }

        } catch (e: Exception) {
            promise.reject("ERROR", "获取位置失败: ${e.message}")
        }
    }

    /**
     * 获取设备唯一标识 (Android ID)
     */
    private fun getDeviceUUID(context: Context): String {
        // Returns ANDROID_ID unless it is null, empty or one of the two listed values, in which
        // case the Build-derived fallback is used.
        try {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            return when {
                androidId.isNullOrEmpty() -> generateFallbackDeviceId(context)
                androidId == "9774d56d682e549c" || androidId == "0" ->
                    generateFallbackDeviceId(context)
                else -> androidId
            }
        } catch (e: Exception) {
            Log.e("ExtendedDeviceInfo", "获取 Android ID 失败", e)
            return generateFallbackDeviceId(context)
        }
    }

    /**
     * 生成备用设备 ID
     */
    private fun generateFallbackDeviceId(context: Context): String {
        // A serial equal to "unknown" or empty becomes "", so the ID then depends only on brand,
        // model, display and build time.
        try {
            @Suppress("DEPRECATION")
            val serial = Build.SERIAL.takeIf { it != "unknown" && it.isNotEmpty() } ?: ""

            // Built only from fixed device values, so every call produces the same ID.
            val fallbackId = buildString {
                append(serial)
                append("-")
                append(Build.BRAND)
                append("-")
                append(Build.MODEL)
                append("-")
                append(Build.DISPLAY)
                append("-")
                append(Build.TIME)
            }

            // An Int hash in unsigned hex, left-padded with '0' to 16 characters; for example, a
            // hash of 255 becomes "00000000000000ff".
            return fallbackId.hashCode().toUInt().toString(16).padStart(16, '0')
        } catch (e: Exception) {
            Log.e("ExtendedDeviceInfo", "生成备用设备 ID 失败", e)
            // This path embeds the current time, so it gives a different value on each call.
            return "unknown-${System.currentTimeMillis()}"
        }
    }

    /**
     * 安全获取 Serial
     */
    private fun getSerialSafe(): String {
        return try {
            Build.getSerial()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取 uniqueDeviceId (Android 使用与 device_uuid 相同的 UUID)
     */
    private fun getUniqueDeviceId(context: Context): String {
        return getDeviceUUID(context)
    }

    /**
     * 获取 MEID
     */
    private fun getMeid(context: Context): String {
        // Returns "no_permission" without READ_PHONE_STATE, the MEID on API 26 and later, and
        // "unknown" below API 26, when the MEID is null, or when the read throws.
        return try {
            if (context.checkSelfPermission(
                    android.Manifest.permission.READ_PHONE_STATE
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                return "no_permission"
            }

            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                telephonyManager.meid ?: "unknown"
            } else {
                "unknown"
            }
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取 WiFi IP 地址
     */
    private fun getWifiIpAddress(context: Context): String {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val ip = wifiManager.connectionInfo.ipAddress
            String.format("%d.%d.%d.%d", ip and 0xff, ip shr 8 and 0xff, ip shr 16 and 0xff, ip shr 24 and 0xff)
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取 WiFi MAC 地址
     */
    private fun getWifiMacAddress(context: Context): String {
        // Scans for the interface named wlan0, ignoring case, and formats its hardware bytes as
        // upper-case hex pairs joined by colons, for example 3C:A1:0B:22:5F:E0; with no such
        // interface or no address it returns "unknown".
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                if (networkInterface.name.equals("wlan0", ignoreCase = true)) {
                    val macBytes = networkInterface.hardwareAddress
                    if (macBytes != null) {
                        return macBytes.joinToString(":") { String.format("%02X", it) }
                    }
                }
            }
            "unknown"
        } catch (e: Exception) {
            Log.e("ExtendedDeviceInfo", "获取 WiFi MAC 失败", e)
            "unknown"
        }
    }

    /**
     * 获取 WiFi SSID
     */
    private fun getWifiSSID(context: Context): String {
        // The framework wraps a readable SSID in double quotes, and every quote character is
        // removed here.
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.connectionInfo?.ssid?.replace("\"", "") ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取 WiFi BSSID
     */
    private fun getWifiBSSID(context: Context): String {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // A null connection info or BSSID gives "unknown".
            wifiManager.connectionInfo?.bssid ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * 获取电话类型
     */
    private fun getPhoneType(context: Context): Int {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Returns the raw TelephonyManager phone type constant unchanged.
        return telephonyManager.phoneType
    }

    /**
     * 获取设备类型 (无电话功能时为 2，否则为 3)
     */
    private fun getDeviceType(context: Context): Int {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Reads phoneType again instead of reusing getPhoneType, with the same result.
        return if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_NONE) 2 else 3
    }

    /**
     * 获取网络类型字符串
     */
    private fun getNetworkType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which falls into the
        // "UNKNOWN" branch, as do Bluetooth and VPN types.
        val netInfo = cm.activeNetworkInfo
        return when (netInfo?.type) {
            ConnectivityManager.TYPE_WIFI -> "WIFI"
            ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }

    /**
     * 获取网络类型枚举 (1=WiFi, 0=其他)
     */
    private fun getNetworkTypeEnum(context: Context): Int {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return when (netInfo?.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            else -> 0
        }
    }

    /**
     * 检查 Root 状态
     */
    private fun checkRoot(): Boolean {
        // Reports root as soon as any one of these files exists; only file existence is checked,
        // and the file is never run or read.
        val paths = listOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su"
        )

        for (path in paths) {
            if (File(path).exists()) return true
        }
        return false
    }

    /**
     * 检查模拟器
     */
    private fun checkSimulator(): Boolean {
        val buildFingerprint = Build.FINGERPRINT
        // Any single match among these Build field tests is enough to report an emulator.
        return buildFingerprint.startsWith("generic") ||
                buildFingerprint.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk" == Build.PRODUCT
    }

    /**
     * 检查代理服务器
     */
    private fun checkProxy(context: Context): Boolean {
        // Looks only at JVM system properties and ignores the context; the result is true only
        // when both host and port are set.
        val proxyHost = System.getProperty("http.proxyHost")
        val proxyPort = System.getProperty("http.proxyPort")
        return proxyHost != null && proxyPort != null
    }

    /**
     * 检查 VPN
     */
    private fun checkVPN(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // True if any network known to ConnectivityManager has a VPN transport; an exception
            // is logged and treated as false.
            val networks = cm.allNetworks
            for (network in networks) {
                val capabilities = cm.getNetworkCapabilities(network)
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e("ExtendedDeviceInfo", "检查 VPN 失败", e)
        }
        return false
    }

    /**
     * 检查 USB 调试
     */
    private fun checkUSBDebug(): Boolean {
        // Reads ADB_ENABLED with a default of 0, so the result is true only when the setting is
        // exactly 1.
        return Settings.Secure.getInt(
            reactApplicationContext.contentResolver,
            Settings.Secure.ADB_ENABLED, 0
        ) == 1
    }

    /**
     * 获取传感器列表 JSON
     */
    private fun getSensorListJson(sensors: List<Sensor>): String {
        // Builds the JSON by inserting values into a string template, so a single sensor gives
        // [{"name":"A","type":1,"vendor":"V"}] and an empty list gives "[]".
        return "[" + sensors.map { sensor ->
            """{"name":"${sensor.name}","type":${sensor.type},"vendor":"${sensor.vendor}"}"""
        }.joinToString(",") + "]"
    }

    /**
     * 获取可用存储空间（GB）
     */
    private fun getAvailableStorageSpaceGB(): Double {
        return try {
            // Measures the volume behind the external storage directory; any failure returns 0.0.
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            bytesToGB(stat.availableBytes)
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * 获取 CPU 最小频率
     */
    private fun getCpuMinFrequency(): Long {
        return try {
            // Reads only the first line of cpu0's file and parses it as a Long; a missing file, a
            // null line or bad text all end in 0.
            val reader = BufferedReader(FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"))
            val value = reader.readLine().toLong()
            reader.close()
            value
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * 获取 CPU 最大频率
     */
    private fun getCpuMaxFrequency(): Long {
        return try {
            // Same read as for the minimum frequency, using the hardware maximum file.
            val reader = BufferedReader(FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))
            val value = reader.readLine().toLong()
            reader.close()
            value
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * 获取 CPU 当前频率
     */
    private fun getCpuCurrentFrequency(): Long {
        return try {
            // scaling_cur_freq shows cpu0's frequency at the moment of the read, so this value
            // changes from call to call.
            val reader = BufferedReader(FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))
            val value = reader.readLine().toLong()
            reader.close()
            value
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * 获取总内存（GB）
     */
    private fun getTotalRamGB(context: Context): Double {
        // totalMem is the total memory the kernel can use, in bytes, converted here to GiB.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return bytesToGB(memInfo.totalMem)
    }

    /**
     * 获取显示度量
     */
    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // defaultDisplay metrics report the app's usable display area, which can leave out system
        // bars.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    /**
     * 获取设备创建时间
     */
    private fun getDeviceCreateTime(): String {
        // Build.TIME is the build time in epoch milliseconds, formatted here in the device's
        // current default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(Build.TIME))
    }

    /**
     * 获取屏幕亮度
     */
    private fun getScreenBrightness(context: Context): Int {
        return try {
            // Returns the stored brightness setting, or 0 when the setting is missing or the read
            // throws.
            Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                0
            )
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 获取屏幕亮度模式
     */
    private fun getScreenBrightnessMode(context: Context): Int {
        return try {
            // The mode is 0 for manual and 1 for automatic, and a missing setting also gives 0.
            Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                0
            )
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 获取电信信息
     */
    private fun getTelephonyInfo(telephonyManager: TelephonyManager): String {
        // Uses the raw getters, so an operator name that is null appears as the text "null".
        return "${telephonyManager.networkOperatorName}/${telephonyManager.simOperatorName}"
    }

    /**
     * 确保所有字段都存在
     */
    private fun ensureRequiredFields(map: WritableMap) {
        // Adds only missing keys, always as empty strings, so a key that is normally an int comes
        // through as "" in that case; values already present are never overwritten.
        for (property in REQUIRED_JSON_PROPERTIES) {
            if (!map.hasKey(property)) {
                map.putString(property, "")
            }
        }
    }

    /**
     * 格式化字节大小（GB）
     */
    private fun formatBytesToGB(bytes: Long): Double {
        // Divides by 1024³, so 1073741824 bytes gives 1.0; the result is not rounded.
        return bytes / (1024.0 * 1024.0 * 1024.0)
    }

    /**
     * 格式化字节大小（字符串）
     */
    private fun formatBytes(bytes: Long): String {
        return String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0))
    }

    /**
     * 字节转 GB
     */
    private fun bytesToGB(bytes: Long): Double {
        // Performs the same 1024³ division as formatBytesToGB.
        return bytes / (1024.0 * 1024.0 * 1024.0)
    }

    companion object {
        /**
         * These keys must be present in every resolved snapshot; a key added to getExtendedInfo
         * but left out of this list gets no empty-string default.
         */
        private val REQUIRED_JSON_PROPERTIES = listOf(
            "longitude", "latitude", "IPv4", "osType",
            "device_uuid", "uniqueDeviceId", "gaid", "sdk_public_ip",
            "meid", "ip", "systemVersion", "appVersion",
            "appVersionCode", "extension", "macAddress",
            "isRooted", "is_simulator", "network_type",
            "sensorCount", "availableSpace", "totalRam",
            "app_max_memory", "app_free_memory", "app_low_memory",
            "screenResolution", "screenWidth", "screenHeight",
            "phoneBrand", "phoneModel", "phoneVersion", "deviceName",
            "basebandVer", "cores", "time_zone", "time_zone_id",
            "locale_ios3_country", "locale_display_language",
            "deviceCreateTime", "update_mills", "elapsed_realtime",
            "wifiName", "wifi_ssid", "wifiBssid", "wifiMac",
            "bluetooth_saved", "phone_type", "deviceType",
            "isUsingProxyPort", "isUsingVPN", "isUSBDebug",
            "sensorList", "language", "network_operator_name",
            "networkOperator", "simOperatorName", "simOperator",
            "simCountryIso", "isNetworkRoaming", "telephony",
            "locale_iso_3_language", "build_fingerprint",
            "DownloadFiles", "batteryMax", "batteryLevel",
            "battery_status", "battery_temper", "batteryHealth",
            "screenBrightness", "screenBrightnessMode",
            "slotCount", "cpuMinFrequency", "cpuMaxFrequency",
            "cpuCurrentFrequency", "is_usb_charge",
            "is_ac_charge", "AudioInternal", "nettype"
        )
    }
}
