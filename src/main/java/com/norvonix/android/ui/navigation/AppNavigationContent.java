package com.norvonix.android.ui.navigation;

import B3.a_2;
import B3.k_2;
import B3.n_2;

/** Composable body of the main scaffold, holding the values it was created with. */
public final class AppNavigationContent implements n_2 {
    public final a_2 bottomBarContent;
    public final int bottomBarHeight;
    public final a_2 drawerContent;
    public final a_2 fabContent;
    public final boolean hasBackStack;
    public final k_2 onDrawerItemSelected;
    public final k_2 onNavigate;
    public final boolean showBottomBar;
    public final boolean showTopBar;
    public final a_2 topBarContent;
    public final int topBarHeight;

    /**
     * Parameter order differs from field declaration order. Match each new parameter to its field
     * by name, not by position.
     */
    public AppNavigationContent(boolean hasBackStack, boolean showTopBar, boolean showBottomBar, a_2 topBarContent, a_2 bottomBarContent, a_2 fabContent, k_2 onNavigate, a_2 drawerContent, k_2 onDrawerItemSelected, int topBarHeight, int bottomBarHeight) {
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
        // The first argument must be an L.n_2 and the second an Integer. A non-Integer throws
        // ClassCastException, and null throws NullPointerException on unboxing.
        L.n_2 composer = (L.n_2) p1;
        int changed = (Integer) p2;
        // Captured values go out in the order updateMainScaffold declares, then the two call
        // arguments. Swapping two booleans or the two heights compiles but renders wrongly.
        return AppNavigationKt.updateMainScaffold(this.hasBackStack, this.showTopBar, this.showBottomBar, this.topBarContent, this.bottomBarContent, this.fabContent, this.onNavigate, this.drawerContent, this.onDrawerItemSelected, this.topBarHeight, this.bottomBarHeight, composer, changed);
    }
}
