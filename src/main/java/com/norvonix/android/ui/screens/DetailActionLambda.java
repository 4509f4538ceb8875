/*
 * Composable wrapper that renders one of four screens' content from two captured values, cast back
 * to the types the selector requires. invoke never reads its changed argument. Each branch instead
 * passes the stored flags with the low bit set.
 */
package com.norvonix.android.ui.screens;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import com.norvonix.android.lan.LanSyncDiagnostic;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DetailActionLambda implements Function2 {
    public final int flags;
    public final Object content;
    public final Object extra;
    public final int selector;

    /**
     * content and extra types depend on the selector. Selector 0 takes String and MutableState; 1 takes String
     * and Function0; 2 takes Bitmap and Function0; any other takes LanSyncDiagnostic and Function0.
     */
    public DetailActionLambda(int flags, int selector, Object content, Object extra) {
        this.selector = selector;
        this.content = content;
        this.extra = extra;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedObject) {
        // A first argument that is not a Composer throws ClassCastException before any branch
        // runs.
        Composer composer = (Composer) composerObject;
        switch (this.selector) {
            case 0:
                // OR-ing 1 into the stored flags forces the low bit on: for example, flags 4
                // reaches the callee as 5, and flags 5 stays 5.
                DetailScreenKt.WebContent((String) this.content, (MutableState) this.extra, composer, this.flags | 1); return Unit.INSTANCE;
            case 1:
                DetailScreenKt.FullscreenImageViewer((String) this.content, (Function0) this.extra, composer, this.flags | 1); return Unit.INSTANCE;
            case 2:
                DetailScreenKt.FullscreenBitmapViewer((Bitmap) this.content, (Function0) this.extra, composer, this.flags | 1); return Unit.INSTANCE;
            // Selector 3 and every other unmatched value, negatives included, take this branch, so
            // content must be a LanSyncDiagnostic.
            default:
                SettingsScreenKt.LanDetailDialog((LanSyncDiagnostic) this.content, (Function0) this.extra, composer, this.flags | 1);
                return Unit.INSTANCE;
        }
    }
}
