package com.norvonix.android.ui.navigation;

import B3.k_2;

import m.l_2;

/** Picks one of the scaffold's transition lambdas by {@code selector}. */
public final class NavigationMenuSelector implements k_2 {
    public final int selector;

    public NavigationMenuSelector(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object p) {
        // Selectors 0 to 7 cover enter, exit, pop-enter and pop-exit, two variants each, and
        // expect an l_2 argument.
        switch (this.selector) {
            case 0:
                return AppNavigationKt$MainScaffold$4.enterTransition4((l_2) p);
            case 1:
                return AppNavigationKt$MainScaffold$4.exitTransition4((l_2) p);
            case 2:
                return AppNavigationKt$MainScaffold$4.enterTransition5((l_2) p);
            case 3:
                return AppNavigationKt$MainScaffold$4.exitTransition5((l_2) p);
            case 4:
                return AppNavigationKt$MainScaffold$4.popEnterTransition4((l_2) p);
            case 5:
                return AppNavigationKt$MainScaffold$4.popExitTransition4((l_2) p);
            case 6:
                return AppNavigationKt$MainScaffold$4.popEnterTransition5((l_2) p);
            case 7:
                return AppNavigationKt$MainScaffold$4.popExitTransition5((l_2) p);
            // Reached by any selector outside 0 to 7, including negatives; the argument must then
            // be a Boolean rather than an l_2.
            default:
                return AppNavigationKt.noOpBooleanAction((Boolean) p);
        }
    }
}
