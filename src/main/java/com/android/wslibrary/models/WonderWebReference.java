package com.android.wslibrary.models;

/**
 * A web link resource of a chapter.
 */
public class WonderWebReference extends WonderLinkBase {

    public WonderWebReference(String id, String chapterId, String resType, String reference, String name) {
        super(id, chapterId, resType, reference, name);
    }
}
