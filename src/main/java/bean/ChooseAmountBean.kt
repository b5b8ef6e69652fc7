package bean

/** One amount on the exchange screen: its icon, the coins (digits) and the cash text. */
data class ChooseAmountBean(val iconRes: Int, val amount: String, val usdText: String)
