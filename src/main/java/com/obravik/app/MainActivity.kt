/*
 * Shows the device's manufacturer, model and Android version, and on a button press reports
 * whether the device declares both the Bluetooth and Bluetooth LE system features. The About and
 * Guide menu items do not open their screens directly: they store the target in mScreen and ask
 * AdsManager to show an interstitial, and the callback given to AdsManager opens whatever mScreen
 * names. Menu visibility depends on ad consent, purchase state and the "MENU_PRO" remote config
 * value. Back presses either run a one-time rating prompt or require a double press to exit.
 */
package com.obravik.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.ads.AdsManager
import com.obravik.base.BaseActivity
import com.obravik.payment.PaymentManager
import com.obravik.app.databinding.ActivityMainBinding
import com.obravik.utils.AnalyticsUtils
import com.obravik.utils.DialogUtil
import com.obravik.utils.LogUtil
import com.obravik.utils.openGooglePlay
import com.obravik.utils.extension.string
import com.obravik.utils.extension.toast
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : BaseActivity<ActivityMainBinding>() {

    private var mBackPressed: Long = 0
    private var mScreen: SCREEN? = null

    /**
     * Whenever AdsManager invokes this callback, it opens the screen chosen last in the menu.
     * mScreen must be set before showInterstitial for the right screen to open.
     */
    private val adsManager = AdsManager(this@MainActivity) {
        gotoNextScreen()
    }

    /**
     * With mScreen still null nothing opens. mScreen is never cleared, so a later callback reopens
     * the previously chosen screen.
     */
    private fun gotoNextScreen() {
        if (mScreen == SCREEN.ABOUT) {
            startActivity(Intent(this, AboutActivity::class.java))
        } else if (mScreen == SCREEN.GUIDE) {
            startActivity(Intent(this, GuideActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //set title
        supportActionBar?.title = getString(R.string.app_name)

        //on back press
        onBackPress()

        showDeviceInfo()

        binding.btnCheck.setOnClickListener {
            check()
        }

        // The result panel is visible at start and the spinner hidden. check() swaps them only
        // while a check runs.
        binding.rlProgressbar.visibility = View.GONE
        binding.rlResult.visibility = View.VISIBLE
    }

    override fun loadADS() {
        LogUtil.d()
        // Ad loading is started only inside the consent callback, so no banner or interstitial is
        // requested before checkGDPR completes.
        adsManager.checkGDPR(binding.bannerAdViewContainer) {
            adsManager.loadResumeAds()
            adsManager.loadBanner(binding.bannerAdViewContainer, R.string.banner_main)
            adsManager.loadInterstitial(R.string.interstitial)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val purchase = menu.findItem(R.id.action_purchase)
        val guide = menu.findItem(R.id.action_guide)
        val menuPro = menu.findItem(R.id.action_pro)
        val privacySetting = menu.findItem(R.id.action_privacy_settings)

        privacySetting?.isVisible = adsManager.adsConsentManager.isPrivacyOptionsRequired
        // With an active in-app purchase, the item is hidden only in god mode. Otherwise it is
        // hidden only when god mode is on and there is no current plan. For example, with god mode
        // off and a plan present, it is visible and titled "Subscription".
        if (purchase != null) {
            if (PaymentManager.instance.isInAppPurchaseActive()) {
                purchase.isVisible = !CoreApplication.instance.isGodMode
            } else {
                purchase.isVisible =
                    !(CoreApplication.instance.isGodMode && PaymentManager.instance.getCurrentPlan() == null)

                if (PaymentManager.instance.getCurrentPlan() != null) {
                    purchase.title = "Subscription"
                } else {
                    purchase.title = string(this, R.string.remove_ads_donate)
                }
            }
        }

        if (guide != null) {
            guide.isVisible = true
        }
        // A non-empty "MENU_PRO" value turns on the pro item and pushes Guide into the overflow
        // menu, freeing toolbar space. An empty value hides the pro item.
        if (menuPro != null && guide != null) {
            val packageName =
                FirebaseRemoteConfig.getInstance().getString("MENU_PRO")
            if (packageName.isNotEmpty()) {
                guide.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                menuPro.isVisible = true
            } else {
                menuPro.isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_about) {
            mScreen = SCREEN.ABOUT
            adsManager.showInterstitial()
            return true
        }
        if (id == R.id.action_purchase) {
            DialogUtil.showRemoveAdsDialog(this)
            return true
        }
        if (id == R.id.action_guide) {
            mScreen = SCREEN.GUIDE
            adsManager.showInterstitial()
            return true
        }
        if (id == R.id.action_pro) {
            val packageName =
                FirebaseRemoteConfig.getInstance().getString("MENU_PRO")
            // The package name opened here is read again at click time, so it matches the remote
            // config value that made the item visible, unless that value changed in between.
            openGooglePlay(this, packageName)
            return true
        }
        if (id == R.id.action_theme) {
            DialogUtil.showThemeSettingDialog(this)
            return true
        }
        if (id == R.id.action_privacy_settings) {
            adsManager.adsConsentManager.showPrivacyOptionsForm(this) { formError ->
                if (null != formError) {
                    toast(this, formError.message)
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onBackPress() {
        // The callback is enabled from the start and bound to this activity's lifecycle, so it
        // replaces the default back behavior for every back press.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!CoreApplication.instance.tinyDB.getBoolean("RATED")) {
                    // After "COUNTER" reaches 2, the first back press shows the rating dialog
                    // instead of exiting. "RATED" is set as soon as the dialog is shown, whichever
                    // button is chosen, so it never appears again. The return consumes this press.
                    if (CoreApplication.instance.tinyDB.getInt("COUNTER") >= 2) {
                        AlertDialog.Builder(this@MainActivity)
                            .setMessage(string(this@MainActivity, R.string.do_you_like))
                            .setCancelable(true)
                            .setNegativeButton(string(this@MainActivity, R.string.rate) + " 4* 5*") { _, _ ->
                                AnalyticsUtils.rateEvent(false)
                                DialogUtil.showRateDialog(this@MainActivity)
                            }
                            .setPositiveButton(R.string.exit) { _, _ ->
                                exit()
                            }
                            .create().show()
                        CoreApplication.instance.tinyDB.putBoolean("RATED", true)
                        return
                    }
                }

                // Two presses less than 2000 ms apart exit the app. For example, a press at
                // t=10000 shows the toast and stores 10000. A second press at 11500 exits because
                // 12000 > 11500, while one at 12500 shows the toast again and restarts the window.
                // Because mBackPressed starts at 0, the first press always shows the toast.
                if (mBackPressed + 2000 > System.currentTimeMillis()) {
                    exit()
                } else {
                    toast(
                        this@MainActivity, string(
                            this@MainActivity,
                            R.string.msg_press_one_again
                        )
                    )
                    mBackPressed = System.currentTimeMillis()
                }
            }

        })

    }

    /**
     * The button stays disabled for the 2-second delay so repeated taps cannot start overlapping
     * checks. The result is positive only when both FEATURE_BLUETOOTH and FEATURE_BLUETOOTH_LE are
     * declared.
     */
    private fun check() {
        binding.rlProgressbar.visibility = View.VISIBLE
        binding.rlResult.visibility = View.GONE
        binding.btnCheck.isEnabled = false
        CoroutineScope(Dispatchers.Main).launch {
            delay(2000L)

            if (isSupportBluetooth() && isSupportBLE()) {
                binding.tvResult.text = "This device supports Bluetooth BLE"
                binding.ivImage.setImageResource(R.drawable.ic_ok)
            } else {
                binding.tvResult.text = "This device doesn't support Bluetooth BLE"
                binding.ivImage.setImageResource(R.drawable.ic_failed)
            }

            binding.rlProgressbar.visibility = View.GONE
            binding.rlResult.visibility = View.VISIBLE
            binding.btnCheck.isEnabled = true
        }
    }

    private fun showDeviceInfo() {
        binding.tvDeviceName.text =
            Build.MANUFACTURER.uppercase(Locale.ROOT) + " " + Build.MODEL.uppercase(Locale.ROOT)

        // This uses the name of the VERSION_CODES field whose value is SDK_INT.
        val sdkVersion = Build.VERSION_CODES::class.java.fields.first { it.type == Int::class.java && it.getInt(null) == Build.VERSION.SDK_INT }.name
        // With SDK_INT 34 this reads "Android 14 UPSIDE_DOWN_CAKE", joining the release string
        // with the matched constant name.
        binding.tvAndroidVersion.text = "Android ${Build.VERSION.RELEASE} ${sdkVersion}"
    }

    private fun isSupportBLE(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    private fun isSupportBluetooth(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
    }

    /**
     * Records which screen the interstitial callback should open.
     */
    enum class SCREEN {
        ABOUT, GUIDE
    }
}
