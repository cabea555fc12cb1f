/*
 * Subclassing TypeToken keeps ChapterElementsModel as a runtime type argument, which Gson reads
 * through getType when deserializing.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.models.ChapterElementsModel;
import com.google.gson.reflect.TypeToken;

class ShopChapterElementsTypeToken extends TypeToken<ChapterElementsModel> {
    final BookContentActivity activity;

    ShopChapterElementsTypeToken(BookContentActivity activity) {
        this.activity = activity;
    }
}
