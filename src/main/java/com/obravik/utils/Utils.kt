/*
 * Small helpers. One opens a store page, trying the market scheme first and the web URL when no
 * app handles it. One logs a rate analytics event, and one logs its caller.
 */
package com.obravik.utils

import android.content.*
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.obravik.CoreApplication

fun openGooglePlay(context: Context, packageName: String) = try {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
} catch (e: ActivityNotFoundException) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
}

object AnalyticsUtils {
    fun rateEvent(value: Boolean) =
        FirebaseAnalytics.getInstance(CoreApplication.instance).logEvent("rate", Bundle().apply { putBoolean("value", value) })
}

object LogUtil {
    /**
     * Frame 0 is d itself, so frame 1 is the caller whose class and method get logged.
     */
    fun d() = Throwable().stackTrace[1].let { Log.d(it.className, it.methodName) }
}
