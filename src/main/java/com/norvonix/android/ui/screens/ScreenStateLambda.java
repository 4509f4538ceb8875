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
    public final Object onClickOrSize;
    public final long color;
    public final int defaults;
    public final int changed;
    public final ImageVector icon;
    public final String subtitle;
    public final String title;
    public final Object modifierOrValue;
    public final int selector;

    /**
     * Quick-action overload: modifierOrValue holds a Modifier and onClickOrSize a Function0, which is exactly what branch
     * 0 casts them back to.
     */
    public ScreenStateLambda(Modifier modifier, ImageVector icon, String title, String subtitle, long color, Function0 onClick, int changed, int defaults) {
        this.selector = 0;
        this.modifierOrValue = modifier;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.onClickOrSize = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Detail-row overload: modifierOrValue and onClickOrSize are both Strings, matching the casts in the default
     * branch.
     */
    public ScreenStateLambda(ImageVector icon, long color, String title, String subtitle, String value, String size, int changed, int defaults) {
        this.selector = 1;
        this.icon = icon;
        this.color = color;
        this.title = title;
        this.subtitle = subtitle;
        this.modifierOrValue = value;
        this.onClickOrSize = size;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        switch (this.selector) {
            case 0:
                {
                    Composer composer = (Composer) composerObject;
                    SettingsScreenKt.QuickActionCard(this.icon, this.title, this.subtitle, this.color, (Function0) this.onClickOrSize, (Modifier) this.modifierOrValue, composer, this.changed | 1, this.defaults);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) composerObject;
                    // Here the color goes before the title, unlike the quick-action call. Each
                    // branch follows its own callee's parameter order.
                    StorageManagementScreenKt.StorageDetailRow(this.icon, this.color, this.title, this.subtitle, (String) this.modifierOrValue, (String) this.onClickOrSize, composer, this.changed | 1, this.defaults);
                    return Unit.INSTANCE;
                }
        }
    }
}
