package model

import androidx.annotation.DrawableRes

/**
 * What ExceptionFragment shows: title, hint, button text and picture.
 */
data class ExceptionInfo(val title: String, val hint: String, val operation: String, @DrawableRes val imageRes: Int)
