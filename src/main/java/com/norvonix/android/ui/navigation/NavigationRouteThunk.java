package com.norvonix.android.ui.navigation;

import B3.a_2;

import u1.C_2;

/**
 * Zero-argument navigation action bound to one controller. Selectors 0 and 1 both pop the back
 * stack, through different scaffold helpers.
 */
public final class NavigationRouteThunk implements a_2 {
    public final int selector;
    public final C_2 $navController;

    public NavigationRouteThunk(C_2 navController, int selector) {
        this.selector = selector;
        this.$navController = navController;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return AppNavigationKt$MainScaffold$4$1$1$14.popBackStack(this.$navController);
            case 1:
                return AppNavigationKt$MainScaffold$4$1$1$8.popBackStack(this.$navController);
            // Any selector other than 0 or 1, including negatives, opens storage management.
            default:
                return AppNavigationKt$MainScaffold$4$1$1$9.navigateToStorageManagement(this.$navController);
        }
    }
}
