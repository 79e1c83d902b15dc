package at.torvaria.baselibrary.dao.model

/**
 * The body of every push-notification server call: which device of which app, with its token and topic where the
 * call needs them.
 */
data class PushNotificationServerRequest(val request: Request) {
    data class Request(val deviceId: String, val deviceToken: String?, val appName: String, val topic: String?)
}
