package level

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.wifispeed.check.R
import com.xx.wf.application.MainApplication
import java.io.Serializable

/**
 * The "level" line of a speed result: text parts, each in its own colour, shown in one TextView.
 */
class LevelTitle : Serializable {
    class Part(val text: String, val color: Int) : Serializable

    private val parts = ArrayList<Part>()

    fun append(part: Part): LevelTitle = apply { parts.add(part) }

    fun applyTo(view: TextView) {
        val text = SpannableStringBuilder()
        for (part in parts) {
            val start = text.length
            text.append(part.text)
            text.setSpan(ForegroundColorSpan(part.color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = text
    }

    companion object {
        /** The video quality a download speed in Mbps carries: 0 SD, 1 720P, 2 1080P, 3 4K. */
        fun videoLevel(mbps: Double) = when {
            mbps >= 25 -> 3
            mbps >= 10 -> 2
            mbps >= 5 -> 1
            else -> 0
        }

        fun levelText(mbps: Double): String =
            MainApplication.getAppContext().resources.getStringArray(R.array.speed_video_levels)[videoLevel(mbps)]
    }
}
