/*
 * Pure integer arithmetic with truncating division; frequencies are not range-checked against
 * their band.
 */
package channel

/**
 * Wi-Fi channel number of a centre frequency in MHz, per band (IEEE 802.11 channel plans).
 */
object ChannelMapper {

    /** 2.4 GHz: 2412 MHz is channel 1, 5 MHz apart; 2484 MHz is channel 14. */
    fun channel24(frequency: Int): Int {
        // 2484 MHz breaks the 5 MHz spacing, since (2484 - 2407) / 5 would give 15, so it is
        // special-cased.
        return if (frequency == 2484) 14 else (frequency - 2407) / 5
    }

    /** 5 GHz: channel = (f - 5000) / 5, e.g. 5180 MHz is channel 36. */
    fun channel5(frequency: Int): Int {
        return (frequency - 5000) / 5
    }

    /** 6 GHz: channel = (f - 5950) / 5, e.g. 5955 MHz is channel 1. */
    fun channel6(frequency: Int): Int {
        return (frequency - 5950) / 5
    }
}
