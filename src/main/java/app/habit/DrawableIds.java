package app.habit;

import com.solridex.habit.tracker.R;

/**
 * Drawable resources: one solid shape per status and theme, which the day cells, the calendar and
 * drink cells and the status badges share, plus item and label backgrounds and status icons.
 */
public abstract class DrawableIds {
    public static final int emptyLight = R.drawable.empty_light;
    public static final int emptyDark = R.drawable.empty_dark;
    public static final int currentLight = R.drawable.current_light;
    public static final int currentDark = R.drawable.current_dark;
    public static final int completedLight = R.drawable.completed_light;
    public static final int completedDark = R.drawable.completed_dark;
    public static final int pendingLight = R.drawable.pending_light;
    public static final int pendingDark = R.drawable.pending_dark;
    public static final int failedLight = R.drawable.failed_light;
    public static final int failedDark = R.drawable.failed_dark;
    public static final int emptyBlurLight = R.drawable.empty_blur_light;
    public static final int emptyBlurDark = R.drawable.empty_blur_dark;
    public static final int currentBlurLight = R.drawable.current_blur_light;
    public static final int currentBlurDark = R.drawable.current_blur_dark;
    public static final int pendingBlurLight = R.drawable.pending_blur_light;
    public static final int pendingBlurDark = R.drawable.pending_blur_dark;
    public static final int failedBlurLight = R.drawable.failed_blur_light;
    public static final int failedBlurDark = R.drawable.failed_blur_dark;
    public static final int disabledLight = R.drawable.disabled_light;
    public static final int disabledDark = R.drawable.disabled_dark;

    public static final int dayEmpty = emptyLight;
    public static final int dayEmptyDark = emptyDark;
    public static final int dayCurrent = currentLight;
    public static final int dayCurrentDark = currentDark;
    public static final int dayCompleted = completedLight;
    public static final int dayCompletedDark = completedDark;
    public static final int dayPending = pendingLight;
    public static final int dayPendingDark = pendingDark;
    public static final int dayFailed = failedLight;
    public static final int dayFailedDark = failedDark;
    public static final int dayCurrentBlur = currentBlurLight;
    public static final int dayCurrentBlurDark = currentBlurDark;
    public static final int dayPendingBlur = pendingBlurLight;
    public static final int dayPendingBlurDark = pendingBlurDark;
    public static final int dayFailedBlur = failedBlurLight;
    public static final int dayFailedBlurDark = failedBlurDark;
    public static final int dayDisabled = disabledLight;
    public static final int dayDisabledDark = disabledDark;

    public static final int statusCompletedLight = completedLight;
    public static final int statusCompletedDark = completedDark;
    public static final int statusPendingLight = pendingLight;
    public static final int statusPendingDark = pendingDark;
    public static final int statusFailedLight = failedLight;
    public static final int statusFailedDark = failedDark;
    public static final int statusCurrentLight = currentLight;
    public static final int statusCurrentDark = currentDark;

    public static final int itemBackgroundLight = R.drawable.item_background_light;
    public static final int itemBackgroundDark = R.drawable.item_background_dark;
    public static final int labelBackgroundLight = R.drawable.label_background_light;
    public static final int labelBackgroundDark = R.drawable.label_background_dark;

    public static final int iconCompleted = R.drawable.icon_completed;
    public static final int iconFailed = R.drawable.icon_failed;
    public static final int iconPending = R.drawable.icon_pending;
}
