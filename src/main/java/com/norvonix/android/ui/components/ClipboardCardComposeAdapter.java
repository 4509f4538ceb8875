package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;

import com.norvonix.android.ui.screens.SettingsScreenKt;

import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * One set of fields serves two compose calls. The constructor used fixes caseIndex, and with it
 * how owner and content are cast back in invoke.
 */
public final class ClipboardCardComposeAdapter implements Function2 {
    public final Object owner;
    public final Function0<Unit> action;
    public final Function<?> content;
    public final int flags;

    public ClipboardCardComposeAdapter(ClipboardCardData owner, Function0<Unit> action, Function0<Unit> content, int flags) {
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
    public ClipboardCardComposeAdapter(List owner, Function2 content, Function0<Unit> action, int flags) {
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
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    ClipboardListItemKt.ImageListContent((ClipboardCardData) owner, composer, flags | 1); return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) p0;
                    int changed = ((Integer) p1).intValue();
                    SettingsScreenKt.FullSyncDeviceAndRangePicker((List) owner, (Function2) content, action, composer, flags | 1);
                    return Unit.INSTANCE;
                }
        }
    }
}
