/*
 * Drives the app end to end. It logs in with the panel.login property and waits for the login
 * screen to start its next screen. It then opens the main screen, waits until the mode line holds
 * a mode, and prints every non-empty text on it.
 */
package com.github.kr328.clash

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Not a test: the README's start (build/start.sh) runs it against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        // Expects email:password; limit 2 keeps any colon inside the password.
        val (email, password) = System.getProperty("panel.login").split(":", limit = 2)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.login).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // binding_4 is the mode line, which ends in - until a mode is set.
        waitUntil { !main.window.decorView.findViewWithTag<TextView>("binding_4").text.endsWith("-") }
        println("Main screen:")
        print(main.findViewById(android.R.id.content))
    }

    /**
     * Walks the view tree depth first.
     */
    private fun print(view: View) {
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
