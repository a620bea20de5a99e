// Stand-in for Sentry's Android SDK: no served Sentry artefact has these members, so the project's
// calls are written to android.util.Log (f: error with throwable, e: error, g: warning).
package io.sentry.android.core;

import android.util.Log;

public final class y2_2 {
    private y2_2() {}

    public static void f(String tag, String msg, Throwable tr) {
        SentryLogcatAdapter.f(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        SentryLogcatAdapter.e(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }
}
