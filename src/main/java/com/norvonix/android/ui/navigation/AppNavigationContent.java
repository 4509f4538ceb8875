package com.norvonix.android.ui.navigation;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Composable body of the main scaffold, holding the values it was created with. */
public final class AppNavigationContent implements Function2 {
    public final Function0<Unit> bottomBarContent;
    public final int bottomBarHeight;
    public final Function0<Unit> drawerContent;
    public final Function0<Unit> fabContent;
    public final boolean hasBackStack;
    public final Function1<Boolean, Unit> onDrawerItemSelected;
    public final Function1<Boolean, Unit> onNavigate;
    public final boolean showBottomBar;
    public final boolean showTopBar;
    public final Function0<Unit> topBarContent;
    public final int topBarHeight;

    /**
     * Parameter order differs from field declaration order. Match each new parameter to its field
     * by name, not by position.
     */
    public AppNavigationContent(boolean hasBackStack, boolean showTopBar, boolean showBottomBar, Function0<Unit> topBarContent, Function0<Unit> bottomBarContent, Function0<Unit> fabContent, Function1<Boolean, Unit> onNavigate, Function0<Unit> drawerContent, Function1<Boolean, Unit> onDrawerItemSelected, int topBarHeight, int bottomBarHeight) {
        this.hasBackStack = hasBackStack;
        this.showTopBar = showTopBar;
        this.showBottomBar = showBottomBar;
        this.topBarContent = topBarContent;
        this.bottomBarContent = bottomBarContent;
        this.fabContent = fabContent;
        this.onNavigate = onNavigate;
        this.drawerContent = drawerContent;
        this.onDrawerItemSelected = onDrawerItemSelected;
        this.topBarHeight = topBarHeight;
        this.bottomBarHeight = bottomBarHeight;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The first argument must be a Composer and the second an Integer. A non-Integer throws
        // ClassCastException, and null throws NullPointerException on unboxing.
        Composer composer = (Composer) p1;
        int changed = (Integer) p2;
        // Captured values go out in the order MainScaffold declares, then the composer, the changed
        // flags and the default mask. Swapping two booleans compiles but renders wrongly.
        AppNavigationKt.MainScaffold(this.hasBackStack, this.showTopBar, this.showBottomBar, this.topBarContent, this.bottomBarContent, this.fabContent, this.onNavigate, this.drawerContent, this.onDrawerItemSelected, composer, this.topBarHeight | 1, this.bottomBarHeight);
        return Unit.INSTANCE;
    }
}
