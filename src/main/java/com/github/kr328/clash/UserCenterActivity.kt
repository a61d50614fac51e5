/*
 * Builds the personal center screen, whose entries open the orders, invite and traffic log
 * screens, the website, or a logout confirmation. onCreate inflates the layout before the toolbar
 * and click handlers are wired, because both look their views up by id. Opening the website uses
 * the saved site URL when there is one. Otherwise it fetches the config on the IO dispatcher
 * inside a lifecycle-bound coroutine, then returns to the main thread to start a view intent or
 * show a toast. Logout work is started only from the confirm button of a dialog.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.github.kr328.clash.data.manager.AppConfigManager
import com.github.kr328.clash.design.R as DesignR
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import com.github.kr328.clash.design.view.LargeActionLabel
import com.github.kr328.clash.ui.activity.InviteActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 个人中心页面
 * 显示用户相关的功能：我的订单、我的邀请、官网、流量记录、退出登录
 */
class UserCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setupToolbar and setupViews, because their findViewById lookups
        // find nothing until this layout is set.
        setContentView(R.layout.activity_user_center)

        setupToolbar()
        setupViews()
    }

    /**
     * 设置 Toolbar
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "个人中心"
        // The navigation arrow just finishes this activity, which returns to whichever screen
        // started it.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * 设置视图和点击事件
     */
    private fun setupViews() {
        // 我的订单
        findViewById<LargeActionLabel>(R.id.action_my_orders).setOnClickListener {
            startActivity(Intent(this, OrdersActivity::class.java))
        }

        // 我的邀请
        findViewById<LargeActionLabel>(R.id.action_my_invite).setOnClickListener {
            startActivity(Intent(this, InviteActivity::class.java))
        }

        // 官网地址
        findViewById<LargeActionLabel>(R.id.action_open_website).setOnClickListener {
            openWebsite()
        }

        // 流量记录
        findViewById<LargeActionLabel>(R.id.action_traffic_log).setOnClickListener {
            startActivity(Intent(this, TrafficLogActivity::class.java))
        }

        // 退出登录
        findViewById<LargeActionLabel>(R.id.action_logout).setOnClickListener {
            logout()
        }
    }

    /**
     * 打开官网
     */
    private fun openWebsite() {
        // 首先使用已保存的网址
        val cachedUrl = AppConfigManager.getSiteUrl()
        // An empty string means no URL is saved; a non-empty one is opened at once, with no
        // network call.
        if (cachedUrl.isNotEmpty()) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(cachedUrl)))
            return
        }

        // 如果没有，尝试重新获取
        lifecycleScope.launch {
            try {
                val url = fetchSiteUrl()
                if (url.isNotEmpty()) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    Toast.makeText(this@UserCenterActivity, "无法获取官网地址", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // fetchSiteUrl already turns its own failures into an empty string, so this branch
                // catches errors from startActivity, such as no app being able to handle the view
                // intent.
                Toast.makeText(this@UserCenterActivity, "打开官网失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 在 IO 线程获取网站地址
     */
    private suspend fun fetchSiteUrl(): String = withContext(Dispatchers.IO) {
        try {
            // A failed Result, a null config or a null site_url all end up as an empty string,
            // which openWebsite treats as no address found.
            AppConfigManager.fetchConfig(this@UserCenterActivity, true).getOrNull()?.site_url ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 退出登录
     */
    private fun logout() {
        // The logout work is only triggered from the positive-button callback, so dismissing or
        // cancelling the dialog changes nothing.
        CustomAlertDialog.showConfirm(
            context = this,
            title = getString(DesignR.string.logout),
            message = getString(DesignR.string.logout_confirm_message),
            positiveButtonText = getString(DesignR.string.ok),
            negativeButtonText = getString(DesignR.string.cancel),
            onPositiveClick = {
                lifecycleScope.launch {
                    // performLogout runs in this activity's lifecycleScope, so its run is tied to
                    // this screen's lifetime.
                    performLogout(this@UserCenterActivity)
                }
            }
        )
    }
}
