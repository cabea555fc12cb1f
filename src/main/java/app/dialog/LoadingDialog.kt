package app.dialog

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.dialog.callback.DialogCallback
import app.dialog.setting.LoadingSetting
import com.airbnb.lottie.LottieAnimationView
import com.mellevo.wonderpublish.R

class LoadingDialog {

    /**
     * Builds a dialog that cannot be cancelled and stores it in DialogHolder, so DismissRunnable,
     * CancelClickListener and dismiss can close it. A second call closes a dialog still showing
     * and its pending timer, then replaces the stored dialog.
     */
    fun show(setting: LoadingSetting,context: Context) {
        val builder =  AlertDialog.Builder(context,setting.theme)
        // Back press and outside touches do not close it. Only the timer, the cancel button,
        // dismiss or the next show do.
        builder.setCancelable(false)
        val inflater=context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView=inflater.inflate(R.layout.dialog_loading, null)
        builder.setView(dialogView)

        val anim_view=dialogView.findViewById<View>(R.id.anim_view) as LottieAnimationView
        val dialogText=dialogView.findViewById<View>(R.id.dialog_text) as TextView
        val params= LinearLayout.LayoutParams(setting.width,setting.height)
        val btn_cancel=dialogView.findViewById<View>(R.id.btn_cancel) as Button
        val buttonLayout=dialogView.findViewById<View>(R.id.button_layout) as ConstraintLayout
        val buttonParams=ConstraintLayout.LayoutParams(setting.buttonWidth,setting.buttonHeight)
        anim_view.setAnimation(setting.animationAsset)
        anim_view.layoutParams=params
        val alert = builder.create()
        dialogText.textSize = setting.textSize.toFloat()
        if (setting.fontResId != 0) {
            dialogText.typeface = ResourcesCompat.getFont(context, setting.fontResId)
        }
        dialogText.setTextColor(setting.textColor)
        dismissHandler?.removeCallbacks(DismissRunnable)
        if(DialogHolder.isShowing)
            DialogHolder.alert.dismiss()
        DialogHolder.alert=alert
        DialogHolder.alert.show()
        DialogHolder.isShowing=true
        // A duration of zero or less sets no timer, so the dialog stays open until the button or
        // dismiss closes it.
        if(setting.durationMillis>0)
            // The no-argument Handler binds to the calling thread's Looper, so this call needs a
            // thread that has one.
            Handler().also { dismissHandler = it }.postDelayed(DismissRunnable, setting.durationMillis)

        // An empty message leaves the text view with the visibility set in the layout.
        if(setting.message.isNotEmpty())
        {
            dialogText.visibility=View.VISIBLE
            dialogText.text=setting.message
        }
        // The button row is shown only when hasButton is set. The click listener below is attached
        // either way.
        if(setting.hasButton)
        {
            btn_cancel.setBackgroundResource(setting.buttonBackgroundRes)
            // getColor takes a color resource id, so buttonTintColor is a resource id. textColor
            // is used directly as a color value.
            DrawableCompat.setTint(btn_cancel.background,ContextCompat.getColor(context,setting.buttonTintColor))
            btn_cancel.layoutParams=buttonParams
            btn_cancel.alpha=setting.buttonAlpha
            buttonLayout.visibility=View.VISIBLE
        }
        btn_cancel.setOnClickListener(CancelClickListener(context))

    }
    /**
     * The callback fires only when the Context that opened the dialog implements DialogCallback.
     * It runs after the dialog is dismissed.
     */
    private class CancelClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            DialogHolder.alert.dismiss()
            DialogHolder.isShowing=false
            //Use context as a callback reference.
            if(context is DialogCallback)
                context.onCancel()
        }
    }
    private object DismissRunnable : Runnable {
        override fun run() {
            DialogHolder.alert.dismiss()
            DialogHolder.isShowing=false
        }
    }
    companion object {
        private var dismissHandler: Handler? = null
        /**
         * The isShowing check keeps this from reading alert before any show call, when the
         * lateinit would throw.
         */
        fun Context.dismiss()
        {
            if(DialogHolder.isShowing) {
                DialogHolder.alert.dismiss()
                DialogHolder.isShowing=false
            }
        }
    }
}
