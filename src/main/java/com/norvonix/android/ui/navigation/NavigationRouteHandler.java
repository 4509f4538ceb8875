package com.norvonix.android.ui.navigation;

import B3.k_2;

import u1.C_2;

/**
 * One-argument route callback bound to one controller. The argument is always cast to String for
 * every selector.
 */
public final class NavigationRouteHandler implements k_2 {
    public final int selector;
    public final C_2 $navController;

    public NavigationRouteHandler(C_2 navController, int selector) {
        this.selector = selector;
        this.$navController = navController;
    }

    @Override
    public final Object invoke(Object p) {
        switch (this.selector) {
            case 0:
                return AppNavigationKt$MainScaffold$4$1$1$1.navigateToDetail(this.$navController, (String) p);
            case 1:
                return AppNavigationKt$MainScaffold$4$1$1$2.navigateToDetail(this.$navController, (String) p);
            // Every selector other than 0 and 1 reaches this branch, so new routes need their own
            // case above it.
            default:
                return AppNavigationKt$MainScaffold$4$1$1$8.notifyItemDeleted(this.$navController, (String) p);
        }
    }
}
