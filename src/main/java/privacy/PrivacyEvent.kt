package privacy

/** Posted once the user agrees to the privacy consent, after the main tabs are built. */
class PrivacyEvent
