// Stand-in for React Native's defaults (com.facebook.react.defaults): the app's host and activity
// delegate. There is no renderer here, so the Fabric flag selects nothing.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultNewArchitectureEntryPoint {
    val fabricEnabled: Boolean = true
}

class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    fabricEnabled: Boolean = false,
) : ReactActivityDelegate(activity, mainComponentName)

object DefaultReactHost {
    fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
        ReactHost(context, packageList)
}
