package com.norvonix.android.ui.screens;

import androidx.compose.runtime.Composer;

import com.norvonix.shared.data.sync.SyncServiceState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * One class serves two composables. The branch picks which one, and onSelect and onAction hold
 * different types in each branch.
 */
public final class ScreenBranchLambda implements Function2 {
    public final int branch;
    public final int flags;
    public final Function0 onBack;

    public final Function0 onSave;
    // Branch 1 stores the list here.
    public final Object onSelect;
    // Branch 1 stores the sync state here.
    public final Object onAction;
    public final int mode;


    public ScreenBranchLambda(int flags, Function0 onBack, Function0 onSave, Function0 onSelect, Function0 onAction, int mode) {
        // This constructor always sets branch 0, and invoke casts onSelect and onAction back to
        // B3.Function0.
        this.branch = 0;
        this.flags = flags;
        this.onBack = onBack;
        this.onSave = onSave;
        this.onSelect = onSelect;
        this.onAction = onAction;
        this.mode = mode;
    }

    public ScreenBranchLambda(List members, int flags, SyncServiceState syncState, Function0 onBack, Function0 onSave, int mode) {
        // Branch 1 stores a List in onSelect and a SyncServiceState in onAction, so invoke's casts
        // fail if the two are swapped.
        this.branch = 1;
        this.onSelect = members;
        this.flags = flags;
        this.onAction = syncState;
        this.onBack = onBack;
        this.onSave = onSave;
        this.mode = mode;
    }


    @Override // Function2
    public final Object invoke(Object composerObject, Object changedObject) {
        // Any branch other than 0 takes the settings path. The second argument must be a boxed
        // Integer, or unboxing throws.
        switch (this.branch) {
            case 0:
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObject;
                int changedValue = (Integer) changedObject;
                FavoritesScreenKt.FavoritesSelectionToolbar(flags, onBack, onSave, (kotlin.jvm.functions.Function0) onSelect, (kotlin.jvm.functions.Function0) onAction, composer, mode | 1); return kotlin.Unit.INSTANCE;
            default:
                Composer composerObj = (Composer) composerObject;
                int flagsInt = (Integer) changedObject;
                SettingsScreenKt.DeviceManagementDialog((List) onSelect, flags, (SyncServiceState) onAction, onBack, onSave, composerObj, mode | 1);
                return Unit.INSTANCE;
        }
    }
}
