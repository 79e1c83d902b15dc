/*
 * The push-notification server's answer, with a result flag that may be missing.
 */
package at.torvaria.baselibrary.dao.model

data class PushNotificationServerResponce(val result: Boolean?)
