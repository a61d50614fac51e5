/*
 * Describes the grouped node list. Each ProxyGroupData carries a group's nodes, the shared state
 * of the node it uses and link states by name. Its mutable isExpanded decides whether ProxyNode
 * rows follow its GroupHeader.
 */
package com.github.kr328.clash.design.adapter

import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.component.ProxyViewState
import com.github.kr328.clash.design.model.ProxyState

data class ProxyGroupData(
    val groupName: String,
    val groupType: String,
    val proxies: List<Proxy>,
    val selectable: Boolean,
    val parent: ProxyState,
    val links: Map<String, ProxyState>,
    var isExpanded: Boolean
)

/** The rows of [ProxyGroupAdapter]: a header per group and, when expanded, its nodes. */
sealed class ListItem {
    /**
     * groupIndex ties a row back to its group's position.
     */
    class GroupHeader(val groupIndex: Int, val data: ProxyGroupData) : ListItem()
    class ProxyNode(val groupIndex: Int, val state: ProxyViewState, val selectable: Boolean) : ListItem()
}
