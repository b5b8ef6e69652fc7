package privacy

/**
 * Posted on the EventBus once the user has agreed to the privacy terms.
 */
class PrivacyEvent
