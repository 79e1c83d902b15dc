/*
 * Kodein type token for OkHttpClient, kept in this class's generic supertype.
 */
package at.torvaria.lisaapp.di

import com.github.salomonbrys.kodein.TypeReference

import okhttp3.OkHttpClient

internal class UtilsModuleBindOkHttpClient : TypeReference<OkHttpClient>()
