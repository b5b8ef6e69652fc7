package wifi.device

/** Posted by the result screen when it closes; the live scan screen finishes on it. */
class FinishEvent

/** Posted by "check again" on the result screen; the live scan starts over on it. */
class ResetDetectorEvent

/** Posted after a device's name, type or mark was saved; the result screen re-reads it. */
class UpdateDeviceInfosEvent
