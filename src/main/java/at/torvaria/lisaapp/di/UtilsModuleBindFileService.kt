/*
 * Kodein type token for FileService, with the type argument held in the generic supertype.
 */
package at.torvaria.lisaapp.di

import at.torvaria.baselibrary.service.FileService

import com.github.salomonbrys.kodein.TypeReference

internal class UtilsModuleBindFileService : TypeReference<FileService>()
