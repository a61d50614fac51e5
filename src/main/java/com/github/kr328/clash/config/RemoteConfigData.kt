package com.github.kr328.clash.config

/** The remote config JSON: the API lines, in order of preference. */
data class RemoteConfigData(val urls: List<String>)
