/*
 * Keeps one focus timer session in a SharedPreferences file so the React Native side can restore
 * it, check whether it has finished, and keep editing it. The session is stored twice. Flat keys
 * hold the start in milliseconds, the duration and the pause fields. Two JSON strings, the active
 * session and the pending completion, hold times in seconds. Each mutator updates the flat keys
 * and then rewrites whichever JSON strings exist, so both copies agree. A session starts with
 * saveTimerState, is changed by the pause, resume, metadata and duration calls, moves from active
 * to pending in getPendingCompletion, and ends with clearPendingCompletion or clearTimerState.
 */
package com.solridex.habit.tracker.focus

import android.content.Context
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap

import io.sentry.android.core.y2_2

import org.json.JSONObject

/**
 * FocusTimerModule
 *
 * Native module để sync timer state giữa JavaScript và Native SharedPreferences.
 */
class FocusTimerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  /**
   * The flat keys hold times in milliseconds and durations in seconds. KEY_ACTIVE_SESSION and
   * KEY_PENDING_COMPLETION hold JSON text whose startTime and endTime are in seconds.
   */
  companion object {
    const val MODULE_NAME = "FocusTimerModule"
    const val KEY_START_TIME = "focusTimer_startTime"
    const val KEY_ORIGINAL_START_TIME = "focusTimer_originalStartTime"
    const val KEY_DURATION = "focusTimer_duration"
    const val KEY_IS_PAUSED = "focusTimer_isPaused"
    const val KEY_SESSION_TYPE = "focusTimer_sessionType"
    const val KEY_TAG_ID = "focusTimer_tagId"
    const val KEY_NOTE = "focusTimer_note"
    const val KEY_ACTIVE_SESSION = "activeTimerSession"
    const val KEY_PENDING_COMPLETION = "pendingTimerCompletion"
    const val KEY_ELAPSED_AT_PAUSE = "focusTimer_elapsedAtPause"
    const val KEY_PAUSED_TIME = "focusTimer_pausedTime"
    const val KEY_PAUSE_TIME = "focusTimer_pauseTime"
    const val KEY_RESUME_TIME = "focusTimer_resumeTime"
  }

  /**
   * Every bridge method reads and writes this one preferences file. Each edit ends with apply(),
   * which updates the in-memory values at once and writes to disk in the background, so a
   * getString right after an edit already sees the new value.
   */
  private val sharedPreferences: SharedPreferences =
    reactContext.getSharedPreferences("group.habit.tracker", Context.MODE_PRIVATE)

  override fun getName(): String = MODULE_NAME

  /**
   * Lưu trạng thái timer vào SharedPreferences
   */
  @ReactMethod
  fun saveTimerState(
    startTime: Double,  // Timestamp in seconds
    duration: Int,      // Duration in seconds
    sessionType: Int,
    tagId: String?,
    note: String?,
    promise: Promise
  ) {
    try {
      // Convert seconds to milliseconds
      val startTimeMs = (startTime * 1000).toLong()
      // Example: startTime 1000.5 and duration 1500 give startTimeMs 1000500 and endTimeMs
      // 2500500, stored below as endTime 2500.5 seconds.
      val endTimeMs = startTimeMs + (duration * 1000)

      // Lưu vào SharedPreferences
      sharedPreferences.edit().apply {
        putLong(KEY_START_TIME, startTimeMs)
        // Both start keys begin equal; later, updateResumeState overwrites only KEY_START_TIME,
        // and getTimerState reports both values.
        putLong(KEY_ORIGINAL_START_TIME, startTimeMs) // Save original for pause/resume tracking
        putInt(KEY_DURATION, duration)
        putBoolean(KEY_IS_PAUSED, false)
        putInt(KEY_SESSION_TYPE, sessionType)

        // A null tag or note is skipped rather than written, and the active-session JSON below
        // records it as JSON null.
        if (tagId != null) putString(KEY_TAG_ID, tagId)
        if (note != null) putString(KEY_NOTE, note)

        // Clear pause tracking data for new session
        remove(KEY_ELAPSED_AT_PAUSE)
        // A new session starts unpaused, so leftover pause values from an earlier session are
        // removed; without this, getTimerState would report a stale elapsedAtPause and pausedTime.
        remove(KEY_PAUSED_TIME)

        apply()
      }

      // Also save as JSON
      val sessionJson = """
                {
                    "startTime": ${startTime},
                    "duration": $duration,
                    "sessionType": $sessionType,
                    "tagId": ${if (tagId != null) JSONObject.quote(tagId) else "null"},
                    "note": ${if (note != null) JSONObject.quote(note) else "null"},
                    "endTime": ${endTimeMs / 1000.0}
                }
            """.trimIndent()

      // This is a second, separate edit, so the flat keys and the JSON string are committed one
      // after the other, not as one unit.
      sharedPreferences.edit().apply {
        putString(KEY_ACTIVE_SESSION, sessionJson)
        apply()
      }

      // The promise resolves true once both edits are queued; the disk writes may still be
      // pending.
      promise.resolve(true)
    } catch (e: Exception) {
      y2_2.e(MODULE_NAME, "❌ Error saving timer state: ${e.message}")
      promise.reject("ERROR", "Failed to save timer state", e)
    }
  }

  /**
   * Xóa trạng thái timer
   */
  @ReactMethod
  fun clearTimerState(promise: Promise) {
    try {
      // This removes every session key, pending completion included, except
      // KEY_ORIGINAL_START_TIME, which saveTimerState overwrites at the next start.
      sharedPreferences.edit().apply {
        remove(KEY_START_TIME)
        remove(KEY_DURATION)
        remove(KEY_IS_PAUSED)
        remove(KEY_SESSION_TYPE)
        remove(KEY_TAG_ID)
        remove(KEY_NOTE)
        remove(KEY_ACTIVE_SESSION)
        remove(KEY_PENDING_COMPLETION)

        // Clear pause tracking data
        remove(KEY_ELAPSED_AT_PAUSE)
        remove(KEY_PAUSED_TIME)
        remove(KEY_PAUSE_TIME)
        remove(KEY_RESUME_TIME)

        apply()
      }

      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("ERROR", "Failed to clear timer state", e)
    }
  }

  /**
   * Check if there's a pending completion; an active session whose end time
   * has passed is turned into a pending completion
   */
  @ReactMethod
  fun getPendingCompletion(promise: Promise) {
    try {
      // ✅ CRITICAL: Không trả về pending completion nếu timer đang pause
      val isPaused = sharedPreferences.getBoolean(KEY_IS_PAUSED, false)
      // The pause check comes before the pending lookup, so a paused timer hides even a completion
      // that is already stored.
      if (isPaused) {
        promise.resolve(null)
        return
      }

      val pendingJson = sharedPreferences.getString(KEY_PENDING_COMPLETION, null)
      // A stored completion wins over the active session and is returned on every call until
      // clearPendingCompletion or clearTimerState removes it.
      if (pendingJson != null) {
        val map = parseJsonToMap(pendingJson)
        promise.resolve(map)
        return
      }

      val activeSessionJson = sharedPreferences.getString(KEY_ACTIVE_SESSION, null)
      if (activeSessionJson != null) {
        // ✅ CRITICAL: If timer is paused, don't check completion
        // (prevents auto-completing a paused timer)
        if (sharedPreferences.getBoolean(KEY_IS_PAUSED, false)) {
          y2_2.g(MODULE_NAME, "⚠️ Timer is paused - skipping activeSession completion check")
          promise.resolve(null)
          return
        }

        // If the JSON cannot be parsed, the map is empty, getDouble throws, and the catch below
        // rejects the promise.
        val sessionMap = parseJsonToMap(activeSessionJson)
        val endTime = sessionMap.getDouble("endTime")
        val startTime = sessionMap.getDouble("startTime")
        val duration = sessionMap.getInt("duration")
        val nowSeconds = System.currentTimeMillis().toDouble() / 1000.0

        // Completion depends only on wall-clock time against the stored endTime. Example: endTime
        // 2500.5 and now 2501.0 seconds gives a completion; at 2500.0 the method resolves null.
        if (nowSeconds > endTime) {
          // Session has completed!

          val sessionType = sessionMap.getInt("sessionType")
          val tagId = sessionMap.getString("tagId")
          val note = sessionMap.getString("note")

          // Create completion map
          val completionMap = Arguments.createMap().apply {
            putDouble("startTime", startTime)
            putDouble("endTime", endTime)
            putInt("duration", duration)
            // actualDuration is set to the planned duration, not to the time that really passed.
            putInt("actualDuration", duration) // Could be more precise
            putInt("sessionType", sessionType)
            if (tagId != null) putString("tagId", tagId)
            if (note != null) putString("note", note)
            putBoolean("completed", true)
            putBoolean("interrupted", false)
          }

          // Mark as pending so JS can pick it up later,
          // and still resolve it here for immediate use
          val completionJsonStr = mapToJson(completionMap)

          // The completion is written as pending and the active session is removed in one edit.
          // Later calls then take the pending branch above and do not build a new completion.
          sharedPreferences.edit().apply {
            putString(KEY_PENDING_COMPLETION, completionJsonStr)
            remove(KEY_ACTIVE_SESSION) // Move it from active to pending
            apply()
          }

          // The caller gets the map built here. Later calls get the version that went through
          // mapToJson and parseJsonToMap, so numeric fields may come back with other types.
          promise.resolve(completionMap)
          return
        }
      }

      promise.resolve(null)
    } catch (e: Exception) {
      y2_2.e(MODULE_NAME, "❌ Error getting pending completion: ${e.message}")
      promise.reject("ERROR", "Failed to get pending completion", e)
    }
  }

  /**
   * Clear pending completion and active session
   */
  @ReactMethod
  fun clearPendingCompletion(promise: Promise) {
    try {
      sharedPreferences.edit().apply {
        remove(KEY_PENDING_COMPLETION)
        remove(KEY_ACTIVE_SESSION)
        apply()
      }
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("ERROR", "Failed to clear pending completion", e)
    }
  }

  /**
   * Converts a flat bridge map into JSON text. Nested maps and arrays fall into the else branch
   * and are dropped.
   */
  private fun mapToJson(map: ReadableMap): String {
    // Simple JSON construction for our needs
    val json = org.json.JSONObject()
    val iterator = map.keySetIterator()
    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      val type = map.getType(key)
      when (type) {
        ReadableType.String -> json.put(key, map.getString(key))
        // Every number is read as a double, so an int such as duration is stored as a JSON number
        // and is not tagged as an integer.
        ReadableType.Number -> json.put(key, map.getDouble(key))
        ReadableType.Boolean -> json.put(key, map.getBoolean(key))
        ReadableType.Null -> json.put(key, org.json.JSONObject.NULL)
        else -> {}
      }
    }
    return json.toString()
  }

  /**
   * Builds a flat bridge map from JSON text. Parse errors are caught, so a malformed string
   * returns a partial or empty map instead of throwing.
   */
  private fun parseJsonToMap(json: String): WritableMap {
    val map = Arguments.createMap()
    try {
      val jsonObject = org.json.JSONObject(json)
      val iterator = jsonObject.keys()

      while (iterator.hasNext()) {
        val key = iterator.next()
        val value = jsonObject.get(key)

        // Only String, Int, Double, Boolean and JSON null values are copied. Other values, such as
        // Long numbers or arrays, match no branch and are left out of the map.
        when (value) {
          is String -> map.putString(key, value)
          is Int -> map.putInt(key, value)
          is Double -> map.putDouble(key, value)
          is Boolean -> map.putBoolean(key, value)
          is org.json.JSONObject -> {
            // Nested objects are ignored
          }
          // This branch compares by equality with the JSONObject.NULL sentinel, so JSON nulls
          // become bridge nulls.
          JSONObject.NULL -> map.putNull(key)
        }
      }
    } catch (e: Exception) {
      y2_2.e(MODULE_NAME, "Error parsing JSON: ${e.message}")
    }
    return map
  }

  /**
   * Lấy trạng thái timer hiện tại
   */
  @ReactMethod
  fun getTimerState(promise: Promise) {
    try {
      val startTime = sharedPreferences.getLong(KEY_START_TIME, 0)
      val duration = sharedPreferences.getInt(KEY_DURATION, 0)

      // A zero start time or duration means no timer, which matches the defaults for keys that
      // clearTimerState has removed.
      if (startTime == 0L || duration == 0) {
        // Không có timer đang chạy
        promise.resolve(null)
        return
      }

      // Trả về thông tin timer (convert ms to seconds for JS consistency)
      // Use originalStartTime for accurate pause/resume tracking
      val originalStartMs = sharedPreferences.getLong(KEY_ORIGINAL_START_TIME, startTime)

      // Times are divided by 1000.0 so JS gets seconds with fractions. Example: a stored 1000500
      // becomes 1000.5.
      val map = Arguments.createMap().apply {
        putDouble("startTime", startTime / 1000.0) // Convert ms back to seconds
        putDouble("originalStartTime", originalStartMs / 1000.0) // For pause calculation
        putInt("duration", duration)
        putBoolean("isPaused", sharedPreferences.getBoolean(KEY_IS_PAUSED, false))
        // sessionType defaults to 1 when the key is missing.
        putInt("sessionType", sharedPreferences.getInt(KEY_SESSION_TYPE, 1))

        // Restore pause state
        putInt("elapsedAtPause", sharedPreferences.getInt(KEY_ELAPSED_AT_PAUSE, 0))
        // Without a paused time this returns an empty string, not null, so JS always receives a
        // string field.
        putString("pausedTime", sharedPreferences.getString(KEY_PAUSED_TIME, ""))

        val tagId = sharedPreferences.getString(KEY_TAG_ID, null)
        if (tagId != null) putString("tagId", tagId)

        val note = sharedPreferences.getString(KEY_NOTE, null)
        if (note != null) putString("note", note)
      }

      promise.resolve(map)
    } catch (e: Exception) {
      y2_2.e(MODULE_NAME, "❌ Error reading timer state: ${e.message}")
      promise.reject("ERROR", "Failed to get timer state", e)
    }
  }

  /**
   * Pause timer
   */
  @ReactMethod
  fun updatePauseState(
    elapsedSeconds: Int,
    pausedTime: String,
    promise: Promise
  ) {
    try {
      // The pause timestamp and the elapsed seconds are stored, but the end time in the JSON
      // strings stays the same. getPendingCompletion checks KEY_IS_PAUSED so that a paused session
      // whose end time passes is not completed.
      val pauseTimeMs = System.currentTimeMillis()
      sharedPreferences.edit().apply {
        putBoolean(KEY_IS_PAUSED, true)
        putInt(KEY_ELAPSED_AT_PAUSE, elapsedSeconds)
        putString(KEY_PAUSED_TIME, pausedTime)
        putLong(KEY_PAUSE_TIME, pauseTimeMs) // Store pause timestamp for reference
        apply()
      }
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("ERROR", "Failed to update pause state", e)
    }
  }

  /**
   * Resume timer - recalculate endTime based on new startTime
   */
  @ReactMethod
  fun updateResumeState(
    newStartTime: Double, // Timestamp in seconds
    promise: Promise
  ) {
    try {
      // The end time is the new start plus the full duration. To keep only the remaining time,
      // newStartTime must already be moved forward by the time spent paused. Example: newStartTime
      // 2000.0 and duration 1500 give endTime 3500.0.
      val newStartTimeMs = (newStartTime * 1000).toLong()
      val resumeTimeMs = System.currentTimeMillis()
      val duration = sharedPreferences.getInt(KEY_DURATION, 0)
      // The duration is multiplied as a Long here, so the product stays in Long arithmetic.
      val newEndTimeMs = newStartTimeMs + (duration * 1000L)

      // Clearing the pause fields and the paused flag together lets getPendingCompletion check the
      // new end time again.
      sharedPreferences.edit().apply {
        putLong(KEY_START_TIME, newStartTimeMs)
        putBoolean(KEY_IS_PAUSED, false)
        putLong(KEY_RESUME_TIME, resumeTimeMs) // Store resume timestamp
        remove(KEY_ELAPSED_AT_PAUSE)
        remove(KEY_PAUSED_TIME)
        apply()
      }

      // ✅ UPDATE activeSession JSON and pendingCompletion JSON with new startTime
      val activeSessionJson = sharedPreferences.getString(KEY_ACTIVE_SESSION, null)
      // A JSON parse failure is caught here, so the flat keys above stay updated and the promise
      // still resolves true.
      if (activeSessionJson != null) {
        try {
          val sessionMap = org.json.JSONObject(activeSessionJson)
          sessionMap.put("startTime", newStartTime)
          sessionMap.put("endTime", newEndTimeMs / 1000.0)
          sharedPreferences.edit().apply {
            putString(KEY_ACTIVE_SESSION, sessionMap.toString())
            apply()
          }
        } catch (e: Exception) {
          y2_2.e(MODULE_NAME, "Failed to update activeSession: ${e.message}")
        }
      }

      val pendingCompletionJson = sharedPreferences.getString(KEY_PENDING_COMPLETION, null)
      if (pendingCompletionJson != null) {
        try {
          val completionMap = org.json.JSONObject(pendingCompletionJson)
          // Update startTime and set originalStartTime if missing
          if (!completionMap.has("originalStartTime")) {
            // originalStartTime is copied from the old startTime only the first time, so the
            // earliest start survives repeated resumes.
            completionMap.put("originalStartTime", completionMap.get("startTime"))
          }
          completionMap.put("startTime", newStartTime)
          completionMap.put("endTime", newEndTimeMs / 1000.0)
          sharedPreferences.edit().apply {
            putString(KEY_PENDING_COMPLETION, completionMap.toString())
            apply()
          }
        } catch (e: Exception) {
          y2_2.e(MODULE_NAME, "Failed to update pendingCompletion: ${e.message}")
        }
      }

      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("ERROR", "Failed to update resume state", e)
    }
  }

  /**
   * Update metadata without affecting timing state
   */
  @ReactMethod
  fun updateSessionMetadata(
    tagId: String?,
    note: String?,
    promise: Promise
  ) {
    try {
      // Unlike saveTimerState, a null here removes the stored tag or note.
      sharedPreferences.edit().apply {
        if (tagId != null) putString(KEY_TAG_ID, tagId) else remove(KEY_TAG_ID)
        if (note != null) putString(KEY_NOTE, note) else remove(KEY_NOTE)
        apply()
      }

      // Update activeSession
      val activeSessionJson = sharedPreferences.getString(KEY_ACTIVE_SESSION, null)
      if (activeSessionJson != null) {
        try {
          val sessionMap = org.json.JSONObject(activeSessionJson)
          // Null is written as JSON null, not removed, so the key stays in the JSON and
          // parseJsonToMap turns it into a bridge null.
          if (tagId != null) sessionMap.put("tagId", tagId)
          else sessionMap.put("tagId", org.json.JSONObject.NULL)

          if (note != null) sessionMap.put("note", note)
          else sessionMap.put("note", org.json.JSONObject.NULL)

          sharedPreferences.edit().apply {
            putString(KEY_ACTIVE_SESSION, sessionMap.toString())
            apply()
          }
        } catch (e: Exception) {
          y2_2.e(MODULE_NAME, "Failed to update activeSession: ${e.message}")
        }
      }

      // Update pendingCompletion
      val pendingCompletionJson = sharedPreferences.getString(KEY_PENDING_COMPLETION, null)
      if (pendingCompletionJson != null) {
        try {
          val completionMap = org.json.JSONObject(pendingCompletionJson)
          // The pending completion gets the same tag and note, so a finished session can still be
          // edited before JS reads it.
          if (tagId != null) completionMap.put("tagId", tagId)
          else completionMap.put("tagId", org.json.JSONObject.NULL)

          if (note != null) completionMap.put("note", note)
          else completionMap.put("note", org.json.JSONObject.NULL)

          sharedPreferences.edit().apply {
            putString(KEY_PENDING_COMPLETION, completionMap.toString())
            apply()
          }
        } catch (e: Exception) {
          y2_2.e(MODULE_NAME, "Failed to update pendingCompletion: ${e.message}")
        }
      }

      promise.resolve(true)
    } catch (e: Exception) {
      y2_2.e(MODULE_NAME, "❌ Error updating session metadata: ${e.message}")
      promise.reject("ERROR", "Failed to update session metadata", e)
    }
  }

  /**
   * Update timer duration
   * ✅ IMPORTANT: Recalculates endTime based on current startTime
   */
  @ReactMethod
  fun updateDuration(
    newDuration: Int,
    promise: Promise
  ) {
    try {
      // Resolves false, not rejecting, when there is no start time, so callers can tell "no timer"
      // apart from an error.
      val startTimeMs = sharedPreferences.getLong(KEY_START_TIME, 0)
      if (startTimeMs == 0L) {
        y2_2.e(MODULE_NAME, "❌ No active timer to update duration")
        promise.resolve(false)
        return
      }

      // The new end is based on KEY_START_TIME, which after a resume is the shifted start.
      // Example: start 2000000 ms and newDuration 1800 give newEndTimeMs 3800000, stored as
      // 3800.0.
      val newEndTimeMs = startTimeMs + (newDuration * 1000L)
      val isPaused = sharedPreferences.getBoolean(KEY_IS_PAUSED, false)
      val elapsedAtPause = sharedPreferences.getInt(KEY_ELAPSED_AT_PAUSE, 0)

      sharedPreferences.edit().apply {
        // Update duration
        putInt(KEY_DURATION, newDuration)

        // ✅ CRITICAL: If timer is paused, update pausedTime to reflect new remaining time
        if (isPaused) {
          // Calculate new remaining time
          val newRemainingSeconds = newDuration - elapsedAtPause
          // Example: newDuration 1800 and elapsedAtPause 600 leave 1200 seconds, which is 20
          // minutes and 0 seconds and is formatted as 20:00.
          val minutes = newRemainingSeconds / 60
          val seconds = newRemainingSeconds % 60
          // %02d pads each part to two digits, so 5 minutes and 7 seconds becomes 05:07.
          val newPausedTime = String.format("%02d:%02d", minutes, seconds)
          putString(KEY_PAUSED_TIME, newPausedTime)
          Log.d(MODULE_NAME, "📝 Updated pausedTime to $newPausedTime after duration adjustment")
        }

        apply()
      }

      // Update activeSession JSON with new endTime
      val activeSessionJson = sharedPreferences.getString(KEY_ACTIVE_SESSION, null)
      // Both the duration and the end time are rewritten, so the completion check in
      // getPendingCompletion uses the new length.
      if (activeSessionJson != null) {
        try {
          val sessionMap = org.json.JSONObject(activeSessionJson)
          sessionMap.put("duration", newDuration)
          sessionMap.put("endTime", newEndTimeMs / 1000.0)
          sharedPreferences.edit().apply {
            putString(KEY_ACTIVE_SESSION, sessionMap.toString())
            apply()
          }
        } catch (e: Exception) {
          y2_2.e(MODULE_NAME, "Failed to update activeSession duration: ${e.message}")
        }
      }

      // Update pendingCompletion JSON with new endTime
      val pendingCompletionJson = sharedPreferences.getString(KEY_PENDING_COMPLETION, null)
      if (pendingCompletionJson != null) {
        try {
          val completionMap = org.json.JSONObject(pendingCompletionJson)
          // actualDuration follows the new duration, matching how getPendingCompletion sets it
          // when it builds a completion.
          completionMap.put("duration", newDuration)
          completionMap.put("actualDuration", newDuration)
          completionMap.put("endTime", newEndTimeMs / 1000.0)
          sharedPreferences.edit().apply {
            putString(KEY_PENDING_COMPLETION, completionMap.toString())
            apply()
          }
        } catch (e: Exception) {
          y2_2.e(MODULE_NAME, "Failed to update pendingCompletion duration: ${e.message}")
        }
      }

      promise.resolve(true)
    } catch (e: Exception) {
      y2_2.e(MODULE_NAME, "❌ Error updating duration: ${e.message}")
      promise.reject("ERROR", "Failed to update duration", e)
    }
  }

  /**
   * Lấy URI âm thanh báo thức mặc định
   * Falls back to notification, then ringtone, then "default"
   */
  @ReactMethod
  fun getDefaultAlarmSound(promise: Promise) {
    try {
      // Each lookup runs only if the one before it returned null, so the order is alarm, then
      // notification, then ringtone.
      val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

      if (uri != null) {
        promise.resolve(uri.toString())
      } else {
        // The string "default" is returned when none of the three types has a URI.
        promise.resolve("default")
      }
    } catch (e: Exception) {
      y2_2.e(MODULE_NAME, "❌ Error getting alarm sound: ${e.message}")
      // Errors also resolve to "default" instead of rejecting, so this promise does not reject.
      promise.resolve("default")
    }
  }
}
