package com.norvonix.android.ui.screens;

import androidx.compose.runtime.Composer;

import com.norvonix.android.ui.viewmodel.ClipboardViewModel;
import com.norvonix.android.ui.viewmodel.FavoritesViewModel;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Dispatches to one of four screen functions by branch. callback and viewModelOrCallback are stored loosely
 * typed and cast back in each branch, so each branch's casts must match what its constructor
 * stored.
 */
public final class ScreenContentLambda implements Function2 {

    public final int branch;
    public final Function callback;
    public final Object viewModelOrCallback;


    public final int changedOrDays;
    public final int defaultsOrChanged;

    public ScreenContentLambda(Function callback, Object viewModelOrCallback, int changedOrDays, int defaultsOrChanged, int branch) {
        this.branch = branch;
        this.callback = callback;
        this.viewModelOrCallback = viewModelOrCallback;
        this.changedOrDays = changedOrDays;
        this.defaultsOrChanged = defaultsOrChanged;

    }
    /**
     * Always branch 3, which invoke handles in its default case; onSelect and onDismiss are read back
     * as callback and viewModelOrCallback.
     */
    public ScreenContentLambda(int currentDays, Function1 onSelect, Function0 onDismiss, int changed) {
        this.branch = 3;
        this.changedOrDays = currentDays;
        this.callback = onSelect;
        this.viewModelOrCallback = onDismiss;
        this.defaultsOrChanged = changed;
    }


    @Override // Function2
    public final Object invoke(Object composerObject, Object changedObject) {
        // Branches 0 and 1 cast callback to Function1 and branch 2 casts it to Function0. Any
        // branch above 2 goes to the retention days picker.
        switch (this.branch) {
            case 0:
                FavoritesScreenKt.FavoritesScreen((Function1) callback, (FavoritesViewModel) viewModelOrCallback, (Composer) composerObject, changedOrDays | 1, defaultsOrChanged); return Unit.INSTANCE;
            case 1:
                HistoryScreenKt.HistoryScreen((Function1) callback, (ClipboardViewModel) viewModelOrCallback, (Composer) composerObject, changedOrDays | 1, defaultsOrChanged); return Unit.INSTANCE;
            case 2:
                LoginScreenKt.LoginScreen((Function0) callback, (Function0) viewModelOrCallback, (Composer) composerObject, changedOrDays | 1, defaultsOrChanged);
                return Unit.INSTANCE;
            default:
                SettingsScreenKt.RetentionDaysPicker(changedOrDays, (Function1) callback, (Function0) viewModelOrCallback, (Composer) composerObject, defaultsOrChanged | 1);
                return Unit.INSTANCE;

        }
    }
}
