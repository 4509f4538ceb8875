/*
 * Configures a Supabase email provider request with captured credentials. Branch 0 passes them to
 * AuthRepository.configureSignUp and any other branch to configureSignIn, and both receive the
 * Email.Config argument.
 */
package com.norvonix.shared.data.repository;

import io.github.jan.supabase.auth.providers.builtin.Email;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AuthRepositoryLambda implements Function1 {
    public final int branch;
    public final String email;
    public final String password;

    public AuthRepositoryLambda(String email, String password, int branch) {
        this.branch = branch;
        this.email = email;
        this.password = password;
    }

    @Override
    public final Object invoke(Object config) {
        switch (this.branch) {
            case 0:
                AuthRepository.configureSignUp(email, password, (Email.Config) config);
                return Unit.INSTANCE;
            default:
                AuthRepository.configureSignIn(email, password, (Email.Config) config);
                return Unit.INSTANCE;
        }
    }
}
