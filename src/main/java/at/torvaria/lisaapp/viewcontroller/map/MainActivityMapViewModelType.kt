/*
 * Kodein type token naming MapViewModel for bindings and lookups.
 */
package at.torvaria.lisaapp.viewcontroller.map

import com.github.salomonbrys.kodein.TypeReference

internal class MainActivityMapViewModelType : TypeReference<MapViewModel>()
