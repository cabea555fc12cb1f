package com.mellevo.wonderpublish.utils;

import com.android.wslibrary.models.WonderSectionItem;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

/**
 * One book of the test generator's chapter list: a group titled with the book, whose chapters can
 * each be checked.
 */
public class MultiCheckBook extends MultiCheckExpandableGroup {

    public MultiCheckBook(String title, List<WonderSectionItem> items) {
        super(title, items);
    }
}
