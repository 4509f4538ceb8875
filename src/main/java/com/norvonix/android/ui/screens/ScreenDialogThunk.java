/*
 * Zero-argument action whose two captured objects, target and argument, are reinterpreted per
 * selector. They drive dialog state, clipboard copies, id or day callbacks, and a list-position
 * check. Branches 2, 4 and 5 and the default return whatever their callee returns rather than
 * Unit.INSTANCE.
 */
package com.norvonix.android.ui.screens;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.platform.ClipboardManager;

import com.norvonix.android.lan.LanSyncDiagnostic;
import com.norvonix.android.ui.components.ClipboardCardData;
import com.norvonix.android.ui.viewmodel.ClipboardListState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScreenDialogThunk implements Function0 {
    public final Object target;
    public final Object argument;
    public final int selector;

    /**
     * Typed overload fixes selector 6, the dismissAndInvoke branch. Here argument holds the action
     * and target holds the state.
     */
    public ScreenDialogThunk(Function0 action, MutableState flag) {
        this.selector = 6;
        this.argument = action;
        this.target = flag;
    }

    /**
     * Generic overload for selectors 0 to 5. The caller must pair target and argument with the
     * types that selector's branch casts to.
     */
    public ScreenDialogThunk(Object target, int selector, Object argument) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                DetailBottomSheetContentKt.hideSheetAndShowDeleteConfirm((MutableState) this.target, (MutableState) this.argument); return Unit.INSTANCE;
            case 1:
                // Only the card's display text is copied; a null argument throws
                // NullPointerException at getDisplayText.
                HistoryScreenKt.copyToClipboard((Context) this.target, ((ClipboardCardData) this.argument).getDisplayText()); return Unit.INSTANCE;
            case 2:
                return ((Function1<String, Unit>) this.target).invoke(((ClipboardCardData) this.argument).getId());
            case 3:
                LanDetailContentKt.copyDiagnosticToClipboard((ClipboardManager) this.target, (LanSyncDiagnostic) this.argument);
                return Unit.INSTANCE;
            case 4:
                // The int from getDays is boxed to an Integer to pass through the untyped
                // Function1.
                return ((Function1) this.target).invoke(((RetentionOption) this.argument).getDays());
            case 5:
                // The argument is the list state collected from the view model; any other object
                // throws ClassCastException.
                State<ClipboardListState> clipboardState = (State<ClipboardListState>) this.argument;
                return HistoryScreenKt.isNearListEnd((LazyListState) this.target, clipboardState.getValue());
            default:
                ((MutableState) this.target).setValue(false);
                return ((Function0) this.argument).invoke();
        }
    }
}
