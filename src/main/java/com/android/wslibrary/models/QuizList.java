package com.android.wslibrary.models;

import java.util.List;

/**
 * The books whose quizzes the test generator offers.
 */
public class QuizList {
    private final List<WonderBook> books;

    public QuizList(List<WonderBook> books) {
        this.books = books;
    }

    public List<WonderBook> getBooks() { return books; }
}
