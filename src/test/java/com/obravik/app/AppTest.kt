/*
 * Robolectric tests that drive the screens and menus and check the results through shadows:
 * started intents, toasts, dialogs and the night mode. main builds a MainActivity through its
 * whole lifecycle on first use in each test. launch follows the launcher intent through every
 * activity it starts. The EEA cases depend on the consent stub's country list, reached through
 * locale qualifiers.
 */
package com.obravik.app

import android.app.Activity
import android.content.pm.PackageManager.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate.*
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {

    // Lazy, so the activity is built only by the tests that touch main, and setup takes it through
    // create, start and resume.
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    // The start: the manifest's launcher and what it opens; prints the screen.
    private fun launch(): Activity {
        var intent = RuntimeEnvironment.getApplication().run { packageManager.getLaunchIntentForPackage(packageName) }
        lateinit var activity: Activity
        // Each built activity's next started intent becomes the next one to build. The loop
        // therefore ends on, and returns, the first activity that starts nothing.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            intent = shadowOf(activity).nextStartedActivity
        }
        println(ShadowView.innerText(activity.window.decorView))
        return activity
    }

    // Clicks the menu item on main and returns the intent it started, which is null if it started
    // none.
    private fun select(id: Int) = shadowOf(main).run { clickMenuItem(id); nextStartedActivity }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    // Runs main-looper tasks posted for up to two seconds ahead, so delayed callbacks finish
    // before the asserts.
    private fun idle() = ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)

    @Test
    fun startShowsTheIntroUntilSkippedThenMain() {
        val intro = launch()
        intro.findViewById<android.view.View>(com.github.paolorotolo.appintro.R.id.skip)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        // A second launch must end on MainActivity, so skipping the intro has to keep it from
        // appearing again.
        assertEquals("Android 15 VANILLA_ICE_CREAM", (launch() as MainActivity).binding.tvAndroidVersion.text.toString())
    }

    @Test
    fun checkTellsWhetherBothBluetoothFeaturesExist() = with(shadowOf(main.packageManager)) {
        // Bluetooth stays present, so each pass differs only in the LE feature.
        setSystemFeature(FEATURE_BLUETOOTH, true)
        for (ble in listOf(true, false)) {
            setSystemFeature(FEATURE_BLUETOOTH_LE, ble)
            main.binding.btnCheck.performClick()
            idle()
            assertEquals("This device ${if (ble) "supports" else "doesn't support"} Bluetooth BLE", main.binding.tvResult.text)
        }
    }

    @Test
    fun outsideTheEeaTheBannerLoadsAndAboutAndGuideOpenAtOnce() {
        // Under the default qualifiers the locale's country is outside the stub's list, so consent
        // allows the banner.
        assertEquals(1, main.binding.bannerAdViewContainer.childCount)
        assertEquals(AboutActivity::class.java.name, select(R.id.action_about).component!!.className)
        assertEquals(GuideActivity::class.java.name, select(R.id.action_guide).component!!.className)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun inTheEeaNoAdLoadsAndPrivacyToastsItsFormError() {
        assertEquals(0, main.binding.bannerAdViewContainer.childCount)
        select(R.id.action_privacy_settings)
        // The stub's privacy form always fails with this message, so the toast proves the error
        // reaches the user.
        assertEquals("No consent form can be shown", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsWhileUnpaidTellsThePurchaseFailed() {
        select(R.id.action_purchase)
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase failed"))
    }

    @Test
    fun proOpensTheStorePageThatMenuProNames() {
        // Polls until the defaults are stored, because select reads MENU_PRO synchronously.
        val task = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("MENU_PRO" to "com.example.pro"))
        while (!task.isComplete) Thread.sleep(10)
        assertEquals("market://details?id=com.example.pro", select(R.id.action_pro).dataString)
    }

    @Test
    fun themeChoiceIsAppliedAgainAtNextStart() {
        select(R.id.action_theme)
        // Item 1 is Dark, that is MODE_NIGHT_YES, and it is saved under THEME.
        dialog().listView.performItemClick(null, 1, 1)
        setDefaultNightMode(MODE_NIGHT_NO)
        // After the mode is reset, rerunning onCreate must restore YES from storage.
        CoreApplication.instance.onCreate()
        assertEquals(MODE_NIGHT_YES, getDefaultNightMode())
    }

    @Test
    fun backAtTheSecondStartPromptsForRatingThenTwoPressesExit() {
        // The runner's own start stored COUNTER 1, so this call makes it 2.
        CoreApplication.instance.onCreate()
        main.onBackPressedDispatcher.onBackPressed()
        // The negative button here leads to the store page, as the next assert checks.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("market://details?id=com.obravik.app", shadowOf(main).nextStartedActivity.dataString)
        repeat(2) { main.onBackPressedDispatcher.onBackPressed() }
        assertTrue(main.isFinishing)
    }
}
