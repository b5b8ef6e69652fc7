/*
 * Holds ten int slots plus a bitmask in which bit i marks slot i as set. The named getters return
 * a slot's value only when its bit is set and otherwise a fixed default, so a stored zero and an
 * unset slot stay distinct.
 */
package bitmask

class FlagArray {
    private var mask = 0
    private val value = IntArray(10)

    /**
     * Reads the raw slot without checking the mask, so an unset slot reads as 0.
     */
    operator fun get(index: Int): Int {
        return value[index]
    }

    fun getHeaderTableSize(): Int = if ((mask and (1 shl 1)) != 0) value[1] else -1
    fun getInitialWindowSize(): Int =
        if ((mask and (1 shl 7)) != 0) value[7] else 65535

    fun getMaxConcurrentStreams(): Int =
        if ((mask and (1 shl 4)) != 0) value[4] else Int.MAX_VALUE

    fun getMaxFrameSize(default: Int): Int = if ((mask and (1 shl 5)) != 0) value[5] else default

    fun has(index: Int): Boolean {
        return (mask and (1 shl index)) != 0
    }

    fun putAll(other: FlagArray) {
        for (i in 0..9) {
            if (other.has(i))
                put(i, other[i])
        }
    }

    fun put(index: Int, value: Int): FlagArray {
        // Indexes outside 0..9 are ignored without error, leaving the mask unchanged.
        if (index < 0 || index >= this.value.size) return this
        mask = mask or (1 shl index)
        this.value[index] = value
        return this
    }

    fun size(): Int {
        return mask.countOneBits()
    }

    companion object
}
