/*
 * Shows either a login form or the signed-in member's read-only details, depending on whether the
 * injected user repository's memberUser holds data. Its observer keeps the layouts, the loading
 * frame and the detail fields in step with each state it emits. The login button authenticates on
 * a background thread, then uses the returned jwt to start four loads in parallel and waits for
 * all of them. The progress dialog stays up until that wait ends. Logout deletes local data and
 * resets the form directly, without waiting for the observer.
 */
package at.torvaria.lisaapp.viewcontroller.myaccount

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.LinearLayoutCompat
import at.torvaria.baselibrary.extenstion.hideKeyboard
import at.torvaria.baselibrary.extenstion.observeIfNotNull
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.dao.model.MemberDetails
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository
import at.torvaria.lisaapp.repository.UserRepository
import at.torvaria.lisaapp.viewcontroller.settings.LoadingStateFrameLayout
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.google.android.material.snackbar.Snackbar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.uiThread

class MyAccountActivity : KodeinAppCompatActivity() {

    /**
     * Chooses which of the two layouts is visible: LOGIN shows the credential form, LOGOUT shows
     * the member details with the logout button.
     */
    enum class ActionMode {
        LOGIN, LOGOUT
    }

    /**
     * These Kodein instance() delegates resolve on first access, so the repositories are fetched
     * only when a handler or onCreate first touches them.
     */
    val managementRepository: ManagementRepository by instance()
    val authenticationRepository: AuthenticationRepository by instance()
    val userRepository: UserRepository by instance()
    val prefConfigurationDao: ConfSharedPreferenceDao by instance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myaccount)


        findViewById<Button>(R.id.btn_login).setOnClickListener {
            hideKeyboard()
            login()
        }
        // The view is switched here rather than left to the memberUser observer. The credential
        // fields are emptied so the previous user's entries are not left in the form.
        findViewById<Button>(R.id.btn_logout).setOnClickListener{
            userRepository.deleteLocalData()
            switchActionView(ActionMode.LOGIN)
            findViewById<EditText>(R.id.editText_accountName).setText("")
            findViewById<EditText>(R.id.editText_pw).setText("")
        }

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.mykonto)

        // Picks the starting layout from the current value before the observer delivers anything.
        // A null value or null data both lead to the login form.
        if(userRepository.memberUser.value?.data != null ) switchActionView(ActionMode.LOGOUT) else switchActionView(ActionMode.LOGIN)

        // The branches are checked in order, so a state with data is shown as data even if it also
        // reports loading or error. The loading and error branches change only the frame state and
        // leave the visible layout unchanged.
        observeIfNotNull(userRepository.memberUser) {
            when {
                it.hasData() -> {

                    switchActionView(ActionMode.LOGOUT)
                    findViewById<LoadingStateFrameLayout>(R.id.frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.IDLE)
                    dataToView(it.data!!)

                }
                it.isLoading() -> {
                    findViewById<LoadingStateFrameLayout>(R.id.frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.LOADING)

                }
                it.isError() -> {
                    findViewById<LoadingStateFrameLayout>(R.id.frame_layout_view).switchStateMode(LoadingStateFrameLayout.StateMode.ERROR)
                }
            }
        }
    }

    /**
     * Each mode sets both layouts, so exactly one of them is visible after any call.
     */
    private fun switchActionView(action: ActionMode) {
        when(action) {
            ActionMode.LOGIN -> {
                findViewById<LinearLayoutCompat>(R.id.linearLayout_logout).visibility = View.GONE
                findViewById<LinearLayoutCompat>(R.id.linearLayout_login).visibility = View.VISIBLE
            }
            ActionMode.LOGOUT -> {
                findViewById<LinearLayoutCompat>(R.id.linearLayout_logout).visibility = View.VISIBLE
                findViewById<LinearLayoutCompat>(R.id.linearLayout_login).visibility = View.GONE
            }
        }


    }
    /**
     * Null name or email values become empty text. The fields are then disabled, so they only
     * display details and cannot be edited.
     */
    private fun dataToView(memberUser: MemberDetails){


        findViewById<EditText>(R.id.editText_myaccount_lastname).setText(memberUser.lastName ?: "" )
        findViewById<EditText>(R.id.editText_myaccount_firstname).setText(memberUser.firstName ?: "")
        findViewById<EditText>(R.id.editText_myaccount_email).setText(memberUser.email ?: "")

        findViewById<EditText>(R.id.editText_myaccount_lastname).isEnabled= false
        findViewById<EditText>(R.id.editText_myaccount_firstname).isEnabled = false
        findViewById<EditText>(R.id.editText_myaccount_email).isEnabled = false
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs in two phases: authentication, then loading the configuration with the jwt. The one
     * progress dialog covers both and is dismissed on both the failure and the success path.
     */
    fun login(){
        val loading = indeterminateProgressDialog(R.string.loginDataIsBeingChecked).apply { show() }

        doAsync() {

            // The credentials are read inside the background block, at the moment the task runs.
            val nameString = findViewById<EditText>(R.id.editText_accountName).text.toString()
            val passwordString = findViewById<EditText>(R.id.editText_pw).text.toString()
            val requestReturn = authenticationRepository.authenticate(nameString,passwordString)

            // On failure the snackbar shows the repository's networkMessage when it is not null,
            // otherwise the invalid-username-or-password text.
            if (!requestReturn.hasData()) {
                uiThread {
                    loading.dismiss()

                    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                        Snackbar.make(it,requestReturn.networkMessage ?:R.string.invalidUsernameOrPassword,Snackbar.LENGTH_LONG).apply { show() }
                    }
                }
            } else {

                uiThread { loading.setMessage(getString(R.string.loadingAppConfiguration)) }

                    //load necessary data
                    val memberDetails = doAsync {
                        userRepository.getMemberDetails(requestReturn.data!!.jwt)
                    }

                    val organisationFuture = doAsync {
                        managementRepository.getOrganisations(requestReturn.data!!.jwt)
                    }

                    // All four loads are started before any wait, so they run at the same time.
                    // Each one uses the same jwt from the authentication result.
                    val getMissionsFuture = doAsync {  managementRepository.getUserMissions(requestReturn.data!!.jwt) }

                    val belMissionFuture = doAsync {
                                                    // Geojson is fetched and the mission id saved as
                                                    // active only when the mission state is returned and
                                                    // equals SIGN_IN. The two calls run one after the
                                                    // other, so the id is stored only after getGeojson
                                                    // returns.
                                                    val status = managementRepository.getUserMissionsState(requestReturn.data!!.jwt)
                                                    if(status.data != null) {
                                                        val state = status.data!!.missionState
                                                            if(state == LisaUserMission.MissionState.State.SIGN_IN) {
                                                                managementRepository.getGeojson(requestReturn.data!!.jwt,status.data!!.missionId)
                                                                prefConfigurationDao.setActiveMissionId(status.data!!.missionId)
                                                            }
                                                   }
                        }

                        uiThread{ loading.setMessage(getString(R.string.authenticationSuccessfulLoadingData)) }
                        //wait until everything is done
                        organisationFuture.get()
                        getMissionsFuture.get()

                        memberDetails.get()
                        belMissionFuture.get()

                        // Reached only after all four futures have completed. The dialog is closed
                        // before the short success snackbar is shown.
                        uiThread {
                            loading.dismiss()
                            (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)?.let {
                                Snackbar.make(it, R.string.authenticationSuccessful,Snackbar.LENGTH_SHORT).show()
                            }
                        }


                }
            }



    }


    /**
     * The action bar's up arrow, enabled in onCreate, behaves like the back button. Every other
     * item is passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
