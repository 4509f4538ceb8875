/*
 * Holds the fixed route for the storage management screen, which takes no arguments.
 */
package com.norvonix.android.ui.navigation

/**
 * 存储管理页路由。
 */
object StorageManagementRoute {
    const val ROUTE = "storage_management"
}
