package com.mellevo.wonderpublish.utils.extensions

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Easily replaces the fragment passed into the fragment container view ID passed in.
 */
fun AppCompatActivity.replaceFragment(
    @IdRes fragmentContainerViewId: Int,
    fragment: androidx.fragment.app.Fragment,
    configure: (androidx.fragment.app.FragmentTransaction.() -> Unit)? = null
) {
    val fragmentTransaction = supportFragmentManager.beginTransaction()
    // Replace removes every fragment that is currently in the container before it adds the new
    // one.
    fragmentTransaction.replace(fragmentContainerViewId, fragment)
    if (configure != null) {
        // The configure block runs after replace and before commit, so any back stack or animation
        // settings it makes apply to this same transaction.
        fragmentTransaction.configure()
    }
    fragmentTransaction.commit()
}
