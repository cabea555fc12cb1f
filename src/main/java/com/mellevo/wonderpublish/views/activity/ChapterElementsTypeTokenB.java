/*
 * Captures ChapterElementsModel as a runtime generic type for Gson, in the same way as
 * ChapterElementsTypeTokenA.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.models.ChapterElementsModel;
import com.google.gson.reflect.TypeToken;

class ChapterElementsTypeTokenB extends TypeToken<ChapterElementsModel> {
    final BookContentActivity activity;

    ChapterElementsTypeTokenB(BookContentActivity activity) {
        this.activity = activity;
    }
}
