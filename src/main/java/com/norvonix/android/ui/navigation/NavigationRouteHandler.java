/*
 * Adapts a one-argument callback to navigation on a captured NavHostController. The item passed at
 * invoke is cast to String and either opened as a detail route or reported as deleted, depending
 * on the selector fixed at construction.
 */
package com.norvonix.android.ui.navigation;

import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NavigationRouteHandler implements Function1<Object, Unit> {
    public final int selector;
    public final NavHostController navController;

    public NavigationRouteHandler(NavHostController navController, int selector) {
        this.selector = selector;
        this.navController = navController;
    }

    @Override
    public final Unit invoke(Object itemId) {
        switch (this.selector) {
            case 0:
            case 1:
                AppNavigationKt.navigateToDetail(this.navController, (String) itemId);
                return Unit.INSTANCE;
            // Any selector other than 0 or 1, negatives included, takes this branch.
            default:
                AppNavigationKt.notifyItemDeleted(this.navController, (String) itemId);
                return Unit.INSTANCE;
        }
    }
}
