/*
 * Stand-in for Android's desugar runtime class of the same name, which no package registry serves.
 * It holds only the member this app calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
