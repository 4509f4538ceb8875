/*
 * Shares a card's image by passing the same context and card data on to shareImage.
 */
package com.norvonix.android.ui.screens

import android.content.Context
import com.norvonix.android.ui.components.ClipboardCardData

internal suspend fun shareImageContent(context: Context, data: ClipboardCardData) {
    shareImage(context, data)
}
