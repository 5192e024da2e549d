/*
 * Drives the share-a-reading flow from the dashboard through the card pager and the care-taker
 * screen, checking the result on the backend. Readings are stored as synced so that each has a
 * backend sync id to share. Each step builds the next activity from the intent the previous one
 * started, since Robolectric records starts without launching them. Steps that need a server
 * answer poll with DashboardTestSupport.waitFor. The other two tests cover the care-taker screen
 * alone: adding, refusing the user's own e-mail, and refusing an invalid address.
 */
package com.evtarix.kito.dashboard.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtarix.azync.events.GetCareTakerResponseEvent;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.dashboard.DashboardTestSupport;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AzyncBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDataCardTest {

    @Test
    public void twoSyncedReadingsAreSharedWithACareTaker() throws Exception {
        // Also resets DBObjectHolder, so the screens below see only this user.
        String email = DashboardTestSupport.signedInUser();
        // Both readings are posted first so each gets a sync id, which the final check looks for
        // in the backend's shares.
        SyncModel older = DashboardTestSupport.storeReading(email, 3, 66, 97, true);
        SyncModel newer = DashboardTestSupport.storeReading(email, 1, 71, 98, true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("email", email)).setup().get();

        // Share on the newest card opens the pager on that reading.
        ExpandableListView list = (ExpandableListView) dashboard.findViewById(R.id.vitalExpandableList);
        // Group 0 is the top card; the assertion below shows it is the reading taken one hour ago,
        // not the one taken three hours ago.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getNextStartedActivity consumes the recorded start, so it is read exactly once.
        Intent pagerIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(newer.getId(), pagerIntent.getIntExtra("selectedChildDataCardSyncId", -1));
        // The pager is built from the dashboard's own intent, so it opens on the sync id carried
        // in that intent.
        ShareDataCardSlidePageActivity pager = Robolectric.buildActivity(ShareDataCardSlidePageActivity.class, pagerIntent).setup().get();
        // Clicking the select image on every page marks both cards, which the count text below
        // must report as 2.
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            page.getView().findViewById(R.id.imgSelectCard).performClick();
        }
        assertEquals(String.format(pager.getString(R.string.share_selection_count), 2),
                ((TextView) pager.findViewById(R.id.txtSelctedDataCardCount)).getText().toString());
        // Next starts the care-taker screen for a result; that intent carries the chosen readings
        // on.
        pager.findViewById(R.id.txtNext).performClick();

        Intent careTakerIntent = shadowOf(pager).getNextStartedActivityForResult().intent;
        ShareDataCardAddCareTakerActivity careTakers = Robolectric.buildActivity(ShareDataCardAddCareTakerActivity.class,
                careTakerIntent).setup().get();
        ((EditText) careTakers.findViewById(R.id.edtAddCareTakerAddress)).setText("carer@example.com");
        careTakers.findViewById(R.id.imgAddCareTaker).performClick();
        // Send becomes enabled only after the backend has answered the add, which happens on
        // another thread.
        DashboardTestSupport.waitFor(careTakers.findViewById(R.id.txtSend)::isEnabled);
        careTakers.findViewById(R.id.txtSend).performClick();
        // The screen finishes once the share is answered, and the result code is checked only
        // after that.
        DashboardTestSupport.waitFor(careTakers::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(careTakers).getResultCode());
        // The backend keeps received shares in a private list, read here by reflection; its
        // toString is searched as plain text.
        Field shares = AzyncBackend.class.getDeclaredField("shares");
        shares.setAccessible(true);
        String share = ((List<?>) shares.get(DashboardTestSupport.backend())).toString();
        // The list text is also the failure message, so a failing run shows what the backend did
        // receive.
        assertTrue(share, share.contains("carer@example.com") && share.contains(older.getSyncID()) && share.contains(newer.getSyncID()));
    }

    @Test
    public void addedCareTakersAreKeptOnTheBackendAndTheScreenAndTheUsersOwnEmailIsRefused() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        // Built without extras, so no readings are being shared; the screen is used only to manage
        // care takers.
        ShareDataCardAddCareTakerActivity activity = Robolectric.buildActivity(ShareDataCardAddCareTakerActivity.class).setup().get();
        EditText address = (EditText) activity.findViewById(R.id.edtAddCareTakerAddress);
        // Both the add control here and the add button of another layout must read Add.
        assertEquals("Add", ((TextView) activity.findViewById(R.id.imgAddCareTaker)).getText().toString());
        assertEquals("Add", ((TextView) LayoutInflater.from(activity).inflate(R.layout.settings_bpcalibration_add_constant_fragment,
                null).findViewById(R.id.btnAdd)).getText().toString());
        // Each address is added in turn; the next starts only after the field is cleared, which
        // the test takes as the sign that the add finished.
        for (String careTaker : new String[] {"first@example.com", "second@example.com"}) {
            address.setText(careTaker);
            activity.findViewById(R.id.imgAddCareTaker).performClick();
            DashboardTestSupport.waitFor(() -> address.getText().length() == 0);
        }
        // The signed-in user's own address must be refused with a dialog, not added.
        address.setText(email);
        activity.findViewById(R.id.imgAddCareTaker).performClick();
        DashboardTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Cancel dismisses the dialog so the screen is left without the refused entry.
        activity.findViewById(R.id.txtCancel).performClick();

        // A second instance loads the list anew, so the count of 2 shows the two addresses were
        // stored and the user's own was not.
        ListView list = (ListView) Robolectric.buildActivity(ShareDataCardAddCareTakerActivity.class).setup().get()
                .findViewById(R.id.lstCareTaker);
        assertEquals(2, list.getCount());
        // Asks the backend directly through the SDK service with a bearer token, independent of
        // anything the screen keeps.
        GetCareTakerResponseEvent onBackend = WelloRequestManager.getInstance().createAzyncService().getCareTakerList(
                "Bearer " + DBObjectHolder.getInstance().getAzyncAuthentication().getAccessToken());
        assertEquals(2, onBackend.getResults().getCareTakers().size());
    }

    @Test
    public void sendStaysOffWithoutACareTakerAndAnInvalidEmailIsRefused() throws Exception {
        String email = DashboardTestSupport.signedInUser();
        SyncModel reading = DashboardTestSupport.storeReading(email, 1, 70, 97, true);
        // syncDbIds holds database ids of the readings to share, here the single stored reading.
        Intent intent = new Intent().putExtra("syncDbIds", new ArrayList<>(Arrays.asList(reading.getId())));
        ShareDataCardAddCareTakerActivity activity = Robolectric.buildActivity(ShareDataCardAddCareTakerActivity.class, intent)
                .setup().get();
        // With no care taker listed yet, send must start disabled.
        assertFalse(activity.findViewById(R.id.txtSend).isEnabled());

        ((EditText) activity.findViewById(R.id.edtAddCareTakerAddress)).setText("not-an-email");
        activity.findViewById(R.id.imgAddCareTaker).performClick();

        // Checked right after the click with no waiting, so the invalid address is rejected before
        // any request could have added it.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstCareTaker)).getCount());
        assertFalse(activity.findViewById(R.id.txtSend).isEnabled());
    }
}
