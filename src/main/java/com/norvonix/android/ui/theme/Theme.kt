/*
 * Defines the app's primary and danger colors and a light Material3 scheme built from them;
 * NorvoNixTheme hands that scheme to MaterialTheme, so screens read them as primary and error.
 */
package com.norvonix.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 主色：选中边框、勾选标记。 */
val NorvoNixPrimary = Color(0xFF3B82F6)

/** 警示色：收藏星标、删除与错误状态。 */
val NorvoNixDanger = Color(0xFFEF4444)

private val LightColors = lightColorScheme(
    primary = NorvoNixPrimary,
    error = NorvoNixDanger,
)

/** 应用主题（Material3，浅色）。 */
@Composable
fun NorvoNixTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LightColors, content = content)
}
