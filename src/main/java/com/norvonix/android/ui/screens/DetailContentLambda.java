package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.components.ClipboardCardData;

/**
 * Composable card body with the same captured flags in both cases. Selector 0 shows image content;
 * any other value shows file content.
 */
public final class DetailContentLambda implements B3.n_2 {
    public final ClipboardCardData $card;
    public final int $flags;
    public final int selector;

    public DetailContentLambda(ClipboardCardData card, int flags, int selector) {
        this.selector = selector;
        this.$card = card;
        this.$flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int selector = this.selector;
        L.n_2 composer = (L.n_2) p1;
        int changed = (Integer) p2;
        switch (selector) {
            case 0:
                return DetailScreenKt.showImageContent(this.$card, this.$flags, composer, changed);
            default:
                return DetailScreenKt.showFileContent(this.$card, this.$flags, composer, changed);
        }
    }
}
