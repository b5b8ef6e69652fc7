/*
 * Inclusive span of count integers starting at start. For example, start 5 and count 3 give end 7;
 * count 0 contains nothing.
 */
package wheel

class WheelRange(private val start: Int, private val count: Int) {
    fun getStart(): Int {
        return start
    }

    fun getEnd(): Int {
        return start + count - 1
    }

    fun getCount(): Int {
        return count
    }

    fun contains(number: Int): Boolean {
        return number in start..getEnd()
    }
}
