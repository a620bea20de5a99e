// Stand-in for React Native: its runtime cannot run on a JVM and its artefact is an AAR, so this
// plain class holds only the members that the project calls.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /**
     * React Native's has more reject overloads.
     */
    void reject(String code, String message, Throwable throwable);
}
