/*
 * Holds the repositories for the settings screen in a ViewModel scoped to a FragmentActivity.
 * create fetches or makes the activity's instance and calls init. init must run before
 * loadInitialData, because the lateinit fields stay unset until then.
 */
package at.torvaria.lisaapp.viewcontroller.settings

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository

class SettingsModel : ViewModel(){

    companion object {
        fun create(activity: FragmentActivity, managementRepository: ManagementRepository, authenticationRepository: AuthenticationRepository) : SettingsModel{
            // Repeated calls for the same activity return the same instance, and init then
            // replaces its repositories.
            val model =  ViewModelProviders.of(activity).get(SettingsModel::class.java)
            model.init(managementRepository, authenticationRepository)

            return model
        }
    }

    private lateinit var managementRepository : ManagementRepository
    private lateinit var authenticationRepository : AuthenticationRepository

    fun init(managementRepository: ManagementRepository, authenticationRepository: AuthenticationRepository) {
        this.managementRepository = managementRepository
        this.authenticationRepository = authenticationRepository
    }

    fun loadInitialData() {
        val savedJwt = authenticationRepository.getJWT()

        // Organisations are requested only when a JWT is stored, and the result is not kept.
        if(savedJwt.data != null)
        {
            managementRepository.getOrganisations(savedJwt.data!!.jwt).data
        }
    }

    fun load() : Int {
        return 5
    }

}
