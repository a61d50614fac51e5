/*
 * Login screen. It checks that both fields are filled, waits for the start-up config job, and
 * posts the credentials to the panel. On success it stores the returned token, auth data and admin
 * flag and opens the main screen; any failure is shown as a toast with the panel's message.
 */
package com.github.kr328.clash

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.dataOrThrow
import com.github.kr328.clash.data.remote.panelMessage
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.login).setOnClickListener {
            // Only the email is trimmed; the password is sent exactly as typed.
            val email = findViewById<EditText>(R.id.email).text.toString().trim()
            val password = findViewById<EditText>(R.id.password).text.toString()
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "请输入邮箱和密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                try {
                    // The start-up remote config job must finish before this first panel call.
                    MainApplication.remoteConfig.join()
                    val data = NetworkModule.getAuthApi().login(email, password).dataOrThrow()
                    AuthStorage(this@LoginActivity).saveLoginInfo(data.token, data.auth_data, data.is_admin)
                    startActivity(MainActivity::class.intent)
                    // Finishing here means back from the main screen does not return to the login
                    // form.
                    finish()
                } catch (e: Exception) {
                    Toast.makeText(this@LoginActivity, e.panelMessage(), Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
