/*
 * Kodein TypeReference subclass naming OkHttpClient as the type to resolve.
 */
package at.torvaria.lisaapp.di

import com.github.salomonbrys.kodein.TypeReference
import okhttp3.OkHttpClient

internal class LisaTrackUploadOkHttpClientType : TypeReference<OkHttpClient>()
