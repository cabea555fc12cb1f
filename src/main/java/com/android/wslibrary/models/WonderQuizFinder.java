package com.android.wslibrary.models;

import java.util.List;

/**
 * Looks up books, and quizzes inside their chapters, in a list of books.
 */
public class WonderQuizFinder {
    private final List<WonderBook> books;

    public WonderQuizFinder(List<WonderBook> books) {
        this.books = books;
    }

    public List<WonderBook> getBooks() { return books; }

    /** The books held; cleared when the user signs out. */
    public List<WonderBook> getItems() { return books; }

    /**
     * The first book with the given id, or null.
     */
    public WonderBook getBookById(String bookId) {
        if (books == null || bookId == null) {
            return null;
        }
        for (WonderBook book : books) {
            if (bookId.equals(book.getID())) {
                return book;
            }
        }
        return null;
    }

    /**
     * The first quiz with the given id in any chapter of any book, or null.
     */
    public WonderQuiz findQuizById(String quizId) {
        if (books == null || quizId == null) {
            return null;
        }
        for (WonderBook book : books) {
            if (book.getChapters() == null) {
                continue;
            }
            for (WonderBookChapter chapter : book.getChapters()) {
                for (WonderQuiz quiz : chapter.getQuizList()) {
                    if (quizId.equals(quiz.getID())) {
                        return quiz;
                    }
                }
            }
        }
        return null;
    }
}
