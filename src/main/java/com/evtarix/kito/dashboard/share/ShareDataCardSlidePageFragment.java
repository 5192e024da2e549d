/*
 * Shows one saved reading as a card with its date, time, one text row per vital that has a value,
 * and a selection mark. The host ShareDataCardSlidePageActivity owns the selection state: the card
 * only asks it with getCheckedState, changes it with updateSelectionCount, and then redraws the
 * mark from the answer. setIndex can arrive before or after the view exists. It stores the id and
 * draws only when a view is present, and onCreateView draws from whatever id is stored at that
 * point.
 */
package com.evtarix.kito.dashboard.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.dashboard.DashboardActivity;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One reading card of the share pager. The pager reuses instances and hands each its reading's
 * local sync id through setIndex; tapping the card's mark selects or unselects that id.
 */
public class ShareDataCardSlidePageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by casting the activity in onAttach, so attaching this fragment to any other activity
     * throws ClassCastException. It serves both as the Context and as the keeper of selections.
     */
    private ShareDataCardSlidePageActivity parentActivity = null;
    /**
     * A key passed to getSyncDataInOrder().get(), not a pager position. It stays -1 until setIndex
     * is called.
     */
    private int syncDbId = -1;
    /**
     * Null whenever no view exists, which is how setIndex knows whether it can draw now.
     */
    private View rootView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (ShareDataCardSlidePageActivity) activity;
    }

    public void setIndex(int syncDbId) {
        this.syncDbId = syncDbId;
        if (rootView != null) {
            updateView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_card_fragment_view, container, false);
        rootView.findViewById(R.id.imgSelectCard).setOnClickListener(this);
        updateView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a later setIndex on a kept instance stores the id without touching the
        // views of a destroyed layout.
        rootView = null;
    }

    private void updateView() {
        // When the lookup gives null, the date and time keep their earlier text, the vital list
        // stays empty, and only the mark is redrawn.
        SyncModel syncModel = DataManager.getInstance(parentActivity).getSyncDataInOrder().get(syncDbId);
        LinearLayout llVitalContainer = (LinearLayout) rootView.findViewById(R.id.llVitalContainer);
        // Cleared first because a reused card would otherwise keep the previous reading's rows
        // above the new ones.
        llVitalContainer.removeAllViews();
        if (syncModel != null) {
            ((TextView) rootView.findViewById(R.id.txtCardDate)).setText(
                    new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(syncModel.getDateTime()));
            ((TextView) rootView.findViewById(R.id.txtCardTime)).setText(
                    new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(syncModel.getDateTime()));
            String[] names = getResources().getStringArray(R.array.dashboard_vital_name_array);
            String[] units = getResources().getStringArray(R.array.dashboard_vital_name_unit_array);
            for (Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vital : Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.values()) {
                String value = DashboardActivity.getVitalValue(syncModel, vital);
                // ECG never gets a row. A value of "-1" from getVitalValue is skipped, so a
                // reading with no value for some vital simply has fewer rows.
                if (vital != Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.ECG && !value.equals("-1")) {
                    TextView row = new TextView(parentActivity);
                    // Names are indexed by enum ordinal, so the string array must follow the
                    // enum's declaration order. A value "72" gives "<name>  72 <unit>".
                    row.setText(names[vital.ordinal()] + "  " + value + " " + DashboardActivity.getVitalUnit(units, vital));
                    llVitalContainer.addView(row);
                }
            }
        }
        updateSelection();
    }

    private void updateSelection() {
        ((ImageView) rootView.findViewById(R.id.imgSelectCard)).setImageResource(
                parentActivity.getCheckedState(syncDbId) ? R.drawable.care_taker_circle_active : R.drawable.care_taker_circle_normal);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.imgSelectCard) {
            return;
        }
        // Unselecting is always allowed. Selecting happens only while the count is below
        // MAX_SELECTION_COUNT, so a tap at the limit changes nothing.
        if (parentActivity.getCheckedState(syncDbId)) {
            parentActivity.updateSelectionCount(ShareDataCardSlidePageActivity.ADD_REMOVE_CARD.REMOVE, syncDbId);
        } else if (parentActivity.getSelectionCount() < parentActivity.MAX_SELECTION_COUNT) {
            parentActivity.updateSelectionCount(ShareDataCardSlidePageActivity.ADD_REMOVE_CARD.ADD, syncDbId);
        }
        // The mark is redrawn from the host's state rather than assumed, so it shows whether the
        // add really happened.
        updateSelection();
    }
}
