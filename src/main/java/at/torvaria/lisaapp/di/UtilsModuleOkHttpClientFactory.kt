/*
 * Supplies an OkHttpClient by delegating to HttpClientFactory.create(), so the Kodein receiver
 * passed in is never consulted.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.util.HttpClientFactory

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

import okhttp3.OkHttpClient

internal object UtilsModuleOkHttpClientFactory : (NoArgBindingKodein) -> OkHttpClient {
	override operator fun invoke(receiver: NoArgBindingKodein): OkHttpClient {
		return HttpClientFactory.create()
	}
}
