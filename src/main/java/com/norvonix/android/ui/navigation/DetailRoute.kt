/*
 * Holds the detail route pattern and builds concrete detail paths.
 */
package com.norvonix.android.ui.navigation

/**
 * 详情页路由构建辅助。
 */
object DetailRoute {
    const val ROUTE = "detail/{itemId}"
    /**
     * Inserts itemId as given, so "42" yields "detail/42".
     */
    fun create(itemId: String) = "detail/$itemId"
}
