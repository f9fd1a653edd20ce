// Stand-in for Google's consent SDK (UMP), which no registry serves: consent is needed where the device's region is
// in the EEA, the UK or Switzerland, and no form can be shown.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import java.util.Locale

class FormError(val message: String)

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(formError: FormError?)
}

class ConsentInformation {
    /**
     * This stub decides by the default locale's country, whereas the real SDK answers from the
     * consent status it has stored.
     */
    fun canRequestAds() = Locale.getDefault().country !in
            "AT BE BG CY CZ DE DK EE ES FI FR GR HR HU IE IS IT LI LT LU LV MT NL NO PL PT RO SE SI SK GB CH".split(" ")
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation()

    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: OnConsentFormDismissedListener) =
        if (getConsentInformation(activity).canRequestAds()) listener.onConsentFormDismissed(null)
        else showPrivacyOptionsForm(activity, listener)

    fun showPrivacyOptionsForm(activity: Activity, listener: OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(FormError("No consent form can be shown"))
}
