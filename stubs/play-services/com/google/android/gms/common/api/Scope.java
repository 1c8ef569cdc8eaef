/*
 * Stand-in for Google Play services, which is not served here: sign-in always succeeds and Drive
 * keeps its files in a folder of the app's own private storage. See README.md.
 */
package com.google.android.gms.common.api;

/** An access scope asked for at sign-in. */
public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
