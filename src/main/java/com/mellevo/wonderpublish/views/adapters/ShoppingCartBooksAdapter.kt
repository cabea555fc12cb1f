/*
 * Shows cart books in a RecyclerView and appends one extra info row after them. update adds the
 * info row to a non-empty list, diffs it against the current list by bookId and content,
 * dispatches the changes and then replaces the backing list. Rows of view type 1 inflate
 * item_cart_info and bind nothing; type 2 rows show title, publisher, price, any discount, the
 * cover and the delete and discount buttons. Taps on delete and on the discount button go out
 * through onCartItemClickListener with the book and its adapter position.
 */
package com.mellevo.wonderpublish.views.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.android.wslibrary.endpoints.ApiEndpoints
import com.android.wslibrary.models.cart.CartBook
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.mellevo.wonderpublish.R
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView
import com.mellevo.wonderpublish.utils.extensions.setStrikeThrough
import kotlin.math.roundToInt

class ShoppingCartBooksAdapter(
    private val books: ArrayList<CartBook>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "ShoppingCartBooksAdapt"
    }

    /**
     * An empty list is returned as it is, so an empty cart has no info row. Otherwise a
     * placeholder CartBook flagged isInfoType is appended at the end, and the diff matches it by
     * its bookId of 1.
     */
    private fun addInfoCard(books: List<CartBook>): List<CartBook> {
        if (books.isEmpty()) return books
        val updatedList = books.toMutableList()
        updatedList.add(
            CartBook(
                bookId = 1,
                bookImg = "",
                bookTitle = "",
                bookPrice = 0.0,
                publisherName = "",
                discountValue = 0.0,
                couponCode = null,
                discountPercent = 0F,
                isDiscountApplied = false
            ).apply {
                isInfoType = true
            }
        )
        return updatedList
    }

    /**
     * 1 marks the info row and 2 a book row; onCreateViewHolder picks a layout by the same
     * numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return if (books[position].isInfoType) {
            1
        } else {
            2
        }
    }

    var onCartItemClickListener: OnCartItemClickListener? =
        null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cart_info, parent, false)
            CartInfoViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cart_book, parent, false)
            CartBookViewHolder(view)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Info rows have nothing to bind.
        if (holder is CartBookViewHolder) {
            holder.bind(books[position])
        }
    }

    override fun getItemCount(): Int = books.size

    inner class CartInfoViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class CartBookViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(book: CartBook) = with(view) {

                findViewById<WSTextView>(R.id.tvBookTitle)?.text =
                    book.bookTitle

                findViewById<WSTextView>(R.id.tvPublisherName)?.text =
                    book.publisherName ?: ""

                // When a discount is both present and applied, the original price turns
                // main_theme_red and is struck through; otherwise it stays black with no strike.
                findViewById<WSTextView>(R.id.tvBookPrice)?.apply {
                    text = "₹${book.bookPrice}"
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.black.takeIf {
                                !(book.discountValue > 0.0 && book.isDiscountApplied)
                            } ?: R.color.main_theme_red
                        )
                    )
                    setStrikeThrough(
                        book.discountValue > 0.0 && book.isDiscountApplied
                    )
                }

                // Shows the price less the discount to two decimals, e.g. 200.0 less 50.0 gives "₹
                // 150.00"; it is empty when no discount is applied.
                findViewById<WSTextView>(R.id.tvDiscountedPrice)?.text =
                    if (book.discountValue > 0.0 && book.isDiscountApplied) {
                        String.format(
                            "₹ %.2f",
                            book.bookPrice.minus(book.discountValue)
                        )
                    } else {
                        ""
                    }

                // The cover URL appends fileName and id parameters to BOOK_COVER_IMAGE_URL; the
                // placeholder shows while loading and when loading fails.
                val bookImgUrl = ApiEndpoints.BOOK_COVER_IMAGE_URL +
                        "&fileName=${book.bookImg}" +
                        "&id=${book.bookId}"

                Glide
                    .with(context)
                    .load(bookImgUrl)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<ImageView>(R.id.ivBookCover)!!)

                // The button shows only for a positive discountPercent. Its text names the coupon
                // when couponCode is not blank, otherwise the rounded percent, e.g. 12.6 shows
                // "Apply 13% discount". Once the discount is applied, the green background is
                // removed and the text turns discount_green.
                findViewById<WSTextView>(R.id.btnApplyDiscount)?.apply {
                    if (book.discountPercent > 0F) {
                        isVisible = true
                        background =
                            if (book.isDiscountApplied) null else ContextCompat.getDrawable(
                                context,
                                R.drawable.button_bg_discount_green
                            )
                        text = when {
                            !book.couponCode.isNullOrBlank() -> {
                                //Coupon
                                when (book.isDiscountApplied) {
                                    true -> {
                                        "'${book.couponCode}'\ncoupon applied"
                                    }

                                    else -> {
                                        "Apply coupon\n'${book.couponCode}'"
                                    }
                                }
                            }

                            else -> {
                                //Discount
                                when (book.isDiscountApplied) {
                                    true -> {
                                        "${book.discountPercent.roundToInt()}%\ndiscount applied"
                                    }

                                    else -> {
                                        "Apply ${book.discountPercent.roundToInt()}% discount"
                                    }
                                }
                            }
                        }
                        setTextColor(
                            ContextCompat.getColor(
                                context,
                                when (book.isDiscountApplied) {
                                    true -> R.color.discount_green
                                    else -> R.color.white
                                }
                            )
                        )
                        // Taps after the discount is applied do nothing.
                        setOnClickListener {
                            if (!book.isDiscountApplied) {
                                onCartItemClickListener?.onApplyDiscount(
                                    book,
                                    this@CartBookViewHolder.adapterPosition
                                )
                            }
                        }
                    } else {
                        isVisible = false
                    }
                }

                // adapterPosition is read at click time, so it reflects any moves since the row
                // was bound.
                findViewById<ImageView?>(R.id.ivDeleteBook)?.setOnClickListener {
                    onCartItemClickListener?.onDelete(
                        book,
                        this@CartBookViewHolder.adapterPosition
                    )
                }
        }
    }

    /**
     * The elements passed in are copied into the adapter's own list along with the info row. An
     * empty list clears the adapter and adds no info row.
     */
    fun update(books: List<CartBook>) {
        val updatedList = addInfoCard(books)
        Log.e(TAG, "update: $updatedList")
        val diffCards = DiffUtil.calculateDiff(
            CartBooksDiffCallback(
                this.books,
                updatedList
            )
        )
        diffCards.dispatchUpdatesTo(this)
        this.books.clear()
        this.books.addAll(updatedList)
    }

    /**
     * Rows count as the same item when their bookIds match, and as unchanged when the CartBook
     * objects compare equal.
     */
    class CartBooksDiffCallback(
        private val oldList: List<CartBook>,
        private val newList: List<CartBook>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            return oldList[oldItemPosition].bookId ==
                    newList[newItemPosition].bookId
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            return oldList[oldItemPosition] ==
                    newList[newItemPosition]
        }
    }

    interface OnCartItemClickListener {
        fun onDelete(book: CartBook, position: Int)
        fun onApplyDiscount(book: CartBook, position: Int)
    }
}
