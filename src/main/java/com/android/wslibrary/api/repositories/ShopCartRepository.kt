package com.android.wslibrary.api.repositories

import com.android.wslibrary.callbacks.GenericResultListener
import com.android.wslibrary.chapter.BookStoreApi
import com.android.wslibrary.continuation.resumeWithException
import com.android.wslibrary.continuation.resumeWithValue
import com.android.wslibrary.models.cart.CartBook
import com.android.wslibrary.models.cart.CartBooksResponse
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class ShopCartRepository(private val wsBookStore: BookStoreApi) {


    // Returns the shopping cart id wrapped in a Result.
    suspend fun createCartId(cartBookList: MutableList<CartBook>): Result<String> = suspendCancellableCoroutine { continuation ->
        wsBookStore.buyCartBooks(cartBookList, CreateCartIdCallback(continuation))
    }

    /**
     * Only a status of "OK" (any case) counts as success. Any other status fails with the response
     * code, even though the request itself returned. A missing shoppingCartId gives an empty id,
     * since optString defaults to "".
     */
    private class CreateCartIdCallback(private val continuation: CancellableContinuation<Result<String>>) : GenericResultListener<JSONObject> {
        override fun onWSResultSuccess(response: JSONObject, code: Int) {
            if ("OK".equals(response.optString("status"), ignoreCase = true)) {
                val cartId = response.optString("shoppingCartId")
                resumeWithValue(continuation, Result.success(cartId))
                return
            }
            resumeWithException(continuation, "Problem while creating cart ID", code)
        }

        override fun onWSResultFailed(errorMsg: String?, code: Int) {
            resumeWithException(continuation, errorMsg, code)
        }
    }

    suspend fun fetchCartBooks(): CartBooksResponse = suspendCancellableCoroutine { continuation ->
        wsBookStore.getCartBooks(FetchCartBooksCallback(continuation))
    }

    private class FetchCartBooksCallback(private val continuation: CancellableContinuation<CartBooksResponse>) : GenericResultListener<CartBooksResponse> {
        override fun onWSResultSuccess(result: CartBooksResponse?, code: Int) {
            resumeWithValue(continuation, result)
        }

        override fun onWSResultFailed(errorMsg: String?, code: Int) {
            resumeWithException(continuation, errorMsg, code)
        }
    }

    /**
     * The id is sent as a decimal string. The Boolean from isBookPurchased is passed back
     * unchanged.
     */
    suspend fun checkBookInCart(bookId: Int): Boolean = suspendCancellableCoroutine { continuation ->
        wsBookStore.isBookPurchased(bookId.toString(), CheckBookCallback(continuation))
    }

    /**
     * Each callback method resumes the continuation once, with either the value or an exception
     * carrying the message and code.
     */
    private class CheckBookCallback(private val continuation: CancellableContinuation<Boolean>) : GenericResultListener<Boolean> {

        override fun onWSResultSuccess(result: Boolean, code: Int) {
            resumeWithValue(continuation, result)
        }

        override fun onWSResultFailed(errorMsg: String?, code: Int) {
            resumeWithException(continuation, errorMsg, code)
        }
    }
}
