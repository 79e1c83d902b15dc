/*
 * Extension functions let any StorehouseLogger report through its lgResonsible, passing along its
 * own session and livestyle loggers. When there is no reporter, the calls do nothing. Factory
 * functions create SessionLogger instances from a class or a tag.
 */
@file:JvmName("StorehouseLoggerKt")

package at.torvaria.baselibrary.storehouse.logger

import at.torvaria.baselibrary.storehouse.model.BaseResponse

inline fun StorehouseLogger.debug(message: () -> Any?) {
	// Because the call is null-safe, the message lambda runs only when a reporter is present.
	lgResonsible?.debug(
		this,
		lgSessionLogger,
		message()?.toString() ?: "null"
	)
}

fun StorehouseLogger.success(response: BaseResponse) {
	lgResonsible?.success(
		this,
		lgSessionLogger,
		lgLivestyleLogger,
		response
	)
}

fun StorehouseLogger.error(response: BaseResponse) {
	lgResonsible?.error(
		this,
		lgSessionLogger,
		lgLivestyleLogger,
		response
	)
}

fun SessionLogger(
	clazz: Class<*>
): SessionLogger {

	val tag = clazz.getTag()

	return object : SessionLogger {
		override val loggerTag: String = tag
    }

}

fun SessionLogger(
	tag: String
): SessionLogger {

	assert(tag.length <= 23) { "The maximum tag length is 23, got $tag" }

	return object : SessionLogger {
		override val loggerTag: String = tag
    }

}

private inline fun <reified T> SessionLogger(): SessionLogger = SessionLogger(T::class.java)

internal fun Class<*>.getTag(
): String {
	val TAG_MAX_LENGTH = 23
	val tag = this.simpleName
	// A simple name longer than 23 characters keeps only its first 23, so a 30-character name
	// loses its last 7.
	return if (tag.length <= TAG_MAX_LENGTH) tag else tag.substring(0, TAG_MAX_LENGTH)
}
