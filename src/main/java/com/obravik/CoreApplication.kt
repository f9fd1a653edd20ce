/*
 * Application subclass that, on each start, publishes itself as instance, starts Firebase, adds
 * one to the stored COUNTER and reapplies the saved night mode.
 */
package com.obravik

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate.*
import com.google.firebase.FirebaseApp
import com.obravik.utils.TinyDB

class CoreApplication : Application() {

    val isGodMode = false
    val tinyDB by lazy { TinyDB(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseApp.initializeApp(this)
        // An absent COUNTER reads as 0, so the first start stores 1.
        tinyDB.putInt("COUNTER", tinyDB.getInt("COUNTER") + 1)
        setDefaultNightMode(tinyDB.getInt("THEME", MODE_NIGHT_FOLLOW_SYSTEM))
    }

    companion object {
        lateinit var instance: CoreApplication
    }
}
