/*
 * Builds and shows two modal dialogs from one shared layout, inflated fresh for each call: an exit
 * confirmation with cancel and confirm buttons, and a retry prompt with a single button. Each show
 * method first checks that the activity is still alive and inflates the layout. It colors the
 * layout through applyIosTheme using the night-mode bits of the activity's configuration, clears
 * the window background and dims what lies behind, then picks which button group is visible. Both
 * methods scale the view up from 88% and fade it in over 220 ms, starting right after the dialog
 * is shown.
 */
package com.belverix.mgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

/**
 * Native iOS-style dialogs (UIAlertController equivalent) for Android.
 * Supports Light & Dark Mode automatically via day/night theme detection.
 */
public final class IosDialogHelper {

    /**
     * Single shared instance; the class keeps no state, so each call works only on the dialog it
     * creates.
     */
    public static final IosDialogHelper INSTANCE = new IosDialogHelper();

    private IosDialogHelper() {}

    /**
     * Show iOS-style Alert with two buttons: [Cancel] [Confirm]
     * Used for Exit confirmation.
     *
     * @param activity    Host activity
     * @param onConfirmExit Callback called when user taps the confirm/destructive button
     */
    public final void showExitConfirmation(final Activity activity, final kotlin.jvm.functions.Function0<kotlin.Unit> onConfirmExit) {
        // Returns without showing anything when the activity is finishing or destroyed, because a
        // dialog cannot be attached to it reliably then; onConfirmExit is never called in that
        // case.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_ios_alert, null);
        // The theme is applied to the detached view before setContentView, so the colors are
        // already in place for the first frame.
        this.applyIosTheme(dialogView, activity);
        dialog.setContentView(dialogView);
        final Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, the drawable set by applyIosTheme is the only
            // visible frame around the content; when getWindow returns null, the default
            // background and dim remain.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.45f);
        }
        final TextView tvTitle = dialogView.findViewById(R.id.ios_dialog_title);
        final TextView tvMessage = dialogView.findViewById(R.id.ios_dialog_message);
        final View twoButtonsContainer = dialogView.findViewById(R.id.ios_two_buttons_container);
        final View singleButton = dialogView.findViewById(R.id.ios_button_single);
        final TextView btnCancel = dialogView.findViewById(R.id.ios_button_cancel);
        final TextView btnConfirm = dialogView.findViewById(R.id.ios_button_confirm);
        tvTitle.setText(R.string.ios_dialog_exit_title);
        tvMessage.setText(R.string.ios_dialog_exit_message);
        // Switches the layout to its two-button form.
        twoButtonsContainer.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
        btnCancel.setText(R.string.ios_dialog_cancel);
        btnConfirm.setText(R.string.ios_dialog_exit);
        // Cancel only dismisses. Pressing back or touching outside also closes this dialog,
        // because it stays cancelable, and none of these paths calls onConfirmExit.
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so a callback that finishes the
            // activity does not leave the dialog window still showing.
            dialog.dismiss();
            onConfirmExit.invoke();
        });
        // Starting state for the entrance animation: 88% size and fully transparent. It is set
        // before show so the first visible frame already starts from it.
        dialogView.setScaleX(0.88f);
        dialogView.setScaleY(0.88f);
        dialogView.setAlpha(0.0f);
        dialog.show();
        // Animates to full size and opacity over 220 ms; the overshoot interpolator with tension
        // 1.1 carries the scale briefly past 1.0 before it settles.
        dialogView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(220L).setInterpolator(new OvershootInterpolator(1.1f)).start();
    }

    /**
     * Show iOS-style Alert with a single button: [Retry]
     * Used for No Internet.
     *
     * @return The Dialog instance, or null if the activity is finishing or destroyed.
     */
    public final Dialog showNoInternet(Activity activity, kotlin.jvm.functions.Function0<kotlin.Unit> onRetry) {
        // Callers get null instead of a dialog here and must check for it before dismissing.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_ios_alert, null);
        this.applyIosTheme(dialogView, activity);
        dialog.setContentView(dialogView);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.45f);
        }
        final TextView tvTitle = dialogView.findViewById(R.id.ios_dialog_title);
        final TextView tvMessage = dialogView.findViewById(R.id.ios_dialog_message);
        final View twoButtonsContainer = dialogView.findViewById(R.id.ios_two_buttons_container);
        final TextView btnSingle = dialogView.findViewById(R.id.ios_button_single);
        tvTitle.setText(R.string.ios_dialog_no_internet_title);
        tvMessage.setText(R.string.ios_dialog_no_internet_message);
        twoButtonsContainer.setVisibility(View.GONE);
        btnSingle.setVisibility(View.VISIBLE);
        btnSingle.setText(R.string.ios_dialog_retry);
        // Retry does not dismiss the dialog; the caller closes it through the returned Dialog.
        btnSingle.setOnClickListener(v -> onRetry.invoke());
        // Back press and outside touches cannot close it, so the dialog stays until the caller
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialogView.setScaleX(0.88f);
        dialogView.setScaleY(0.88f);
        dialogView.setAlpha(0.0f);
        dialog.show();
        dialogView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(220L).setInterpolator(new OvershootInterpolator(1.1f)).start();
        return dialog;
    }

    /**
     * Apply iOS theme colors based on the current Light/Dark mode.
     */
    private void applyIosTheme(final View view, final Activity activity) {
        // True only when the night bits of uiMode equal UI_MODE_NIGHT_YES; an undefined night mode
        // is treated as light.
        final boolean isDark = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // The title, message and horizontal divider are used without null checks, so the layout
        // must contain them; the three buttons and the vertical divider are checked for null
        // before they are colored.
        final TextView tvTitle = view.findViewById(R.id.ios_dialog_title);
        final TextView tvMessage = view.findViewById(R.id.ios_dialog_message);
        final View divH = view.findViewById(R.id.ios_divider_horizontal);
        final TextView tvBtnCancel = view.findViewById(R.id.ios_button_cancel);
        final TextView tvBtnConfirm = view.findViewById(R.id.ios_button_confirm);
        final TextView tvBtnSingle = view.findViewById(R.id.ios_button_single);
        final View divV = view.findViewById(R.id.ios_divider_vertical);
        // Cancel and single buttons share one color and confirm gets its own, so the confirming
        // action stands apart from the others.
        if (isDark) {
            view.setBackgroundResource(R.drawable.bg_ios_dialog_dark);
            tvTitle.setTextColor(Color.WHITE);
            tvMessage.setTextColor(Color.parseColor("#D1D1D6"));
            divH.setBackgroundColor(Color.parseColor("#38FFFFFF"));
            if (divV != null) {
                divV.setBackgroundColor(Color.parseColor("#38FFFFFF"));
            }
            if (tvBtnCancel != null) {
                tvBtnCancel.setTextColor(Color.parseColor("#0A84FF"));
            }
            if (tvBtnConfirm != null) {
                tvBtnConfirm.setTextColor(Color.parseColor("#FF453A"));
            }
            if (tvBtnSingle != null) {
                tvBtnSingle.setTextColor(Color.parseColor("#0A84FF"));
            }
        } else {
            // The light branch colors the same views as the dark branch, with its own background
            // drawable and colors; a view added to one branch needs a matching line in the other.
            view.setBackgroundResource(R.drawable.bg_ios_dialog_light);
            tvTitle.setTextColor(Color.BLACK);
            tvMessage.setTextColor(Color.parseColor("#4A4A4E"));
            divH.setBackgroundColor(Color.parseColor("#28000000"));
            if (divV != null) {
                divV.setBackgroundColor(Color.parseColor("#28000000"));
            }
            if (tvBtnCancel != null) {
                tvBtnCancel.setTextColor(Color.parseColor("#007AFF"));
            }
            if (tvBtnConfirm != null) {
                tvBtnConfirm.setTextColor(Color.parseColor("#FF3B30"));
            }
            if (tvBtnSingle != null) {
                tvBtnSingle.setTextColor(Color.parseColor("#007AFF"));
            }
        }
    }
}
