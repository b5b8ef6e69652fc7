/*
 * Formatting extensions for coin amounts, timestamps and digit grouping, two of which append text
 * from app string resources.
 */
package diamond.data

import com.xx.wf.application.MainApplication
import java.text.SimpleDateFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

fun Long.formatCoinReward(): String = "+$this${MainApplication.getAppContext().resources.getString(com.wifispeed.check.R.string.coins)}"

/**
 * Treats the value as epoch milliseconds in the default time zone.
 */
fun Long.formatDateTime(): String = SimpleDateFormat("yyyy.MM.dd HH:mm").format(this)

fun Long.formatGroupedNumber(): String {
    // Digits are reversed so groups of three count from the right: 1234567 becomes 7654321, then
    // 765,432,1, then 1,234,567 after reversing back.
    var numberString = StringBuffer(this.toString()).reverse()
    val pattern = Pattern.compile("(\\d{3})(?=\\d)")
    val matcher: Matcher = pattern.matcher(numberString.toString())
    numberString = StringBuffer(matcher.replaceAll("$1,"))
    return numberString.reverse().toString()
}

fun String.formatGroupedText(): String {
    var numberString = StringBuffer(this).reverse()
    val pattern = Pattern.compile("(\\d{3})(?=\\d)")
    val matcher: Matcher = pattern.matcher(numberString.toString())
    numberString = StringBuffer(matcher.replaceAll("$1,"))
    return numberString.reverse().toString()
}

fun Long.formatCashEquivalent(): String {
    // Integer division, so 125000 gives "2".
    val value = (this / 60000).toString()
    return "≈ " + MainApplication.getAppContext().getString(com.wifispeed.check.R.string.exchange_cash_ISO_4217) + value
}
