/*
 * Turns a raw JSON resource into ping tasks. The whole stream is buffered in memory and parsed as
 * a JSON array. Each object becomes a task whose id is its array index. Any read or parse failure
 * returns null instead of a partial list.
 */
package com.xx.wf.ui.network_speed.special

import android.content.Context
import androidx.annotation.RawRes
import com.xx.wf.getDrawableId
import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.json.JSONArray

object WebsiteLoader {

    fun loadWebsites(context: Context, @RawRes res: Int): ArrayList<WebsitePingTask>? {
        val rawInputStream: InputStream = context.getResources().openRawResource(res)
        var byteOutputStream: ByteArrayOutputStream = ByteArrayOutputStream()

        val websites = arrayListOf<WebsitePingTask>()
        try {
            var bytes = ByteArray(1024)
            var read = 0
            // read returns -1 at the end of the stream. Only the count actually read is written,
            // so a short final chunk is not padded with stale bytes.
            while (rawInputStream.read(bytes).also { read = it } != -1) {
                byteOutputStream.write(bytes, 0, read)
            }
            val jsonArray = JSONArray(byteOutputStream.toString())
            jsonArray.let {
                for (i in 0..it.length() - 1) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // optString returns an empty string for a missing key, and that empty string
                    // is passed on as the icon name.
                    val icon =
                        jsonObject.optString("icon").getDrawableId(context)
                    // Tasks start in the PING state, with ping 0 and itemType 0, so the adapter
                    // treats them as website rows.
                    val task = WebsitePingTask(
                        i, jsonObject.optString("name"), icon, WebsitePingTask.PingState.PING, 0f, 0
                    ).apply {
                        url = jsonObject.optString("url")
                        urlZh = jsonObject.optString("url_zh")
                    }

                    websites.add(task)
                }
            }
        } catch (e: Exception) {
            return null
        } finally {
            try {
                // Both streams are closed in finally, whether parsing succeeded or not. Close
                // errors are swallowed so they do not replace the result.
                rawInputStream.close()
                byteOutputStream.close()
            } catch (ignored: Exception) {
            }
        }
        return websites
    }
}
