/*
 * Kodein type token for FileService, a separate class from UtilsModuleBindFileService that names
 * the same type.
 */
package at.torvaria.lisaapp.di

import at.torvaria.baselibrary.service.FileService

import com.github.salomonbrys.kodein.TypeReference

internal class UtilsModuleSingletonFileService : TypeReference<FileService>()
