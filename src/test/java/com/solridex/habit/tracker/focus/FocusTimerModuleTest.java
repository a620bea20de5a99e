/*
 * Checks the focus-timer module's save, pause, resume, update and completion calls against what it
 * stores and reports back. setUp builds the module through FocusTimerPackage on a Robolectric
 * application context before each test. Every call gets a fresh Result, and call() fails the test
 * on any rejection. State is read back two ways: getTimerState for what JavaScript would see, and
 * the raw JSON under activeTimerSession in the group.habit.tracker preferences where the stored
 * form differs. Within a test the calls build on each other, so their order is part of what is
 * checked.
 */
package com.solridex.habit.tracker.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FocusTimerModule as React Native reaches it: through its package, with a promise per call. */
@RunWith(RobolectricTestRunner.class)
public class FocusTimerModuleTest {
    private FocusTimerModule module;
    /**
     * The same preferences file the module writes. The tests read its stored session here and
     * plant a raw completion in it.
     */
    private SharedPreferences prefs;

    /** Records what a call resolves or rejects with. */
    static final class Result implements Promise {
        Object value;
        /**
         * Stays null unless reject ran, and a later resolve never clears it, so call() can assert
         * on it after the method returns.
         */
        String error;

        @Override public void resolve(Object value) { this.value = value; }
        /**
         * The throwable is dropped; only code and message reach the failing assertion.
         */
        @Override public void reject(String code, String message, Throwable throwable) { error = code + ": " + message; }
    }

    @Before
    public void setUp() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // get(0) assumes this module is the first one the package returns; the cast fails
        // otherwise.
        module = (FocusTimerModule) new FocusTimerPackage().createNativeModules(reactContext).get(0);
        // Mode 0 is Context.MODE_PRIVATE. The name must match the module's file, or
        // activeSession() and the malformed-completion test work on a different store.
        prefs = reactContext.getSharedPreferences("group.habit.tracker", 0);
    }

    /**
     * Unlike call(), this does not check for rejection. A getTimerState that never resolves also
     * shows up as null, which is what the tests expect once nothing is stored.
     */
    private ReadableMap state() {
        Result result = new Result();
        module.getTimerState(result);
        return (ReadableMap) result.value;
    }

    /**
     * Hands the method a fresh promise, fails on any rejection and returns whatever was resolved,
     * which may be null.
     */
    private Object call(java.util.function.Consumer<Promise> method) {
        Result result = new Result();
        method.accept(result);
        assertNull(result.error);
        return result.value;
    }

    /**
     * Only used after a session was saved; with the key absent there is no JSON to parse.
     */
    private JSONObject activeSession() throws Exception {
        return new JSONObject(prefs.getString("activeTimerSession", null));
    }

    @Test
    public void savedStateComesBackUntilCleared() {
        assertEquals("FocusTimerModule", module.getName());
        // Start times are epoch seconds and may be fractional; the call resolves true on success.
        assertEquals(true, call(p -> module.saveTimerState(1000.5, 1500, 2, "tag", "note", p)));
        ReadableMap state = state();
        assertEquals(1000.5, state.getDouble("startTime"), 0);
        assertEquals(1500, state.getInt("duration"));
        assertEquals(2, state.getInt("sessionType"));
        assertFalse(state.getBoolean("isPaused"));
        assertEquals("tag", state.getString("tagId"));
        assertEquals("note", state.getString("note"));
        // After clearing, getTimerState resolves null rather than an empty map.
        call(module::clearTimerState);
        assertNull(state());
    }

    @Test
    public void pauseThenResumeMovesTheSession() throws Exception {
        call(p -> module.saveTimerState(1000, 1500, 1, null, null, p));
        // Elapsed seconds plus the remaining time as display text: 1500 - 300 = 1200 seconds,
        // shown as 20:00.
        call(p -> module.updatePauseState(300, "20:00", p));
        ReadableMap paused = state();
        assertTrue(paused.getBoolean("isPaused"));
        assertEquals(300, paused.getInt("elapsedAtPause"));
        assertEquals("20:00", paused.getString("pausedTime"));

        // Resuming takes a new start time, keeps the first one as originalStartTime and resets
        // elapsedAtPause to 0.
        call(p -> module.updateResumeState(2000, p));
        ReadableMap resumed = state();
        assertFalse(resumed.getBoolean("isPaused"));
        assertEquals(2000, resumed.getDouble("startTime"), 0);
        assertEquals(1000, resumed.getDouble("originalStartTime"), 0);
        assertEquals(0, resumed.getInt("elapsedAtPause"));
        // The stored session moves as well: endTime = 2000 + 1500 = 3500, with the 300 paused-over
        // seconds not subtracted.
        assertEquals(2000, activeSession().getDouble("startTime"), 0);
        assertEquals(3500, activeSession().getDouble("endTime"), 0);
    }

    @Test
    public void metadataAndDurationUpdates() throws Exception {
        // With no saved session, updateDuration resolves false instead of rejecting.
        assertEquals(false, call(p -> module.updateDuration(1800, p)));
        call(p -> module.saveTimerState(1000, 1500, 1, "tag", "note", p));
        // A null note removes the key from the state map but is stored as JSON null in the raw
        // session.
        call(p -> module.updateSessionMetadata("other", null, p));
        assertEquals("other", state().getString("tagId"));
        assertFalse(state().hasKey("note"));
        assertTrue(activeSession().isNull("note"));

        // endTime is recomputed from the unchanged start: 1000 + 1800 = 2800.
        assertEquals(true, call(p -> module.updateDuration(1800, p)));
        assertEquals(1800, state().getInt("duration"));
        assertEquals(2800, activeSession().getDouble("endTime"), 0);
        // While paused, the shown remaining time follows the new duration.
        call(p -> module.updatePauseState(300, "20:00", p));
        call(p -> module.updateDuration(1800, p));
        // With 300 seconds elapsed, 1800 - 300 = 1500 seconds, shown as 25:00.
        assertEquals("25:00", state().getString("pausedTime"));
    }

    @Test
    public void endedSessionBecomesAPendingCompletionUntilCleared() {
        double now = System.currentTimeMillis() / 1000.0;
        // Started 100 seconds ago with a 60-second duration, so it ended 40 seconds ago.
        call(p -> module.saveTimerState(now - 100, 60, 1, "tag", null, p));
        ReadableMap completion = (ReadableMap) call(module::getPendingCompletion);
        assertTrue(completion.getBoolean("completed"));
        assertEquals(60, completion.getInt("duration"));
        assertEquals("tag", completion.getString("tagId"));
        // Reading the completion removes the active session from the preferences.
        assertNull(prefs.getString("activeTimerSession", null));
        // A second read still returns the completion, so reading does not consume it.
        // actualDuration is the planned 60 although 100 seconds passed.
        assertEquals(60, ((ReadableMap) call(module::getPendingCompletion)).getInt("actualDuration"));

        call(module::clearPendingCompletion);
        assertNull(call(module::getPendingCompletion));

        // A running session is no completion yet, and a paused one never is.
        call(p -> module.saveTimerState(now, 60, 1, null, null, p));
        assertNull(call(module::getPendingCompletion));
        // Same overrun start, but pausing first keeps it from being reported.
        call(p -> module.saveTimerState(now - 100, 60, 1, null, null, p));
        call(p -> module.updatePauseState(10, "00:50", p));
        assertNull(call(module::getPendingCompletion));
    }

    @Test
    public void malformedStoredCompletionGivesAnEmptyMap() {
        // commit() writes synchronously, so the module sees the planted value on the next call.
        prefs.edit().putString("pendingTimerCompletion", "{not json").commit();
        ReadableMap completion = (ReadableMap) call(module::getPendingCompletion);
        // Unparseable JSON resolves an empty map instead of rejecting; call() would fail on a
        // rejection.
        assertFalse(completion.keySetIterator().hasNextKey());
    }

    @Test
    public void defaultAlarmSoundIsAUri() {
        // Only the content scheme is checked, not any particular sound.
        assertTrue(((String) call(module::getDefaultAlarmSound)).startsWith("content://"));
    }
}
