/*
 * Holds the message string of a check-in result.
 */
package com.github.kr328.clash.data.remote

data class CheckInResultDto(
    val message: String
)
