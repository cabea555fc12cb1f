package com.android.wslibrary.models;

/**
 * One test available in a test generator chapter.
 */
public class TestDetail {
}
