/*
 * Collects one vital from each stored reading of a user and fills the values into an HTML page
 * from the assets as JSON arrays. It shows the page in a WebView with JavaScript on. values and
 * dates are parallel lists filled once by loadReadings before buildPage runs, and buildPage,
 * setIndex and showReading all address them by the same position. The newest reading is shown at
 * start. After that, taps on the page reach setIndex through the JavaScriptHandler object exposed
 * to the page as "Android".
 */
package com.evtarix.kito.graph;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The user's readings of one vital over time, drawn by graph/vital_graph.html in the WebView.
 * Tapping a point calls back through JavaScriptHandler and shows that reading's value and date.
 */
public class VitalGraphActivity extends BaseActivity implements View.OnClickListener {

    private static final String GRAPH_PAGE = "graph/vital_graph.html";

    /**
     * HEART_RATE is used when the intent carries no EXTRA_VITAL_TYPE.
     */
    private Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vitalType = Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE;
    /**
     * Holds values as the strings getVitalValue returns. It always has the same length as dates.
     */
    private final List<String> values = new ArrayList<>();
    private final List<String> dates = new ArrayList<>();
    private TextView txtVitalValue = null;
    private TextView txtVitalReadingDate = null;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vital_graph_view);
        if (getIntent().getSerializableExtra(DashboardActivity.EXTRA_VITAL_TYPE) != null) {
            vitalType = (Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE) getIntent().getSerializableExtra(DashboardActivity.EXTRA_VITAL_TYPE);
        }
        String email = getIntent().getStringExtra("email");
        // Without an "email" extra, the user currently held by DBObjectHolder is graphed.
        if (email == null) {
            email = DBObjectHolder.getInstance().getUserCredentials().getEmail();
        }
        ((TextView) findViewById(R.id.txtVitalTitle)).setText(
                getResources().getStringArray(R.array.dashboard_vital_name_array)[vitalType.ordinal()]);
        txtVitalValue = (TextView) findViewById(R.id.txtVitalValue);
        txtVitalReadingDate = (TextView) findViewById(R.id.txtVitalReadingDate);
        findViewById(R.id.btnBack).setOnClickListener(this);

        // Must run before buildPage, which builds the arrays from the lists this fills.
        loadReadings(email);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes JavaScriptHandler to the page's JavaScript as the object "Android".
        webView.addJavascriptInterface(new JavaScriptHandler(this), "Android");
        // The assets base URL lets relative links in the page resolve inside the assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", buildPage(), "text/html", "utf-8", null);
        if (!values.isEmpty()) {
            // The lists are oldest first, so the last index is the newest reading. With no
            // readings, the text views keep their layout text.
            showReading(values.size() - 1);
        }
    }

    /**
     * The readings that have this vital, oldest first.
     */
    private void loadReadings(String email) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
        try {
            List<SyncModel> syncModels = new AzyncDAO(DatabaseHelper.getInstance(this)).getSync(email);
            // Reverses getSync's order in place. The graph's left-to-right order and the
            // last-index default both rely on the resulting order.
            Collections.reverse(syncModels);
            for (SyncModel syncModel : syncModels) {
                String value = DashboardActivity.getVitalValue(syncModel, vitalType);
                // A "-1" means the reading lacks this vital and is skipped for both lists
                // together, so 5 readings with 3 values give lists of size 3.
                if (!value.equals("-1")) {
                    values.add(value);
                    dates.add(dateFormat.format(syncModel.getDateTime()));
                }
            }
        } catch (DBOperationException e) {
            // On a database error the lists stay empty, and the page receives "[]" for both
            // arrays.
            Utils.loge("VitalGraphActivity", "loadReadings", e.getMessage());
        }
    }

    /**
     * The page from the assets with the readings put in as JSON arrays.
     */
    private String buildPage() {
        StringBuilder points = new StringBuilder("[");
        StringBuilder labels = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            String sep = i == 0 ? "" : ",";
            // Each value is written as a quoted string, not a number. Values "72" and "80" give
            // ["72","80"].
            points.append(sep).append('"').append(values.get(i)).append('"');
            labels.append(sep).append('"').append(dates.get(i)).append('"');
        }
        String page = "";
        try {
            InputStream in = getAssets().open(GRAPH_PAGE);
            // The "\A" delimiter makes the Scanner return the whole stream as one token. An empty
            // asset has no token and gives "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            page = scanner.hasNext() ? scanner.next() : "";
            in.close();
        } catch (IOException e) {
            Utils.loge("VitalGraphActivity", "buildPage", e.getMessage());
        }
        // If the asset could not be read the page is "", and the WebView shows nothing. __VITAL__
        // becomes the enum constant's name, for example HEART_RATE.
        return page.replace("__VITAL__", vitalType.name())
                .replace("__VALUES__", points.append(']').toString())
                .replace("__DATES__", labels.append(']').toString());
    }

    /**
     * Called by the page (on the JavaScript thread) with the index of the tapped reading.
     */
    public void setIndex(final int index, String vitalType) {
        // The page calls in off the UI thread, so the update is posted to it. The vitalType
        // argument is not used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page can send any int, so indexes outside the lists, such as -1 or
                // values.size(), are ignored.
                if (index >= 0 && index < values.size()) {
                    showReading(index);
                }
            }
        });
    }

    private void showReading(int index) {
        txtVitalValue.setText(values.get(index));
        txtVitalReadingDate.setText(dates.get(index));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }
}
