/*
 * Base for screens whose ViewBinding type is taken from the subclass's generic argument, inflated
 * and set as content. loadADS runs only for users who own no in-app purchase and no subscription.
 */
package com.obravik.base

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.obravik.payment.PaymentManager
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This works only when the runtime class directly extends BaseActivity with a concrete
        // binding class. That class must have a static inflate(LayoutInflater), which is invoked
        // with a null receiver.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        binding = type.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
        setContentView(binding.root)
        if (!PaymentManager.instance.isInAppPurchaseActive() && PaymentManager.instance.getCurrentPlan() == null) loadADS()
    }

    open fun loadADS() {}

    fun exit() = finishAffinity()
}
