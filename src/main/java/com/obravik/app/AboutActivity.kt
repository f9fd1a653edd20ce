/*
 * Two minimal screens whose content is a single TextView built in code. About shows the app name
 * followed by the installed versionName, and Guide shows a fixed instruction.
 */
package com.obravik.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags 0 ask PackageManager for no extra info, which is enough to read versionName.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(TextView(this).apply { text = "${getString(R.string.app_name)} $version" })
    }
}

class GuideActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Tap Check to test this phone for Bluetooth BLE." })
    }
}
