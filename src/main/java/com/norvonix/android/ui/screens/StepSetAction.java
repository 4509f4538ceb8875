/*
 * Each selector is one fixed effect on the captured state: showing a bottom sheet, dismissing a
 * dialog, setting a boolean, int or null, or stepping a WebView back. Many selectors write the
 * same value. Which flag changes depends only on the state passed in, so several selectors have
 * the same effect.
 */
package com.norvonix.android.ui.screens;

import android.webkit.WebView;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** State-updating action on a single captured state, chosen by {@code selector}. */
public final class StepSetAction implements Function0 {
    public final MutableState state;
    public final int selector;

    public StepSetAction(int selector, MutableState state) {
        this.selector = selector;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Selectors are plain ints fixed at construction, so renumbering a case changes what every
        // existing instance does. Selector 8 and the default both dismiss the clear-all confirm,
        // each by setting the flag to false.
        switch (this.selector) {
            case 0:
                DetailScreenContentKt.showBottomSheet(this.state); return Unit.INSTANCE;
            case 1:
                this.state.setValue(false); return Unit.INSTANCE;
            case 2:
                // Selectors 2 and 3 write the Integers 1 and 0, so their state must hold integers.
                // The raw MutableState field means no type check stops a wrong pairing here.
                this.state.setValue(1);
                return Unit.INSTANCE;
            case 3:
                this.state.setValue(0);
                return Unit.INSTANCE;
            case 4:
                NoUpdateDialogContentKt.dismissNoUpdateDialog(this.state);
                return Unit.INSTANCE;
            case 5:
                // Selectors 5 to 7, 14, 18 and 19 set true; 1, 8 to 10, 12, 13, 16, 17 and 20 to
                // 22 set false.
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 6:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 7:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 8:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 9:
                this.state.setValue(false); return Unit.INSTANCE;
            case 10:
                this.state.setValue(false); return Unit.INSTANCE;
            case 11:
                // For selector 11 the state holds a WebView or null. A null value does nothing,
                // and a value that is not a WebView throws ClassCastException.
                WebView webView = (WebView) this.state.getValue(); if (webView != null) webView.goBack(); return Unit.INSTANCE;
            case 12:
                this.state.setValue(false); return Unit.INSTANCE;
            case 13:
                this.state.setValue(false); return Unit.INSTANCE;
            case 14:
                this.state.setValue(true); return Unit.INSTANCE;
            case 15:
                // Selector 15 clears the state to null, so whatever reads this state must accept
                // null.
                this.state.setValue(null);
                return Unit.INSTANCE;
            case 16:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 17:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 18:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 19:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 20:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 21:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 22:
                this.state.setValue(false);
                return Unit.INSTANCE;
            default:
                this.state.setValue(false);
                return Unit.INSTANCE;
        }
    }
}
