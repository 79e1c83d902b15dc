package at.torvaria.lisaapp.di

import com.github.salomonbrys.kodein.TypeReference

import okhttp3.OkHttpClient

/**
 * Type token for the OkHttpClient the singleton binding produces.
 */
@Suppress("ClassName", "PrivatePropertyName")
internal class UtilsModuleSingletonOkHttpClient : TypeReference<OkHttpClient>()
