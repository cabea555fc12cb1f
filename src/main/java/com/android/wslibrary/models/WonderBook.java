/*
 * Holds one book's catalogue record (identity, prices, store links, ratings, test details) plus
 * its chapters, quizzes and package books, and is Serializable so the whole graph can be passed as
 * one object. The constructor fixes ID and title, sets most strings to "" and the counts to 0, and
 * sets dbID to -1. Fields it does not touch (description, batchId, instituteId, expiryDate, the
 * test and language fields, serverTime) stay null until set. addChapter fills the chapter list
 * without duplicate ids. setISBN stores the raw record and also derives the test and language
 * fields from it, so calling it after their setters overwrites them.
 */
package com.android.wslibrary.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WonderBook implements Serializable {
    /**
     * ID and title are final, so a book's identity and title can only change by building a new
     * instance.
     */
    private final String ID;
    private final String title;
    private String author;
    private String description;
    private String publisher;
    private String ISBN;
    private String syllabus;
    private String grade;
    private String subject;
    private String fileType;
    private String fileName;
    private Integer numViewed;
    private Integer numLikes;
    private String storeRating;
    private String displayImage;
    private String displayImageLoc;
    private String dateCreated;
    private String dateLastModified;
    private String chapterListString;
    private String quizListString;
    /**
     * Starts true, unlike the other flags, so a book counts as in the library until
     * setInLibrary(false) is called.
     */
    private boolean isInLibrary = true;
    private String price = "";
    private String listPrice;
    private String offerPrice;
    private String subjectYear;
    private String reviewDate;
    private String reviewerName;
    private String reviewerRating;
    private String reviewByUser;

    private String chapterDisplayPrice;
    private String chapterSellPrice;
    private String chapterType;
    private String chaptersPrice;
    private String bookType;
    private String amazonLink;
    private String flipkartLink;
    private String amazonRating;
    private String flipkartRating;
    private String level;
    private String instituteId;

    private boolean isCurrentlyReading = false;
    /**
     * The constructor sets this to -1, and it stays -1 until setDbID runs, so callers can compare
     * against -1 to tell whether an id was ever stored.
     */
    private Integer dbID;
    private String bookDetailsString;

    /**
     * Not final, unlike chapters and quizes: setPackageBook stores the caller's list reference
     * itself, so later changes the caller makes to that list show up here too.
     */
    private List<WonderBook> packageBook;
    /**
     * Created once and returned as-is by getChapters, so anything added through that getter skips
     * the duplicate-id check in addChapter.
     */
    private final List<WonderBookChapter> chapters;
    private final List<WonderQuiz> quizes;

    private String testStartDate;
    private String testEndDate;
    private String totalMarks;
    private String noOfQuestions;

    private String language1;
    private String language2;
    private String batchId;
    private String expiryDate;
    private String serverTime;

    public WonderBook(String bookId, String bookName, String authorName) {
        ID = bookId;
        title = bookName;
        author = authorName;
        ISBN = "";
        syllabus = "";
        grade = "";
        subject = "";
        fileType = "";
        fileName = "";
        // Counts start at 0 rather than null, so getNumViewed and getNumLikes can be unboxed
        // without NullPointerException until a null is set.
        numViewed = 0;
        numLikes = 0;
        storeRating = "";
        displayImage = "";
        displayImageLoc = "";
        dateCreated = "";
        dateLastModified = "";
        chapterListString = "";
        quizListString = "";
        listPrice = "";
        offerPrice = "";
        subjectYear = "";
        reviewDate = "";
        reviewerName = "";
        reviewerRating = "";
        reviewByUser = "";
        chapterDisplayPrice = "";
        chapterSellPrice = "";
        chapterType = "";
        publisher = "";
        chaptersPrice = "";
        bookType="";
        amazonLink = "";
        flipkartLink = "";
        amazonRating = "";
        flipkartRating = "";
        level = "";
        isCurrentlyReading = false;
        dbID = -1;
        packageBook = new ArrayList<>();

        chapters = new ArrayList<>();
        quizes = new ArrayList<>();
    }

    /**
     * Scans every stored chapter and appends nwChapter only when none matched, so a second chapter
     * with the same id is dropped and the first object is kept. String.matches treats the stored
     * chapter's ID as a regular expression over the new ID; for ids without regex metacharacters
     * this is plain equality. A null ID on nwChapter throws NullPointerException.
     */
    public void addChapter(WonderBookChapter nwChapter)
    {
        boolean flag = false;
        for(WonderBookChapter chapter: chapters)
        {
            if(nwChapter.getID().matches(chapter.getID()))
            {
                flag = true;
            }
        }
        if(!flag)
            chapters.add(nwChapter);
    }

    public String getAuthor() { return author; }

    public String getBatchId() { return batchId; }

    public String getBookType() { return bookType; }

    public String getChapterDisplayPrice() { return chapterDisplayPrice; }

    public String getChapterListString() { return chapterListString; }

    public String getChapterSellPrice() { return chapterSellPrice; }

    public String getChapterType() { return chapterType; }

    public List<WonderBookChapter> getChapters() { return chapters; }

    public String getChaptersPrice() { return chaptersPrice; }

    public boolean getCurrentlyReading() { return isCurrentlyReading; }

    public String getDateCreated() { return dateCreated; }

    public String getDateLastModified() { return dateLastModified; }

    public Integer getDbID() { return dbID; }

    public String getDescription() {
        return description;
    }

    public String getDisplayImage() { return displayImage; }

    public String getDisplayImageLoc() { return displayImageLoc; }

    public String getExpiryDate() { return expiryDate; }

    public String getFileName() { return fileName; }

    public String getFileType() { return fileType; }

    public String getGrade() { return grade; }

    public String getID() { return ID; }

    public String getISBN() { return ISBN; }

    public String getInstituteId() { return instituteId; }

    public String getLanguage1() { return language1; }

    public String getLanguage2() { return language2; }

    public String getLevel() { return level; }

    public String getListPrice() { return listPrice; }

    public String getNoOfQuestions() { return noOfQuestions; }

    public Integer getNumLikes() { return numLikes; }

    public Integer getNumViewed() { return numViewed; }

    public String getOfferPrice() { return offerPrice; }

    public List<WonderBook> getPackageBook() { return packageBook; }

    public String getPublisher() { return publisher; }

    public String getQuizListString() { return quizListString; }

    public String getStoreRating() {
        return storeRating;
    }

    public String getSubject() { return subject; }

    public String getSubjectYear() { return subjectYear; }

    public String getSyllabus() { return syllabus; }

    public String getTestEndDate() { return testEndDate; }

    public String getTestStartDate() { return testStartDate; }

    public String getTitle() { return title; }

    public String getTotalMarks() { return totalMarks; }

    public boolean isInLibrary() { return isInLibrary; }

    public void setBatchId(String nwBatchId) { batchId = nwBatchId; }

    public void setBookDetailsString(String nwDetails) { bookDetailsString = nwDetails; }

    public void setBookType(String nwBookType) { bookType = nwBookType; }

    public void setChapterDisplayPrice(String nwDisplayPrice) { chapterDisplayPrice = nwDisplayPrice; }

    public void setChapterListString(String nwChapterString) { chapterListString = nwChapterString; }

    public void setChapterSellPrice(String nwSellPrice) { chapterSellPrice = nwSellPrice; }

    public void setChapterType(String nwChapterType) { chapterType = nwChapterType; }

    public void setChaptersPrice(String nwPrice) { chaptersPrice = nwPrice; }

    public void setCurrentlyReading(boolean nwReading) { isCurrentlyReading = nwReading; }

    public void setDateCreated(String nwDate) { dateCreated = nwDate; }

    public void setDateLastModified(String nwDate) { dateLastModified = nwDate; }

    public void setDbID(Integer nwID) { dbID = nwID; }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayImage(String nwDisplayImage) { displayImage = nwDisplayImage; }

    public void setDisplayImageLoc(String nwDisplayImageLoc) { displayImageLoc = nwDisplayImageLoc; }

    public void setExpiryDate(String nwExpiryDate) { expiryDate = nwExpiryDate; }

    public void setFileName(String nwFileName) { fileName = nwFileName; }

    public void setFileType(String nwFileType) { fileType = nwFileType; }

    public void setGrade(String nwClass) { grade = nwClass; }

    /**
     * The book lists store each book's whole server record here; the test dates, marks, question
     * count, languages and server time are taken from it ("" where the record lacks them or is no
     * JSON), so calling it after those setters replaces them.
     */
    public void setISBN(String nwISBN) { ISBN = nwISBN;
        JSONObject record;
        // Catching Exception rather than only JSONException also absorbs the failure from a null
        // argument. The empty object then makes field return "" for every name.
        try {
            record = new JSONObject(nwISBN);
        } catch (Exception e) {
            record = new JSONObject();
        }
        setTestStartDate(field(record, "testStartDate"));
        setTestEndDate(field(record, "testEndDate"));
        setTotalMarks(field(record, "totalMarks"));
        setNoOfQuestions(field(record, "noOfQuestions"));
        setLanguage1(field(record, "language1"));
        setLanguage2(field(record, "language2"));
        setServerTime(field(record, "serverTime"));
    }

    /**
     * isNull is true both for a missing key and for a JSON null, and both give "". Otherwise
     * optString turns numbers and booleans into their text, so a record with "totalMarks": 50
     * gives "50".
     */
    private static String field(JSONObject record, String name) {
        return record.isNull(name) ? "" : record.optString(name);
    }

    public void setInLibrary(boolean nwInLibrary) { isInLibrary = nwInLibrary; }

    public void setInstituteId(String nwInstituteId) { instituteId = nwInstituteId; }

    public void setLanguage1(String nwLanguage) { language1 = nwLanguage; }

    public void setLanguage2(String nwLanguage) { language2 = nwLanguage; }

    public void setLevel(String nwLevel) { level = nwLevel; }

    public void setListPrice(String nwPrice) { listPrice = nwPrice; }

    public void setNoOfQuestions(String nwNoOfQues) { noOfQuestions = nwNoOfQues; }

    public void setNumLikes(Integer nwLikes) { numLikes = nwLikes; }

    public void setNumViewed(Integer nwViewed) { numViewed = nwViewed; }

    public void setOfferPrice(String nwOfferPrice) { offerPrice = nwOfferPrice; }

    public void setPackageBook(List<WonderBook> nwPackage) { packageBook = nwPackage; }

    public void setPrice(String nwPrice) { price = nwPrice; }

    /**
     * Stores the object's JSON text rather than a single name, so getPublisher returns a JSON
     * string. A null argument throws NullPointerException at toString.
     */
    public void setPublisher(JSONObject jsonObject){publisher = jsonObject.toString();}

    public void setQuizListString(String nwQuizList) { quizListString = nwQuizList; }

    public void setServerTime(String nwTime) { serverTime = nwTime; }

    public void setStoreRating(String nwRating) {
        this.storeRating = nwRating;
    }

    public void setSubject(String nwSubject) { subject = nwSubject; }

    public void setSubjectYear(String nwYear) { subjectYear = nwYear; }

    public void setSyllabus(String nwBoard) { syllabus = nwBoard; }

    public void setTestEndDate(String nwDate) { testEndDate = nwDate; }

    public void setTestStartDate(String nwDate) { testStartDate = nwDate; }

    public void setTotalMarks(String nwMarks) { totalMarks = nwMarks; }

}
