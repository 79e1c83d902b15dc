/*
 * Produces a LisaDatabaseHelper by looking up the untagged Application binding in the receiver's
 * Kodein container and passing that Application to LisaDatabaseHelper.getInstance, not to a
 * constructor.
 */
package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.dao.util.LisaDatabaseHelper

import com.github.salomonbrys.kodein.bindings.NoArgBindingKodein

internal object UtilsModuleLisaDatabaseHelperFactory : (NoArgBindingKodein) -> LisaDatabaseHelper {
	override operator fun invoke(receiver: NoArgBindingKodein): LisaDatabaseHelper {
		return LisaDatabaseHelper.getInstance(receiver.kodein.Instance(UtilsModuleApplicationType(), null))
	}
}
