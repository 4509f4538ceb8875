package com.norvonix.android.ui.components;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The type target must have depends on caseIndex. For 0 to 2 it must be a MutableState, and for any other
 * value a Function1; otherwise the cast throws ClassCastException.
 */
public final class ClipboardCardActionSupplier implements Function0 {
    public final Object target;
    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    public ClipboardCardActionSupplier(int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke() {
        switch (caseIndex) {
            case 0:
                ((MutableState<Boolean>) target).setValue(false); return Unit.INSTANCE;
            case 1:
                ((MutableState<Boolean>) target).setValue(!((MutableState<Boolean>) target).getValue()); return Unit.INSTANCE;
            case 2:
                ((MutableState<Boolean>) target).setValue(false); return Unit.INSTANCE;
            default:
                return ((Function1<String, Unit>) target).invoke("");
        }
    }
}
