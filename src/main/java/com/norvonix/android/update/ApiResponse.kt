package com.norvonix.android.update

import kotlinx.serialization.Serializable

/** API 响应包装 */
@Serializable
data class ApiResponse(
    val code: Int = 0,
    val message: String = "",
    val data: UpdateInfo? = null
)
