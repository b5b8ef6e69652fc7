/*
 * Fetches the URL in the receiver string over HTTP on the calling thread and decodes the body into
 * a Bitmap.
 */
package bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

fun String.downloadBitmap(): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        val url = URL(this)
        val connection = url.openConnection() as HttpURLConnection
        connection.doInput = true
        connection.connect()
        val input = connection.inputStream
        bitmap = BitmapFactory.decodeStream(input)
    } catch (e: IOException) {
        e.printStackTrace()
    }
    // Stays null after an IOException or undecodable data.
    return bitmap
}
