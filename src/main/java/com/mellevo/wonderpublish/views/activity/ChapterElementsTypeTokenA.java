/*
 * Subclassing TypeToken keeps ChapterElementsModel as a runtime type argument, which Gson reads
 * through getType when deserializing.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.models.ChapterElementsModel;
import com.google.gson.reflect.TypeToken;

class ChapterElementsTypeTokenA extends TypeToken<ChapterElementsModel> {
    final BookContentActivity activity;

    ChapterElementsTypeTokenA(BookContentActivity activity) {
        this.activity = activity;
    }
}
