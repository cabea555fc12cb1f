/*
 * Decodes bitmaps from Android resources for requests that carry a nonzero f or a URI with the
 * android.resource scheme, and reports them as loaded from disk.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

class u extends t {
  private final Context a;

  u(Context context) {
    this.a = context;
  }

  @Override public boolean c(r data) {
    if (data.f != 0) return true;
    return "android.resource".equals(data.e.getScheme());
  }

  @Override public a f(r data, int i)
      throws IOException {
    Resources res = y.m(a, data);
    int id = y.l(res, data);
    return new a(j(res, id, data),
        Picasso.LoadedFrom.DISK);
  }

  /**
   * Both decodes use the same options object, so whatever t.b sets on it between the two passes
   * shapes the final bitmap.
   */
  private static Bitmap j(Resources resources, int id, r data) {
    final BitmapFactory.Options options = t.d(data);
    // Read the bounds first when the options ask for it, then decode for real
    if (t.g(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      t.b(data.i, data.j, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
