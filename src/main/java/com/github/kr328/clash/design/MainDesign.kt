/*
 * Builds the main screen from the design_main binding and turns its clicks into Request values on
 * the inherited channel. The binding receives this object through setSelf, so its views call
 * request or showMenu. Whoever reads requests sends account, status, mode and node data back
 * through the setters, which forward to the binding. hasProviders is kept both here and in the
 * binding, and decides whether the menu offers external resources.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import com.github.kr328.clash.design.databinding.DesignMainBinding
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import com.github.kr328.clash.design.util.formatBytes
import com.github.kr328.clash.design.util.getLayoutInflater
import com.github.kr328.clash.design.util.getRoot
import java.text.SimpleDateFormat
import java.util.Date

class MainDesign(context: Context) : Design<MainDesign.Request>(context) {
    enum class Request {
        ToggleStatus, OpenProxy, OpenProfiles, OpenProviders, ToggleProxyMode, OpenLogs, OpenSettings,
        OpenShop, OpenCheckIn, ShowMenu, OpenProfile, OpenCustomerService, OpenAnnouncement, OpenAbout,
        Logout, UpdateSubscription
    }

    private val binding = DesignMainBinding.inflate(context.getLayoutInflater(), context.getRoot(), false)

    override val root: View = binding.root

    var hasProviders = false
        set(value) {
            field = value
            binding.setHasProviders(value)
        }

    init {
        binding.setSelf(this)
        // Each colour setter re-applies the stored running state, so once both are set the status
        // button already shows the matching colour.
        binding.setColorClashStarted(0xFF43A047.toInt())
        binding.setColorClashStopped(0xFF757575.toInt())
    }

    fun request(request: Request) {
        // The send result is ignored; on the unlimited channel it fails only once the channel is
        // closed.
        requests.trySend(request)
    }

    /** The menu button's requests; providers only when the profile has some. */
    fun showMenu(anchor: View) {
        // Item ids are indices into this list, so dropping the providers entry shifts the later
        // ones: without providers, 更新节点 gets id 2. The click listener maps each id back through
        // items, so the two stay in step.
        val items = listOfNotNull(
            Request.OpenSettings to "设置", Request.OpenLogs to "日志",
            (Request.OpenProviders to "外部资源").takeIf { hasProviders },
            Request.UpdateSubscription to "更新节点", Request.OpenAbout to "关于", Request.Logout to "退出登录"
        )
        PopupMenu(context, anchor).apply {
            items.forEachIndexed { index, item -> menu.add(0, index, index, item.second) }
            setOnMenuItemClickListener { request(items[it.itemId].first); true }
        }.show()
    }

    fun showAbout(versionName: String) {
        CustomAlertDialog.showAlert(context, "关于", "版本 $versionName")
    }

    fun setAccount(email: String?, plan: String?, used: Long, total: Long, expiredAt: Long) {
        binding.setUserEmail(email)
        binding.setProfileName(plan)
        binding.tvPlanName.text = plan ?: "未订阅套餐"
        binding.setTrafficUsed(formatBytes(used))
        binding.setTrafficTotal(formatBytes(total))
        // Example: 2 GB used of 8 GB gives 25. A total of 0 gives 0 instead of dividing, and use
        // beyond the total is capped at 100.
        binding.setTrafficPercent(if (total > 0) (used * 100 / total).toInt().coerceAtMost(100) else 0)
        // expiredAt is in seconds, hence the times 1000: 4102444800 formats as 2100-01-01 in the
        // device's time zone. Zero or less means no expiry.
        binding.setExpireDate(
            if (expiredAt > 0) "到期时间: " + SimpleDateFormat("yyyy-MM-dd").format(Date(expiredAt * 1000)) else "长期有效"
        )
    }

    fun setSiteName(siteName: String) = binding.setSiteName(siteName)

    fun setClashRunning(running: Boolean) = binding.setClashRunning(running)

    fun setMode(mode: String) = binding.setMode(mode)

    fun setCurrentProxy(proxy: String?) = binding.setCurrentProxy(proxy)
}
