/*
 * Menu dialogs. Remove-ads starts a purchase and toasts the response code on failure. Theme offers
 * three night modes with the current one preselected, saves the pick under THEME for
 * CoreApplication to reapply at the next start, and applies it at once. Rate opens this app's
 * store page.
 */
package com.obravik.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate.*
import com.obravik.CoreApplication
import com.obravik.payment.PaymentManager
import com.obravik.utils.extension.toast

object DialogUtil {

    fun showRemoveAdsDialog(activity: Activity) =
        PaymentManager.instance.purchaseRemoveAds(activity) { toast(activity, "Purchase failed: ${it.responseCode}") }

    fun showThemeSettingDialog(activity: Activity) {
        val modes = intArrayOf(MODE_NIGHT_NO, MODE_NIGHT_YES, MODE_NIGHT_FOLLOW_SYSTEM)
        // If the current mode is none of the three, indexOf gives -1 and no item starts checked.
        AlertDialog.Builder(activity).setSingleChoiceItems(arrayOf("Light", "Dark", "System"), modes.indexOf(getDefaultNightMode())) { dialog, which ->
            CoreApplication.instance.tinyDB.putInt("THEME", modes[which])
            setDefaultNightMode(modes[which])
            dialog.dismiss()
        }.show()
    }

    fun showRateDialog(activity: Activity) = openGooglePlay(activity, activity.packageName)
}
