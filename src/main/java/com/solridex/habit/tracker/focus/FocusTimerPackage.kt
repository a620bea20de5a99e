/*
 * Builds a new FocusTimerModule on the given React context each time React Native asks this
 * package for its native modules.
 */
package com.solridex.habit.tracker.focus

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers FocusTimerModule with React Native.
 */
class FocusTimerPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(FocusTimerModule(reactContext))
}
