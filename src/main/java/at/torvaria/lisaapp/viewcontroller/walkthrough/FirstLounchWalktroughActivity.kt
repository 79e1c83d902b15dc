/*
 * A two-page first-launch walkthrough: an info page, then a login page whose button checks the
 * entered account name and password and, on success, loads member details, organisations, user
 * missions and mission state in parallel before reporting success. onCreate sets the page configs,
 * pager, dots layout and next button before calling super.onCreate, so all are already assigned
 * when the base class's creation runs. Network work runs in Anko doAsync blocks, and each view
 * change returns to the main thread through uiThread.
 */
package at.torvaria.lisaapp.viewcontroller.walkthrough

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.LinearLayoutCompat
import at.torvaria.baselibrary.extenstion.hideKeyboard
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.dao.model.LisaUserMission
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.ManagementRepository
import at.torvaria.lisaapp.repository.UserRepository
import at.torvaria.lisaapp.viewcontroller.settings.LoadingStateFrameLayout
import com.github.salomonbrys.kodein.instance
import com.google.android.material.snackbar.Snackbar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.uiThread

class FirstLounchWalktroughActivity : BaseWalktroughActivity() {

    val managementRepository by instance<ManagementRepository>()
    val userRepository by instance<UserRepository>()
    val authenticationRepository by instance<AuthenticationRepository>()
    val prefConfigurationDao by instance<ConfSharedPreferenceDao>()


    data class LisaPageScreenConfiguration (override var layout: Int, override var background: Int?): BasicConfiguration

    private lateinit var configs : List<LisaPageScreenConfiguration>

    /**
     * Only positions 0 and 1 exist in configs; any other position would leave the button text as
     * it was.
     */
    override fun onUpdate(position: Int) {

        when (position) {
            0 ->  {
                nextButton.text =  "Weiter"
            }
            1 ->  {
                nextButton.text =  "Starten"
            }
        }
    }

    override fun onBindView(view: View, position: Int) {

            val configuration = configs[position]
            when(position) {

                // Only the login page needs wiring: the logout section is hidden, the login
                // section shown, the loading frame reset to IDLE and the login button attached.
                // Page 0 gets no binding.
                1 -> { // login
                    findViewById<LinearLayoutCompat>(R.id.linearLayout_logout).visibility = View.GONE
                    findViewById<LinearLayoutCompat>(R.id.linearLayout_login).visibility = View.VISIBLE

                    findViewById<LoadingStateFrameLayout>(R.id.frame_layout_view)
                        .switchStateMode(LoadingStateFrameLayout.StateMode.IDLE)

                    findViewById<Button>(R.id.btn_login).setOnClickListener {

                        // The keyboard is hidden before login() puts up its progress dialog.
                        hideKeyboard()
                        login()


                    }



                }
            }
    }

    override fun getConfigs(): MutableList<BasicConfiguration> {
       return configs as MutableList<BasicConfiguration>
    }

    override fun onFinish() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_walkthrough)

        // List order fixes page positions: index 0 is the info page and index 1 is the account
        // page that onBindView and onUpdate handle as position 1. Both pages use the same
        // background drawable.
        this@FirstLounchWalktroughActivity.configs = listOf<LisaPageScreenConfiguration>(
            LisaPageScreenConfiguration(R.layout.activity_page_info, R.drawable.ic_launcher_background),
            LisaPageScreenConfiguration(R.layout.activity_myaccount, R.drawable.ic_launcher_background)
        )

        viewPaper = findViewById(R.id.view_walkthrough_pager)

        // The layout that will contain the swipe dots.
        dotsLinearLayout = findViewById(R.id.linearLayout_walkthrough_dots)

        // The main button to navigate through the Walkthrough screens.
        nextButton = findViewById(R.id.button_walkthrough_next)

        super.onCreate(savedInstanceState)
    }



    /**
     * Shows a progress dialog, authenticates in the background, then either reports failure or
     * runs four loads and waits for them before dismissing the dialog.
     */
    fun login() {

        val progressDialog = indeterminateProgressDialog (
            message = R.string.loginDataIsBeingChecked
        )
        progressDialog.show()

        doAsync {
            val jwtData =
                authenticationRepository.authenticate(
                    findViewById<EditText>(R.id.editText_accountName).text.toString(),
                    findViewById<EditText>(R.id.editText_pw).text.toString()
                )

            // On failure, the dialog is dismissed and a long snackbar shows the repository's
            // network message, or the invalid-credentials string when that message is null. No
            // snackbar appears if the content view has no first child.
            if (!jwtData.hasData()) {
                uiThread {
                    progressDialog.dismiss()

                    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(
                        0
                    )?.let { rootView ->
                        Snackbar
                            .make(
                                rootView,
                                jwtData.networkMessage ?: R.string.invalidUsernameOrPassword,
                                Snackbar.LENGTH_LONG
                            )
                            .apply { show() }
                    }


                }
            } else {

                uiThread {
                    progressDialog.setMessage(getString(R.string.loadingAppConfiguration))
                }

                // Each nested doAsync starts at once, so the three fetches below and the
                // mission-state task run concurrently with the same JWT. Their return values are
                // not used here; only their completion is awaited.
                val memberDetailsFuture = doAsync { userRepository.getMemberDetails((jwtData.data!!).jwt) }
                val organisationFuture = doAsync { managementRepository.getOrganisations((jwtData.data!!).jwt) }
                val userMissionsFuture = doAsync { managementRepository.getUserMissions((jwtData.data!!).jwt) }

                val missionStateFuture = doAsync {

                    val missionStateR =
                        managementRepository.getUserMissionsState((jwtData.data!!).jwt)

                    // Only a mission in SIGN_IN state gets its geojson fetched and its id stored
                    // as the active mission; missing data or any other state skips both.
                    if ((missionStateR.data != null)&&(missionStateR.data.missionState == LisaUserMission.MissionState.State.SIGN_IN)) {

                        managementRepository.getGeojson(
                            (jwtData.data!!).jwt,
                            missionStateR.data.missionId
                        )
                        prefConfigurationDao.setActiveMissionId(missionStateR.data.missionId)
                    }

                }

                uiThread {
                    progressDialog.setMessage(getString(R.string.authenticationSuccessfulLoadingData))
                }

                // Wait until all loading tasks have finished.
                organisationFuture.get()
                // get() blocks this background thread, not the UI. Since all four tasks are
                // already running, the order of these calls does not change the total wait.
                userMissionsFuture.get()
                memberDetailsFuture.get()
                missionStateFuture.get()

                uiThread {
                    // After every load has finished, the dialog closes and a short success
                    // snackbar shows; the walkthrough itself stays open here.
                    progressDialog.dismiss()

                    (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(
                        0
                    )?.let { rootView ->

                        Snackbar
                            .make(rootView, R.string.authenticationSuccessful, Snackbar.LENGTH_SHORT)
                            .show()


                    }
                }


            }
        }
    }
}
