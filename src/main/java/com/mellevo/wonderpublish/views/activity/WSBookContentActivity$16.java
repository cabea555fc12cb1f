/*
 * Same as WSBookContentActivity$15: a subclass of a for ChapterElementsModel whose constructor
 * stores nothing.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.models.ChapterElementsModel;
import com.google.gson.u.a;

// Captures the generic type of ChapterElementsModel for Gson.
class WSBookContentActivity$16 extends a<ChapterElementsModel> {
  WSBookContentActivity$16(WSBookContentActivity activity) {}
}
