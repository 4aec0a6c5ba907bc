/*
 * Tests the ExtendedDeviceInfo module under Robolectric by setting up device state, calling one
 * method with a mock promise, and reading back what the promise received. Before each call, a test
 * sets some of: secure settings, a sticky battery broadcast, the package manager, permissions and
 * last known locations. Arguments is stubbed statically around every test, so the maps the module
 * builds are JavaOnlyMaps that the test can read. The helpers at the end turn the promise's
 * recorded calls into strings or into the single resolved map.
 */
package com.altavan

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.provider.Settings
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.MockedStatic
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.mockingDetails
import org.mockito.invocation.Invocation
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ExtendedDeviceInfoModuleTest {

    private lateinit var arguments: MockedStatic<Arguments>
    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Captured at construction so restore can undo the zone changes that the time zone test makes
     * to the JVM default.
     */
    private val defaultTimeZone = TimeZone.getDefault()

    @Before
    fun answerJavaOnlyMaps() {
        // Every static Arguments method answers a fresh JavaOnlyMap, so createMap needs no native
        // map. The static mock stays registered until closed in restore; left open, the next
        // test's mockStatic would fail.
        arguments = mockStatic(Arguments::class.java) { JavaOnlyMap() }
    }

    @After
    fun restore() {
        arguments.close()
        TimeZone.setDefault(defaultTimeZone)
    }

    @Test
    fun getExtendedInfoResolvesTheDeviceFacts() {
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Level 37 on a scale of 50 is why 74 is expected below, and USB plugged is why
        // is_usb_charge should be 1.
        application.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
        )

        val info = extendedInfo()

        assertEquals("a1b2c3d4e5f60718", info.getString("device_uuid"))
        assertEquals("a1b2c3d4e5f60718", info.getString("uniqueDeviceId"))
        assertEquals(74, info.getInt("batteryLevel"))
        assertEquals(1, info.getInt("is_usb_charge"))
        assertEquals("Android", info.getString("osType"))
        // Reads the module's private static list by reflection, so renaming that field breaks this
        // test; each of its 77 names must be a key of the result.
        val required = ExtendedDeviceInfoModule::class.java.getDeclaredField("REQUIRED_JSON_PROPERTIES")
            .apply { isAccessible = true }.get(null) as List<*>
        assertEquals(77, required.size)
        required.forEach { assertTrue("missing $it", info.hasKey(it as String)) }
    }

    @Test
    fun getExtendedInfoFallsBackWithoutBatteryOrUsableAndroidId() {
        // This id is expected to count as unusable. No battery broadcast is sent here, so battery
        // keys should be empty strings and both id keys 16 lowercase hex digits.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")

        val info = extendedInfo()

        for (key in listOf("batteryMax", "batteryLevel", "battery_status", "battery_temper",
            "batteryHealth", "is_usb_charge", "is_ac_charge")) {
            assertEquals(key, "", info.getString(key))
        }
        for (key in listOf("device_uuid", "uniqueDeviceId")) {
            assertTrue(info.getString(key)!!, info.getString(key)!!.matches(Regex("[0-9a-f]{16}")))
        }
    }

    @Test
    fun getExtendedInfoFormatsTheStandardTimeZoneOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        assertEquals("GMT+05:30", extendedInfo().getString("time_zone"))
        // St John's is at -03:30 only outside daylight time, so the expected text is the standard
        // offset whatever the date.
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"))
        assertEquals("GMT-03:30", extendedInfo().getString("time_zone"))
    }

    @Test
    fun getExtendedInfoRejectsWhenThePackageIsUnknown() {
        // With its own package gone from the package manager, the module is expected to reject
        // with the code ERROR.
        shadowOf(application.packageManager).removePackage(application.packageName)
        assertEquals(listOf("reject ERROR"), calls { ExampleHost.extendedDeviceInfo().getExtendedInfo(it) })
    }

    @Test
    fun getLocationResolvesTheLastGpsFix() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Both providers have a fix here, and the GPS one is expected to win.
        lastKnown(LocationManager.GPS_PROVIDER, 121.5, 31.25)
        lastKnown(LocationManager.NETWORK_PROVIDER, 2.35, 48.85)

        val location = resolved { ExampleHost.extendedDeviceInfo().getLocation(it) }

        assertEquals(121.5, location.getDouble("longitude"), 0.0)
        assertEquals(31.25, location.getDouble("latitude"), 0.0)
    }

    @Test
    fun getLocationNeedsPermissionThenTakesNetworkFixElseRejects() {
        // One module serves all three calls, so each call must read permission and location state
        // afresh: first denied, then NO_LOCATION with no fix, then the network fix.
        val module = ExampleHost.extendedDeviceInfo()
        assertEquals(listOf("reject PERMISSION_DENIED"), calls { module.getLocation(it) })

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(listOf("reject NO_LOCATION"), calls { module.getLocation(it) })

        lastKnown(LocationManager.NETWORK_PROVIDER, 2.35, 48.85)
        val network = resolved { module.getLocation(it) }
        assertEquals(2.35, network.getDouble("longitude"), 0.0)
        assertEquals(48.85, network.getDouble("latitude"), 0.0)
    }

    private fun extendedInfo(): JavaOnlyMap = resolved { ExampleHost.extendedDeviceInfo().getExtendedInfo(it) }

    /** What the promise received, one "method firstArgument" a call. */
    private fun calls(job: (Promise) -> Unit): List<String> = invocations(job).map {
        "${it.method.name} ${it.arguments.first()}"
    }

    private fun resolved(job: (Promise) -> Unit): JavaOnlyMap {
        val received = invocations(job)
        // single fails unless the promise got exactly one call, a resolve with one argument.
        assertEquals("resolve", received.single().method.name)
        return received.single().arguments.single() as JavaOnlyMap
    }

    private fun invocations(job: (Promise) -> Unit): List<Invocation> {
        val promise = mock(Promise::class.java)
        job(promise)
        // Calls are read as soon as job returns, so only what the module settles before returning
        // is seen.
        return mockingDetails(promise).invocations.toList()
    }

    private fun lastKnown(provider: String, longitude: Double, latitude: Double) {
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Replaces only this provider's last known location; note that longitude comes before
        // latitude in this helper.
        shadowOf(locationManager).setLastKnownLocation(provider, Location(provider).apply {
            this.longitude = longitude
            this.latitude = latitude
        })
    }
}
