package com.norvonix.android.ui.screens;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** State-updating action on a single captured state, chosen by {@code selector}. */
public final class StepSetAction implements Function0 {
    public final MutableState $expanded;
    public final int selector;

    /**
     * Selector comes first and the state second here, unlike the other state actions in this
     * package, which take the selector last.
     */
    public StepSetAction(int selector, MutableState expanded) {
        this.selector = selector;
        this.$expanded = expanded;
    }

    @Override
    public final Object invoke() {
        // Selectors are plain ints fixed at construction, so renumbering a case changes what every
        // existing instance does. Selector 8 and the default both dismiss the clear-all confirm,
        // each by setting the flag to false.
        switch (this.selector) {
            case 0:
                DetailScreenContentKt.showBottomSheet(this.$expanded); return kotlin.Unit.INSTANCE;
            case 1:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 2:
                this.$expanded.setValue(1);
                return Unit.INSTANCE;
            case 3:
                this.$expanded.setValue(0);
                return Unit.INSTANCE;
            case 4:
                NoUpdateDialogContentKt.dismissNoUpdateDialog(this.$expanded);
                return Unit.INSTANCE;
            case 5:
                this.$expanded.setValue(true);
                return Unit.INSTANCE;
            case 6:
                this.$expanded.setValue(true);
                return Unit.INSTANCE;
            case 7:
                this.$expanded.setValue(true);
                return Unit.INSTANCE;
            case 8:
                this.$expanded.setValue(false);
                return Unit.INSTANCE;
            case 9:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 10:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 11:
                android.webkit.WebView webView = (android.webkit.WebView) this.$expanded.getValue(); if (webView != null) webView.goBack(); return kotlin.Unit.INSTANCE;
            case 12:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 13:
                this.$expanded.setValue(false); return kotlin.Unit.INSTANCE;
            case 14:
                this.$expanded.setValue(true); return kotlin.Unit.INSTANCE;
            case 15:
                this.$expanded.setValue(null);
                return Unit.INSTANCE;
            case 16:
                this.$expanded.setValue(false);
                return Unit.INSTANCE;
            case 17:
                this.$expanded.setValue(false);
                return Unit.INSTANCE;
            case 18:
                this.$expanded.setValue(true);
                return Unit.INSTANCE;
            case 19:
                this.$expanded.setValue(true);
                return Unit.INSTANCE;
            case 20:
                this.$expanded.setValue(false);
                return Unit.INSTANCE;
            case 21:
                this.$expanded.setValue(false);
                return Unit.INSTANCE;
            case 22:
                this.$expanded.setValue(false);
                return Unit.INSTANCE;
            // Any value outside 0 to 22, including negatives, lands here.
            default:
                this.$expanded.setValue(false);
                return Unit.INSTANCE;
        }
    }
}
