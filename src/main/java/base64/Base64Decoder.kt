/*
 * Decodes standard Base64 text into a String with one char per decoded byte. The input length must
 * be a multiple of four and padding is zeroed. Each four-char chunk becomes a 24-bit int, which is
 * split into three byte values. Those values are mapped to chars and joined, and the bytes that
 * came from padding are then cut off the end.
 */
package base64

import gc.h_2
import gc.k_2

object Base64Decoder {
    private const val base64Chars: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"

    // Removed as a literal substring, not matched as a regex.
    private val INVALID_CHARS_PATTERN = "[^=$base64Chars]"

    private fun decodeSextetGroups(base64String: String): h_2<Int> {
        if (base64String.length % 4 != 0) {
            throw IllegalArgumentException("The string \"$base64String\" does not comply with Base64 length requirement.")
        }

        // Turning '=' into 'A' (index 0) lets padded quads decode like full ones; the extra zero
        // bytes this adds are trimmed in base64Decoded.
        val cleanString = base64String
            .replace(INVALID_CHARS_PATTERN, "")
            .replace("=", "A")
        val base64QuadDecoder = Base64QuadDecoder()

        return k_2.f(
            k_2
                .x(cleanString.chunkedSequence(4, base64QuadDecoder), Base64ByteSplitter()),
        )
    }

    @JvmStatic
    fun base64Decoded(base64String: String): String {
        val base64CharMapper = Base64CharMapper()

        val result = decodeSextetGroups(base64String)

        val decoded = k_2.v(k_2.x(result, base64CharMapper), "")

        val padCount = base64String.count { it == '=' }
        return decoded.dropLast(padCount)
    }

    class Base64QuadDecoder: Function1<CharSequence, Int> {
        override fun invoke(it: CharSequence): Int {
            return (base64Chars.indexOf(it[0]) shl 18) +
                    (base64Chars.indexOf(it[1]) shl 12) +
                    (base64Chars.indexOf(it[2]) shl 6) +
                    (base64Chars.indexOf(it[3]))
        }
    }

    class Base64ByteSplitter: Function1<Int, h_2<Int>> {
        override fun invoke(it: Int): h_2<Int> {
            return k_2.k(
                arrayOf(
                    (it shr 16) and 0xFF,
                    (it shr 8) and 0xFF,
                    it and 0xFF
                )
            )
        }
    }

    class Base64CharMapper: Function1<Int, Char> {
        override fun invoke(code: Int): Char {
            return code.toChar()
        }
    }
}
