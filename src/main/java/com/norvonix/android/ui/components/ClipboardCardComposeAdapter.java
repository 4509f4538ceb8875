package com.norvonix.android.ui.components;

import androidx.compose.runtime.Composer;

import com.norvonix.android.ui.screens.SettingsScreenKt;

import java.util.List;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Composable callback whose use is fixed by the constructor that builds it. The card constructor
 * sets caseIndex 0 and draws the data's image content. The peers constructor sets 1 and draws the
 * full-sync device and range picker. The shared fields are loosely typed so that values from
 * either constructor fit.
 */
public final class ClipboardCardComposeAdapter implements Function2 {
    public final Object owner;
    public final Function0<Unit> action;
    public final Function<?> content;
    public final int changedFlags;

    public ClipboardCardComposeAdapter(ClipboardCardData owner, Function0<Unit> action, Function0<Unit> content, int changedFlags) {
        this.caseIndex = 0;
        this.owner = owner;
        this.action = action;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    /**
     * Stores peers in owner, onDismiss in action and onConfirm in content, and invoke casts them
     * back, so content must be a Function2 on this path.
     */
    public ClipboardCardComposeAdapter(List peers, Function2 onConfirm, Function0<Unit> onDismiss, int changedFlags) {
        this.caseIndex = 1;
        this.owner = peers;
        this.action = onDismiss;
        this.content = onConfirm;
        this.changedFlags = changedFlags;
    }

    // which of the wrapped calls invoke() makes
    public final int caseIndex;

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (caseIndex) {
            case 0:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // owner is cast back to ClipboardCardData, which only the first constructor
                    // stores.
                    ClipboardListItemKt.ImageListContent((ClipboardCardData) owner, composer, changedFlags | 1); return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) composerArg;
                    int changed = ((Integer) changedArg).intValue();
                    // The picker gets the stored changedFlags with bit 0 set, so 4 becomes 5.
                    SettingsScreenKt.FullSyncDeviceAndRangePicker((List) owner, (Function2) content, action, composer, changedFlags | 1);
                    return Unit.INSTANCE;
                }
        }
    }
}
