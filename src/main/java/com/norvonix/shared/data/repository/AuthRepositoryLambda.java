package com.norvonix.shared.data.repository;

import B3.Function1;

import k2.j_2;

/**
 * Branch 0 calls configureSignUp and any other branch calls configureSignIn, both with the same
 * captured email and password.
 */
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
    public final Object invoke(Object argument) {
        switch (this.branch) {
            case 0:
                return AuthRepository.configureSignUp(email, password, (j_2) argument);
            default:
                return AuthRepository.configureSignIn(email, password, (j_2) argument);
        }
    }
}
