// Stand-in for Sentry's Android SDK: no served Sentry artefact has these members, so the project's
// calls are written to android.util.Log (f: error with throwable, e: error).
package io.sentry.android.core;

import android.util.Log;

public final class SentryLogcatAdapter {
    private SentryLogcatAdapter() {}

    public static void f(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        // Sentry's e also records a breadcrumb.
        Log.e(tag, msg);
    }
}
