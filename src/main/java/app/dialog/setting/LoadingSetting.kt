package app.dialog.setting

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.StyleRes

/**
 * What LoadingDialog.show shows: the dialog theme, the Lottie animation and its size, the message
 * and its text style, how long the dialog stays open (0 = until dismissed), and the cancel button.
 */
class LoadingSetting {
    @StyleRes var theme = 0
    var width = 200
    var height = 200
    var animationAsset = ""
    var message = ""
    var textSize = 16
    @FontRes var fontResId = 0
    @ColorInt var textColor = 0xFF000000.toInt()
    var durationMillis = 0L
    var hasButton = false
    var buttonWidth = 200
    var buttonHeight = 100
    @DrawableRes var buttonBackgroundRes = 0
    @ColorRes var buttonTintColor = 0
    var buttonAlpha = 1f
}
