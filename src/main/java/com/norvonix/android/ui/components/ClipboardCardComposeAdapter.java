package com.norvonix.android.ui.components;

import B3.a_2;
import B3.n_2;

import com.norvonix.android.ui.screens.SettingsScreenKt;

import java.util.List;

/**
 * One set of fields serves two compose calls. The constructor used fixes caseIndex, and with it
 * how owner and content are cast back in invoke.
 */
public final class ClipboardCardComposeAdapter implements n_2 {
    public final Object owner;
    public final a_2 action;
    public final n3.e_2 content;
    public final int flags;

    public ClipboardCardComposeAdapter(ClipboardCardData owner, a_2 action, a_2 content, int flags) {
        this.caseIndex = 0;
        this.owner = owner;
        this.action = action;
        this.content = content;
        this.flags = flags;
    }

    /**
     * Arguments arrive content before action here, the reverse of the first constructor, and
     * invoke keeps this order when calling the settings picker.
     */
    public ClipboardCardComposeAdapter(List owner, n_2 content, a_2 action, int flags) {
        this.caseIndex = 1;
        this.owner = owner;
        this.action = action;
        this.content = content;
        this.flags = flags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (caseIndex) {
            case 0:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return ClipboardCardKt.invokeImageCardContent((ClipboardCardData) owner, action, (a_2) content, flags, composer, changed);
                }
            default:
                {
                    L.n_2 composer = (L.n_2) p0;
                    int changed = ((Integer) p1).intValue();
                    return SettingsScreenKt.invokeFullSyncPicker((List) owner, (n_2) content, action, flags, composer, changed);
                }
        }
    }
}
