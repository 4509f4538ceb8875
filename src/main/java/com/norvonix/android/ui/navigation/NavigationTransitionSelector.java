package com.norvonix.android.ui.navigation;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.navigation.NavBackStackEntry;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Picks one of the scaffold's transition lambdas by {@code selector}. */
public final class NavigationTransitionSelector implements Function1<Object, Object> {
    public final int selector;

    public NavigationTransitionSelector(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object scope) {
        // Selectors 0 to 7 cover enter, exit, pop-enter and pop-exit, two variants each, and
        // expect an AnimatedContentTransitionScope argument.
        switch (this.selector) {
            case 0:
                return AppNavigationKt.pushEnterTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            case 1:
                return AppNavigationKt.pushExitTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            case 2:
                return AppNavigationKt.pushEnterTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            case 3:
                return AppNavigationKt.pushExitTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            case 4:
                return AppNavigationKt.popEnterTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            case 5:
                return AppNavigationKt.popExitTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            case 6:
                return AppNavigationKt.popEnterTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            case 7:
                return AppNavigationKt.popExitTransition((AnimatedContentTransitionScope<NavBackStackEntry>) scope);
            // Reached by any selector outside 0 to 7, including negatives; the argument must then
            // be a Boolean: it is MainScaffold's default onToggleCloudPull, which does nothing.
            default:
                return Unit.INSTANCE;
        }
    }
}
