/*
 * Opens the heart-rate graph from the dashboard and checks the chart data the screen writes into
 * its WebView page. Three offline readings are stored; one has no heart rate, so only two values
 * reach the chart, oldest first. A tap on a point is simulated by calling the page's JavaScript
 * handler, and the value view must then show that point's reading.
 */
package com.evtarix.kito.graph;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.dashboard.DashboardTestSupport;
import com.evtarix.kito.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VitalGraphActivityTest {

    @Test
    public void theGraphShowsTheVitalsReadingsOfTheUser() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // Taken 30, 20 and 10 hours ago; the middle one has a null heart rate and is expected to
        // be left out of the values.
        DashboardTestSupport.storeReading(email, 30, 61, 95, false);
        DashboardTestSupport.storeReading(email, 20, null, 97, false);
        DashboardTestSupport.storeReading(email, 10, 83, 99, false);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("email", email)).setup().get();

        // The heart rate row of the newest card.
        ExpandableListView list = (ExpandableListView) dashboard.findViewById(R.id.vitalExpandableList);
        // Turns group 0, child at the HEART_RATE ordinal into the list's flat position, which
        // performItemClick needs.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0,
                Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE.ordinal()));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(VitalGraphActivity.class.getName(), intent.getComponent().getClassName());

        VitalGraphActivity graph = Robolectric.buildActivity(VitalGraphActivity.class, intent).setup().get();
        // The page is read from the data last passed to loadDataWithBaseURL, as no page is
        // rendered.
        String page = shadowOf((WebView) graph.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The values are the 30- and 10-hour readings' heart rates, as strings, in time order; the
        // page is the failure message.
        assertTrue(page, page.contains("var values = [\"61\",\"83\"];"));
        assertTrue(page.contains("var vital = \"HEART_RATE\";"));

        // A tap on the first point, as the page reports it.
        new JavaScriptHandler(graph).setKitoIndex(0, "HEART_RATE");
        // The handler posts its update to the main looper, so it is idled before the value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("61", ((TextView) graph.findViewById(R.id.txtVitalValue)).getText().toString());
    }
}
