/*
 * Holds an authentication and a management repository and uses them to get a token and then
 * organisations. create gets the activity-scoped instance and calls init, so the repositories are
 * set before loadOrganisations reads them.
 */
package at.torvaria.lisaapp.viewcontroller.walkthrough

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository

class LoginViewModel : ViewModel() {


    private lateinit var authenticationRepository: AuthenticationRepository
    private lateinit var managementRepository: ManagementRepository
    /**
     * Must run before loadOrganisations, since the lateinit fields throw if read unset; a second
     * call replaces both.
     */
    fun init(
        managementRepository: ManagementRepository,
        authenticationRepository: AuthenticationRepository
    ) {
        this.managementRepository = managementRepository
        this.authenticationRepository = authenticationRepository

    }

    fun load(): Int {
        return 5;
    }


    fun authenticate(username: String, password: String) {


    }

    fun loadOrganisations() {

        authenticationRepository.getJWT().data
        authenticationRepository.authenticate("admin", "<PASSWORD>").data

        // The token is read again after authenticate.
        val data = authenticationRepository.getJWT()

        // A null token skips the organisation request.
        if (data.data != null) {
            val jwt = data.data!!
            managementRepository.getOrganisations(jwt.jwt).data
        }

    }

    companion object {

        fun create(
            activity: FragmentActivity,
            managementRepository: ManagementRepository,
            authenticationRepository: AuthenticationRepository
        ): LoginViewModel {
            // Repeated calls for one activity return the same instance, so init reruns on it.
            val vm =
                ViewModelProviders.of(activity).get(LoginViewModel::class.java)
            vm.init(managementRepository, authenticationRepository)
            return vm

        }
    }
}
