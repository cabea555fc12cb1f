package com.android.wslibrary.models;

/**
 * A notes resource (a PDF, an ePub chapter or another file) of a chapter.
 */
public class WonderNotes extends WonderLinkBase {

    public WonderNotes(String id, String chapterId, String resType, String reference, String name, String description) {
        super(id, chapterId, resType, reference, name, description);
    }

    public WonderNotes(String id, String chapterId, String resType, String reference, String name, String description, String chapterLink) {
        super(id, chapterId, resType, reference, name, description, chapterLink);
    }
}
