// Stand-in for React Native: its runtime cannot run on a JVM and its artefact is an AAR, so this
// plain class holds only the members that the project calls.
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {}

    public static WritableMap createMap() {
        // React Native returns a WritableNativeMap here.
        return new JavaOnlyMap();
    }
}
