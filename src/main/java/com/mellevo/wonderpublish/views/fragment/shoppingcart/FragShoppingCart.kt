/*
 * Shows the user's cart as a list with price totals and a checkout button, all driven by LiveData
 * from FragShoppingCartViewModel. onViewCreated gets the view model, reads Config, then sets up
 * the recycler, observers, clicks and confetti in that order, and onResume reloads the cart each
 * time the fragment comes back. The cart observer switches between loader, list and message, while
 * the price observer fills the bottom bars. The checkout button runs startPurchaseProcess, which
 * creates a cart id and hands payment to the host through OnFragShoppingCartListener; the host
 * then calls hideLoader or onPurchaseSuccess.
 */
package com.mellevo.wonderpublish.views.fragment.shoppingcart

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.airbnb.lottie.LottieAnimationView
import com.android.wslibrary.models.cart.CartBook
import com.google.android.material.snackbar.Snackbar
import com.mellevo.wonderpublish.R
import com.mellevo.wonderpublish.WonderPublishApplication
import com.mellevo.wonderpublish.models.Status
import com.mellevo.wonderpublish.utils.CartDialogHelper
import com.mellevo.wonderpublish.utils.InternetConnectionChecker
import com.mellevo.wonderpublish.utils.PaymentSuccessDialog
import com.mellevo.wonderpublish.utils.SnackbarHelper
import com.mellevo.wonderpublish.views.adapters.ShoppingCartBooksAdapter
import com.wang.avi.AVLoadingIndicatorView
import java.io.Serializable
import kotlinx.coroutines.launch

class FragShoppingCart : Fragment() {
  /**
   * Set in onViewCreated; observers and click handlers read it, so none of them may run before
   * that.
   */
  private lateinit var viewModel: FragShoppingCartViewModel

  /**
   * Read from the arguments in onViewCreated; it stays null when there are no arguments or the
   * stored value is not a Config.
   */
  private var config: Config? = null
  /**
   * Set only when the attaching context implements the interface and cleared in onDestroy, so each
   * call through it is null-safe and may do nothing.
   */
  private var listener: OnFragShoppingCartListener? = null

  // The views of frag_shopping_cart, looked up in this fragment's view (null while it has none).
  private val collapsingToolbar get() = view?.findViewById<LinearLayout>(R.id.collapsingToolbar)
  private val ivBack get() = view?.findViewById<ImageView>(R.id.ivBack)
  private val tvTitle get() = view?.findViewById<TextView>(R.id.tvTitle)
  private val rvList get() = view?.findViewById<RecyclerView>(R.id.rvList)
  private val llMessage get() = view?.findViewById<LinearLayout>(R.id.llMessage)
  private val tvMessage get() = view?.findViewById<TextView>(R.id.tvMessage)
  private val btnRetry get() = view?.findViewById<Button>(R.id.btnRetry)
  private val llBottomDiscount get() = view?.findViewById<LinearLayout>(R.id.llBottomDiscount)
  private val tvYouSaved get() = view?.findViewById<TextView>(R.id.tvYouSaved)
  private val btnDiscountSummary get() = view?.findViewById<TextView>(R.id.btnDiscountSummary)
  private val llBottomSummary get() = view?.findViewById<LinearLayout>(R.id.llBottomSummary)
  private val tvViewTotal get() = view?.findViewById<TextView>(R.id.tvViewTotal)
  private val btnPrice get() = view?.findViewById<TextView>(R.id.btnPrice)
  private val rbBottomLoader get() = view?.findViewById<ProgressBar>(R.id.rbBottomLoader)
  private val btnNext get() = view?.findViewById<Button>(R.id.btnNext)
  private val cardSummaryDetails get() = view?.findViewById<CardView>(R.id.cardSummaryDetails)
  private val ivClose get() = view?.findViewById<ImageView>(R.id.ivClose)
  private val tvTotalPrice get() = view?.findViewById<TextView>(R.id.tvTotalPrice)
  private val tvDiscountPrice get() = view?.findViewById<TextView>(R.id.tvDiscountPrice)
  private val vLoader get() = view?.findViewById<AVLoadingIndicatorView>(R.id.vLoader)
  private val vConfetti get() = view?.findViewById<LottieAnimationView>(R.id.vConfetti)
  /**
   * Created in initRecycler, which must run before initObservers and initClicks because both use
   * it.
   */
  private lateinit var adapter: ShoppingCartBooksAdapter

  private val internetConnectionChecker: InternetConnectionChecker by lazy {
    InternetConnectionChecker()
  }

  /**
   * Built on first use with the view present at that moment, and it keeps that view afterwards.
   */
  private val customSnackBar: SnackbarHelper by lazy {
    SnackbarHelper(requireContext(), view)
  }

  /**
   * Wires the buttons and the adapter callbacks, so it needs adapter to exist already.
   */
  private fun initClicks() {
    // SUMMARY
    llBottomSummary?.setOnClickListener {
      // The bottom summary bar toggles the detail card and swaps its label between "View Summary"
      // and "Hide Summary".
      if (cardSummaryDetails?.visibility == View.VISIBLE) {
        tvViewTotal?.text = "View Summary"
        cardSummaryDetails?.visibility = View.GONE
      } else {
        tvViewTotal?.text = "Hide Summary"
        cardSummaryDetails?.visibility = View.VISIBLE
      }
    }
    ivClose?.setOnClickListener {
      cardSummaryDetails?.visibility = View.GONE
      tvViewTotal?.text = "View Summary"
    }
    ivBack?.setOnClickListener { listener?.onShoppingCartBackClicked() }

    btnRetry?.setOnClickListener {
      // The button's action is chosen by its label, which showMessage sets; any other label makes
      // the click do nothing.
      when (btnRetry?.text.toString()) {
        TEXT_RETRY -> refreshCartItems()
        TEXT_GO_TO_SHOP -> listener?.onGotoShopClicked()
      }
    }

    btnNext?.setOnClickListener {
      // Runs in the view model's scope, so it outlives the view; every view access inside is
      // null-safe.
      viewModel.viewModelScope.launch {
        val message = startPurchaseProcess()
        // An empty result means payment was handed to the host; anything else is an error text,
        // and the snackbar's Retry re-clicks btnNext to rerun the whole purchase step.
        if (message.isNotBlank()) {
          customSnackBar.showWithAction(
            message,
            TEXT_RETRY,
            Snackbar.LENGTH_LONG,
          ) {
            btnNext?.performClick()
          }
        }
      }
    }

    adapter.onCartItemClickListener =
      object : ShoppingCartBooksAdapter.OnCartItemClickListener {
        override fun onApplyDiscount(book: CartBook, position: Int) {
          // Any price change that results reaches the priceData observer, which plays the confetti
          // when isNewDiscountAdded is set.
          viewModel.applyDiscount(book)
        }

        override fun onDelete(book: CartBook, position: Int) {
          // The book is deleted only after the user confirms in the dialog.
          CartDialogHelper().showCartDialogWithAction(
            context = this@FragShoppingCart.requireActivity(),
            message = "Are you sure you want to remove this eBook?"
          ) { dialog ->
            viewModel.deleteBook(book)
            dialog.dismiss()
          }
        }
      }
  }

  private fun initAnimations() {
    initConfettiAnimation()
  }

  private fun initConfettiAnimation() {
    vConfetti?.run {
      // Playback stops at frame 75 rather than running to the end of the animation.
      setMaxFrame(75)

      addAnimatorListener(
        object : Animator.AnimatorListener {
          override fun onAnimationStart(p0: Animator) {
          }

          // Hiding the view on end or cancel keeps the confetti visible only while
          // startConfettiAnimation is playing it.
          override fun onAnimationEnd(p0: Animator) {
            vConfetti?.visibility = View.GONE
          }

          override fun onAnimationCancel(p0: Animator) {
            vConfetti?.visibility = View.GONE
          }

          override fun onAnimationRepeat(p0: Animator) {
          }
        }
      )
    }
  }

  private fun initObservers() {
    viewModel.cartBooks.observe(viewLifecycleOwner) { responseData ->
      when (responseData?.responseType) {
        Status.LOADING -> {
          vLoader?.smoothToShow()
          hideMessage()
          hideBottomButtons()
        }

        Status.SUCCESSFUL -> {
          vLoader?.smoothToHide()

          // Missing data counts as an empty cart. With 3 books the title becomes "Cart (3)", the
          // list and btnNext show and the message hides; with none the empty message shows with
          // "Go to store".
          val cartBooks =
            responseData.data ?: listOf<CartBook>()

          updateTitle(cartBooks.size)
          adapter.update(cartBooks)
          rvList?.visibility =
            if (cartBooks.isEmpty()) {
              View.GONE
            } else {
              View.VISIBLE
            }
          btnNext?.visibility =
            if (cartBooks.isEmpty()) {
              View.GONE
            } else {
              View.VISIBLE
            }
          if (cartBooks.isEmpty()) {
            showMessage(msg = EMPTY_CART_MSG)
          } else {
            hideMessage()
          }
        }

        else -> {
          vLoader?.smoothToHide()
          rvList?.visibility = View.GONE
          showMessage(msg = PROBLEM_MSG)
          Toast.makeText(
            requireContext(),
            "Problem while getting cart details",
            Toast.LENGTH_SHORT
          ).show()
        }
      }
    }

    // Each bar shows only for a positive amount. Example: totalPrice 500, totalDiscountedPrice
    // 400, totalDiscount 100 give "You saved ₹ 100.00", a total of "₹ 500.00" and a pay price of
    // "₹ 400.00".
    viewModel.priceData.observe(viewLifecycleOwner) { priceData ->
      llBottomDiscount?.visibility =
        if (priceData.totalDiscount > 0) {
          View.VISIBLE
        } else {
          View.GONE
        }
      llBottomSummary?.visibility =
        if (priceData.totalPrice > 0) {
          View.VISIBLE
        } else {
          View.GONE
        }

      tvYouSaved?.text = String.format("You saved ₹ %.2f", priceData.totalDiscount)
      tvDiscountPrice?.text = String.format("₹ %.2f", priceData.totalDiscountedPrice)
      tvTotalPrice?.text = String.format("₹ %.2f", priceData.totalPrice)
      btnDiscountSummary?.text = String.format("₹ %.2f", priceData.totalDiscount)
      btnPrice?.text = String.format("₹ %.2f", priceData.totalDiscountedPrice)

      if (priceData.isNewDiscountAdded) {
        startConfettiAnimation()
      }
    }
  }

  private fun initRecycler() {
    // Starts empty; the cart observer fills it through adapter.update.
    adapter = ShoppingCartBooksAdapter(arrayListOf())

    rvList?.adapter = adapter
    (rvList?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
  }

  /**
   * hideList hides the list until the next loading result arrives, where the successful branch
   * shows it again. When offline it never asks the view model and shows the no-internet message
   * with a Retry label.
   */
  private fun refreshCartItems(hideList: Boolean = false) {
    if (internetConnectionChecker.isNetworkConnected(requireContext())) {
      if (hideList) {
        rvList?.visibility = View.GONE
      }

      viewModel.getBookList()
    } else {
      hideBottomButtons()
      rvList?.visibility = View.GONE
      vLoader?.smoothToHide()
      showMessage(msg = NO_INTERNET_MSG)
    }
  }

  /**
   * Also closes the summary card, so it is not left open over an empty screen.
   */
  private fun hideBottomButtons() {
    llBottomDiscount?.visibility = View.GONE
    llBottomSummary?.visibility = View.GONE
    btnNext?.visibility = View.GONE
    cardSummaryDetails?.visibility = View.GONE
  }

  private fun showMessage(msg: String) {
    tvMessage?.text = msg
    // The label follows the message: Retry for errors, "Go to store" for an empty cart; any other
    // text keeps the current label.
    when (msg) {
      NO_INTERNET_MSG, PROBLEM_MSG -> btnRetry?.text = TEXT_RETRY
      EMPTY_CART_MSG -> btnRetry?.text = TEXT_GO_TO_SHOP
    }

    // The message and rbBottomLoader are shown in turn here and in hideMessage.
    rbBottomLoader?.visibility = View.GONE
    llMessage?.visibility = View.VISIBLE
  }

  private fun hideMessage() {
    rbBottomLoader?.visibility = View.VISIBLE
    llMessage?.visibility = View.GONE
  }

  private fun startConfettiAnimation() {
    vConfetti?.run {
      visibility = View.VISIBLE
      playAnimation()
    }
  }

  /**
   * Returns an error text for the snackbar, or "" once payment has been handed to the listener. On
   * success the loader stays visible.
   */
  suspend fun startPurchaseProcess(): String {
    vLoader?.smoothToShow()
    val shoppingCartId = viewModel.createShoppingCartId()

    if (shoppingCartId.isEmpty()) {
      vLoader?.smoothToHide()
      return "Problem while getting Cart details. Please try again"
    } else {
      val totalPayablePrice = viewModel.totalPayablePrice
      val totalBooks = viewModel.totalBooks
      // A cart id alone is not enough; zero books or a missing price also stop the purchase before
      // anything is sent.
      if (totalBooks == 0 || totalPayablePrice == null) {
        vLoader?.smoothToHide()
        return "Problem while getting Cart details. Please try again"
      } else {
        val bookTitle =
          if (totalBooks == 1) {
            viewModel.getBookAt(0)?.bookTitle ?: "1 eBook"
          } else {
            "$totalBooks eBook(s)"
          }
        listener?.startPayment(
          bookChapterName = bookTitle,
          amountToPay = totalPayablePrice,
          shoppingCartId = shoppingCartId,
        )
      }
    }

    return ""
  }

  /**
   * Keeps the header and the host's cart badge in step with the same count.
   */
  private fun updateTitle(books: Int = 0) {
    tvTitle?.text = "Cart ($books)"
    listener?.onUpdateCartCount(books)
  }

  /**
   * Lets the host hide the loader that startPurchaseProcess left showing, for example after a
   * cancelled payment.
   */
  fun hideLoader() {
    vLoader?.smoothToHide()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is OnFragShoppingCartListener) listener = context
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return inflater.inflate(R.layout.frag_shopping_cart, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    listener = null
  }

  /**
   * Called by the host once payment succeeds. It resets the stored selected tab to 0 and shows the
   * receipt dialog with the view model's current book count.
   */
  fun onPurchaseSuccess(transaction: String, amount: Double?) {
    hideLoader()

    WonderPublishApplication.setSelectedTab(0)
    PaymentSuccessDialog().showDialog(
      requireActivity(),
      invoiceId = transaction,
      transactionPrice = amount,
      booksCount = viewModel.totalBooks
    )
  }

  /**
   * Reloads on every resume, for example after returning from the store or from payment, and hides
   * the stale list meanwhile.
   */
  override fun onResume() {
    super.onResume()
    refreshCartItems(true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewModel = ViewModelProvider(this)[FragShoppingCartViewModel::class.java]

    // Only an explicit showHeader of false hides the toolbar; a null config keeps it visible.
    config = arguments?.run {
      getSerializable(SHOPPING_CART_CONFIG) as? Config
    }

    if (config?.showHeader == false) {
      collapsingToolbar?.visibility = View.GONE
    }

    updateTitle(books = WonderPublishApplication.getSelectedTab())

    // initRecycler must come before initObservers and initClicks, because both use adapter.
    initRecycler()
    initObservers()
    initClicks()
    initAnimations()
  }

  /**
   * Serializable so that newInstance can put it in the arguments Bundle.
   */
  data class Config(
    val showHeader: Boolean,
  ) : Serializable

  companion object {
    const val PAGE_TITLE = "Cart"
    private const val SHOPPING_CART_CONFIG = "shoppingCartConfig"
    /**
     * The two button labels are also compared against the retry button's text, so they must match
     * what showMessage writes.
     */
    private const val TEXT_RETRY = "Retry"
    private const val TEXT_GO_TO_SHOP = "Go to store"
    /**
     * showMessage compares messages by value to choose the button label, so these three must stay
     * distinct.
     */
    private const val EMPTY_CART_MSG = "Your cart is empty."
    private const val NO_INTERNET_MSG = "Connect to internet to see cart items."
    private const val PROBLEM_MSG = "Problem while preparing cart.\nPlease try again."

    /**
     * Stores config in the arguments, where onViewCreated reads it back.
     */
    fun newInstance(
      config: Config,
    ): FragShoppingCart {
      return FragShoppingCart().apply {
        arguments =
          Bundle().apply {
            putSerializable(SHOPPING_CART_CONFIG, config)
          }
      }
    }
  }

  /**
   * Implemented by the attaching context. The fragment calls back for navigation, payment start
   * and cart-count updates.
   */
  interface OnFragShoppingCartListener {
    fun onGotoShopClicked()

    fun onShoppingCartBackClicked()

    fun startPayment(bookChapterName: String, amountToPay: Double, shoppingCartId: String)

    fun onUpdateCartCount(cartCount: Int)
  }
}
