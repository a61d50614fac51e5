/*
 * Shows proxy groups as an accordion in one RecyclerView, where each group is a header row
 * followed by one row per proxy while it is expanded. The groups list is the source, and
 * rebuildFlatList turns it into flatList, which every adapter callback reads by position. Each
 * change to groups is therefore followed by a rebuild and a full notifyDataSetChanged. Header taps
 * go through toggleGroup, which collapses the tracked expanded group before expanding the tapped
 * one and reports each flag change to onExpandedChanged. Proxy taps go to onProxyClick with the
 * group index and proxy name.
 */
package com.github.kr328.clash.design.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.component.ProxyView
import com.github.kr328.clash.design.component.ProxyViewConfig
import com.github.kr328.clash.design.component.ProxyViewState
import com.google.android.material.card.MaterialCardView

private typealias GroupClickCallback = () -> Unit

class ProxyGroupAdapter(
    private val config: ProxyViewConfig,
    private val onProxyClick: (Int, String) -> Unit,
    private val onUrlTest: (Int) -> Unit,
    private val onExpandedChanged: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var groups: List<ProxyGroupData> = emptyList()
    private var flatList: List<ListItem> = emptyList()
    /**
     * Index of the group toggleGroup treats as expanded, or -1 when none is. It starts at 0 even
     * while groups is empty, so toggleGroup range-checks it before use.
     */
    private var expandedGroupIndex: Int = 0 // 默认展开第一个代理组

    fun updateGroups(newGroups: List<ProxyGroupData>) {
        // toMutableList copies only the list, so the expanded flag set below lands on the caller's
        // first ProxyGroupData object.
        groups = newGroups.toMutableList()
        // An empty list leaves expandedGroupIndex at its old value, which may then point past the
        // end of groups.
        if (groups.isNotEmpty()) {
            groups[0].isExpanded = true
            expandedGroupIndex = 0
        }
        rebuildFlatList()
        notifyDataSetChanged()
    }
    
    /**
     * An index outside groups is ignored without a rebuild. Otherwise the incoming data replaces
     * the old entry but keeps its isExpanded, so a data refresh never opens or closes a group.
     */
    fun updateGroup(index: Int, groupData: ProxyGroupData) {
        Log.d("ProxyGroupAdapter", "updateGroup: index=$index, proxies.size=${groupData.proxies.size}")
        if (index in groups.indices) {
            val expanded = groups[index].isExpanded
            // 创建新的 groups 列表，保留原有的展开状态
            val newGroups = groups.toMutableList()
            newGroups[index] = groupData.copy(isExpanded = expanded)
            groups = newGroups
            
            Log.d("ProxyGroupAdapter", "重建扁平列表并刷新界面")
            rebuildFlatList()
            notifyDataSetChanged()
            Log.d("ProxyGroupAdapter", "界面刷新完成，flatList.size=${flatList.size}")
        }
    }

    /**
     * Example: group A has 3 proxies and is expanded, and group B is collapsed. The result is 5
     * items: header A, three A nodes, then header B.
     */
    private fun rebuildFlatList() {
        val newFlatList = mutableListOf<ListItem>()
        groups.forEachIndexed { groupIndex, group ->
            newFlatList.add(ListItem.GroupHeader(groupIndex, group))
            
            // 展开时添加代理节点
            if (group.isExpanded) {
                group.proxies.forEach { proxy ->
                    val link = if (proxy.type.group) group.links[proxy.name] else null
                    val state = ProxyViewState(
                        config = config,
                        proxy = proxy,
                        parent = group.parent,
                        link = link
                    )
                    newFlatList.add(ListItem.ProxyNode(groupIndex, state, group.selectable))
                }
            }
        }
        flatList = newFlatList
    }

    override fun getItemViewType(position: Int): Int {
        return when (flatList[position]) {
            is ListItem.GroupHeader -> VIEW_TYPE_GROUP_HEADER
            is ListItem.ProxyNode -> VIEW_TYPE_PROXY_NODE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_GROUP_HEADER -> {
                // 使用卡片式布局
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_proxy_group_card, parent, false)
                GroupViewHolder(view)
            }
            VIEW_TYPE_PROXY_NODE -> {
                val view = ProxyView(parent.context, config)
                // The horizontal margin is twice the padding dimension, so a padding of 8px gives
                // 16px left and right and 8px top and bottom.
                val params = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    val padding = parent.context.resources.getDimensionPixelSize(R.dimen.proxy_layout_padding)
                    val spacing = padding * 2
                    setMargins(spacing, padding, spacing, padding)
                }
                view.layoutParams = params
                ProxyViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = flatList[position]) {
            is ListItem.GroupHeader -> {
                (holder as GroupViewHolder).bind(item.data, item.groupIndex) {
                    toggleGroup(item.groupIndex)
                }
            }
            is ListItem.ProxyNode -> {
                (holder as ProxyViewHolder).bind(item.state, item.selectable) {
                    onProxyClick(item.groupIndex, item.state.proxy.name)
                }
            }
        }
    }

    override fun getItemCount(): Int = flatList.size

    /**
     * If the tapped group is the tracked one, it collapses and the index becomes -1. Otherwise the
     * old group is collapsed, if its index is in range, and the tapped group is expanded. Example:
     * group 0 expanded and group 2 tapped gives onExpandedChanged(0, false), then (2, true).
     */
    private fun toggleGroup(groupIndex: Int) {
        if (expandedGroupIndex == groupIndex) {
            // 点击的是当前展开的组，则收起它
            groups[groupIndex].isExpanded = false
            expandedGroupIndex = -1
            onExpandedChanged(groupIndex, false)
        } else {
            // 点击的是其他组，先收起之前展开的
            if (expandedGroupIndex >= 0 && expandedGroupIndex < groups.size) {
                groups[expandedGroupIndex].isExpanded = false
                onExpandedChanged(expandedGroupIndex, false)
            }
            // 展开新点击的组
            groups[groupIndex].isExpanded = true
            expandedGroupIndex = groupIndex
            onExpandedChanged(groupIndex, true)
        }
        
        rebuildFlatList()
        notifyDataSetChanged()
    }

    /**
     * 代理组头部 ViewHolder
     */
    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cardView: MaterialCardView = view.findViewById(R.id.card_group)
        private val nameText: TextView = view.findViewById(R.id.tv_group_name)
        private val typeText: TextView = view.findViewById(R.id.tv_group_type)
        private val statusText: TextView = view.findViewById(R.id.tv_group_status)
        private val indicator: ImageView = view.findViewById(R.id.iv_indicator)
        
        fun bind(group: ProxyGroupData, groupIndex: Int, onClick: GroupClickCallback) {
            // 设置组名
            nameText.text = group.groupName
            
            // 设置类型
            typeText.text = group.groupType
            
            // 设置状态文本
            statusText.text = group.parent.now.takeIf { it.isNotEmpty() } ?: "未选择"
            
            // 根据展开状态设置视觉效果
            val isExpanded = group.isExpanded
            
            // 直接使用蓝色作为统一颜色
            val headerColor = 0xFF74BDE9.toInt() // 更亮的蓝色
            
            // 应用背景颜色
            cardView.setCardBackgroundColor(headerColor)
            
            // 设置所有文本颜色为白色
            nameText.setTextColor(Color.WHITE)
            typeText.setTextColor(Color.WHITE)
            statusText.setTextColor(Color.WHITE)
            
            // The expanded state shows the type line and leaves the indicator unrotated, while the
            // collapsed state hides the type line and turns the indicator 90 degrees.
            if (isExpanded) {
                // 展开状态
                typeText.visibility = View.VISIBLE
                indicator.rotation = 0f
            } else {
                // 收起状态
                typeText.visibility = View.GONE
                indicator.rotation = 90f
            }
            
            // 设置点击事件
            itemView.setOnClickListener {
                onClick()
            }
        }
    }
    
    /**
     * 代理节点 ViewHolder
     */
    class ProxyViewHolder(private val proxyView: ProxyView) : RecyclerView.ViewHolder(proxyView) {
        /**
         * Clickable and focusable are set after the listener because setOnClickListener makes the
         * view clickable. Reversing the order would leave non-selectable rows tappable.
         * update(true) is called after state is assigned, so the view starts from freshly computed
         * values.
         */
        fun bind(state: ProxyViewState, selectable: Boolean, onClick: () -> Unit) {
            proxyView.state = state
            proxyView.setOnClickListener { onClick() }
            proxyView.isFocusable = selectable
            proxyView.isClickable = selectable
            
            state.update(true)
        }
    }
    
    companion object {
        private const val VIEW_TYPE_GROUP_HEADER = 1
        private const val VIEW_TYPE_PROXY_NODE = 2
    }
}
