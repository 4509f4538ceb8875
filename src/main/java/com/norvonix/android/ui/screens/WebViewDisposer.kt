/*
 * Ends a WebView when its effect is disposed: stops loading, destroys it, and clears the shared
 * reference so nothing later reaches the destroyed view.
 */
package com.norvonix.android.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class WebViewDisposer(
    private val webViewRef: MutableState<WebView?>
) : DisposableEffectResult {
    override fun dispose() {
        webViewRef.value?.let { webView ->
            webView.stopLoading()
            webView.destroy()
        }
        webViewRef.value = null
    }
}
