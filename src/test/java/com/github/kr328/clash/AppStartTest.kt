/*
 * Checks how the main screen starts. Without a saved login it opens the login screen and finishes;
 * with one it stays open and shows its check-in button. Panel.reset first clears answers and
 * earlier screens.
 */
package com.github.kr328.clash

import org.robolectric.RuntimeEnvironment
import com.github.kr328.clash.data.local.AuthStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Before
    fun setUp() = Panel.reset()

    @Test
    fun loggedOutOpensLoginScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loggedInShowsMainScreen() {
        // The login must be saved before the activity is built, because the first test shows the
        // redirect already happening during setup.
        AuthStorage(RuntimeEnvironment.getApplication()).saveLoginInfo("token", "auth", false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.check_in_button))
        assertTrue(!activity.isFinishing)
    }
}
