/*
 * Shows the synced data cards in a swipeable pager, one card per page, and lets the user tick
 * cards to share. Page 0 shows the last key of the ordered sync map. The pager starts on the card
 * whose sync id came in the intent. The selection lives in this activity as a count plus a list of
 * indexes: updateSelectionCount changes it and getCheckedState reads it back. Next is enabled only
 * while at least one card is ticked, and it forwards the selection and the creation calendar to
 * the caretaker screen. An OK result from that screen closes this one as well.
 */
package com.evtarix.kito.dashboard.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.middleware.DataManager;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

// Lets the user page through data cards and pick the ones to share
public class ShareDataCardSlidePageActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtSelctedDataCardCount = null;
    private TextView txtCancel = null;
    private TextView txtNext = null;
    private TextView txtUserName = null;
    /**
     * Kept alongside cardSelectionIndex; ADD and REMOVE change both in the same call, and Next's
     * enabled state follows this count.
     */
    private int selectionCount = 0;
    public final int MAX_SELECTION_COUNT = 20;
    private ArrayList<ShareDataCardSlidePageFragment> fragmentList = new ArrayList<>();
    /**
     * Sync ids in the map's iteration order; pager position p shows the id at index size - p - 1,
     * so the order on screen is reversed.
     */
    List<Integer> indexList = new ArrayList<>();
    private CustomViewPager mPager = null;
    private ShareDataCardSlidePageActivity.SharedCardPagerAdapter mPagerAdapter = null;
    private Calendar createTsCalendar = Calendar.getInstance();
    /**
     * Number of fragment instances the adapter builds once and then hands out again in a cycle.
     */
    private final int MAX_CACHE_PAGE_COUNT = 7;

    /**
     * Total page count, set once in init from the size of the sync map.
     */
    public int MAX_COUNT = 0;
    private ArrayList<Integer> cardSelectionIndex = new ArrayList<>();
    private final int READING_ACTIVITY_REQUEST_CODE = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_card_activity);
        init();
        updateSelectionCountView(0);
    }

    /**
     * Does not call super, so neither view state nor pager fragment state is written into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void init() {

        // getInt yields 0 when the key is absent; getExtras() itself must be non-null here.
        int selectedChildDataCardSyncId = getIntent().getExtras().getInt("selectedChildDataCardSyncId");
        createTsCalendar = (Calendar) getIntent().getExtras().get("createTsCalendar");

        LinkedHashMap<Integer, SyncModel> linkedHashMap = DataManager.getInstance(this).getSyncDataInOrder();
        MAX_COUNT = linkedHashMap.size();
        txtCancel = (TextView) findViewById(R.id.txtCancel);
        txtSelctedDataCardCount = (TextView) findViewById(R.id.txtSelctedDataCardCount);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtNext = (TextView) findViewById(R.id.txtNext);
        txtNext.setVisibility(View.VISIBLE);
        enableDisableNextButton(false);
        mPager = (CustomViewPager) findViewById(R.id.viewPager);
        mPager.setPagingEnabled(true);
        indexList=new ArrayList<>(linkedHashMap.keySet());
        int currentIndex = indexList.indexOf(selectedChildDataCardSyncId);
        // Maps the list index back to its reversed page: with 5 cards and the id at index 1, the
        // page is 3, and getItem(3) reads index 5-3-1 = 1. An id that is not found gives indexOf
        // -1 and a page equal to MAX_COUNT, which ViewPager clamps to the last page.
        int currentPage = MAX_COUNT - currentIndex - 1;
        log("init","currentPage: "+currentPage+", MAX_COUNT: "+ MAX_COUNT);
        mPagerAdapter = new SharedCardPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // At most five consecutive positions stay attached (current plus two on each side). Two
        // positions that share a fragment are seven apart, so they are never attached at the same
        // time.
        mPager.setOffscreenPageLimit(2);
        mPager.setCurrentItem(currentPage);


        mPager.setPageMargin(48);
        log("init","cardSelectionIndex: "+ cardSelectionIndex.size());
        updateUserInfo();

    }

    /**
     * Listeners are cleared on pause and set again on resume, so Next and Cancel react only while
     * this screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        removeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListener();
    }

    private void setListener() {
        txtNext.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
    }

    private void removeListener() {
        txtNext.setOnClickListener(null);
        txtCancel.setOnClickListener(null);
    }

    protected enum ADD_REMOVE_CARD {
        ADD,
        REMOVE,
    }

    /**
     * True when pageIndex is in the selection list, so a recycled fragment can be shown with the
     * right tick state.
     */
    public boolean getCheckedState(int pageIndex) {
        return cardSelectionIndex.contains(pageIndex);
    }

    public void updateSelectionCount(ADD_REMOVE_CARD cardStatus, Integer pageIndex) {
        switch (cardStatus) {
            case ADD:
                selectionCount++;
                cardSelectionIndex.add(pageIndex);
                break;
            case REMOVE:
                selectionCount--;
                // pageIndex is an Integer, so this calls remove(Object) and drops the matching
                // value; an int would pick remove(int) and remove by position instead.
                cardSelectionIndex.remove(pageIndex);
                break;
        }
        updateSelectionCountView(selectionCount);
    }


    public int getSelectionCount() {
        return selectionCount;
    }

    private void updateSelectionCountView(int selectionCount) {
        enableDisableNextButton(selectionCount > 0);
        txtSelctedDataCardCount.setText(String.format(getString(R.string.share_selection_count), selectionCount));
    }

    private void enableDisableNextButton(boolean enable) {
        txtNext.setEnabled(enable);
        if (enable)
            txtNext.setTextColor(getResources().getColor(R.color.theme_yellow));
        else
            txtNext.setTextColor(getResources().getColor(R.color.theme_gray));

    }

    /**
     * Returns the live list, not a copy; launchShareScreen puts it into the intent as a
     * Serializable extra.
     */
    public ArrayList<Integer> getCardSelectionDate() {
        return cardSelectionIndex;
    }


    private void launchShareScreen() {


        // Guards again even though Next is disabled at zero, so a click that arrives anyway
        // launches nothing.
        if (selectionCount > 0) {
            Intent intent = new Intent(this, ShareDataCardAddCareTakerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("syncDbIds", getCardSelectionDate());
            intent.putExtra("createTsCalendar", createTsCalendar);
            // Started for a result so that onActivityResult can close this screen once sharing
            // completes.
            startActivityForResult(intent, READING_ACTIVITY_REQUEST_CODE);
        }
    }

    private void updateUserInfo() {
        txtUserName.setText("Hi " + Utils.autoCapsFirstChar(DBObjectHolder.getInstance().getUserProfile().getName()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtCancel:
                finish();
                break;
            case R.id.txtNext:
                launchShareScreen();
                break;
            default:
                break;
        }
    }

    private class SharedCardPagerAdapter extends FragmentStatePagerAdapter {

        public SharedCardPagerAdapter(FragmentManager fm) {
            super(fm);

            // Fragments get empty argument bundles; the card each one shows is set later in
            // getItem through setIndex.
            for (int i = 0; i < MAX_CACHE_PAGE_COUNT; i++) {
                ShareDataCardSlidePageFragment fragment = new ShareDataCardSlidePageFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Positions cycle through the seven cached fragments: position 9 reuses fragment 2,
            // and setIndex then points it at the card for page 9.
            int cardPosition = position % MAX_CACHE_PAGE_COUNT;

            ShareDataCardSlidePageFragment fragment = fragmentList.get(cardPosition);
            int searchIndex = indexList.size() - position-1;
            fragment.setIndex(indexList.get(searchIndex));
            return fragment;
        }

        @Override
        public int getCount() {
            return MAX_COUNT;
        }
    }

    private void log(String methodName,String msg){
        Utils.logi("ShareDataCardSlidePageActivity",methodName,msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK closes this screen; any other result returns here with the selection
        // intact.
        if (requestCode == READING_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
