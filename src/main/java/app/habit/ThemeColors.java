/*
 * Turns a widget status string and the dark flag into packed colour ints through Color.parseColor
 * or Color constants. textColor picks a foreground for text drawn over a status fill and falls
 * back to titleTextColor. statusColor gives the fill colour of a status, and a status and its
 * _blur variant share the same colour.
 */
package app.habit;

import android.graphics.Color;

/**
 * Text and status colours of the widgets. The status fills themselves are drawables.
 */
public abstract class ThemeColors {
    public static int titleTextColor(boolean dark) {
        return Color.parseColor(dark ? "#FFFFFF" : "#202124");
    }

    /**
     * A text colour that stays readable on the fill of the given status; "" and unknown statuses
     * get the plain text colour.
     */
    public static int textColor(String status, boolean dark) {
        // The status must not be null, because a string switch dereferences its argument.
        switch (status) {
            case "completed":
            case "current":
            case "failed":
                return Color.WHITE;
            case "pending":
                return Color.parseColor("#202124");
            case "empty_blur":
                // Only "empty_blur" has its own text colour here; "pending_blur" and "failed_blur"
                // fall to the default title colour.
                return Color.parseColor(dark ? "#AEAEB2" : "#5F6368");
            case "disabled":
                return Color.parseColor(dark ? "#8E8E93" : "#80868B");
            default:
                return titleTextColor(dark);
        }
    }

    /**
     * The colour of a status itself, the same as its fill; the blurred kinds share their status's
     * colour and anything else gets the current colour.
     */
    public static int statusColor(String status, boolean dark) {
        switch (status) {
            case "completed":
                return Color.parseColor(dark ? "#2E7D32" : "#188038");
            case "pending":
            case "pending_blur":
                return Color.parseColor(dark ? "#F57F17" : "#F9AB00");
            case "failed":
            case "failed_blur":
                return Color.parseColor(dark ? "#C62828" : "#D93025");
            default:
                // Covers "current", "current_blur", "empty" and any unknown string, so
                // statusColor("x", false) gives the value parsed from "#1A73E8".
                return Color.parseColor(dark ? "#1565C0" : "#1A73E8");
        }
    }
}
