package at.torvaria.lisaapp.di

import at.torvaria.baselibrary.service.FileService

import com.github.salomonbrys.kodein.TypeReference

/**
 * Type token for the FileService the singleton binding produces.
 */
@Suppress("ClassName", "PrivatePropertyName")
internal class UtilsModuleSingletonFileService : TypeReference<FileService>()
