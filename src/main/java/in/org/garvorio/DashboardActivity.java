/*
 * Runs the main screen where the user types a vehicle number and, after a one-second debounce, is
 * sent to ChallanDetailsActivity, with stored numbers offered as autocomplete suggestions. It also
 * wires the footer links, the rate, share and feedback actions, banner and frame ads, and two
 * prompts: a rate-us dialog driven by the "rateus_count" preference and an update dialog triggered
 * by a local broadcast carrying JSON. Both prompts share the single dialog field, and both delayed
 * tasks share delayHandler, all of which onDestroy tears down. onCreate binds vehicleNoInput
 * before loadVehicleNumbers, the editor listener or the request runnable use it.
 */
package in.org.garvorio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ResponceData;
import com.android.progressview.ProgressView;
import com.android.views.CustomTypefaceSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import in.org.garvorio.ap.andhra.pradesh.R;
import android.support.v4.content.LocalBroadcastManager;
import in.org.garvorio.dialog.AppDialog;
import in.org.garvorio.analytics.Analytics;
import in.org.garvorio.ads.AdHelper;
import in.org.garvorio.util.AdPrefs;
import in.org.garvorio.util.AppHelper;
import in.org.garvorio.util.ExitTimer;
import in.org.garvorio.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseAdActivity {
    /**
     * Bound in onCreate; loadVehicleNumbers, validateVehicleNumber and challanRequestRunnable all
     * read it, so none of them may run before that assignment.
     */
    private AutoCompleteTextView vehicleNoInput;

    private String logTag = getClass().getSimpleName();
    ProgressView progressView;
    /**
     * Shared by the update and rate-us prompts, so at most one of them is tracked at a time;
     * showUpdateDialog replaces whatever is showing, while showRateUsDialog backs off if something
     * is already showing.
     */
    private AppDialog dialog;
    UpdateReceiver updateReceiver;

    View.OnClickListener copyrightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.copyrighnt_website)));
                startActivity(intent);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };
    View.OnClickListener supportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_website)));
                startActivity(intent);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    };
    /**
     * Posted 3000 ms after onCreate. A stored count of -1 means the user already chose to rate, so
     * nothing happens; otherwise the prompt needs a network connection and a count of at least 5,
     * e.g. 5 shows it and 4 does not.
     */
    Runnable rateUsCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (AdPrefs.get(getActivity(), "rateus_count", 0) != -1) {
                if (AdPrefs.isOnline(getActivity()) && AdPrefs.get(getActivity(), "rateus_count", 0) >= 5)
                    showRateUsDialog();
            }
        }
    };
    /**
     * Backing list for the autocomplete adapter, refilled from the "vehicle_number" preference by
     * loadVehicleNumbers.
     */
    private ArrayList<String> vehicleNumbers = new ArrayList<>();
    Handler delayHandler = new Handler();
    /**
     * Debounce window for requestChallanDetails; the request runs only once this many milliseconds
     * pass with no newer request.
     */
    long requestDelayMs = 1000;
    /**
     * Reads the field when it fires, not when the user tapped, so edits made during the delay are
     * what get sent.
     */
    Runnable challanRequestRunnable = new Runnable() {
        @Override
        public void run() {
            if (AdPrefs.isOnline(getActivity())) {
                // Spaces inside the number are removed as well as trimmed, e.g. " AP 09 AB 1234 "
                // becomes "AP09AB1234"; validation saw only the trimmed text with its inner
                // spaces.
                String vehicleNo = vehicleNoInput.getText().toString().trim().replace(" ", "");
                // Ads are cleared before leaving; onActivityResult sets them up again when request
                // 222 returns.
                clearBanner(false);
                clearFrameAd(false);
                Intent intent = new Intent(getActivity(), ChallanDetailsActivity.class);
                intent.putExtra("vehicle_no", vehicleNo);
                // Request code 222 is what onActivityResult matches to restore ads and reload
                // suggestions; both branches use it.
                if (AdPrefs.isOnline(getActivity())) {
                    startActivityWithAd(getActivity(), intent, 222);
                } else
                    startActivityForResult(intent, 222);
            } else {
                adHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }
    };

    /**
     * Creates the ProgressView once and reuses it; hiding is skipped when it was never created.
     * Shown before handing off to the store, share or mail apps and hidden in onActivityResult and
     * onBackPressed.
     */
    private void toggleProgress(boolean visible) {
        try {
            if (visible) {
                if (progressView == null)
                    progressView = new ProgressView(getActivity());
                progressView.setColor(Color.parseColor("#547DF9"));
                progressView.run();
            } else {
                if (progressView != null)
                    progressView.hide();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The action is prefixed with the package name; onReceive checks the same string and
            // expects the payload under the package name plus ".SPLASH_DATA".
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guards on null so onDestroy is harmless if registration failed before the receiver was
     * assigned.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null)
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Empty or whitespace-only input fails without calling isValidVehicleNumber; any failure shows
     * a toast and returns false so onSearchClicked starts no request.
     */
    private boolean validateVehicleNumber() {
        boolean result = true;
        if (vehicleNoInput.getText().toString().trim().length() > 0) {
            if (AdPrefs.isValidVehicleNumber(vehicleNoInput.getText().toString().trim())) {
                result = true;
            } else
                result = false;
        } else
            result = false;
        if (!result) {
            try {
                // The toast text is set in Roboto through a span; if the font asset cannot be
                // loaded, the catch shows the same message unstyled.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
                SpannableStringBuilder message = new SpannableStringBuilder(getString(R.string.enter_valid_vehicle_no));
                message.setSpan(new CustomTypefaceSpan("", font), 0, message.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.log(getActivity(), "TitleDashboard", e);
                Toast.makeText(getActivity(), getString(R.string.enter_valid_vehicle_no), Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * Acts on a broadcast only when its action matches, its extras hold non-empty JSON under the
     * SPLASH_DATA key, the parsed statuscode is 1 and meta_values is present.
     */
    private class UpdateReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(logTag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(logTag, "UpdateAppData UPDATE_ACTION Call:");

                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                    String stringUpdatedRequest = bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                    if (stringUpdatedRequest != null && stringUpdatedRequest.length() > 0) {
                        Logger.log(logTag, "UpdateAppData response:" + stringUpdatedRequest);
                        Type type = new TypeToken<ResponceData>() {
                        }.getType();

                        // Gson maps the JSON onto ResponceData; malformed JSON throws here, and
                        // onReceive has no catch around it.
                        ResponceData responseData = new Gson().fromJson(stringUpdatedRequest, type);

                        if (responseData != null && responseData.statuscode == 1) {
                            if (responseData.meta_values != null) {

                                // update_app 1 is an optional update and 2 a forced one; the
                                // prompt also needs the remote version code to exceed the
                                // installed one, e.g. remote 12 against installed 11 prompts,
                                // while 11 against 11 does not.
                                if ((responseData.meta_values.update_app == 1 || responseData.meta_values.update_app == 2) && responseData.meta_values.current_version_code > AdPrefs.getVersionCode(getActivity())) {
                                    showUpdateDialog(getActivity(), responseData.meta_values.update_app, responseData.meta_values.update_url);
                                }
                            }
                        }
                    }
                }


            }

        }
    }

    /**
     * Clearing first keeps repeated calls, here and after request 222 returns, from duplicating
     * entries; an empty preference leaves an empty adapter.
     */
    private void loadVehicleNumbers() {
        try {
            vehicleNumbers.clear();
            if (AdPrefs.get(getApplicationContext(),
                    "vehicle_number", "").length() > 0) {
                vehicleNumbers.addAll(AdPrefs.stringToList(AdPrefs.get(getApplicationContext(),
                        "vehicle_number", "")));
            }
            Logger.log(logTag, "data:" + vehicleNumbers.size());
            String[] mStringArray = new String[vehicleNumbers.size()];
            String[] vNoValues = vehicleNumbers.toArray(mStringArray);
            Logger.log(logTag, "mStringArray:" + vNoValues.length);
            final ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.item_auto_complete_list, vNoValues);
            // A threshold of 1 makes suggestions appear after the first typed character.
            vehicleNoInput.setThreshold(1);
            vehicleNoInput.setAdapter(categoryAdapter);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The type argument decides whether dismissing the dialog also finishes the given activity;
     * the dialog cannot be cancelled by back or an outside touch, so one of its two buttons must
     * be pressed.
     */
    public void showUpdateDialog(Activity activity, final int type, final String url) {
        try {
            // Any dialog already showing, including a rate-us prompt, is dismissed so a newer
            // broadcast replaces it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new AppDialog.Builder(AdPrefs.getDialogContext(activity)).
                            titleRes(R.string.app_update_title).
                            messageRes(R.string.app_update_msg).
                            positiveText(R.string.btn_update).
                            negativeText(R.string.btn_cancel).
                            positiveColor(R.color.bg_theme_system).
                            negativeColor(R.color.bg_theme_system).
                            cancelable(false).
                            canceledOnTouchOutside(false).
                            callback(new AppDialog.DialogListener() {
                                @Override
                                public void onPositive(AppDialog dialog) {
                                    try {
                                        dialog.dismiss();
                                        // A non-empty update_url from the response is opened
                                        // directly; otherwise the store listing is opened through
                                        // AppHelper.
                                        if (url != null && url.length() > 0) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                startActivityForResult(intent, 108);
                                            } catch (Exception e) {
                                                Logger.log(e);
                                            }
                                        } else
                                            AppHelper.openStore(getActivity());
                                        // type 2 is a forced update: the app closes either way
                                        if (type == 2)
                                            activity.finish();
                                    } catch (Exception e) {
                                        Logger.log(e);
                                    }
                                }

                                // For a forced update (type 2), cancelling also finishes the
                                // activity, so the screen cannot be used without updating.
                                @Override
                                public void onNegative(AppDialog dialog) {
                                    try {
                                        dialog.dismiss();
                                        if (type == 2)
                                            activity.finish();
                                    } catch (Exception e) {
                                        Logger.log(e);
                                    }
                                }
                            }).build();
            dialog.show();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void initViews() {
        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_dashboard));
            title.setSpan(new CustomTypefaceSpan("", font), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
                getSupportActionBar().setElevation(0.0F);
            }
        } catch (Exception e) {
            Logger.log(getActivity(), "TitleDashboard", e);
        }
        // These views are looked up without null checks, so the layout must contain every id; the
        // title and font block above catches its own errors, but this part does not.
        TextView txtEnterNumber = findViewById(R.id.txt_enter_number);

        TextView txtRateUs = findViewById(R.id.txtRateUs);
        TextView txtShareApp = findViewById(R.id.txtShareApp);
        TextView txtFeedback = findViewById(R.id.txtFeedBack);
        TextView txtAppBy = findViewById(R.id.app_by);
        TextView txtCopyRightBy = findViewById(R.id.copy_right_by);
        txtEnterNumber.setText(getString(R.string.enter_vehicle));
        txtEnterNumber.setTypeface(AdPrefs.getTypeface(getActivity()));
        txtRateUs.setText(getString(R.string.rateus));
        txtRateUs.setTypeface(AdPrefs.getTypeface(getActivity()));
        txtShareApp.setText(getString(R.string.shareapp));
        txtShareApp.setTypeface(AdPrefs.getTypeface(getActivity()));
        txtFeedback.setText(getString(R.string.feedback));
        txtFeedback.setTypeface(AdPrefs.getTypeface(getActivity()));
        txtAppBy.setText(getString(R.string.app_by));
        txtAppBy.setTypeface(AdPrefs.getTypeface(getActivity()));
        txtCopyRightBy.setText(getString(R.string.copyrights_by));
        txtCopyRightBy.setTypeface(AdPrefs.getTypeface(getActivity()));
    }

    public void showRateUsDialog() {
        try {
            // The counter resets to 0 before the showing check, so a scheduled prompt blocked by
            // another dialog still restarts the count.
            AdPrefs.put(getActivity(), "rateus_count", 0);
            String title = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
            String msg = String.format(getString(R.string.rate_us_desc), "" + getString(R.string.app_name), "Google Play Store");
            if (dialog == null || (dialog != null && !dialog.isShowing())) {
                dialog = new AppDialog.Builder(AdPrefs.getDialogContext(getActivity())).
                        canceledOnTouchOutside(false).
                        cancelable(false).
                        title(title).
                        message(msg).
                        positiveText(R.string.btn_rate_us).
                        negativeText(R.string.btn_remind_later).
                        positiveColor(R.color.bg_theme).
                        negativeColor(R.color.list_selector).
                        callback(new AppDialog.DialogListener() {
                            @Override
                            public void onPositive(AppDialog dialog_) {
                                if (dialog_ != null)
                                    dialog_.dismiss();
                                try {
                                    Analytics.track(getActivity(), "Google Play Store", "Splash", getString(R.string.btn_rate_us));
                                    // -1 marks the app as rated so the prompt never returns
                                    AdPrefs.put(getActivity(), "rateus_count", -1);
                                    toggleProgress(true);
                                    AppHelper.openStore(getActivity());
                                } catch (Exception e) {
                                    Logger.log(e);
                                }
                            }

                            @Override
                            public void onNegative(AppDialog dialog_) {
                                if (dialog_ != null)
                                    dialog_.dismiss();
                                try {
                                    Analytics.track(getActivity(), "Google Play Store", "Splash", getString(R.string.btn_remind_later));
                                    // The -1 guard keeps "remind later" from undoing a rating
                                    // choice already stored; any other value restarts the count at
                                    // 0.
                                    if (AdPrefs.get(getActivity(), "rateus_count", 0) != -1)
                                        AdPrefs.put(getActivity(), "rateus_count", 0);
                                } catch (Exception e) {
                                    Logger.log(e);
                                }
                            }
                        }).build();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Analytics failure is caught and logged so it cannot block the request that follows.
     */
    public void onSearchClicked() {
        if (validateVehicleNumber() == true) {
            try {
                Analytics.track(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_get_challan_details));
            } catch (Exception e) {
                Logger.log(e);
            }
            requestChallanDetails();
        }
    }

    public void requestChallanDetails() {
        Logger.log(logTag, "getRequestChallanDetail");
        // Removing the pending runnable before reposting means taps within 1000 ms of each other
        // produce one launch, timed from the last tap.
        delayHandler.removeCallbacks(challanRequestRunnable);
        delayHandler.postDelayed(challanRequestRunnable, requestDelayMs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress view for every returning request, including 108 from the feedback
        // mail and update URL launches.
        toggleProgress(false);
        // Only the challan details return rebuilds the ads cleared before launch and reloads
        // suggestions from the stored preference.
        if (requestCode == 222) {
            try {
                setupBanner(R.id.adLayout);
                setupFrameAd(R.id.fl_adplaceholder);
                loadVehicleNumbers();
                processAd();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        toggleProgress(false);
        // When ExitTimer reports true, the activity finishes with RESULT_OK through finishWithAd;
        // otherwise the press starts a 3000 ms ExitTimer run and shows the exit message instead of
        // leaving.
        if (ExitTimer.isTimeUp()) {
            setResult(RESULT_OK);
            finishWithAd(getActivity());
        } else {
            ExitTimer.start(3000L);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Works only online; otherwise the connection alert is shown and no mail app is opened.
     */
    public void onClickFeedback(View v) {
        try {
            if (AdPrefs.isOnline(getActivity())) {
                Analytics.track(getActivity(), "Google Play Store", "Dashboard", getString(R.string.feedback));
                toggleProgress(true);
                String title = "Feedback for " + getString(R.string.app_name_feedback) + " downloaded from ";
                title += "Google Play Store";

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes a String array of recipients, here the single support address.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                PackageManager pm = getPackageManager();
                List<ResolveInfo> appsList = pm.queryIntentActivities(emailIntent, 0);
                ResolveInfo ri = null;
                // prefer the Gmail client when one is installed
                for (ResolveInfo temp : appsList) {
                    // A later match overwrites an earlier one, so the last matching entry in the
                    // query result is used; with no match, the system chooses the mail app.
                    if (temp.activityInfo.packageName.endsWith(".gm") || temp.activityInfo.name.toLowerCase().contains("gmail")) {
                        ri = temp;
                    }
                }
                if (ri != null)
                    emailIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                startActivityForResult(emailIntent, 108);
            } else {
                adHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Storing -1 here has the same effect as the rate button in the prompt: rateUsCheckRunnable
     * will not show the prompt again.
     */
    public void onClickRateUs(View v) {
        try {
            if (AdPrefs.isOnline(getActivity())) {
                Analytics.track(getActivity(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us));
                AdPrefs.put(getActivity(), "rateus_count", -1);
                toggleProgress(true);
                AppHelper.openStore(getActivity());
            } else {
                adHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Like the other footer actions, it shows the progress view before handing off and does
     * nothing beyond an alert when offline.
     */
    public void onClickShareApp(View v) {
        try {
            if (AdPrefs.isOnline(getActivity())) {
                Analytics.track(getActivity(), "Google Play Store", "Dashboard", getString(R.string.shareapp));
                toggleProgress(true);
                AppHelper.shareApp(getActivity());
            } else {
                adHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_dashboard);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_dashboard));
            getSupportActionBar().setElevation(0.0F);
        }
        initViews();

        // Registered here and unregistered in onDestroy, so update broadcasts are handled only
        // while this screen exists.
        registerUpdateReceiver();
        vehicleNoInput = findViewById(R.id.editVehicleNo);
        // Must follow the findViewById above, since loadVehicleNumbers sets the adapter on
        // vehicleNoInput.
        loadVehicleNumbers();
        vehicleNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                boolean handled = false;
                // Done, Next and Go keyboard actions all hide the keyboard and run the search;
                // returning true consumes the event, while other actions fall through to default
                // handling.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_GO) {
                    AdPrefs.hideKeyboard(getActivity(), vehicleNoInput);
                    onSearchClicked();
                    handled = true;
                }
                return handled;
            }
        });


        TextView txtCompany = findViewById(R.id.txt_company);
        txtCompany.setTypeface(AdPrefs.getBoldTypeface(getActivity()));
        txtCompany.setOnClickListener(supportClickListener);
        TextView txtCopyRightCompany = findViewById(R.id.txt_copy_right_company);
        txtCopyRightCompany.setTypeface(AdPrefs.getBoldTypeface(getActivity()));
        txtCopyRightCompany.setOnClickListener(copyrightClickListener);
        // Removing before posting keeps a single pending rate-us check even if onCreate runs again
        // on the same handler.
        delayHandler.removeCallbacks(rateUsCheckRunnable);
        delayHandler.postDelayed(rateUsCheckRunnable, 3000);
        try {
            // Ads are set up only when ads are enabled, the user is not premium, interstitials are
            // allowed and the device is online; any failure here is logged and the screen still
            // opens.
            if (AdPrefs.isAdsEnabled(getActivity()) && AdPrefs.isPremium(getActivity()) == false) {
                if (AdPrefs.isInterstitialAllowed(getActivity())) {
                    if (AdPrefs.isOnline(getActivity())) {
                        AdHelper.init(getActivity());
                        AdHelper.prepare(getActivity());
                        setupBanner(R.id.adLayout);
                        setupFrameAd(R.id.fl_adplaceholder);

                        preloadInterstitial();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Removing both pending callbacks stops the rate-us check or a challan launch from running on
     * the handler after this activity is destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            clearBanner(true);
            clearFrameAd(true);
            AdHelper.release(getActivity());
            AdHelper.dispose(getActivity());
            unregisterUpdateReceiver();
        } catch (Exception e) {
            Logger.log(e);
        }
        try {
            delayHandler.removeCallbacks(rateUsCheckRunnable);
            delayHandler.removeCallbacks(challanRequestRunnable);
        } catch (Exception e) {
            Logger.log(e);
        }
        super.onDestroy();
    }
}
