/*
 * SharedPreferences file TinyDB, used through Kotlin delegation, with getters that default to
 * false and 0. The putters write asynchronously via apply.
 */
package com.obravik.utils

import android.content.Context
import android.content.SharedPreferences

class TinyDB(context: Context) : SharedPreferences by context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE) {

    fun getBoolean(key: String) = getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

    fun getInt(key: String) = getInt(key, 0)

    fun putInt(key: String, value: Int) = edit().putInt(key, value).apply()
}
