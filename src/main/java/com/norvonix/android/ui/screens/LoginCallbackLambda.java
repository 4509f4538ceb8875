package com.norvonix.android.ui.screens;

import L.L_2;
import L.MutableState;

/**
 * Both branches pass the same MutableState. Branch 0 expects a String pair code, and any other
 * branch expects a DisposableEffectScope for disposeWebContent.
 */
public final class LoginCallbackLambda implements B3.Function1 {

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
                return LoginScreenKt$LoginScreen$3.onPairCodeChanged(target, (String) argument);
            default:
                return DetailScreenKt.disposeWebContent(target, (androidx.compose.runtime.DisposableEffectScope) argument);
        }
    }
}
