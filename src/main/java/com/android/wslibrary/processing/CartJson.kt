/*
 * Builds the JSON body for a cart, with one object per book under cartData and the prices written
 * as strings. totalPayableAmount sums each book's payable price.
 */
package com.android.wslibrary.processing

import com.android.wslibrary.models.cart.CartBook
import org.json.JSONArray
import org.json.JSONObject

object CartJson {

    private fun CartBook.getDiscountAmountText(): String {
        // A discount counts only when it is applied and positive. Otherwise this returns an empty
        // string, which picks the full-price branch in toCartJson.
        return if (isDiscountApplied && discountValue > 0) discountValue.toString() else ""
    }

    // A discount at or above the book price is not deducted.
    private val CartBook.payablePrice: Double
        get() {
            return if (discountValue >= bookPrice) bookPrice else bookPrice - discountValue
        }

    private val CartBook.discountIdOrEmpty: String
        get() {
            return if (isDiscountApplied) discountId else ""
        }

    @JvmStatic
    fun toCartJson(books: List<CartBook>): JSONObject {
        val cartJson = JSONObject()
        val dataJsonArray = JSONArray()
        var totalPayableAmount = 0.0
        books.forEach {
            // This inner object shadows the outer cartJson, so each book gets its own entry.
            val cartJson = JSONObject()
            cartJson.put("discountAmount", it.getDiscountAmountText())
            // For a price of 100 and an applied discount of 30, payablePrice is "70.0" and the
            // total grows by 70. A discount of 120 leaves payablePrice at "100.0".
            if (it.getDiscountAmountText().isEmpty()) {
                totalPayableAmount += it.bookPrice
                cartJson.put("payablePrice", it.bookPrice.toString())
            } else {
                totalPayableAmount += it.payablePrice
                cartJson.put("payablePrice", it.payablePrice.toString())
            }
            cartJson.put("bookPrice", it.bookPrice.toString())
            // The discountId key is omitted when no discount is applied.
            if (it.discountIdOrEmpty.isNotEmpty()) {
                cartJson.put("discountId", it.discountIdOrEmpty)
            }
            cartJson.put("bookId", it.bookId.toString())
            dataJsonArray.put(cartJson)
        }
        cartJson.put("cartData", dataJsonArray)
        cartJson.put("totalPayableAmount", totalPayableAmount.toString())
        return cartJson
    }
}
