/*
 * Every timestamp is reduced to its yyyyMMdd day key before it reaches the DAO, so all times
 * within one day share one row. When signDao() returns null, submit does nothing and isSignedIn
 * reports false.
 */
package sign

import com.xx.wf.common.sign.db.SignDb
import com.xx.wf.common.sign.db.SignEntity
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The sign-in store over the Room table sign_history (common/sign/db): one row per signed day.
 */
object SignSource {
    private fun dayKey(time: Long): String = synchronized(SignInDay.dateFormat) { SignInDay.dateFormat.format(Date(time)) }

    fun submit(item: SignInDay) {
        SignDb.getInstance().signDao()?.insert(SignEntity(dayKey(item.timestamp), item.timestamp))
    }

    fun isSignedIn(time: Long): Boolean = SignDb.getInstance().signDao()?.findByDate(dayKey(time)) != null

    /** The seven days of the week holding [time], Monday first. */
    fun observeSignIn(time: Long): Flow<List<SignInDay>> = flow {
        val day = Calendar.getInstance().apply { timeInMillis = time }
        // (DAY_OF_WEEK + 5) % 7 is the number of days since Monday. Monday (2) gives 0 and Sunday
        // (1) gives 6, so a Sunday steps back six days; the map below then moves forward one day
        // per entry.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7))
        emit((0..6).map {
            SignInDay(day.timeInMillis, isSignedIn(day.timeInMillis)).also { day.add(Calendar.DAY_OF_MONTH, 1) }
        })
    }
}
