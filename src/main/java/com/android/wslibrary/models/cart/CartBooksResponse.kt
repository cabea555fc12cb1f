/*
 * Serializable cart payload pairing a private count with the listed cart books.
 */
package com.android.wslibrary.models.cart

import java.io.Serializable

data class CartBooksResponse(
    private var count: Int,
    var userCartDetails: List<CartBook>
):Serializable
