/*
 * Drives the account screens under Robolectric against the local LisaServer, which each test
 * starts first. The tests cover MyAccountActivity's login and logout, a wrong password, the
 * first-launch walkthrough with its embedded login, and the settings screen. Login results arrive
 * asynchronously, so the tests wait on the main looper until the expected Snackbar text appears.
 * After that they read the form fields and the ConfSharedPreferenceDao singleton, which the
 * screens and the settings write to.
 */
package at.torvaria.lisaapp.viewcontroller

import android.app.AlertDialog
import android.os.Looper
import android.preference.EditTextPreference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.dao.ConfSharedPreferenceDao
import at.torvaria.lisaapp.snackbarText
import at.torvaria.lisaapp.viewcontroller.myaccount.MyAccountActivity
import at.torvaria.lisaapp.viewcontroller.settings.SettingsActivity
import at.torvaria.lisaapp.viewcontroller.walkthrough.FirstLounchWalktroughActivity
import at.torvaria.lisaapp.waitFor
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun startServer() {
        LisaServer.start()
    }

    /**
     * Fills the account form with user anna and the given password and presses login; lisa-anna is
     * the password that succeeds for anna.
     */
    private fun MyAccountActivity.logIn(password: String) {
        findViewById<EditText>(R.id.editText_accountName).setText("anna")
        findViewById<EditText>(R.id.editText_pw).setText(password)
        findViewById<Button>(R.id.btn_login).performClick()
    }

    /**
     * Reads the text of an EditText by id, used here for the profile fields.
     */
    private fun MyAccountActivity.text(id: Int) = findViewById<EditText>(id).text.toString()

    @Test
    fun logInShowsTheAccountAndLogOutForgetsIt() {
        val activity = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        activity.logIn("lisa-anna")
        // The success Snackbar marks that the result has been posted, so the profile fields below
        // are filled by then.
        waitFor { snackbarText(activity) == activity.getString(R.string.authenticationSuccessful) }

        assertEquals("Anna", activity.text(R.id.editText_myaccount_firstname))
        assertEquals("Berger", activity.text(R.id.editText_myaccount_lastname))
        assertEquals("anna.berger@example.org", activity.text(R.id.editText_myaccount_email))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.linearLayout_login).visibility)
        // Logging in also stores an active mission, which is 10 for anna.
        assertEquals(10L, ConfSharedPreferenceDao.singleton().activeMissionId)

        // Logout takes effect without waiting: the form returns, the stored login is gone and the
        // active mission falls back to -1.
        activity.findViewById<Button>(R.id.btn_logout).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayout_login).visibility)
        assertEquals(Pair(null, null), ConfSharedPreferenceDao.singleton().getUsernameAndPassword())
        assertEquals(-1L, ConfSharedPreferenceDao.singleton().activeMissionId)
    }

    @Test
    fun wrongPasswordShowsItsMessage() {
        val activity = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
        activity.logIn("falsch")

        // Only the failure Snackbar is checked; waitFor fails the test after 15 seconds if it
        // never appears.
        waitFor { snackbarText(activity) == activity.getString(R.string.invalidUsernameOrPassword) }
    }

    @Test
    fun walkthroughLeadsToTheLoginAndCloses() {
        val activity = Robolectric.buildActivity(FirstLounchWalktroughActivity::class.java).setup().get()
        assertEquals("Weiter", activity.nextButton.text)

        activity.nextButton.performClick()
        // The second page holds the login form and labels the button Starten.
        assertEquals("Starten", activity.nextButton.text)
        activity.findViewById<EditText>(R.id.editText_accountName).setText("anna")
        activity.findViewById<EditText>(R.id.editText_pw).setText("lisa-anna")
        activity.findViewById<Button>(R.id.btn_login).performClick()
        waitFor { snackbarText(activity) == activity.getString(R.string.authenticationSuccessful) }

        // Pressing Starten after a successful login finishes the walkthrough.
        activity.nextButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsShowAndChangeWhatTheAppReads() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = activity.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        val imageSize = fragment.findPreference("maxImageSize") as EditTextPreference
        // The summary shows the label and the current value, which is 2048 before any change.
        assertEquals(activity.getString(R.string.settingMaxImageSize) + ": 2048", imageSize.summary)
        // Clicking list position 1 opens the maxImageSize dialog, so its EditText and dialog are
        // ready for the next lines.
        fragment.view!!.findViewById<ListView>(android.R.id.list).performItemClick(null, 1, 1)
        imageSize.editText.setText("800")
        (imageSize.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs pending main-looper work before the summary is read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.settingMaxImageSize) + ": 800", imageSize.summary)
        (fragment.findPreference("intervalUpdateLocation") as EditTextPreference).text = "5"
        (fragment.findPreference("isLivetrackingOn") as SwitchPreference).isChecked = false

        // The DAO singleton reads the values the preferences just stored, parsed into numbers and
        // a boolean.
        assertEquals(800, ConfSharedPreferenceDao.singleton().maxImageSize)
        assertEquals(5, ConfSharedPreferenceDao.singleton().intervalInSecond)
        assertFalse(ConfSharedPreferenceDao.singleton().isLivetrackingOn)
    }
}
