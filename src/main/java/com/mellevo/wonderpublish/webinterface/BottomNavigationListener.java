/*
 * Single callback that receives the index chosen in the bottom navigation.
 */
package com.mellevo.wonderpublish.webinterface;

public interface BottomNavigationListener {
    void OnBottomNavigationChangeListener(int index);
}
