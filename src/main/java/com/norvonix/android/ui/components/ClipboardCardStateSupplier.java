package com.norvonix.android.ui.components;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs an entry's menu action together with scope. caseIndex 0 to 2 use the card's copy, toggle
 * and delete handlers, and 3 to 5 use the list item's copy, favorite and delete handlers.
 */
public final class ClipboardCardStateSupplier implements Function0 {
    public final Function0<Unit> action;
    public final MutableState<Boolean> scope;

    public ClipboardCardStateSupplier(Function0<Unit> action, MutableState<Boolean> scope, int caseIndex) {
        this.caseIndex = caseIndex;
        this.action = action;
        this.scope = scope;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                {
                    Function0<Unit> action = this.action;
                    MutableState<Boolean> state = this.scope;
                    state.setValue(false); return action.invoke();
                }
            case 1:
                {
                    Function0<Unit> action = this.action;
                    MutableState<Boolean> state = this.scope;
                    state.setValue(false); return action.invoke();
                }
            case 2:
                {
                    Function0<Unit> action = this.action;
                    MutableState<Boolean> state = this.scope;
                    state.setValue(false); return action.invoke();
                }
            case 3:
                {
                    Function0<Unit> action = this.action;
                    MutableState<Boolean> state = this.scope;
                    state.setValue(false); return action.invoke();
                }
            case 4:
                {
                    Function0<Unit> action = this.action;
                    MutableState<Boolean> state = this.scope;
                    state.setValue(false); return action.invoke();
                }
            // Every value from 5 up, and every negative value, ends up here. A wrong index
            // therefore runs a delete instead of failing.
            default:
                {
                    Function0<Unit> action = this.action;
                    MutableState<Boolean> state = this.scope;
                    state.setValue(false); return action.invoke();
                }
        }
    }
}
