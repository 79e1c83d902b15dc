package at.torvaria.lisaapp.di

import at.torvaria.lisaapp.LisaApplication
import at.torvaria.lisaapp.R
import at.torvaria.lisaapp.repository.AuthenticationRepository
import at.torvaria.lisaapp.repository.UserRepository
import com.github.salomonbrys.kodein.instance
import lisaserver.LisaServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LisaApplicationTest {

    private val kodein = (RuntimeEnvironment.getApplication() as LisaApplication).kodein

    @Before
    fun startServer() {
        LisaServer.start()
    }

    @Test
    fun logsInAndReadsTheMemberThroughTheContainer() {
        val jwt = kodein.instance<AuthenticationRepository>().authenticate("anna", "lisa-anna")
        val member = kodein.instance<UserRepository>().getMemberDetails(jwt.data!!.jwt)

        assertEquals("Anna Berger", jwt.data!!.UserDetails.fullName)
        assertEquals("Ortsstelle Innsbruck", member.data!!.station!!.name)
    }

    @Test
    fun wrongPasswordGivesItsMessage() {
        val jwt = kodein.instance<AuthenticationRepository>().authenticate("anna", "falsch")

        assertNull(jwt.data)
        assertEquals(R.string.invalidUsernameOrPassword, jwt.networkMessage)
    }
}
