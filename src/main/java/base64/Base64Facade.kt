/*
 * Exposes Base64Decoder.base64Decoded as a static decode method for Java callers.
 */
package base64

class Base64Facade {
    companion object {
        @JvmStatic
        fun decode(base64String: String): String {
            return Base64Decoder.base64Decoded(base64String)
        }
    }
}
