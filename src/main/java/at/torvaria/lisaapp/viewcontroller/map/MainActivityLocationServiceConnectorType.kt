/*
 * Kodein type token naming BackgroundLocationServiceConnector, so the container can bind or fetch
 * it by type.
 */
package at.torvaria.lisaapp.viewcontroller.map

import at.torvaria.lisaapp.service.locationsservice.BackgroundLocationServiceConnector

import com.github.salomonbrys.kodein.TypeReference

internal class MainActivityLocationServiceConnectorType : TypeReference<BackgroundLocationServiceConnector>()
