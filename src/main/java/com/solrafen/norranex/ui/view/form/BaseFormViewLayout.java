/*
 * Frame that hosts a form's page pager together with a centered progress spinner, a page indicator
 * and a filling-percent label, and shows the form's dialogs, toasts and keyboard changes.
 * setAdapter picks an inflated multi-page layout or a single-page pager from the adapter's page
 * count, and most page methods need it to have run first. Work is deferred through a main-thread
 * Handler, and clearHandler drops whatever is still queued.
 */
package com.solrafen.norranex.ui.view.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.norranex.forms.R;
import com.solrafen.norranex.NorranexApplication;
import com.solrafen.norranex.common.LocalizedString;
import com.solrafen.norranex.ui.adapters.FormPageAdapter;
import com.solrafen.norranex.ui.view.IViewPager;
import com.solrafen.norranex.ui.view.MultiplePageViewPager;
import com.solrafen.norranex.ui.view.SinglePageViewPager;
import com.solrafen.norranex.utils.Utils;
import com.solrafen.norranex.utils.ViewUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import timber.log.Timber;

public class BaseFormViewLayout extends FrameLayout {

    /**
     * Set only when the adapter has more than one page.
     */
    private UnderlinePageIndicator pageIndicator = null;

    private FormPageAdapter pagerAdapter;
    private IViewPager pager;

    /**
     * Stays null in single-page mode, which makes setPercent do nothing.
     */
    private TextView fillingPercentView;

    /**
     * Created hidden and indeterminate; setProgressIndicator toggles it.
     */
    private final ProgressBar progressBar;

    // Handler bound to the main thread
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseFormViewLayout(Context context) {
        super(context);

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        addView(progressBar, layoutParams);
    }

    /**
     * Walks children from last to first so a removal does not shift the indexes still to visit;
     * every ProgressBar child is kept, not only the spinner.
     */
    public void cleanContent() {
        Timber.d("cleanContent()");
        // Clear the container except the ProgressBar
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (!(view instanceof ProgressBar)) {
                removeViewInLayout(view);
            }
        }
    }

    /**
     * A null token removes every pending callback and message on this handler, including a
     * single-page adapter assignment that has not run yet.
     */
    public void clearHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns 0 before setAdapter has run.
     */
    public int getCurrentPage() {
        return pager != null ? pager.getCurrentPage() : 0;
    }

    public Drawable getModeFormDrawable() {
        return getResources().getDrawable(R.drawable.ic_form_mode_form);
    }

    public Drawable getModePdfDrawable() {
        return getResources().getDrawable(R.drawable.ic_form_mode_pdf);
    }

    /**
     * Requires setAdapter to have run, since pager is unset until then.
     */
    public FormLayout getPageView(int position) {
        return pager.getPageView(position);
    }

    public boolean isViewEnabled() {
        return isEnabled();
    }

    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    public void keyboardHide() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void postToHandler(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Refreshes only the current page's layout; a missing page is skipped and any exception is
     * logged instead of thrown.
     */
    public void refreshFormLayout() {
        int pageNumber = getCurrentPage();
        try {
            FormLayout layout = pager.getPageView(pageNumber);
            if (layout == null) {
                return;
            }

            layout.refreshFormLayout();
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * With more than one page, inflates form_view into this frame, wires pager, indicator and
     * listener and jumps to position; otherwise a SinglePageViewPager wraps this frame. position
     * and fillingPercent are used only in the multi-page case.
     */
    public void setAdapter(final FormPageAdapter formPagerAdapter, int position, boolean fillingPercent, final ViewPager.OnPageChangeListener listener) {
        this.pagerAdapter = formPagerAdapter;

        if (formPagerAdapter.getCount() > 1) {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.form_view, this, true);
            MultiplePageViewPager viewPager = view.findViewById(R.id.pager);
            this.pager = viewPager;

            viewPager.setAdapter(formPagerAdapter);

            UnderlinePageIndicator pageIndicator = view.findViewById(R.id.pagerTitleStrip);
            this.pageIndicator = pageIndicator;
            pageIndicator.setFades(false);
            pageIndicator.setViewPager(viewPager);

            pageIndicator.setOnPageChangeListener(listener);
            viewPager.setCurrentPage(position);

            final TextView percentView = view.findViewById(R.id.fillingPercent);
            fillingPercentView = percentView;

            // The label is shown only when fillingPercent is true, colored with the app theme's
            // foreground color.
            percentView.setVisibility(!fillingPercent ? View.GONE : View.VISIBLE);
            percentView.setTextColor(NorranexApplication.getAppTheme().getForegroundColor());
        } else {
            this.pager = new SinglePageViewPager(this);
            this.pager.setOnPageChangeListener(listener);

            // The adapter is assigned on a later main-thread turn, so it is not set yet when
            // setAdapter returns, and clearHandler before then cancels it.
            handler.post(() -> {
                pager.setAdapter(formPagerAdapter);
            });
        }
    }

    public void setCurrentPage(int pageNumber) {
        this.pager.setCurrentPage(pageNumber);
    }

    public void setFocus() {
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        requestFocus();
    }

    /**
     * true pans the window over the keyboard, false resizes it; the context must be an Activity
     * for the cast to succeed.
     */
    public void setInputMode(boolean pan) {
        int inputMode = pan ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        Activity activity = (Activity) getContext();
        activity.getWindow().setSoftInputMode(inputMode);
    }

    /**
     * Example: 42 is shown as 42%.
     */
    public void setPercent(Integer percent) {
        TextView percentView = fillingPercentView;
        if (percentView != null) {
            percentView.setText(percent + "%");
        }
    }

    public void setProgressIndicator(boolean state) {
        progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public void setViewEnabled(boolean enable) {
        setEnabled(enable);
    }

    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * The OK button only closes the dialog.
     */
    public void showCyclicDependencyAlert(String message) {
        new AlertDialog.Builder(getContext())
                .setTitle("Warning")
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> {
                })
                .create()
                .show();
    }

    /**
     * Not cancelable, so one of the three buttons must be chosen; each cancels the dialog before
     * calling its listener method, with localized labels that fall back to English.
     */
    public void showSaveDialog(final SaveDialogListener listener) {
        new AlertDialog.Builder(getContext())
                .setMessage(Utils.getLocalString("saveDataInForm", "Do you want to save data in form fields?"))
                .setCancelable(false)
                .setNegativeButton(Utils.getLocalString("noButton", "No"), (dialog, which) -> {
                    dialog.cancel();
                    listener.onNegativeButtonClick();
                })
                .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> {
                    dialog.cancel();
                    listener.onPositiveButtonClick();
                })
                .setNeutralButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> {
                    dialog.cancel();
                    listener.onNeutralButtonClick();
                })
                .create()
                .show();
    }

    public void showTooltip(String tip) {
        Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable; OK dismisses the dialog and then calls dialogListener.onClick.
     */
    public void showValidationDialog(LocalizedString errorstring, final DialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String errorMessage = Utils.getLocalString(errorstring);

        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(Utils.getLocalString("okButton"), (dialog, which) -> {
                    dialog.dismiss();

                    dialogListener.onClick();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    interface DialogListener {
        void onClick();
    }

    /**
     * One callback per showSaveDialog button: Yes, No and Cancel.
     */
    interface SaveDialogListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();

        void onNeutralButtonClick();
    }
}
