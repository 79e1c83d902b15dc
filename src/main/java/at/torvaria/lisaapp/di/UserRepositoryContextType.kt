/*
 * Kodein TypeReference subclass naming Context as the type to resolve.
 */
package at.torvaria.lisaapp.di

import android.content.Context
import com.github.salomonbrys.kodein.TypeReference

internal class UserRepositoryContextType : TypeReference<Context>()
