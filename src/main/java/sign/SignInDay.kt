/*
 * The companion's formatter is shared, and SimpleDateFormat is not thread-safe on its own, so
 * SignSource locks on it around every format call.
 */
package sign

import com.xx.wf.common.sign.db.datePattern
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One day of the sign-in record: a time within that day and whether the day is signed.
 */
data class SignInDay(var timestamp: Long = 0L, var isSignedIn: Boolean = false) {
    companion object {
        /** yyyyMMdd, the key of the sign_history table. */
        val dateFormat = SimpleDateFormat(datePattern, Locale.US)
    }
}
