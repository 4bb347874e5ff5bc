/*
 * Shows the challans recorded against one vehicle number that arrives in the launching intent.
 * onCreate reads the number, builds the views and, when a network is available, calls
 * loadChallans. loadChallans sets a spaced-out title, puts the number at the front of a stored
 * recent list and posts a form request for it. ChallanResponseHandler parses the JSON reply into
 * ChallanResponce and, by its status code, either fills the list and fine totals or hides them and
 * shows the no-result layout or a dialog. Tapping a row opens ChallanDataActivity; ads are cleared
 * before it opens and set up again in onActivityResult.
 */
package in.org.garvorio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.objects.ChallanData;
import com.android.objects.ChallanResponce;
import com.android.progressview.ProgressView;

import in.org.garvorio.ap.andhra.pradesh.R;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import in.org.garvorio.adapter.ChallanAdapter;
import in.org.garvorio.web.UrlUtils;
import in.org.garvorio.util.AdPrefs;
import in.org.garvorio.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChallanDetailsActivity extends BaseAdActivity {
    /**
     * Log tag; it is the runtime simple class name, so a subclass would log under its own name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Used both when launching ChallanDataActivity and in onActivityResult, so the two must stay
     * equal for ads to be restored on return.
     */
    private static final int REQUEST_CODE = 444;
    private TextView totalFineText;
    private TextView remainedFineText;

    private LinearLayout scrollLayout;
    private ListView challanList;
    private ChallanAdapter challanAdapter;
    /**
     * Raw body of the latest successful reply, kept so a tapped row can hand the whole response to
     * the next screen.
     */
    private String challanJson;

    ProgressView progressView;
    private LinearLayout noMediaLayout;
    ImageLoader imageLoader;
    AsyncHttpClient httpClient;
    private String vehicleNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challan_details);

        // Must run before loadChallans further down, since it is the only place vehicleNo is set.
        readIntentExtras();
        initViews();
        // Has to come before the adapter is built, because the adapter is given imageLoader.
        initImageLoader();
        scrollLayout = findViewById(R.id.scrLayout);
        // Both the results area and the no-result layout start hidden; the response handler
        // decides which one to show.
        scrollLayout.setVisibility(View.GONE);
        noMediaLayout = findViewById(R.id.imgNoMedia);
        noMediaLayout.setVisibility(View.GONE);
        totalFineText = findViewById(R.id.tvTotalFine);
        remainedFineText = findViewById(R.id.tvRemainedFine);
        challanAdapter = new ChallanAdapter(getActivity(), imageLoader);
        challanList = findViewById(R.id.lvChallanData);
        challanList.setAdapter(challanAdapter);
        challanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


                try {

                    // Ads are cleared with false here, while onDestroy passes true;
                    // onActivityResult sets them up again once the detail screen returns.
                    clearBanner(false);
                    clearFrameAd(false);


                    ChallanData challanData = challanAdapter.getChallan(position);
                    Intent intent = new Intent(getActivity(), ChallanDataActivity.class);
                    intent.putExtra("challanData", challanData);
                    // The detail screen gets the whole reply as a string as well as the single
                    // tapped challan.
                    intent.putExtra("challanDetail", challanJson);
                    intent.putExtra("vehicle_no", vehicleNo);
                    // Both branches use REQUEST_CODE, so onActivityResult runs its ad setup
                    // however the screen was started.
                    if (AdPrefs.isNetworkAvailable(getActivity())) {
                        startActivityWithAd(getActivity(), intent, REQUEST_CODE);
                    } else {
                        startActivityForResult(intent, REQUEST_CODE);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });
        // Without a network the lookup is skipped and only an alert is shown, so the list stays
        // empty and both layouts stay hidden.
        if (AdPrefs.isNetworkAvailable(getActivity())) {
            if (vehicleNo != null && vehicleNo.length() != 0)
                loadChallans(vehicleNo);
        } else {
            adHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }

        if (AdPrefs.isNetworkAvailable(getActivity())) {
            setupBanner(R.id.adLayout);
        }


    }

    /**
     * Builds the action bar title, updates the stored recent-number list and then starts the POST;
     * the reply is handled asynchronously by ChallanResponseHandler.
     */
    private void loadChallans(String vehicle_no) {


        String display_title = "";
        StringBuilder sb = new StringBuilder();
        String first_str = "", second_str = "",
                third_str = "", fourth_str = "";

        // When the prefix check passes, the title is the first three characters, a space and the
        // rest; a ten-character number becomes three characters, a space and seven.
        if (AdPrefs.hasThreeCharPrefix(vehicle_no)) {
            first_str = vehicle_no.substring(0, 3);
            second_str = vehicle_no.substring(first_str.length(), vehicle_no.length());

            Logger.log(tag, "first_str:" + first_str);
            Logger.log(tag, "second_str:" + second_str);
            Logger.log(tag, "vehicle_no:" + vehicle_no);
            sb.append(first_str).append(" ").append(second_str).append(" ");
            display_title = sb.toString().trim();
        } else if (vehicle_no.length() >= 6) {
            // For "AP09AB1234" the parts are "AP", "09", "AB", "1234", shown as "AP 09 AB 1234".
            first_str = vehicle_no.substring(0, 2);

            // The length of at least six checked above keeps substring(4, 6) in range.
            second_str = vehicle_no.substring(2, 4);
            third_str = vehicle_no.substring(4, 6);
            // With "AP09A1234", third_str is "A1"; if containsDigit reports true it is cut to "A",
            // fourth_str starts at 2 + 2 + 1 = 5 and gives "1234", and the title is "AP 09 A
            // 1234".
            if (AdPrefs.containsDigit(third_str)) {
                third_str = vehicle_no.substring(4, 5);

            }
            fourth_str = vehicle_no.substring(first_str.length() + second_str.length() +
                    third_str.length(), vehicle_no.length());
            Logger.log(tag, "first_str:" + first_str);
            Logger.log(tag, "second_str:" + second_str);
            Logger.log(tag, "third_str:" + third_str);
            Logger.log(tag, "fourth_str:" + fourth_str);
            Logger.log(tag, "vehicle_no:" + vehicle_no);
            sb.append(first_str).append(" ").append(second_str).append(" ").append(third_str).append(" ").append(fourth_str);
            display_title = sb.toString().trim();

        } else {
            // Too short to split, so the number is shown as it is.
            display_title = vehicle_no;
        }

        Logger.log(tag, "display_title:" + display_title);

        // The action bar may be absent for this theme, so the title is only set when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(display_title);
            getSupportActionBar().setElevation(0.0F);
        }


        // The recent list is stored as one string under "vehicle_number" and converted with
        // AdPrefs on the way in and out.
        String oldVehicleIds = AdPrefs.getPrefString(getApplicationContext(), "vehicle_number", "");
        ArrayList<String> vehicleDataIds = AdPrefs.stringToList(oldVehicleIds);

        // A new number goes to the front; a number already in the list keeps its position and is
        // not added twice.
        if (!vehicleDataIds.contains(vehicle_no)) {
            vehicleDataIds.add(0, vehicle_no);
        }

        Logger.log(tag, "vehicleDataIds:" + vehicleDataIds.size());
        String vehicle_number = "";


        // keep only the 10 most recent vehicle numbers
        if (vehicleDataIds.size() > 10) {
            // Copies indices 0 to 9, so with 11 entries the last one, the oldest added, is
            // dropped.
            ArrayList<String> newWholeIds = new ArrayList<String>();
            for (int j = 0; j < 10; j++) {
                newWholeIds.add(vehicleDataIds.get(j));
            }
            vehicle_number = AdPrefs.listToString(newWholeIds);

        } else {
            vehicle_number = AdPrefs.listToString(vehicleDataIds);

        }

        AdPrefs.putPrefString(getApplicationContext(), "vehicle_number", vehicle_number);

        Logger.log(tag, "vehicle_no:" + vehicle_no);

        Logger.log(tag, "vehicle_number:" + AdPrefs.getPrefString(getApplicationContext(), "vehicle_number", ""));
        // Any earlier lookup is cancelled first, so its reply cannot arrive after and overwrite
        // the screen for this number.
        if (httpClient != null) {
            httpClient.cancelRequests(getActivity(), true);
        }
        httpClient = new AsyncHttpClient();
        // Sixty-second timeout; the request is sent with a form-encoded content type and the
        // parameters built by UrlUtils for this vehicle number.
        httpClient.setTimeout(60 * 1000);
        httpClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpClient.post(getActivity(), UrlUtils.getChallanUrl(getActivity()), UrlUtils.buildRequestParams(getActivity(), vehicle_no), new ChallanResponseHandler(vehicle_no));


    }

    /**
     * Turns the server reply into screen state; onStart shows the progress view and onFinish hides
     * it and calls processAd.
     */
    private class ChallanResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Holds the number this request was made for, set once in the constructor.
         */
        String vehicleNumber;

        public ChallanResponseHandler(String vehicle_no) {
            super();
            this.vehicleNumber = vehicle_no;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // An empty body skips parsing entirely, leaving the views as they were; any parse
                // or view error is only logged.
                challanJson = new String(responseBody, "UTF-8");
                Logger.log(tag, "response:" + challanJson);
                if (challanJson.length() > 0) {
                    Type type = new TypeToken<ChallanResponce>() {
                    }.getType();
                    Gson gson = new Gson();
                    ChallanResponce challanResponce = gson.fromJson(challanJson, type);
                    // Status 1 is the result case: the no-result layout is hidden and the results
                    // area shown before the list and totals are filled.
                    if (challanResponce != null && challanResponce.statuscode == 1) {
                        if (noMediaLayout.getVisibility() == View.VISIBLE) {
                            noMediaLayout.setVisibility(View.GONE);
                        }
                        if (scrollLayout.getVisibility() == View.GONE) {
                            scrollLayout.setVisibility(View.VISIBLE);
                        }
                        // The list is shown only when challan_table has entries; otherwise it is
                        // hidden while the fine totals can still appear.
                        if (challanResponce.challanDetail != null && challanResponce.challanDetail.challan_table != null && !challanResponce.challanDetail.challan_table.isEmpty()) {
                            challanList.setVisibility(View.VISIBLE);
                            challanAdapter.setChallans(challanResponce.challanDetail.challan_table);
                        } else {
                            challanList.setVisibility(View.GONE);
                        }

                        if (challanResponce.challanDetail != null && challanResponce.challanDetail.total_fine != null) {
                            // Html.fromHtml renders the numeric character reference as a single
                            // character placed in front of the amount.
                            totalFineText.setText(Html.fromHtml("&#8377;" + challanResponce.challanDetail.total_fine));
                        } else {
                            totalFineText.setText("");
                        }

                        if (challanResponce.challanDetail != null && challanResponce.challanDetail.remained_fine != null) {
                            remainedFineText.setText(Html.fromHtml("&#8377;" + challanResponce.challanDetail.remained_fine));
                        } else {
                            remainedFineText.setText("");
                        }

                        if (AdPrefs.isNetworkAvailable(getActivity())) {
                            setupFrameAd(R.id.fl_adplaceholder1);
                            // Redraws the rows after the frame ad is set up; this happens only
                            // when a network is available.
                            challanList.invalidateViews();
                        }


                    } else if (challanResponce != null && challanResponce.statuscode == 2) {

                        if (noMediaLayout.getVisibility() == View.GONE) {
                            noMediaLayout.setVisibility(View.VISIBLE);
                        }

                        if (scrollLayout.getVisibility() == View.VISIBLE) {
                            scrollLayout.setVisibility(View.GONE);
                        }

                        if (AdPrefs.isNetworkAvailable(getActivity())) {
                            setupFrameAd(R.id.fl_adplaceholder);
                        }

                    } else if (challanResponce != null && challanResponce.statuscode == 3) {

                        if (noMediaLayout.getVisibility() == View.VISIBLE) {
                            noMediaLayout.setVisibility(View.GONE);
                        }

                        if (scrollLayout.getVisibility() == View.VISIBLE) {
                            scrollLayout.setVisibility(View.GONE);
                        }

                        if (challanResponce.message != null) {
                            adHelper.showUpdateDialog(getActivity(), "Update App", challanResponce.message);
                        }

                    } else if (challanResponce != null && challanResponce.statuscode == 4) {

                        if (noMediaLayout.getVisibility() == View.VISIBLE) {
                            noMediaLayout.setVisibility(View.GONE);
                        }

                        if (scrollLayout.getVisibility() == View.VISIBLE) {
                            scrollLayout.setVisibility(View.GONE);
                        }
                        if (challanResponce.message != null) {
                            adHelper.showMessageDialog(getActivity(), "Server Upgrade", challanResponce.message, false);
                        }
                    } else if (challanResponce != null && challanResponce.statuscode == 5) {

                        if (noMediaLayout.getVisibility() == View.VISIBLE) {
                            noMediaLayout.setVisibility(View.GONE);
                        }

                        if (scrollLayout.getVisibility() == View.VISIBLE) {
                            scrollLayout.setVisibility(View.GONE);
                        }
                        // Only status 5 sets RESULT_OK on this activity, so the screen that
                        // launched it receives that result.
                        getActivity().setResult(Activity.RESULT_OK);

                        if (challanResponce.message != null) {
                            adHelper.showMessageDialog(getActivity(), "Error", challanResponce.message, true);
                        }
                    } else {
                        // Any other status, or a reply Gson parsed to null, hides both layouts; a
                        // dialog appears only if a message is present.
                        if (noMediaLayout.getVisibility() == View.VISIBLE) {
                            noMediaLayout.setVisibility(View.GONE);
                        }

                        if (scrollLayout.getVisibility() == View.VISIBLE) {
                            scrollLayout.setVisibility(View.GONE);
                        }

                        if (challanResponce != null && challanResponce.message != null) {
                            adHelper.showMessageDialog(getActivity(), "Error", challanResponce.message, false);
                        }
                    }

                }
            } catch (Exception ex) {
                Logger.error(ex);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Only the error message is logged; the layouts are left unchanged.
            Logger.log(tag, "error:" + error.getMessage());
            toggleProgress(false);

            processAd();
        }

        @Override
        public void onStart() {
            super.onStart();
            toggleProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            toggleProgress(false);
            processAd();
        }

    }


    /**
     * Creates the ProgressView once and reuses it; the colour is set again on every show, and
     * hiding does nothing before the view exists.
     */
    private void toggleProgress(boolean isActive) {
        try {
            if (isActive) {
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
                }
                progressView.setColor(Color.parseColor("#547DF9"));
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }


    }

    private void initImageLoader() {
        try {
            // ImageLoader is a shared singleton, so this gets the instance instead of building a
            // new one.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Reads vehicle_no from the extras and finishes the activity when it is missing or empty,
     * since there is nothing to look up.
     */
    private void readIntentExtras() {

        if (getIntent() != null) {
            try {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey("vehicle_no")) {
                    vehicleNo = bundle.getString("vehicle_no");
                    Logger.log(tag, "vehicle_no:" + vehicleNo);

                }
            } catch (Exception e) {
                Logger.error(e);
            }

            try {
                if (vehicleNo == null || vehicleNo.length() == 0) {
                    Logger.log(tag, "finish!!!");
                    finish();
                    return;
                }
            } catch (Exception e) {
                Logger.error(e);
            }


            try {
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // Opening from a notification adds one to the stored "notification_open"
                    // count, starting from 0 when it was never saved.
                    if (getIntent().hasExtra("notify_open")) {

                        int notifyopen = AdPrefs.getPrefInt(getActivity(), "notification_open", 0);
                        notifyopen = notifyopen + 1;
                        AdPrefs.putPrefInt(getActivity(), "notification_open", notifyopen);

                    }
                }


            } catch (Exception e) {
                Logger.error(e);
            }


        } else {
            Logger.log(tag, "finish!!!");
            finish();
        }


    }


    /**
     * Sets the fixed label texts and applies the typeface from AdPrefs to each of them.
     */
    public void initViews() {

        TextView textViewNoDownload = findViewById(R.id.txt_NoChallan);
        TextView textViewTotalFine = findViewById(R.id.txt_total_fine);
        TextView textViewRemainedFine = findViewById(R.id.txt_remained_fine);

        textViewNoDownload.setText(getString(R.string.no_download));
        textViewNoDownload.setTypeface(AdPrefs.getTypeface(getActivity()));

        textViewTotalFine.setText(getString(R.string.total_fine));
        textViewTotalFine.setTypeface(AdPrefs.getTypeface(getActivity()));


        textViewRemainedFine.setText(getString(R.string.remained_fine));
        textViewRemainedFine.setTypeface(AdPrefs.getTypeface(getActivity()));

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Ads are cleared and a lookup still in flight is cancelled before super.onDestroy, while
        // the activity is still fully alive.
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            clearBanner(true);
            clearFrameAd(true);
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onDestroy();
        try {
            // Asks the runtime for a garbage collection after teardown; it is only a request, and
            // errors are logged.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides any progress view still showing, whatever the request code.
        toggleProgress(false);
        if (requestCode == REQUEST_CODE) {
            try {
                // The ads cleared before the detail screen opened are set up again, and the rows
                // are redrawn.
                setupBanner(R.id.adLayout);
                setupFrameAd(R.id.fl_adplaceholder1);
                challanList.invalidateViews();
                processAd();
            } catch (Exception e) {
                Logger.error(e);
            }

        }
    }
}
