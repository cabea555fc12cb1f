/*
 * Parcelable record of one purchase: price, image, title, publisher, payment and purchase ids,
 * paid and discount amounts, the chapters bought, time and book id. Every value is a string filled
 * through setters after the no-arg constructor, or restored from a Parcel. writeToParcel writes
 * the eleven fields in a fixed order, and the protected Parcel constructor reads them back in that
 * same order. The model itself does no validation or arithmetic on the amounts.
 */
package com.android.wslibrary.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseHistoryModel implements Parcelable {

    /**
     * Required by Parcelable; each entry is rebuilt through the protected Parcel constructor.
     */
    public static final Creator<PurchaseHistoryModel> CREATOR = new Creator<PurchaseHistoryModel>() {
        @Override
        public PurchaseHistoryModel createFromParcel(Parcel in) {
            return new PurchaseHistoryModel(in);
        }

        @Override
        public PurchaseHistoryModel[] newArray(int size) {
            return new PurchaseHistoryModel[size];
        }
    };
    /**
     * Money values (price, paidAmount, discountAmount) are kept as the text supplied. Nothing here
     * checks that paid plus discount equals price.
     */
    private String price;

    private String imageUrl;

    private String title;

    private String publisherName;

    private String paymentId;

    private String paidAmount;

    /**
     * Stored as one string, whatever form the caller provides. It is not split into individual
     * chapter ids here.
     */
    private String boughtChapters;

    /**
     * Kept as the text supplied. No date parsing or time zone conversion happens in this class.
     */
    private String time;

    private String bookId;

    private String purchaseId;

    private String discountAmount;


    /**
     * Leaves every field null until the setters run. A null field is written to the Parcel as null
     * and read back as null.
     */
    public PurchaseHistoryModel() {

    }

    public String getBookId() {
        return bookId;
    }

    public String getBoughtChapters() {
        return boughtChapters;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPrice() {
        return price;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBoughtChapters(String boughtChapters) {
        this.boughtChapters = boughtChapters;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order matters: the Parcel constructor reads these eleven strings positionally. Inserting a
     * field here without adding it at the same place there shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.price);
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.publisherName);
        dest.writeString(this.paymentId);
        dest.writeString(this.paidAmount);
        dest.writeString(this.boughtChapters);
        dest.writeString(this.time);
        dest.writeString(this.bookId);
        dest.writeString(this.purchaseId);
        dest.writeString(this.discountAmount);
    }

    /**
     * Mirrors writeToParcel one-to-one, from price first to discountAmount last.
     */
    protected PurchaseHistoryModel(Parcel in) {
        this.price = in.readString();
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.publisherName = in.readString();
        this.paymentId = in.readString();
        this.paidAmount = in.readString();
        this.boughtChapters = in.readString();
        this.time = in.readString();
        this.bookId = in.readString();
        this.purchaseId = in.readString();
        this.discountAmount = in.readString();
    }
}
