/*
 * Holds one section's date label and two lists, stored and returned by reference through plain
 * getters and setters.
 */
package com.android.wslibrary.models;

import java.util.List;

/**
 * A dated section header with the resources or purchases listed under it.
 */
public class PurchaseHistorySectionModel {
    /**
     * Display text; nothing here parses it as a date.
     */
    private String purchasedDate;
    /**
     * Both lists stay null until set, and the setters keep the caller's list rather than a copy,
     * so later changes to that list show here.
     */
    private List<ChapterElementsModel> chapterElementsModels;
    private List<PurchaseHistoryModel> purchaseHistoryList;

    public String getPurchasedDate() { return purchasedDate; }

    public void setPurchasedDate(String purchasedDate) { this.purchasedDate = purchasedDate; }

    public List<ChapterElementsModel> getChapterElementsModels() { return chapterElementsModels; }

    public void setChapterElementsModels(List<ChapterElementsModel> chapterElementsModels) { this.chapterElementsModels = chapterElementsModels; }

    public List<PurchaseHistoryModel> getPurchaseHistoryList() { return purchaseHistoryList; }

    public void setPurchaseHistoryList(List<PurchaseHistoryModel> purchaseHistoryList) { this.purchaseHistoryList = purchaseHistoryList; }
}
