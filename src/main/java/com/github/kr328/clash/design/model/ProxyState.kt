package com.github.kr328.clash.design.model

/** The node that a group currently uses. */
class ProxyState(var now: String)
