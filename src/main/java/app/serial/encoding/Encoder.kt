/*
 * Declares the write side of a serialization format. A serializer pushes values into an Encoder
 * through the encode calls and opens a CompositeEncoder through beginStructure or beginCollection
 * for nested data.
 */
package app.serial.encoding

import app.serial.SerializationStrategy
import app.serial.descriptor.SerialDescriptor
import app.serial.modules.SerializersModule

interface Encoder {
    val serializersModule: SerializersModule
    fun encodeNotNullMark() {}
    fun encodeInt(value: Int)

    fun encodeInline(descriptor: SerialDescriptor): Encoder

    fun encodeDouble(value: Double)
    fun encodeByte(value: Byte)

    fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        serializer.serialize(this, value)
    }

    fun encodeLong(value: Long)

    fun encodeNull()
    fun encodeShort(value: Short)
    fun encodeBoolean(value: Boolean)

    fun encodeFloat(value: Float)

    fun encodeChar(value: Char)

    fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int)

    fun encodeString(value: String)

    /**
     * By default this ignores collectionSize and treats the collection as a plain structure, so an
     * implementation must override it to make use of the size.
     */
    fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder = beginStructure(descriptor)

    fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder

    /**
     * With a non-nullable descriptor, this method writes the null itself through encodeNull.
     * Otherwise it writes encodeNotNullMark, which does nothing by default, followed by the value.
     */
    fun <T : Any> encodeNullableSerializableValue(serializer: SerializationStrategy<T>, value: T?) {
        if (!serializer.descriptor.isNullable) {
            if (value == null) {
                encodeNull()
            } else {
                encodeNotNullMark()
                encodeSerializableValue(serializer, value)
            }
        } else {
            // a nullable descriptor handles the null value itself
            @Suppress("UNCHECKED_CAST")
            encodeSerializableValue(serializer as SerializationStrategy<T?>, value)
        }
    }
}
