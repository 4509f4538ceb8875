package com.norvonix.shared;

public final class R {

    private R() {
    }
}
