package com.android.wslibrary.models.cart

import java.io.Serializable

/**
 * The class is Serializable, so it can go into a Bundle or Intent. Its discount fields can be
 * changed in place after the object is built.
 */
data class CartBook(
    val bookId: Int,
    val bookTitle: String,
    val bookImg: String,
    val bookPrice: Double,
    val discountId: String = "",
    val discountValue: Double,
    val publisherName: String?,
    val couponCode: String? = null,
    var discountPercent: Float = 0f,
    var isDiscountApplied: Boolean = false
) : Serializable {
    // Declared outside the constructor, so it is left out of equals, hashCode, toString and copy
    var isInfoType: Boolean = false
}
