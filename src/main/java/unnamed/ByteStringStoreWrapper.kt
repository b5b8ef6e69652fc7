/*
 * Wraps a ByteStringStore builder: addValue appends ByteString values, build returns the message,
 * and instances come only from Factory.wrap because the constructor is private.
 */
package unnamed

import com.google.protobuf.ByteString

class ByteStringStoreWrapper private constructor(private val builder: ByteStringStoreOuterClass.ByteStringStore.ByteStringStoreBuilder) {
    fun addValue(value: ByteString) {
        builder.addValue(value)
    }

    fun build(): ByteStringStoreOuterClass.ByteStringStore {
        return builder.build()
    }

    companion object Factory {
        fun wrap(builder: ByteStringStoreOuterClass.ByteStringStore.ByteStringStoreBuilder): ByteStringStoreWrapper {
            return ByteStringStoreWrapper(builder)
        }
    }
}
