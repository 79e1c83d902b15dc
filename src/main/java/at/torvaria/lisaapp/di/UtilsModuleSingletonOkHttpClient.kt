/*
 * Kodein type token for OkHttpClient, distinct from UtilsModuleBindOkHttpClient but naming the
 * same type.
 */
package at.torvaria.lisaapp.di

import com.github.salomonbrys.kodein.TypeReference

import okhttp3.OkHttpClient

internal class UtilsModuleSingletonOkHttpClient : TypeReference<OkHttpClient>()
