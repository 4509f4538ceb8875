package com.norvonix.android.ui.screens;

import com.norvonix.android.ui.components.ClipboardCardData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stateless one-argument callback whose argument type depends on branch: ClipboardCardData for 0,
 * String for 1 to 3, Boolean otherwise. A mismatch throws ClassCastException.
 */
public final class ScreenCallbackLambda implements Function1<Object, Object> {
    public final int branch;

    public ScreenCallbackLambda(int branch) {
        this.branch = branch;

    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                return ((ClipboardCardData) argument).getId(); // the favorites list's row key
            case 1:
                return Unit.INSTANCE; // DetailScreen's default onDeleted: does nothing
            case 2:
                return Unit.INSTANCE; // FavoritesScreen's default onItemClick: does nothing
            case 3:
                return Unit.INSTANCE; // HistoryScreen's default onItemClick: does nothing
            default:
                return Unit.INSTANCE; // a settings toggle's default onCheckedChange: does nothing
        }
    }
}
