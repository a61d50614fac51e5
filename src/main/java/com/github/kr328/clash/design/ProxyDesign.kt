/*
 * Shows proxy groups in a RecyclerView and turns taps into Request values that are sent on the
 * inherited requests channel. The mutable groups list is shared with the adapter: the adapter's
 * expand callback writes isExpanded back into it, and requestUrlTesting reads it. Callers fill in
 * each group through updateGroup, which switches to the main thread, drops non-proxy entries, and
 * then either replaces the group in place or inserts it. A delay test hides its button and records
 * the group index; updateGroup for that index clears the record, and showUrlTestButton shows the
 * button again.
 */
package com.github.kr328.clash.design

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.adapter.ProxyGroupAdapter
import com.github.kr328.clash.design.adapter.ProxyGroupData
import com.github.kr328.clash.design.component.ProxyViewConfig
import com.github.kr328.clash.design.databinding.DesignProxyBinding
import com.github.kr328.clash.design.model.ProxyState
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.getLayoutInflater
import com.github.kr328.clash.design.util.getRoot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProxyDesign(
    context: Context,
    mode: TunnelState.Mode,
    private val groupNames: List<String>,
    store: UiStore
) : Design<ProxyDesign.Request>(context) {
    /**
     * Every index carried by these requests is a position in groups, which lines up with
     * groupNames for the seeded groups.
     */
    sealed class Request {
        data class Select(val index: Int, val name: String) : Request()
        data class UrlTest(val index: Int) : Request()
        data class Reload(val index: Int) : Request()
        object ReloadAll : Request()
        object ReLaunch : Request()

        /**
         * The mode is a nullable var that defaults to null, so the value can be built first and
         * the mode filled in later.
         */
        data class PatchMode(var mode: TunnelState.Mode? = null) : Request()
    }

    override val root: View

    private val binding = DesignProxyBinding
        .inflate(context.getLayoutInflater(), context.getRoot(), false)

    private var config = ProxyViewConfig(context, store.proxyLine)
    /**
     * Because the adapter is lazy, it is created only when first accessed, which happens only in
     * the non-empty branch of init or in a later updateGroup call; the results of trySend are
     * ignored.
     */
    private val groupAdapter: ProxyGroupAdapter by lazy {
        // The expand callback checks the index against groups first, so a stale position from the
        // adapter cannot throw.
        ProxyGroupAdapter(
            config = config,
            onProxyClick = { index, name ->
                requests.trySend(Request.Select(index, name))
            },
            onUrlTest = { index ->
                requests.trySend(Request.UrlTest(index))
            },
            onExpandedChanged = { index, expanded ->
                if (index >= 0 && index < groups.size) {
                    // 更新内部状态
                    groups[index].isExpanded = expanded
                }
            }
        )
    }
    private val groups = mutableListOf<ProxyGroupData>()
    /**
     * -1 means that no delay test is pending for any group.
     */
    private var urlTestingGroupIndex = -1

    init {
        root = binding.root

        binding.setSelf(this)
        
        // 设置返回按钮点击事件
        binding.backButton.setOnClickListener {
            if (context is Activity) {
                context.onBackPressed()
            }
        }

        // With no names the adapter is not touched here and groups stays empty, so a later
        // updateGroup(0, …) goes to the append branch.
        if (groupNames.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.groupsRecyclerView.visibility = View.GONE
        } else {
            binding.groupsRecyclerView.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = groupAdapter
                clipToPadding = false
                // The top padding clears the toolbar plus two trailing margins; for example, a
                // toolbar of 56px and a margin of 8px give 72px at the top and 8px at the bottom.
                val offsetTop = context.resources.getDimensionPixelSize(R.dimen.toolbar_height) +
                        context.resources.getDimensionPixelSize(R.dimen.item_tailing_margin) * 2
                val offsetBottom = context.resources.getDimensionPixelSize(R.dimen.item_tailing_margin)
                setPadding(0, offsetTop, 0, offsetBottom)
            }

        groups.clear()
        // These placeholder groups start with no proxies and an empty type, and only index 0
        // starts expanded.
        groups.addAll(groupNames.mapIndexed { index, name ->
            // 默认展开第一个分组，其他默认折叠
            ProxyGroupData(name, "", emptyList(), false, ProxyState(""), emptyMap(), index == 0)
        })
        groupAdapter.updateGroups(groups)
        }
    }

    suspend fun updateGroup(
        position: Int,
        proxies: List<Proxy>,
        selectable: Boolean,
        parent: ProxyState,
        links: Map<String, ProxyState>
    ) {
        // Both the views and the groups list are touched only inside this main-thread block.
        withContext(Dispatchers.Main) {
            Log.d("ProxyDesign", "updateGroup: position=$position, proxies.size=${proxies.size}")
            
            // 过滤掉 DIRECT、REJECT、PASS 等非代理节点
            val filteredProxies = proxies.filter { 
                // Only entries whose type is none of these five are shown or counted below.
                it.type != Proxy.Type.Direct && 
                it.type != Proxy.Type.Reject && 
                it.type != Proxy.Type.RejectDrop &&
                it.type != Proxy.Type.Pass &&
                it.type != Proxy.Type.Compatible
            }
            Log.d("ProxyDesign", "filteredProxies.size=${filteredProxies.size}")
            
            // 统计延迟测试结果
            val validDelayProxies = filteredProxies.filter { it.delay >= 0 && it.delay <= 0x7FFF }
            // These counts go only to the log; delays from 0 to 0x7FFF count as valid, and 0xFFFF
            // or negative values count as timed out or untested.
            val timeoutCount = filteredProxies.count { it.delay == 0xFFFF || it.delay < 0 }
            Log.d("ProxyDesign", "延迟统计: 有效=${validDelayProxies.size}, 超时/未测试=$timeoutCount")
            if (validDelayProxies.isNotEmpty()) {
                Log.d("ProxyDesign", "✅ 测试成功的节点:")
                validDelayProxies.forEach {
                    Log.d("ProxyDesign", "  ${it.name}: ${it.delay}ms (显示为${it.delay / 10})")
                }
            }
            
            // 打印前5个节点的延迟用于调试
            filteredProxies.take(5).forEach {
                val delay = it.delay
                val delayStr = when {
                    delay < 0 || delay > 0x7FFF -> "超时($delay)"
                    else -> "${delay}ms"
                }
                Log.d("ProxyDesign", "  节点: ${it.name}, delay=$delayStr")
            }
            
            // 如果该分组已经存在，只更新该分组的数据
            if (position >= 0 && position < groups.size) {
                // The group is replaced in place and keeps its current expanded flag, so a refresh
                // never collapses a group the user opened.
                val updatedGroup = ProxyGroupData(
                    groupName = groupNames[position],
                    groupType = if (filteredProxies.isNotEmpty()) filteredProxies[0].type.name else "",
                    proxies = filteredProxies,
                    selectable = selectable,
                    parent = parent,
                    links = links,
                    isExpanded = groups[position].isExpanded // 保持原有的展开状态
                )
                
                // 直接更新groups列表中的该分组数据
                groups[position] = updatedGroup
                
                // 直接更新列表中的特定项（这会触发部分刷新）
                Log.d("ProxyDesign", "调用 groupAdapter.updateGroup")
                groupAdapter.updateGroup(position, updatedGroup)
            } else {
                // 如果分组不存在，添加新分组，名称缺失时按索引命名
                val newGroup = ProxyGroupData(
                    groupName = groupNames.getOrNull(position) ?: "Group $position",
                    groupType = if (filteredProxies.isNotEmpty()) filteredProxies[0].type.name else "",
                    proxies = filteredProxies,
                    selectable = selectable,
                    parent = parent,
                    links = links,
                    isExpanded = position == 0 // 第一个分组默认展开
                )
                // Equal to size means append; any other value goes to List.add(index), which
                // accepts only 0..size, and a name missing from groupNames falls back to "Group
                // <position>".
                if (position == groups.size) {
                    groups.add(newGroup)
                } else {
                    groups.add(position, newGroup)
                }
                // 只有添加新项时才需要刷新整个列表
                groupAdapter.updateGroups(groups)
            }
        }
        
        // 清除测试状态
        if (position == urlTestingGroupIndex) {
            // This runs after the main-thread block has finished, so the pending-test marker is
            // cleared only once the new data has been applied.
            urlTestingGroupIndex = -1
        }
    }

    suspend fun requestRedrawVisible() {
        // 刷新列表显示，不重新加载数据
        withContext(Dispatchers.Main) {
            // This rebinds every row from the current adapter data without calling updateGroup.
            groupAdapter.notifyDataSetChanged()
        }
    }

    suspend fun showModeSwitchTips() {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, R.string.mode_switch_tips, Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * 请求测试第一个展开的分组（延迟测试）
     * 
     * 如果没有展开的分组，则不进行测试并提示用户
     */
    fun requestUrlTesting() {
        // This picks the first expanded group; for example, with flags [false, true, true] it
        // picks index 1, and with no expanded group it gets -1 and only shows a toast.
        val expandedIndex = groups.indexOfFirst { it.isExpanded }
        Log.d("ProxyDesign", "requestUrlTesting: expandedIndex=$expandedIndex, groups.size=${groups.size}")
        groups.forEachIndexed { idx, group ->
            Log.d("ProxyDesign", "  Group[$idx]: ${group.groupName}, isExpanded=${group.isExpanded}")
        }
        
        if (expandedIndex >= 0) {
            val groupName = groups[expandedIndex].groupName
            Log.d("ProxyDesign", "发送延迟测试请求: groupName=$groupName, index=$expandedIndex")
            // 隐藏测试按钮
            binding.urlTestFloatView.hide()
            urlTestingGroupIndex = expandedIndex
            requests.trySend(Request.UrlTest(expandedIndex))
        } else {
            Log.w("ProxyDesign", "未找到展开的分组，无法进行延迟测试")
            // 如果没有展开的分组，显示提示
            Toast.makeText(context, "请先展开一个节点组", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * This undoes the hide() done in requestUrlTesting.
     */
    suspend fun showUrlTestButton() {
        withContext(Dispatchers.Main) {
            binding.urlTestFloatView.show()
        }
    }
}
