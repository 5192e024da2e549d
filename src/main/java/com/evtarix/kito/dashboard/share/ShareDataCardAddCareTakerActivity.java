/*
 * Shares chosen stored readings with care takers by e-mail. onCreate takes the record ids from the
 * "syncDbIds" extra, loads the stored care-taker e-mails into a multi-choice list and subscribes
 * to WelloRequestManager, whose replies reach onEventMainThread until onDestroy unsubscribes.
 * Adding an e-mail sends a post and keeps the request in pendingCareTaker, so that only the
 * matching reply is acted on. updateViews works out the Add and Send states again from the list,
 * the input and the limit after each change.
 */
package com.evtarix.kito.dashboard.share;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.constants.ResponseModel;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.azync.models.AzyncCareTakerModel;
import com.evtarix.azync.models.AzyncSyncDataShareModel;
import com.evtarix.azync.sdk.WelloRequestManager;
import com.evtarix.azync.utils.AzTimestampUtils;
import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.middleware.DatabaseHelper;
import com.evtarix.kito.middleware.db.AzyncDAO;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.SyncModel;
import com.evtarix.kito.middleware.db.UserCareTaker;
import com.evtarix.kito.middleware.exceptions.DBOperationException;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.FullScreenDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the care takers to share the selected readings with: the user's care takers, up to
 * share_care_taker_max_user_support. An e-mail added here is posted as a care taker and, once the
 * server takes it, stored and listed with them. Send shares the readings' server sync ids with the
 * checked e-mails and, on success, returns RESULT_OK.
 */
public class ShareDataCardAddCareTakerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Backs the adapter, so index i here is list position i, which shareReadings and
     * setItemChecked rely on. It only grows while the screen is open.
     */
    private final ArrayList<String> careTakerEmails = new ArrayList<>();
    private ArrayAdapter<String> careTakerAdapter = null;
    private ListView lstCareTaker = null;
    private EditText edtAddCareTakerAddress = null;
    private View imgAddCareTaker = null;
    private TextView tvAddCareTakerLimitMessage = null;
    private TextView txtSend = null;
    /**
     * Local database row ids of the readings. If the extra is absent this stays empty and Send
     * shares no sync ids.
     */
    private ArrayList<Integer> syncDbIds = new ArrayList<>();
    private AzyncDAO azyncDAO = null;
    private int maxCareTakers = 0;
    /**
     * Request object of the latest add. A POST_CARE_TAKER reply is handled only if it carries this
     * same instance, and a new add replaces it.
     */
    private AzyncCareTakerModel pendingCareTaker = null;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_care_taker_activity);
        // The extra is cast without a check, so an extra of another type throws
        // ClassCastException.
        if (getIntent().getSerializableExtra("syncDbIds") != null) {
            syncDbIds = (ArrayList<Integer>) getIntent().getSerializableExtra("syncDbIds");
        }
        azyncDAO = new AzyncDAO(DatabaseHelper.getInstance(this));
        maxCareTakers = getResources().getInteger(R.integer.share_care_taker_max_user_support);
        // Registered before any request can be sent, so that replies reach onEventMainThread.
        WelloRequestManager.getInstance().registerSubscriber(this);

        try {
            // Care takers are listed in the order the DAO returns them. A DBOperationException
            // leaves the list empty.
            for (UserCareTaker careTaker : azyncDAO.getUserCareTaker(DBObjectHolder.getInstance().getUserCredentials().getEmail())) {
                careTakerEmails.add(careTaker.getEmail());
            }
        } catch (DBOperationException e) {
            // The user has no care taker yet.
            Utils.logi("ShareDataCardAddCareTakerActivity", "onCreate", e.getMessage());
        }

        lstCareTaker = (ListView) findViewById(R.id.lstCareTaker);
        careTakerAdapter = new ArrayAdapter<>(this, R.layout.care_taker_list_row, R.id.txtMail, careTakerEmails);
        lstCareTaker.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lstCareTaker.setAdapter(careTakerAdapter);
        lstCareTaker.setOnItemClickListener(this);
        edtAddCareTakerAddress = (EditText) findViewById(R.id.edtAddCareTakerAddress);
        edtAddCareTakerAddress.addTextChangedListener(this);
        imgAddCareTaker = findViewById(R.id.imgAddCareTaker);
        imgAddCareTaker.setOnClickListener(this);
        tvAddCareTakerLimitMessage = (TextView) findViewById(R.id.tvAddCareTakerLimitMessage);
        // The limit is formatted into the message once, since maxCareTakers does not change
        // afterwards.
        tvAddCareTakerLimitMessage.setText(String.format(getString(R.string.add_care_taker_limit_message), maxCareTakers));
        txtSend = (TextView) findViewById(R.id.txtSend);
        txtSend.setOnClickListener(this);
        findViewById(R.id.txtCancel).setOnClickListener(this);
        // Sets the first states, so Send starts disabled and gray because no row is checked yet.
        updateViews();
    }

    @Override
    protected void onDestroy() {
        WelloRequestManager.getInstance().unregisterSubscriber(this);
        super.onDestroy();
    }

    /**
     * Add is on only for a valid new e-mail below the limit; Send only while a care taker is checked.
     */
    private void updateViews() {
        // Once the count reaches the limit, the input is hidden and the limit message shown
        // instead. For example, a limit of 5 with 5 e-mails listed disables Add.
        boolean full = careTakerEmails.size() >= maxCareTakers;
        String email = edtAddCareTakerAddress.getText().toString().trim();
        imgAddCareTaker.setEnabled(!full && Utils.validateEmail(email) && !careTakerEmails.contains(email));
        edtAddCareTakerAddress.setVisibility(full ? View.GONE : View.VISIBLE);
        tvAddCareTakerLimitMessage.setVisibility(full ? View.VISIBLE : View.GONE);
        txtSend.setEnabled(lstCareTaker.getCheckedItemCount() > 0);
        txtSend.setTextColor(getResources().getColor(txtSend.isEnabled() ? R.color.theme_yellow : R.color.theme_gray));
    }

    private void addCareTaker() {
        String email = edtAddCareTakerAddress.getText().toString().trim();
        // The Add button's enabled state serves as the validity check, so nothing is posted while
        // it is off.
        if (!imgAddCareTaker.isEnabled()) {
            return;
        }
        AzyncCareTakerModel model = new AzyncCareTakerModel();
        model.setEmail(email);
        model.setEnabled(true);
        model.setAuthentication(DBObjectHolder.getInstance().getAzyncAuthentication());
        // Stays off until updateViews next runs, which a reply or any edit of the text triggers,
        // so a second tap cannot post the same request again.
        imgAddCareTaker.setEnabled(false);
        pendingCareTaker = model;
        WelloRequestManager.getInstance().getRequestFactory().createCareTakerHandler().postCareTaker(model);
    }

    /**
     * A care taker the server took is stored and listed checked; an error answer is shown and
     * nothing is stored.
     */
    private void onCareTakerPosted(AzResponseEvent responseEvent) {
        // Only OK and CREATED count as success. Any other code shows the server message, stores
        // nothing and lets updateViews turn Add back on.
        if (responseEvent.getResponseCode() != ResponseCode.OK && responseEvent.getResponseCode() != ResponseCode.CREATED) {
            new FullScreenDialog(this, true, "", responseEvent.getMessage()).show();
            updateViews();
            return;
        }
        UserCareTaker careTaker = new UserCareTaker();
        careTaker.setEmail(pendingCareTaker.getEmail());
        careTaker.setEnabled(true);
        // A database error is only logged, and the e-mail is still listed and checked.
        try {
            azyncDAO.createOrUpdateUserCareTaker(DBObjectHolder.getInstance().getUserCredentials().getEmail(),
                    Collections.singletonList(careTaker), false);
        } catch (DBOperationException e) {
            Utils.loge("ShareDataCardAddCareTakerActivity", "onCareTakerPosted", e.getMessage());
        }
        careTakerEmails.add(careTaker.getEmail());
        careTakerAdapter.notifyDataSetChanged();
        // The new e-mail is last, at index size - 1, and is checked so that Send includes it.
        lstCareTaker.setItemChecked(careTakerEmails.size() - 1, true);
        // Clearing the text fires onTextChanged, which runs updateViews, and the call below it
        // then sees the new checked row.
        edtAddCareTakerAddress.setText("");
        updateViews();
    }

    private void shareReadings() {
        List<String> emails = new ArrayList<>();
        // Checked state is read by position, which matches careTakerEmails index for index.
        for (int i = 0; i < careTakerEmails.size(); i++) {
            if (lstCareTaker.isItemChecked(i)) {
                emails.add(careTakerEmails.get(i));
            }
        }
        List<String> syncIds = new ArrayList<>();
        // A reading with no server sync id yet, or whose lookup fails, is dropped without notice.
        // For example, ids [4, 7] where only record 4 has a sync id send one sync id.
        for (Integer syncDbId : syncDbIds) {
            try {
                SyncModel syncModel = azyncDAO.ifSyncRecordExistsById(syncDbId);
                if (syncModel != null && syncModel.getSyncID() != null) {
                    syncIds.add(syncModel.getSyncID());
                }
            } catch (DBOperationException e) {
                Utils.loge("ShareDataCardAddCareTakerActivity", "shareReadings", e.getMessage());
            }
        }
        AzyncSyncDataShareModel model = new AzyncSyncDataShareModel();
        model.setEmailList(emails);
        model.setSyncIdList(syncIds);
        model.setTimeZone(AzTimestampUtils.getCurrentTimezoneOffset());
        model.setAuthentication(DBObjectHolder.getInstance().getAzyncAuthentication());
        // Send stays off until the reply comes. On failure, updateViews turns it back on if a row
        // is still checked.
        txtSend.setEnabled(false);
        WelloRequestManager.getInstance().getRequestFactory().createSyncDataShareHandler().shareSyncData(model);
    }

    public void onEventMainThread(AzResponseEvent responseEvent) {
        // Both checks run for every event. A care-taker reply goes to onCareTakerPosted and then
        // returns at the share check, because its response model differs.
        if (responseEvent.getResponseModel() == ResponseModel.POST_CARE_TAKER && responseEvent.getRequestObject() == pendingCareTaker
                && isActivityRunning) {
            onCareTakerPosted(responseEvent);
        }
        // Share replies are handled only while isActivityRunning is true.
        if (responseEvent.getResponseModel() != ResponseModel.SYNC_DATA_SHARING || !isActivityRunning) {
            return;
        }
        if (responseEvent.getResponseCode() == ResponseCode.OK || responseEvent.getResponseCode() == ResponseCode.CREATED) {
            Utils.showToast(this, getString(R.string.shared_card_successfully));
            // RESULT_OK tells the caller the share succeeded, while Cancel finishes without
            // setting a result.
            setResult(RESULT_OK);
            finish();
        } else {
            Utils.showToast(this, getString(R.string.shared_card_something_wrong));
            updateViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddCareTaker:
                addCareTaker();
                break;
            case R.id.txtSend:
                shareReadings();
                break;
            case R.id.txtCancel:
                finish();
                break;
        }
    }

    /**
     * ListView updates the row's checked state before calling this, so updateViews sees the new
     * count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke checks the e-mail again and may turn Add back on.
        updateViews();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
