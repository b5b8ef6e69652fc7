package event

/** Posted on EventBus when the settings' service switch changes. */
class SettingsServiceChangedEvent
