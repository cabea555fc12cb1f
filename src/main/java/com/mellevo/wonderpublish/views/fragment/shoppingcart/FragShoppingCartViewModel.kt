/*
 * Holds a shopping cart's book list and its price totals as LiveData for a screen to observe.
 * getBookList fetches the cart through ShopCartRepository, computes each book's discount percent
 * off the main thread, publishes the list and then recalculates the totals. applyDiscount and
 * deleteBook edit the published list and also end in a price update. These edits and
 * createShoppingCartId read _cartBooks.value, so they do nothing useful until a list has loaded.
 */
package com.mellevo.wonderpublish.views.fragment.shoppingcart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.wslibrary.api.repositories.ShopCartRepository
import com.android.wslibrary.chapter.WonderStoreApi
import com.android.wslibrary.models.cart.CartBook
import com.android.wslibrary.network.safeApiCall
import com.mellevo.wonderpublish.models.Data
import com.mellevo.wonderpublish.models.PriceData
import com.mellevo.wonderpublish.models.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragShoppingCartViewModel : ViewModel() {

    private val _cartBooks = MutableLiveData<Data<List<CartBook>>>()
    val cartBooks: LiveData<Data<List<CartBook>>> = _cartBooks

    private val _priceData = MutableLiveData<PriceData>()
    val priceData: LiveData<PriceData> = _priceData

    private val cartRepo by lazy {
        ShopCartRepository(WonderStoreApi())
    }

    /**
     * Returns null when no list has loaded or the index is at or past the end.
     */
    fun getBookAt(index: Int): CartBook? {
        val cartBooks = _cartBooks.value?.data ?: listOf()
        if (cartBooks.isEmpty() || index >= cartBooks.size) return null
        return cartBooks[index]
    }

    fun getBookList() = viewModelScope.launch {
        // LOADING is posted first so observers can show progress. A null result from safeApiCall
        // is treated as failure: ERROR is posted and priceData is left unchanged.
        _cartBooks.value = Data(responseType = Status.LOADING)
        val books = safeApiCall {
            cartRepo.getCartBooks()
        }
        if (books == null) {
            _cartBooks.value = Data(responseType = Status.ERROR)
            return@launch
        }
        val bookList = withContext(Dispatchers.Default) {
            // Example: discountValue 50 on bookPrice 200 gives 25. A discount of 250 on 200 gives
            // 125, which is then replaced by 0.
            books.userCartDetails.map { b ->
                val percentage =
                    if (b.discountValue > 0) {
                        (b.discountValue / b.bookPrice * 100).toFloat()
                    } else {
                        0F
                    }
                // a discount of 100% or more is not shown as a percentage
                b.copy(discountPercent = if (percentage >= 100F) 0F else percentage)
            }
        }
        _cartBooks.value = Data(responseType = Status.SUCCESSFUL, data = bookList)
        calculatePriceData(bookList)
    }

    // no need to show loader here
    fun applyDiscount(cartBook: CartBook) = viewModelScope.launch {
        val books = _cartBooks.value
        val mutBooks = books?.data?.toMutableList() ?: return@launch
        // indexOf compares by equality, so a book whose fields differ from the stored copy is not
        // found and the call does nothing.
        val index = mutBooks.indexOf(cartBook)
        if (index == -1) return@launch
        mutBooks[index] = cartBook.copy(isDiscountApplied = true)
        // Keeps the current status and swaps only the data. addDiscount then marks the new totals
        // with isNewDiscountAdded.
        _cartBooks.value = books?.copy(data = mutBooks)
        addDiscount(mutBooks)
    }

    fun deleteBook(cartBook: CartBook) = viewModelScope.launch {
        val books = _cartBooks.value
        val mutBooks = books?.data?.toMutableList() ?: return@launch
        val index = mutBooks.indexOf(cartBook)
        if (index == -1) return@launch
        // The loaded list is hidden while the delete runs. On a failed or false result, the saved
        // list is posted again as SUCCESSFUL and the totals are recomputed unchanged.
        _cartBooks.value = Data(responseType = Status.LOADING)
        val isDeleted = safeApiCall {
            cartRepo.deleteBook(cartBook.bookId)
        }
        if (isDeleted == null || !isDeleted) {
            _cartBooks.value = books?.copy(
            responseType = Status.SUCCESSFUL,
            data = mutBooks
        )
            calculatePriceData(mutBooks)
            return@launch
        }
        // Removes at the index found before the call. removeDiscount resets the totals to an empty
        // PriceData once the cart is empty.
        mutBooks.removeAt(index)
        _cartBooks.value = books?.copy(
            responseType = Status.SUCCESSFUL,
            data = mutBooks
        )
        removeDiscount(mutBooks)
    }

    /**
     * Must be called from a coroutine. Yields an empty string when the cart is empty, the call
     * returns null, or its result holds no value.
     */
    suspend fun createShoppingCartId(): String {
        val books = _cartBooks.value?.data ?: listOf()
        if (books.isEmpty()) return ""
        return safeApiCall {
            val resp = cartRepo.createShoppingCartId(books.toMutableList())
            resp
        }?.getOrDefault("") ?: ""
    }

    private fun addDiscount(books: List<CartBook>) {
        calculatePriceData(
            isNewDiscountAdded = true,
            books = books
        )
    }

    private fun removeDiscount(books: List<CartBook>) {
        if (books.isEmpty()) {
            _priceData.value = PriceData()
            return
        }
        calculatePriceData(books = books)
    }

    fun calculatePriceData(
        books: List<CartBook>,
        isNewDiscountAdded: Boolean = false
    ) = viewModelScope.launch {
        // Totals are summed on the dispatcher from Dispatchers.Default, and only the finished
        // PriceData is posted. Only books with isDiscountApplied add to the discount. Example:
        // prices 200 and 100, with 50 off the first, give total 300, discount 50 and final 250.
        val data = withContext(Dispatchers.Default) {
            var totalPrice = 0.0
            var totalDiscount = 0.0
            for (book in books) {
                totalPrice += book.bookPrice
                totalDiscount += if (book.isDiscountApplied) book.discountValue else 0.0
            }
            val finalPrice = totalPrice - totalDiscount
            PriceData(totalPrice, finalPrice, totalDiscount, isNewDiscountAdded)
        }
        _priceData.value = data
    }

    /**
     * Is 0 before any list has loaded or while LOADING or ERROR carries no data.
     */
    val totalBooks get() = _cartBooks.value?.data?.size ?: 0

    /**
     * Is null until a PriceData has been posted.
     */
    val totalPayablePrice get() = _priceData.value?.totalDiscountedPrice
}
