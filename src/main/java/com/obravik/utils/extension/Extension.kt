/*
 * Thin wrappers that read a string resource and show a short toast.
 */
package com.obravik.utils.extension

import android.content.Context
import android.widget.Toast

fun string(context: Context, resId: Int): String = context.getString(resId)

fun toast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
