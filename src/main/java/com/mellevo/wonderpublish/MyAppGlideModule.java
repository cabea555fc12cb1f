/*
 * Subclasses Glide's AppGlideModule without overriding anything, so Glide's defaults stay in
 * effect.
 */
package com.mellevo.wonderpublish;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
