package wifi.device

/**
 * Immutable holder for a single Int type value.
 */
class TypeChangedEvent(val type: Int)
