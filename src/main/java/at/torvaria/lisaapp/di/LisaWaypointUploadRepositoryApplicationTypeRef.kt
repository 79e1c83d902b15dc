/*
 * Type token for looking up the Application binding in Kodein.
 */
package at.torvaria.lisaapp.di

import android.app.Application
import com.github.salomonbrys.kodein.TypeReference

internal class LisaWaypointUploadRepositoryApplicationTypeRef : TypeReference<Application>()
