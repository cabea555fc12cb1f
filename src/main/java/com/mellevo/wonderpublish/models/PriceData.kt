/*
 * Immutable price totals that default to zero, with the new-discount flag false.
 */
package com.mellevo.wonderpublish.models

data class PriceData(
    val totalPrice: Double = 0.0,
    val totalDiscountedPrice: Double = 0.0,
    val totalDiscount: Double = 0.0,
    val isNewDiscountAdded: Boolean = false
)
