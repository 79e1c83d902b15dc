/*
 * Type token that lets Kodein resolve the OkHttpClient for UserApiService.
 */
package at.torvaria.lisaapp.di

import com.github.salomonbrys.kodein.TypeReference
import okhttp3.OkHttpClient

internal class UserApiServiceOkHttpClientType : TypeReference<OkHttpClient>()
