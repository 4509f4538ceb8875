package com.norvonix.android.ui.screens;

import androidx.compose.runtime.Composer;

import com.norvonix.shared.data.sync.SyncServiceState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * One class serves two composables. The branch picks which one, and the two Object fields hold
 * different types in each branch.
 */
public final class ScreenBranchLambda implements Function2 {
    public final int branch;
    public final int count;
    public final Function0 onClearOrDismiss;

    public final Function0 onSelectAllOrUnpair;
    // Branch 1 stores the list here.
    public final Object onDeleteOrMembers;
    // Branch 1 stores the sync state here.
    public final Object onUnfavoriteOrSyncState;
    public final int changed;


    public ScreenBranchLambda(int count, Function0 onClear, Function0 onSelectAll, Function0 onDelete, Function0 onUnfavorite, int changed) {
        // This constructor always sets branch 0, and invoke casts the two Object fields back to
        // Function0.
        this.branch = 0;
        this.count = count;
        this.onClearOrDismiss = onClear;
        this.onSelectAllOrUnpair = onSelectAll;
        this.onDeleteOrMembers = onDelete;
        this.onUnfavoriteOrSyncState = onUnfavorite;
        this.changed = changed;
    }

    public ScreenBranchLambda(List members, int lanPeerCount, SyncServiceState syncState, Function0 onDismiss, Function0 onUnpair, int changed) {
        // Branch 1 stores a List in onDeleteOrMembers and a SyncServiceState in the other, so invoke's casts
        // fail if the two are swapped.
        this.branch = 1;
        this.onDeleteOrMembers = members;
        this.count = lanPeerCount;
        this.onUnfavoriteOrSyncState = syncState;
        this.onClearOrDismiss = onDismiss;
        this.onSelectAllOrUnpair = onUnpair;
        this.changed = changed;
    }


    @Override // Function2
    public final Object invoke(Object composerObject, Object changedObject) {
        // Any branch other than 0 takes the settings path. The second argument must be a boxed
        // Integer, or unboxing throws.
        switch (this.branch) {
            case 0:
                Composer composer = (Composer) composerObject;
                int changedValue = (Integer) changedObject;
                FavoritesScreenKt.FavoritesSelectionToolbar(count, onClearOrDismiss, onSelectAllOrUnpair, (Function0) onDeleteOrMembers, (Function0) onUnfavoriteOrSyncState, composer, changed | 1); return Unit.INSTANCE;
            default:
                Composer settingsComposer = (Composer) composerObject;
                int settingsChangedValue = (Integer) changedObject;
                SettingsScreenKt.DeviceManagementDialog((List) onDeleteOrMembers, count, (SyncServiceState) onUnfavoriteOrSyncState, onClearOrDismiss, onSelectAllOrUnpair, settingsComposer, changed | 1);
                return Unit.INSTANCE;
        }
    }
}
