/*
 * Turns three callback-based WonderStoreApi calls into suspend functions. Each function suspends
 * in suspendCancellableCoroutine and passes the API a private listener that holds the
 * continuation. That listener resumes the coroutine once, with a value on success or through
 * resumeWithException on failure. Only createShoppingCartId inspects the response; getCartBooks
 * and deleteBook pass the listener's result through unchanged.
 */
package com.android.wslibrary.api.repositories

import com.android.wslibrary.callbacks.GenericResultListener
import com.android.wslibrary.chapter.WonderStoreApi
import com.android.wslibrary.continuation.resumeWithException
import com.android.wslibrary.continuation.resumeWithValue
import com.android.wslibrary.models.cart.CartBook
import com.android.wslibrary.models.cart.CartBooksResponse
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class ShopCartRepository(private val wsBookStore: WonderStoreApi) {


    // Returns the shopping cart id wrapped in a Result.
    suspend fun createShoppingCartId(cartBookList: MutableList<CartBook>): Result<String> = suspendCancellableCoroutine { continuation ->
        wsBookStore.buyCartBooks(cartBookList, CreateCartIdCallback(continuation))
    }

    private class CreateCartIdCallback(private val continuation: CancellableContinuation<Result<String>>) : GenericResultListener<JSONObject> {
        override fun onWSResultSuccess(response: JSONObject, code: Int) {
            // The comparison ignores case, so "ok" also counts. A missing status gives optString's
            // empty string and fails the check.
            if ("OK".equals(response.optString("status"), ignoreCase = true)) {
                // A missing shoppingCartId yields an empty string, so a success Result can carry
                // "".
                val cartId = response.optString("shoppingCartId")
                continuation.resumeWithValue(Result.success(cartId))
                return
            }
            // A status other than OK resumes through the exception path with a fixed message and
            // the received code, even though the call itself succeeded.
            continuation.resumeWithException("Problem while creating cart ID", code)
        }

        override fun onWSResultFailed(errorMsg: String?, code: Int) {
            continuation.resumeWithException(errorMsg, code)
        }
    }

    /**
     * Returns null whenever the listener is handed a null result.
     */
    suspend fun getCartBooks(): CartBooksResponse? = suspendCancellableCoroutine { continuation ->
        wsBookStore.getCartBooks(FetchCartBooksCallback(continuation))
    }

    private class FetchCartBooksCallback(private val continuation: CancellableContinuation<CartBooksResponse?>) : GenericResultListener<CartBooksResponse> {
        override fun onWSResultSuccess(result: CartBooksResponse?, code: Int) {
            continuation.resumeWithValue(result)
        }

        override fun onWSResultFailed(errorMsg: String?, code: Int) {
            continuation.resumeWithException(errorMsg, code)
        }
    }

    /**
     * Removes the book from the cart. The id is sent as a decimal string; the result is true when
     * the server answers status "OK".
     */
    suspend fun deleteBook(bookId: Int): Boolean = suspendCancellableCoroutine { continuation ->
        wsBookStore.deleteBookFromCart(bookId.toString(), DeleteBookCallback(continuation))
    }

    private class DeleteBookCallback(private val continuation: CancellableContinuation<Boolean>) : GenericResultListener<Boolean> {

        /**
         * Passes the server's Boolean through unchanged.
         */
        override fun onWSResultSuccess(result: Boolean, code: Int) {
            continuation.resumeWithValue(result)
        }

        override fun onWSResultFailed(errorMsg: String?, code: Int) {
            continuation.resumeWithException(errorMsg, code)
        }
    }
}
