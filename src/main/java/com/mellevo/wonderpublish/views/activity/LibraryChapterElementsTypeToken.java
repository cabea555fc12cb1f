/*
 * Captures ChapterElementsModel as a runtime generic type for Gson, in the same way as
 * ShopChapterElementsTypeToken.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.models.ChapterElementsModel;
import com.google.gson.reflect.TypeToken;

class LibraryChapterElementsTypeToken extends TypeToken<ChapterElementsModel> {
    final BookContentActivity activity;

    LibraryChapterElementsTypeToken(BookContentActivity activity) {
        this.activity = activity;
    }
}
