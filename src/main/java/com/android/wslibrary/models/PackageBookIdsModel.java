/*
 * Serializable holder for a single package book id that defaults to an empty string.
 */
package com.android.wslibrary.models;

import java.io.Serializable;

public class PackageBookIdsModel implements Serializable {

    /**
     * Package-private, so classes in this package can read or write it without the accessors.
     */
    String packageBookId = "";

    public String getPackageBookId() {
        return packageBookId;
    }

    public void setPackageBookId(String packageBookId) {
        this.packageBookId = packageBookId;
    }
}
