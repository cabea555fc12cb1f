/*
 * Subclasses a, fixed to ChapterElementsModel; the constructor keeps nothing from the activity it
 * receives.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.models.ChapterElementsModel;
import com.google.gson.u.a;

// Captures the generic type of ChapterElementsModel for Gson.
class WSBookContentActivity$15 extends a<ChapterElementsModel> {
  WSBookContentActivity$15(WSBookContentActivity activity) {}
}
