/*
 * Drives a cart button. When a FrameLayout is given, it is made visible, its tvCartCount badge
 * shows the count stored in WonderPublishApplication, and a tap opens ActShoppingCart with a slide
 * animation. updateCountUI can be called again to refresh the badge after the count changes; with
 * a null layout only openCart does anything.
 */
package com.mellevo.wonderpublish.views.adapters

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.mellevo.wonderpublish.R
import com.mellevo.wonderpublish.WonderPublishApplication
import com.mellevo.wonderpublish.views.activity.ActShoppingCart

class ShoppingCartIcon(
    private val activity: Activity?,
    private val flCart: FrameLayout?
) {

    private var textView: TextView? = null

    init {
        if (flCart != null) {
            textView = flCart.findViewById(R.id.tvCartCount)
            flCart.isVisible = true
            updateCountUI()
        }
        setOnClickListener()
    }

    private fun setOnClickListener() {
        flCart?.setOnClickListener {
            openCart()
        }
    }

    fun openCart() {
        activity?.let {
            it.startActivity(
                Intent(
                    it,
                    ActShoppingCart::class.java
                )
            )
            it.overridePendingTransition(
                R.anim.slide_from_right,
                R.anim.slide_to_left
            )
        }
    }

    /**
     * A count of 0 hides the badge; any other value is shown as its number.
     */
    fun updateCountUI() {
        val itemCount = WonderPublishApplication.getSelectedTab()
        if (itemCount == 0) {
            textView?.isVisible = false
        } else {
            textView?.isVisible = true
            textView?.text = itemCount.toString()
        }
    }
}
