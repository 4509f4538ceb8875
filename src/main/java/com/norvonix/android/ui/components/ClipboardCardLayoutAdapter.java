package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Holds every input of a clipboard entry so it can be redrawn as a card (caseIndex 0) or as a list
 * row (any other value) with identical values.
 */
public final class ClipboardCardLayoutAdapter implements Function2 {
    public final ClipboardCardData data;
    public final Function0<Unit> action1;
    public final Function0<Unit> action2;
    public final Function0<Unit> action3;
    public final Function0<Unit> action4;
    public final Function0<Unit> action5;
    public final boolean flagA;
    public final boolean flagB;
    public final Modifier state;
    public final int paramA;
    public final int paramB;

    public ClipboardCardLayoutAdapter(ClipboardCardData data, Function0<Unit> action1, Function0<Unit> action2, Function0<Unit> action3, Function0<Unit> action4, Function0<Unit> action5, boolean flagA, boolean flagB, Modifier state, int paramA, int paramB, int caseIndex) {
        this.caseIndex = caseIndex;
        this.data = data;
        this.action1 = action1;
        this.action2 = action2;
        this.action3 = action3;
        this.action4 = action4;
        this.action5 = action5;
        this.flagA = flagA;
        this.flagB = flagB;
        this.state = state;
        this.paramA = paramA;
        this.paramB = paramB;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    /**
     * Both targets take the eleven stored values in the same order, followed by the composer and
     * changed flags. A new parameter on either target needs a matching field here.
     */
    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    ClipboardListItemKt.ClipboardListItem(data, action1, action2, action3, action4, action5, flagA, flagB, state, composer, paramA | 1, paramB); return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    ClipboardListItemKt.ClipboardListItem(data, action1, action2, action3, action4, action5, flagA, flagB, state, composer, paramA | 1, paramB); return Unit.INSTANCE;
                }
        }
    }
}
