/*
 * Reports a WebView's loading into two Compose flags: a finished page ends loading, and an error
 * on the main frame marks the page failed and ends loading too, while subresource errors are
 * ignored. Returning false keeps navigations inside this WebView.
 */
package com.norvonix.android.ui.screens

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

internal class WebContentClient(
    private val isLoading: MutableState<Boolean>,
    private val loadError: MutableState<Boolean>,
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        isLoading.value = false
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        if (request?.isForMainFrame == true) {
            loadError.value = true
            isLoading.value = false
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean = false
}
