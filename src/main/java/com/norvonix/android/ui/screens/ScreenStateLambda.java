package com.norvonix.android.ui.screens;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Composable body for a quick-action card (selector 0) or a storage detail row (selector 1). The
 * constructor chosen fixes the selector.
 */
public final class ScreenStateLambda implements Function2 {
    public final Object $action;
    public final long $changed;
    public final int $changed1;
    public final int $flags;
    public final ImageVector $modifier;
    public final String $subtitle;
    public final String $title;
    public final Object $tmp0;
    public final int selector;

    /**
     * Quick-action overload: tmp0 holds an X.q_2 and action a B3.a_2, which is exactly what branch
     * 0 casts them back to.
     */
    public ScreenStateLambda(Modifier tmp0, ImageVector modifier, String title, String subtitle, long changed, Function0 action, int flags, int changed1) {
        this.selector = 0;
        this.$tmp0 = tmp0;
        this.$modifier = modifier;
        this.$title = title;
        this.$subtitle = subtitle;
        this.$changed = changed;
        this.$action = action;
        this.$flags = flags;
        this.$changed1 = changed1;
    }

    /**
     * Detail-row overload: tmp0 and action are both Strings, matching the casts in the default
     * branch.
     */
    public ScreenStateLambda(ImageVector modifier, long changed, String title, String subtitle, String tmp0, String action, int flags, int changed1) {
        this.selector = 1;
        this.$modifier = modifier;
        this.$changed = changed;
        this.$title = title;
        this.$subtitle = subtitle;
        this.$tmp0 = tmp0;
        this.$action = action;
        this.$flags = flags;
        this.$changed1 = changed1;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.selector) {
            case 0:
                {
                    Composer composer = (Composer) p1;
                    int changed = (Integer) p2;
                    SettingsScreenKt.QuickActionCard(this.$modifier, this.$title, this.$subtitle, this.$changed, (Function0) this.$action, (Modifier) this.$tmp0, composer, this.$flags | 1, this.$changed1);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) p1;
                    int changed = (Integer) p2;
                    // Here the long goes before the title, unlike the quick-action call. Each
                    // branch follows its own callee's parameter order.
                    StorageManagementScreenKt.StorageDetailRow(this.$modifier, this.$changed, this.$title, this.$subtitle, (String) this.$tmp0, (String) this.$action, composer, this.$flags | 1, this.$changed1);
                    return Unit.INSTANCE;
                }
        }
    }
}
