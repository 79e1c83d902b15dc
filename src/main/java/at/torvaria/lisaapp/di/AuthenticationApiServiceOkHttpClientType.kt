/*
 * Type token that lets Kodein resolve the bound OkHttpClient instance.
 */
package at.torvaria.lisaapp.di

import com.github.salomonbrys.kodein.TypeReference
import okhttp3.OkHttpClient

internal class AuthenticationApiServiceOkHttpClientType : TypeReference<OkHttpClient>()
