package com.mellevo.wonderpublish.utils;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.List;

/**
 * A book in the test generator's chapter list: its title over its chapters, any number of which
 * can be checked.
 */
public class MultiCheckBook extends MultiCheckExpandableGroup {

    public MultiCheckBook(String title, List items) {
        super(title, items);
    }
}
