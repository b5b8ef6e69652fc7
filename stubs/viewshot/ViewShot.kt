// Stand-in for the view-snapshot library that the QR result screen calls as `view.cekrekToBitmap { ... }`
// (no registry serves it): measures the view to the asked size, lays it out and draws it into a new bitmap.
package viewshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

sealed class SizeSpec {
    class Fixed(val px: Int) : SizeSpec()
}

class Dimensions {
    internal var width: SizeSpec? = null
    internal var height: SizeSpec? = null

    fun width(spec: SizeSpec) {
        width = spec
    }

    fun height(spec: SizeSpec) {
        height = spec
    }
}

class BitmapConfig {
    private val dimensions = Dimensions()

    fun dimensions() = dimensions
}

/** A side left unset keeps the view's current size; a size below 1 pixel becomes 1. */
fun View.cekrekToBitmap(config: (BitmapConfig) -> Unit): Bitmap {
    val dims = BitmapConfig().also(config).dimensions()
    val w = maxOf(1, (dims.width as? SizeSpec.Fixed)?.px ?: width)
    val h = maxOf(1, (dims.height as? SizeSpec.Fixed)?.px ?: height)
    measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    layout(left, top, left + w, top + h)
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
