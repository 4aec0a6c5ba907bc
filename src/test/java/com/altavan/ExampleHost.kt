package com.altavan

// The example host: it does React Native's part under Robolectric, which stands in for the Android
// device. Run it with `mvn -B test -Dtest=ExampleHost`; it sets no device state and asserts nothing.

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        // No JVM loads React Native's native map, so Arguments.createMap() answers its pure-Java map.
        Mockito.mockStatic(Arguments::class.java) { JavaOnlyMap() }.use {
            val module = extendedDeviceInfo()
            module.getExtendedInfo(printingPromise("getExtendedInfo"))
            module.getLocation(printingPromise("getLocation"))
        }
    }

    private fun printingPromise(job: String): Promise = Mockito.mock(Promise::class.java) { call ->
        println("$job ${call.method.name}: ${call.arguments.joinToString()}")
        null
    }

    companion object {
        /** Registers the package as a React Native app does and looks the module up by its name. */
        fun extendedDeviceInfo(): ExtendedDeviceInfoModule {
            val reactContext = BridgeReactContext(RuntimeEnvironment.getApplication())
            return ExtendedDeviceInfoPackage().createNativeModules(reactContext)
                .single { it.name == "ExtendedDeviceInfo" } as ExtendedDeviceInfoModule
        }
    }
}
