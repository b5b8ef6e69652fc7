/*
 * Asks ZXing's QRCodeWriter for a bit matrix of the content, then copies it cell by cell into a
 * new ARGB_8888 bitmap of the matrix's own size. Any exception from the writer or from bitmap
 * creation ends in null.
 */
package qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws the content as a black-on-white QR code, size x size pixels (larger when the code needs
 * more), in UTF-8. Returns null when the content cannot be encoded.
 */
object QrCodeEncoder {

    fun encode(content: String, size: Int): Bitmap? {
        return try {
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            val w = matrix.width
            val h = matrix.height
            // The flat array is row-major: index it maps to column it % w and row it / w. With w =
            // 3, index 4 is the cell at (1, 1).
            val pixels = IntArray(w * h) { if (matrix.get(it % w, it / w)) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        }
    }
}
