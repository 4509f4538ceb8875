/*
 * Composable wrapper that renders one captured clipboard card either as image content (selector 0)
 * or as file content (any other selector). It passes the stored flags with the low bit set.
 */
package com.norvonix.android.ui.screens;

import androidx.compose.runtime.Composer;

import com.norvonix.android.ui.components.ClipboardCardData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DetailContentLambda implements Function2<Composer, Integer, Unit> {
    public final ClipboardCardData card;
    public final int flags;
    public final int selector;

    public DetailContentLambda(ClipboardCardData card, int flags, int selector) {
        this.selector = selector;
        this.card = card;
        this.flags = flags;
    }

    @Override
    public final Unit invoke(Composer composer, Integer changed) {
        // The changed argument is never read; the stored flags go to the callee instead.
        switch (this.selector) {
            case 0:
                DetailScreenKt.ImageContent(this.card, composer, this.flags | 1); return Unit.INSTANCE;
            default:
                DetailScreenKt.FileContent(this.card, composer, this.flags | 1); return Unit.INSTANCE;
        }
    }
}
