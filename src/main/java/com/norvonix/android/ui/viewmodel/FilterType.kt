/*
 * Filter choices, each with a display label and render type; ALL has none.
 */
package com.norvonix.android.ui.viewmodel

/** 筛选类型 */
enum class FilterType(val label: String, val renderType: String?) {
    ALL("全部", null),
    TEXT("文本", "text-preview"),
    IMAGE("图片", "image-preview"),
    FILE("文件", "file-list-preview")
}
