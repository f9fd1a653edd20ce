/*
 * Handles consent and ads for one activity. checkGDPR asks the consent SDK to show its form if
 * needed. Only when ads may then be requested does it initialize Mobile Ads and run the callback.
 * The banner and interstitial loaders each build a fresh AdRequest. onClosed is the single
 * continuation: it runs either when a shown interstitial closes or straight away when none is
 * loaded.
 */
package com.obravik.ads

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.*
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.ump.*
import com.obravik.app.R

class AdsConsentManager(private val activity: Activity) {

    /**
     * This getter has no backing field, so every read asks the consent SDK again.
     */
    val canRequestAds get() = UserMessagingPlatform.getConsentInformation(activity).canRequestAds()

    /**
     * True exactly when ads cannot currently be requested.
     */
    val isPrivacyOptionsRequired get() = !canRequestAds

    fun showPrivacyOptionsForm(activity: Activity, listener: OnConsentFormDismissedListener) =
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener)
}

class AdsManager(private val activity: Activity, private val onClosed: () -> Unit) {

    val adsConsentManager = AdsConsentManager(activity)
    private var interstitialAd: InterstitialAd? = null

    /**
     * If consent still forbids ads after the form, neither Mobile Ads nor then runs.
     */
    fun checkGDPR(container: ViewGroup, then: () -> Unit) = UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
        if (adsConsentManager.canRequestAds) {
            MobileAds.initialize(activity)
            then()
        }
    }

    fun loadResumeAds() = AppOpenAd.load(activity, activity.getString(R.string.resume), AdRequest.Builder().build(),
        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {})

    /**
     * Each call adds another AdView to container, so calling it twice shows two banners.
     */
    fun loadBanner(container: ViewGroup, unitRes: Int) = container.addView(AdView(activity).apply {
        adSize = AdSize.BANNER
        adUnitId = activity.getString(unitRes)
        loadAd(AdRequest.Builder().build())
    })

    fun loadInterstitial(unitRes: Int) {
        interstitialAd = InterstitialAd(activity).apply {
            adUnitId = activity.getString(unitRes)
            adListener = object : AdListener() {
                override fun onAdClosed() = onClosed()
            }
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Showing does not call onClosed directly. The AdListener set in loadInterstitial calls it
     * when the ad is dismissed.
     */
    fun showInterstitial() = if (interstitialAd?.isLoaded == true) interstitialAd!!.show() else onClosed()
}
