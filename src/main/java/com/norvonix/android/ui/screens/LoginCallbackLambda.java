package com.norvonix.android.ui.screens;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Both branches pass the same MutableState. Branch 0 expects a String pair code, and any other
 * branch expects a DisposableEffectScope for disposeWebContent.
 */
public final class LoginCallbackLambda implements Function1<Object, Object> {

    public final int branch;

    public final MutableState target;


    public LoginCallbackLambda(int branch, MutableState target) {

        this.branch = branch;
        this.target = target;

    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                target.setValue(((String) argument).trim()); return Unit.INSTANCE; // LoginScreen's pair code field
            default:
                return DetailScreenKt.disposeWebContent(target, (DisposableEffectScope) argument);
        }
    }
}
