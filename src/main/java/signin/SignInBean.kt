/*
 * Plain mutable fields with defaults: icon 0, an empty week name, and an unsigned day at timestamp
 * 0.
 */
package signin

import sign.SignInDay

/**
 * One day of the weekly sign-in row: its icon (signed, missed or to come), its week-day name and its sign-in record.
 */
class SignInBean {
    var icon: Int = 0
    var weekName: String = ""
    var signInDay: SignInDay = SignInDay()
}
