package feedback

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.wifispeed.check.R

/**
 * Asks for a feedback text and hands it to the mail app, addressed to the feedback address; an
 * empty text is not sent.
 */
class FeedbackDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_feedback)
        val input = findViewById<EditText>(R.id.etFeedback)
        findViewById<Button>(R.id.btnFeedbackSend).setOnClickListener {
            if (input.text.isNullOrBlank()) return@setOnClickListener
            context.startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                    .putExtra(Intent.EXTRA_TEXT, input.text.toString())
            )
            Toast.makeText(context, R.string.feedback_thanks, Toast.LENGTH_SHORT).show()
            dismiss()
        }
    }
}
