/*
 * Builds a FileService by looking up the untagged Context binding (null tag) in the receiver's
 * Kodein container and passing it to the constructor.
 */
package at.torvaria.lisaapp.di

import at.torvaria.baselibrary.service.FileService

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object UtilsModuleFileServiceFactory : (NoArgBindingKodein) -> FileService {
	override operator fun invoke(receiver: NoArgBindingKodein): FileService {
		return FileService(receiver.kodein.Instance(UtilsModuleContextType(), null))
	}
}
