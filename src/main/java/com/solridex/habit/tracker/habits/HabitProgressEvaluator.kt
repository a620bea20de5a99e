/*
 * Sorts one date of a habit, given as a React Native ReadableMap, into caller-owned completed,
 * failed or skipped lists, and adds to counters in a shared result map. It also decides whether a
 * date is on the habit's schedule. distributeProgress reads progressType and hands the date to one
 * evaluator per type (0 to 4). Each evaluator looks up userActivity under the date string and uses
 * the goal helpers further down to turn string goal fields into numbers or milliseconds. Nothing
 * is kept between calls, so the caller builds totals by calling once per date; passing the same
 * date twice counts it twice.
 */
package com.solridex.habit.tracker.habits

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A stateless singleton: every method works only on its arguments, and the lists and maps it fills
 * belong to the caller.
 */
object HabitProgressEvaluator {

  // Goal conditions, day scheduling types, week days and periods
  val goalConditions = listOf("at_least", "less_than", "exactly")
  /**
   * isDayScheduled uses these by index: 0, 1 and 5 are scheduled on every date; 2 checks week
   * days, 3 checks month days, 4 checks the repeat interval and 6 checks yearly dates.
   */
  val dayTypes = listOf("hourly", "every_day", "some_days_of_the_week", "specific_days_of_the_month", "repeat", "some_days_per_period", "specific_days_of_the_year")
  /**
   * Monday comes first so that the adjustedDay mapping in isDayScheduled (Monday 0 through Sunday
   * 6) indexes straight into this list.
   */
  val weekDays = listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
  val periods = listOf("week", "month", "year")

  /**
   * Evaluate Type 0 (count-based) progress for a single day.
   */
  private fun evaluateCountProgress(
    habitItem: ReadableMap, date: String,
    completed: MutableList<String>, failed: MutableList<String>, skipped: MutableList<String>,
    oldestDate: Date, today: Date, todayStr: String, r: MutableMap<String, Any>,
    completedKey: String, unitKey: String, isCurrentKey: String
  ) {
    // userActivity maps each date string to a status. Status 0 adds the date to completed and adds
    // one to both the completed and unit counters, status 1 only adds it to failed, and any other
    // status records nothing.
    if (habitItem.hasKey("userActivity")) {
      val ua = habitItem.getMap("userActivity")
      if (ua != null && ua.hasKey(date)) {
        val status = ua.getInt(date)
        when (status) {
          0 -> {
            completed.add(date)
            r[completedKey] = ((r[completedKey] as? Int) ?: 0) + 1
            r[unitKey] = ((r[unitKey] as? Int) ?: 0) + 1
          }
          1 -> failed.add(date)
        }
      } else {
        // A date with no entry is never failed. Today sets the current flag; any other date is
        // skipped only when today is after oldestDate, and otherwise nothing is recorded.
        if (date == todayStr) {
          r[isCurrentKey] = true
        } else if (today > oldestDate) {
          skipped.add(date)
        }
      }
    } else {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
    }
  }

  /**
   * Evaluate Type 1 (numeric) progress for a single day.
   */
  private fun evaluateNumericProgress(
    habitItem: ReadableMap, date: String,
    completed: MutableList<String>, failed: MutableList<String>, skipped: MutableList<String>,
    oldestDate: Date, today: Date, todayStr: String, r: MutableMap<String, Any>,
    completedKey: String, unitKey: String, isCurrentKey: String
  ) {
    // The unit total is added first, on its own pass, so logged values count even when goal fields
    // are missing and the day ends up in no list.
    val hasUserActivity = habitItem.hasKey("userActivity")

    if (hasUserActivity) {
      val ua = habitItem.getMap("userActivity")
      if (ua != null && ua.hasKey(date)) {
        val value = when (ua.getType(date)) {
          ReadableType.Number -> ua.getDouble(date)
          // In this pass an unparseable string counts as 0.
          ReadableType.String -> ua.getString(date)?.toDoubleOrNull() ?: 0.0
          else -> 0.0
        }
        // Each day's value is truncated before it is added: logging 2.7 and then 1.6 on two days
        // adds 2 + 1 = 3 units.
        r[unitKey] = ((r[unitKey] as? Int) ?: 0) + value.toInt()
      }
    }

    // Without goalCondition and goal the method returns after the unit pass, leaving the day out
    // of all lists and the current flag unset.
    if (!habitItem.hasKey("goalCondition") || !habitItem.hasKey("goal")) return
    val goalCondition = habitItem.getString("goalCondition") ?: return

    // The goal may be a number or a numeric string, so "10" becomes 10.0. A string that does not
    // parse ends the evaluation.
    val goal = when (habitItem.getType("goal")) {
      ReadableType.Number -> habitItem.getDouble("goal")
      ReadableType.String -> habitItem.getString("goal")?.toDoubleOrNull() ?: return
      else -> return
    }

    if (!hasUserActivity) {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
      return
    }

    val ua = habitItem.getMap("userActivity")
    if (ua == null || !ua.hasKey(date)) {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
      return
    }

    // Unlike the unit pass, an unparseable string here becomes null, so the day is treated as
    // having no entry rather than judged as 0.
    val value = when (ua.getType(date)) {
      ReadableType.Number -> ua.getDouble(date)
      ReadableType.String -> ua.getString(date)?.toDoubleOrNull()
      else -> null
    }

    if (value == null) {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
      return
    }

    // Goal condition evaluation
    val conds = goalConditions
    // With goal 8 and value 8, at_least and exactly succeed and less_than fails. exactly compares
    // doubles, so 7.99 fails. Any unknown condition always fails.
    val isSuccess = when {
      goalCondition == conds[0] -> value >= goal
      goalCondition == conds[1] -> value < goal
      goalCondition == conds[2] -> value == goal
      else -> false
    }

    if (isSuccess) {
      completed.add(date)
      r[completedKey] = ((r[completedKey] as? Int) ?: 0) + 1
    } else {
      // A failing value today is not marked failed, because more can still be logged; only the
      // current flag is set.
      if (date != todayStr) {
        failed.add(date)
      } else {
        r[isCurrentKey] = true
      }
    }
  }

  /**
   * Evaluate Type 2 (checklist) progress for a single day.
   */
  private fun evaluateChecklistProgress(
    habitItem: ReadableMap, date: String,
    completed: MutableList<String>, failed: MutableList<String>, skipped: MutableList<String>,
    oldestDate: Date, today: Date, todayStr: String, r: MutableMap<String, Any>,
    checklistFrequency: MutableMap<String, Int>,
    completedKey: String, unitKey: String, isCurrentKey: String
  ) {
    // Missing userActivity or checkList, or a null value for either, means no evaluation is
    // possible, so these cases follow the same today/skipped rule as a missing entry.
    if (!habitItem.hasKey("userActivity") || !habitItem.hasKey("checkList")) {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
      return
    }
    val ua = habitItem.getMap("userActivity") ?: run {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
      return
    }
    val checkList = habitItem.getArray("checkList") ?: run {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
      return
    }

    if (ua.hasKey(date)) {
      val checkedItems = ua.getArray(date) ?: run {
        if (date == todayStr) {
          r[isCurrentKey] = true
        } else if (today > oldestDate) {
          skipped.add(date)
        }
        return
      }

      // The unit counter counts checked entries, duplicates included, and checklistFrequency
      // counts how many times each non-null item name appears across all evaluated days.
      r[unitKey] = ((r[unitKey] as? Int) ?: 0) + checkedItems.size()

      for (i in 0 until checkedItems.size()) {
        val item = checkedItems.getString(i)
        if (item != null) {
          checklistFrequency[item] = (checklistFrequency[item] ?: 0) + 1
        }
      }

      val checkListGoal = habitItem.getString("checkListGoal")
      // An empty or "0" checkListGoal requires the checked count to equal the checklist length: 3
      // checked out of 3 succeeds, 2 out of 3 does not.
      val isGoalMet = if (checkListGoal.isNullOrEmpty() || checkListGoal == "0") {
        checkedItems.size() == checkList.size()
      } else {
        // A non-numeric goal falls back to the checklist length. Any condition other than
        // "exactly" uses >=, so with goal "2" and 3 items checked, at_least succeeds and exactly
        // fails.
        val goal = checkListGoal.toIntOrNull() ?: checkList.size()
        val goalCondition = habitItem.getString("goalCondition") ?: "at_least"
        when (goalCondition) {
          "exactly" -> checkedItems.size() == goal
          else -> checkedItems.size() >= goal
        }
      }

      if (isGoalMet) {
        completed.add(date)
        r[completedKey] = ((r[completedKey] as? Int) ?: 0) + 1
      } else {
        // A past day with at least one checked item but the goal unmet is failed. An entry with
        // nothing checked is skipped like a missing day.
        if (checkedItems.size() > 0 && date != todayStr) {
          failed.add(date)
        } else if (date == todayStr) {
          r[isCurrentKey] = true
        } else if (today > oldestDate) {
          skipped.add(date)
        }
      }
    } else {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
    }
  }

  /**
   * Evaluate Type 3 (timer/time-value) progress for a single day.
   */
  private fun evaluateValueProgress(
    habitItem: ReadableMap, date: String,
    completed: MutableList<String>, failed: MutableList<String>, skipped: MutableList<String>,
    oldestDate: Date, today: Date, todayStr: String, r: MutableMap<String, Any>,
    completedKey: String, unitKey: String, isCurrentKey: String
  ) {
    if (habitItem.hasKey("userActivity")) {
      val ua = habitItem.getMap("userActivity")
      if (ua != null && ua.hasKey(date)) {
        val info = ua.getMap(date)
        // userActivity[date] must be a map whose "value" is a number. A null, missing or
        // non-numeric value is handled like a missing entry.
        if (info != null && info.hasKey("value") && !info.isNull("value") && info.getType("value") == ReadableType.Number) {
          val value = info.getInt("value")
          // The value is added to units whether or not the goal is met. It is compared directly
          // with the millisecond goal that isTimerGoalMet derives.
          r[unitKey] = ((r[unitKey] as? Int) ?: 0) + value
          if (isTimerGoalMet(habitItem, value)) {
            completed.add(date)
            r[completedKey] = ((r[completedKey] as? Int) ?: 0) + 1
          } else {
            if (date != todayStr) {
              failed.add(date)
            } else {
              r[isCurrentKey] = true
            }
          }
        } else {
          if (date == todayStr) {
            r[isCurrentKey] = true
          } else if (today > oldestDate) {
            skipped.add(date)
          }
        }
      } else {
        if (date == todayStr) {
          r[isCurrentKey] = true
        } else if (today > oldestDate) {
          skipped.add(date)
        }
      }
    } else {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
    }
  }

  /**
   * Distribute progress calculation based on progressType.
   */
  fun distributeProgress(
    detail: ReadableMap,
    date: String,
    completed: MutableList<String>,
    failed: MutableList<String>,
    skipped: MutableList<String>,
    newDate: Date,
    currentDate: Date,
    currentDateStr: String,
    result: MutableMap<String, Any>,
    checklistMap: MutableMap<String, Int>,
    completedKey: String,
    unitKey: String,
    sessionsKey: String,
    isCurrentKey: String,
    dateFormatter: SimpleDateFormat
  ) {
    // If progressType is missing, or is outside 0 to 4, nothing is changed. newDate and
    // currentDate become each evaluator's oldestDate and today. checklistMap is used only by type
    // 2 and sessionsKey only by type 4.
    if (!detail.hasKey("progressType")) return

    val progressType = detail.getInt("progressType")

    when (progressType) {
      0 -> evaluateCountProgress(detail, date, completed, failed, skipped, newDate, currentDate, currentDateStr, result, completedKey, unitKey, isCurrentKey)
      1 -> evaluateNumericProgress(detail, date, completed, failed, skipped, newDate, currentDate, currentDateStr, result, completedKey, unitKey, isCurrentKey)
      2 -> evaluateChecklistProgress(detail, date, completed, failed, skipped, newDate, currentDate, currentDateStr, result, checklistMap, completedKey, unitKey, isCurrentKey)
      3 -> evaluateValueProgress(detail, date, completed, failed, skipped, newDate, currentDate, currentDateStr, result, completedKey, unitKey, isCurrentKey)
      4 -> evaluateStopwatchProgress(detail, date, completed, failed, skipped, newDate, currentDate, currentDateStr, result, completedKey, unitKey, sessionsKey, isCurrentKey)
    }
  }

  /**
   * Evaluate Type 4 (stopwatch) progress for a single day.
   */
  private fun evaluateStopwatchProgress(
    habitItem: ReadableMap, date: String,
    completed: MutableList<String>, failed: MutableList<String>, skipped: MutableList<String>,
    oldestDate: Date, today: Date, todayStr: String, r: MutableMap<String, Any>,
    completedKey: String, unitKey: String, sessionsKey: String, isCurrentKey: String
  ) {
    // The mode defaults to "time". It decides whether the session count or the summed session time
    // counts as progress.
    val stopwatchTrackingMode = habitItem.getString("stopwatchTrackingMode") ?: "time"

    if (habitItem.hasKey("userActivity")) {
      val ua = habitItem.getMap("userActivity")
      if (ua != null && ua.hasKey(date)) {
        val sessions = ua.getMap(date)
        if (sessions != null) {
          // userActivity[date] is a map of sessions. The numeric "timestamp" of each session is
          // summed as elapsed milliseconds.
          val totalSessionTimeMs = sumSessionTimestamps(sessions)
          // The count includes every session key, even ones whose timestamp is skipped by
          // sumSessionTimestamps.
          val sessionCount = sessions.toHashMap().size
          val hasAnyProgress = if (stopwatchTrackingMode == "sessions") sessionCount > 0 else totalSessionTimeMs > 0

          // Milliseconds go to the unit counter and the session count goes to sessionsKey, both
          // before the goal check, so partial days still add to the totals.
          r[unitKey] = ((r[unitKey] as? Int) ?: 0) + totalSessionTimeMs
          r[sessionsKey] = ((r[sessionsKey] as? Int) ?: 0) + sessionCount

          if (isStopwatchGoalMet(habitItem, sessions)) {
            completed.add(date)
            r[completedKey] = ((r[completedKey] as? Int) ?: 0) + 1
          } else {
            // A past day is failed only when a goal is configured and some progress was logged.
            // With a 30-minute goal, 10 minutes yesterday is failed, and an empty session map is
            // skipped.
            if (hasStopwatchGoal(habitItem) && hasAnyProgress && date != todayStr) {
              failed.add(date)
            } else if (date == todayStr) {
              r[isCurrentKey] = true
            } else if (today > oldestDate) {
              skipped.add(date)
            }
          }
        } else {
          if (date == todayStr) {
            r[isCurrentKey] = true
          } else if (today > oldestDate) {
            skipped.add(date)
          }
        }
      } else {
        if (date == todayStr) {
          r[isCurrentKey] = true
        } else if (today > oldestDate) {
          skipped.add(date)
        }
      }
    } else {
      if (date == todayStr) {
        r[isCurrentKey] = true
      } else if (today > oldestDate) {
        skipped.add(date)
      }
    }
  }

  /**
   * Check if a date is scheduled based on the habit's day type.
   * Returns true if the date is part of the habit schedule.
   */
  @Throws(ParseException::class)
  fun isDayScheduled(
    detail: ReadableMap,
    date: Date,
    habitCreatedDateStr: String?,
    dateFormatter: SimpleDateFormat
  ): Boolean {
    // Returns false for a missing or null dayType and for any value not in dayTypes.
    if (!detail.hasKey("dayType")) return false

    val dayType = detail.getString("dayType") ?: return false
    // Calendar.getInstance uses the device's default time zone, so the week day and month day
    // follow local time.
    val calendar = Calendar.getInstance().apply { time = date }
    val dayTypeList = dayTypes

    if (dayType == dayTypeList[0] || dayType == dayTypeList[1] || dayType == dayTypeList[5]) return true

    if (dayType == dayTypeList[2]) {
      if (detail.hasKey("selectedWeekDays")) {
        val weekDaysArr = detail.getArray("selectedWeekDays")
        if (weekDaysArr != null) {
          val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
          // Calendar numbers Sunday 1 through Saturday 7. Monday (2) becomes 0, Saturday (7)
          // becomes 5 and Sunday becomes 6, matching the order of weekDays.
          val adjustedDay = if (dayOfWeek == Calendar.SUNDAY) 6 else dayOfWeek - 2
          if (adjustedDay >= 0 && adjustedDay < weekDays.size) {
            for (w in 0 until weekDaysArr.size()) {
              if (weekDaysArr.getString(w) == weekDays[adjustedDay]) {
                return true
              }
            }
          }
        }
      }
      return false
    }

    if (dayType == dayTypeList[3]) {
      if (detail.hasKey("selectedMonthDays")) {
        val monthDaysArr = detail.getArray("selectedMonthDays")
        if (monthDaysArr != null) {
          // Calendar.DATE is the day of the month, 1 to 31. A selected 31 never matches in a
          // 30-day month.
          val dateOfMonth = calendar.get(Calendar.DATE)
          for (m in 0 until monthDaysArr.size()) {
            if (monthDaysArr.getInt(m) == dateOfMonth) {
              return true
            }
          }
        }
      }
      return false
    }

    if (dayType == dayTypeList[4]) {
      // repeatDays is stored as a string. A non-numeric value, or no creation date, means the date
      // is not scheduled.
      val repeatDays = detail.getString("repeatDays") ?: return false
      val repeatInterval = repeatDays.toIntOrNull() ?: return false
      val habitCreatedDate = habitCreatedDateStr ?: return false
      // The date is formatted with the same formatter that isWithinRepeatCycle uses to parse both
      // dates, so the two are compared in one format.
      val currentDate = dateFormatter.format(date)
      return isWithinRepeatCycle(habitCreatedDate, currentDate, repeatInterval, dateFormatter)
    }

    if (dayType == dayTypeList[6]) {
      if (detail.hasKey("yearlyDates")) {
        val yearlyDates = detail.getArray("yearlyDates")
        if (yearlyDates != null) {
          val dayOfMonth = calendar.get(Calendar.DATE)
          // Calendar.MONTH is zero-based, so 1 is added to compare with the one-based "month"
          // field. Entries in yearlyDates that are not maps are skipped.
          val month = calendar.get(Calendar.MONTH) + 1
          for (i in 0 until yearlyDates.size()) {
            val obj = yearlyDates.getMap(i) ?: continue
            if (obj.getInt("day") == dayOfMonth && obj.getInt("month") == month) {
              return true
            }
          }
        }
      }
      return false
    }

    return false
  }

  // ==================== Public Methods ====================

  /**
   * Check if the number of days between the two dates is a multiple of the repeat interval.
   */
  @Throws(ParseException::class)
  fun isWithinRepeatCycle(
    startDateStr: String,
    compareDate: String,
    repeatInterval: Int,
    dateFormatter: SimpleDateFormat
  ): Boolean {
    // SimpleDateFormat.parse throws ParseException for text it cannot read. For example, created
    // on the 1st with interval 3, the 7th gives a difference of 6 and matches, and the 8th gives 7
    // and does not.
    val creationDate = dateFormatter.parse(startDateStr) ?: return false
    val currentDate = dateFormatter.parse(compareDate) ?: return false
    // Rounding to whole days keeps a 23- or 25-hour daylight-saving day a day. Kotlin's % keeps the
    // sign of the dividend, so dates before creation can also match: a difference of -6 with
    // interval 3 gives 0. An interval of 0 throws ArithmeticException.
    val dayDifference = Math.round((currentDate.time - creationDate.time) / (24 * 60 * 60 * 1000.0)).toInt()
    return (dayDifference % repeatInterval) == 0
  }

  /**
   * Parse timeDuration/timeDurationType into milliseconds.
   */
  fun parseTimeDurationMillis(detail: ReadableMap): Int? {
    // Both fields are strings. "90" with "minutes" gives 5,400,000 ms, and a non-numeric value
    // gives null.
    if (!detail.hasKey("timeDurationType") || !detail.hasKey("timeDuration")) return null
    val durationType = detail.getString("timeDurationType") ?: return null
    val durationValue = detail.getString("timeDuration") ?: return null
    val parsedValue = durationValue.toIntOrNull() ?: return null
    // Units are matched case-insensitively. An unknown unit gives null instead of a default.
    return when (durationType.lowercase()) {
      "hours" -> parsedValue * 60 * 60 * 1000
      "minutes" -> parsedValue * 60 * 1000
      "seconds" -> parsedValue * 1000
      else -> null
    }
  }

  /**
   * Get the start of the week for a given date and weekStartDay setting.
   */
  fun getWeekStart(date: Date, weekStartDay: Int): Date {
    val calendar = Calendar.getInstance().apply { time = date }
    val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
    // weekStartDay counts from 0 = Sunday, so adding 1 gives the Calendar constant. For a
    // Wednesday (4) with weekStartDay 1 (Monday), 4 − 2 = 2 days back. For a Sunday (1), −1 wraps
    // to 6 days back. The time of day is kept.
    val daysFromStart = dayOfWeek - (weekStartDay + 1)
    val daysToSubtract = if (daysFromStart < 0) daysFromStart + 7 else daysFromStart
    calendar.add(Calendar.DAY_OF_YEAR, -daysToSubtract)
    return calendar.time
  }

  /**
   * Get time duration in milliseconds from habit item.
   * Returns null if no timeDuration is set.
   */
  fun getTimeDurationMillis(detail: ReadableMap): Int? {
    return parseTimeDurationMillis(detail)
  }

  /**
   * Get timer goal time in milliseconds.
   * Priority: timerGoal+timerGoalType > timeDuration+timeDurationType (fallback)
   */
  fun getTimerGoalMillis(detail: ReadableMap): Int? {
    // timerGoal is read as a string. An absent, null, empty or "0" value falls back to
    // timeDuration.
    val timerGoal = if (detail.hasKey("timerGoal") && !detail.isNull("timerGoal")) detail.getString("timerGoal") else null

    if (!timerGoal.isNullOrEmpty() && timerGoal != "0") {
      val goalValue = timerGoal.toIntOrNull()
      if (goalValue != null) {
        // The unit defaults to minutes, and an unknown unit is also treated as minutes, unlike
        // parseTimeDurationMillis. "2" with "Hours" gives 7,200,000 ms.
        val timerGoalType = if (detail.hasKey("timerGoalType") && !detail.isNull("timerGoalType")) detail.getString("timerGoalType") ?: "Minutes" else "Minutes"
        return when (timerGoalType.lowercase()) {
          "hours" -> goalValue * 60 * 60 * 1000
          "minutes" -> goalValue * 60 * 1000
          "seconds" -> goalValue * 1000
          else -> goalValue * 60 * 1000
        }
      }
      // A non-numeric timerGoal also falls back to timeDuration.
      return parseTimeDurationMillis(detail)
    }

    return parseTimeDurationMillis(detail)
  }

  /**
   * Check if stopwatch habit has a goal configured.
   */
  fun hasStopwatchGoal(detail: ReadableMap): Boolean {
    // Only checks that a goal string is present, not that it parses, so a non-numeric timeDuration
    // still counts as a goal. The string "null" counts as absent.
    val trackingMode = detail.getString("stopwatchTrackingMode") ?: "time"
    if (trackingMode == "sessions") {
      val goalCount = detail.getString("sessionCountGoal")
      return !goalCount.isNullOrEmpty() && goalCount != "0"
    }
    val timeDuration = detail.getString("timeDuration")
    return !timeDuration.isNullOrEmpty() && timeDuration != "null" && timeDuration != "0"
  }

  /**
   * Check if stopwatch session goal is met for a set of sessions.
   */
  fun isStopwatchGoalMet(detail: ReadableMap, sessions: ReadableMap): Boolean {
    val trackingMode = detail.getString("stopwatchTrackingMode") ?: "time"
    // The session count is the number of keys in the map, whatever each session holds.
    val totalSessionCount = sessions.toHashMap().size
    val totalSessionTimeMs = sumSessionTimestamps(sessions)

    if (trackingMode == "sessions") {
      val goalCount = detail.getString("sessionCountGoal")
      // With no count goal, or one that does not parse, any recorded session meets the goal.
      if (goalCount.isNullOrEmpty() || goalCount == "0") return totalSessionCount > 0
      val goalValue = goalCount.toIntOrNull() ?: return totalSessionCount > 0
      val condition = detail.getString("sessionCountCondition") ?: "at_least"
      // Any condition other than "exactly" uses >=.
      return if (condition == "exactly") totalSessionCount == goalValue else totalSessionCount >= goalValue
    } else {
      val goalCondition = detail.getString("stopwatchGoalCondition") ?: "at_least"
      val timeDuration = detail.getString("timeDuration")
      // With no duration goal, or one that cannot be converted, any recorded time above 0 meets
      // the goal.
      if (timeDuration.isNullOrEmpty() || timeDuration == "null" || timeDuration == "0") return totalSessionTimeMs > 0
      val timeDurationMs = getTimeDurationMillis(detail) ?: return totalSessionTimeMs > 0
      // exactly needs an exact millisecond match: a 30-minute goal is met only when the sessions
      // add up to 1,800,000 ms.
      return if (goalCondition == "exactly") totalSessionTimeMs == timeDurationMs else totalSessionTimeMs >= timeDurationMs
    }
  }

  /**
   * Check if timer goal is met for a given amount of elapsed time.
   */
  fun isTimerGoalMet(detail: ReadableMap, elapsedTime: Int): Boolean {
    val timerGoal = if (detail.hasKey("timerGoal") && !detail.isNull("timerGoal")) detail.getString("timerGoal") else null

    if (!timerGoal.isNullOrEmpty() && timerGoal != "0") {
      // getTimerGoalMillis can still return null when a non-numeric timerGoal falls back to an
      // unusable timeDuration, and then the goal counts as unmet.
      val goalMillis = getTimerGoalMillis(detail) ?: return false
      val timerGoalCondition = if (detail.hasKey("timerGoalCondition") && !detail.isNull("timerGoalCondition")) detail.getString("timerGoalCondition") ?: "at_least" else "at_least"

      return when (timerGoalCondition) {
        "exactly" -> elapsedTime == goalMillis
        else -> elapsedTime >= goalMillis // "at_least"
      }
    } else {
      // Without timerGoal, the timeDuration target needs exact equality, not at-least: a 5-minute
      // target is met only at exactly 300,000 ms, and with no target it is never met.
      val legacyTargetMillis = parseTimeDurationMillis(detail) ?: return false
      return elapsedTime == legacyTargetMillis
    }
  }

  /**
   * Sum all session timestamps from a sessions ReadableMap.
   */
  fun sumSessionTimestamps(sessions: ReadableMap): Int {
    // An empty map gives 0. Entries that are not maps or have no numeric "timestamp" add nothing.
    val iterator = sessions.keySetIterator()
    var total = 0
    while (iterator.hasNextKey()) {
      val key = iterator.nextKey()
      if (sessions.hasKey(key)) {
        // An exception from reading one entry is swallowed, so one bad entry does not stop the sum
        // of the others.
        try {
          val session = sessions.getMap(key)
          if (session != null && session.hasKey("timestamp") && session.getType("timestamp") == ReadableType.Number) {
            total += session.getInt("timestamp")
          }
        } catch (ignored: Exception) {
        }
      }
    }
    return total
  }
}
