package com.norvonix.android.ui.navigation;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Composable body of the main scaffold, holding the values it was created with. */
public final class AppNavigationContent implements Function2 {
    public final Function0<Unit> onRequestMediaPermission;
    public final int defaultFlags;
    public final Function0<Unit> onUnpair;
    public final Function0<Unit> onOpenAppSettings;
    public final boolean serviceRunning;
    public final Function1<Boolean, Unit> onToggleCloudPull;
    public final Function1<Boolean, Unit> onToggleService;
    public final boolean isPaired;
    public final boolean hasMediaPermission;
    public final Function0<Unit> onGoToPairing;
    public final int changedFlags;

    /**
     * Parameter order differs from field declaration order. Match each new parameter to its field
     * by name, not by position.
     */
    public AppNavigationContent(boolean serviceRunning, boolean hasMediaPermission, boolean isPaired, Function0<Unit> onGoToPairing, Function0<Unit> onRequestMediaPermission, Function0<Unit> onOpenAppSettings, Function1<Boolean, Unit> onToggleService, Function0<Unit> onUnpair, Function1<Boolean, Unit> onToggleCloudPull, int changedFlags, int defaultFlags) {
        this.serviceRunning = serviceRunning;
        this.hasMediaPermission = hasMediaPermission;
        this.isPaired = isPaired;
        this.onGoToPairing = onGoToPairing;
        this.onRequestMediaPermission = onRequestMediaPermission;
        this.onOpenAppSettings = onOpenAppSettings;
        this.onToggleService = onToggleService;
        this.onUnpair = onUnpair;
        this.onToggleCloudPull = onToggleCloudPull;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The first argument must be a Composer and the second an Integer. A non-Integer throws
        // ClassCastException, and null throws NullPointerException on unboxing.
        Composer composer = (Composer) composerArg;
        int changed = (Integer) changedArg;
        // Captured values go out in the order MainScaffold declares, then the composer, the changed
        // flags and the default mask. Swapping two booleans compiles but renders wrongly.
        AppNavigationKt.MainScaffold(this.serviceRunning, this.hasMediaPermission, this.isPaired, this.onGoToPairing, this.onRequestMediaPermission, this.onOpenAppSettings, this.onToggleService, this.onUnpair, this.onToggleCloudPull, composer, this.changedFlags | 1, this.defaultFlags);
        return Unit.INSTANCE;
    }
}
