/*
 * Zero-argument counterpart of the route handler. The captured NavHostController either pops its
 * back stack or is sent to storage management, chosen by the selector given at construction.
 */
package com.norvonix.android.ui.navigation;

import androidx.navigation.NavHostController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigationRouteThunk implements Function0 {
    public final int selector;
    public final NavHostController navController;

    public NavigationRouteThunk(NavHostController navController, int selector) {
        this.selector = selector;
        this.navController = navController;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
            case 1:
                this.navController.popBackStack();
                return Unit.INSTANCE;
            // Every selector but 0 and 1 lands here, negatives included.
            default:
                AppNavigationKt.navigateToStorageManagement(this.navController);
                return Unit.INSTANCE;
        }
    }
}
