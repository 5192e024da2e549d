/*
 * Collects a new user's name, gender, birth date, weight and height, and writes them into the host
 * activity's shared userInfo record before moving to the account-creation step. onAttach must run
 * first: it binds parentActivity, whose userInfo is read by init when the view is created and by
 * every picker, callback and click afterwards. Date, weight and height are chosen in dialog
 * fragments that call back into onDateSet, onWeightSet and onHeightSet. Each of those updates the
 * labels and userInfo, then re-runs enableNextButton. The name watcher and the gender listener
 * also re-run enableNextButton.
 */
package com.evtarix.kito.setup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.BaseFragment;
import com.evtarix.kito.R;
import com.evtarix.kito.data.UserInfo;
import com.evtarix.kito.helpers.workarounds.ScreenResizeOnSoftInputMode;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.middleware.db.DeviceInfo;
import com.evtarix.kito.setup.liketotry.LikeToTryActivity;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;
import com.evtarix.kito.view.DatePickerFragment;
import com.evtarix.kito.view.HeightPickerDialog;
import com.evtarix.kito.view.HeightPickerFragment;
import com.evtarix.kito.view.WeightPickerDialog;
import com.evtarix.kito.view.WeightPickerFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * This is a User Profile Detail Fragment
 *
 */
public class CreateUserProfileFragment extends BaseFragment implements View.OnClickListener, WeightPickerDialog.OnWeightSetListener,
        DatePickerDialog.OnDateSetListener, HeightPickerDialog.OnHeightSetListener, RadioGroup.OnCheckedChangeListener {
    //Views
    private TextView txtBatteryStatus = null;
    private TextView txtDeviceSerialID = null;
    /**
     * Day, month name and year of birth; while txtDate is empty they show hints built from the
     * default calendar instead.
     */
    private TextView txtDate = null, txtMonth = null, txtYear = null;
    /**
     * Weight and height labels; enableNextButton treats blank value text as not yet chosen.
     */
    private TextView txtHeightUnit = null, txtHeightValue = null, txtWeightUnit = null, txtWeightValue = null;
    private TextView txtDOBSeparator1 = null, txtDOBSeparator2 = null;
    private Button btnNext = null;
    private ImageButton btnBack = null;
    private EditText edtName = null;
    private RadioGroup radioGroup = null;
    /**
     * Tappable frames that open the date, weight and height pickers.
     */
    private FrameLayout fmDate = null, fmWeight = null, fmHeight = null;

    //Fragment & its values
    private HeightPickerFragment heightPicker = null;
    /**
     * Picker dialogs are created once in init and reused; the display methods check getDialog and
     * isAdded so one instance is not shown twice.
     */
    private WeightPickerFragment weightPicker = null;
    private DatePickerFragment datePicker = null;
    /**
     * Host activity, either CreateAccountActivity or LikeToTryActivity; its userInfo field is the
     * record this screen reads and fills.
     */
    private BaseActivity parentActivity = null;

    // Boolean
    private boolean isItForTryItFlow = true;

    //Object & Primitive
    private String[] monthName = null, weight_unit_array = null, height_unit_array = null;
    /**
     * Date the date picker opens on: init sets it to day 1 of the current month, a configured
     * number of years back, and displayDatePicker overwrites it with the stored birthday when one
     * exists.
     */
    private Calendar calendar = null;
    /**
     * Set by the picker callbacks, or by setPreRecordedValue from the values already chosen.
     */
    private float calculateWeight = 121.2541f;
    /**
     * Height passed to userInfo: the picked value as is, or for feet input the value converted to
     * centimetres.
     */
    private int calculatedHeight = 150;

    /**
     * The calendar created here is replaced in init, once resources can be read.
     */
    public CreateUserProfileFragment() {
        calendar = Calendar.getInstance();
    }


    /**
     * Any host that is not a CreateAccountActivity is cast to LikeToTryActivity, so any other
     * activity type throws ClassCastException here. Only the CreateAccountActivity case clears
     * isItForTryItFlow, which later picks where Back goes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("onAttach", "");

        if (activity instanceof CreateAccountActivity) {
            parentActivity = (CreateAccountActivity) activity;
            isItForTryItFlow = false;
        } else {
            parentActivity = (LikeToTryActivity) activity;
        }
        ScreenResizeOnSoftInputMode.assistActivity(activity, this); // Note: "this"-> current instance
    }

    /**
     * Only inflates; views are looked up and wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView", "");
        View view = inflater.inflate(R.layout.setup_user_profile_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated", "");
        // init must run before setListener, because setListener attaches to the views and pickers
        // that init creates.
        init(view);
        setListener();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when it
     * reappears.
     */
    public void onKeyBoardOpen() {
        btnNext.setVisibility(View.INVISIBLE);
    }

    public void onKeyBoardClose() {
        btnNext.setVisibility(View.VISIBLE);

    }

    /**
     * This method is responsible for initialization of class level variable/attributes/resources
     * which can be used throughout the the life cycle of fragment
     *
     * @param view
     */
    private void init(View view) {
        log("init", "");
        txtDeviceSerialID = (TextView) view.findViewById(R.id.txtDeviceSerialNo);
        txtBatteryStatus = (TextView) view.findViewById(R.id.txtBatteryStatus);

        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtMonth = (TextView) view.findViewById(R.id.txtMonth);
        txtYear = (TextView) view.findViewById(R.id.txtYear);

        txtHeightUnit = (TextView) view.findViewById(R.id.txtHeightUnit);
        txtHeightValue = (TextView) view.findViewById(R.id.txtHeight);

        txtWeightUnit = (TextView) view.findViewById(R.id.txtWeightUnit);
        txtWeightValue = (TextView) view.findViewById(R.id.txtWeight);

        txtDOBSeparator1 = (TextView) view.findViewById(R.id.txtDOBSeparator1);
        txtDOBSeparator2 = (TextView) view.findViewById(R.id.txtDOBSeparator2);


        btnNext = (Button) view.findViewById(R.id.btnNext);
        // Next starts disabled; apart from this line, only enableNextButton changes its enabled
        // state.
        btnNext.setEnabled(false);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        edtName = (EditText) view.findViewById(R.id.edtUserName);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        // The listener is attached before setPreRecordedValue checks a stored gender, so a
        // prefilled gender also fires onCheckedChanged and its analytics event.
        radioGroup.setOnCheckedChangeListener(this);

        fmDate = (FrameLayout) view.findViewById(R.id.fmDate);
        fmWeight = (FrameLayout) view.findViewById(R.id.fmWeight);
        fmHeight = (FrameLayout) view.findViewById(R.id.fmHeight);

        monthName = getResources().getStringArray(R.array.month_name);

        datePicker = new DatePickerFragment();
        weightPicker = new WeightPickerFragment();
        heightPicker = new HeightPickerFragment();
        // Shows the stored device serial, or hides that label when no device record exists.
        updateDeviceInfo();

        // Default birth date: a current year Y becomes Y minus default_bod_less_year, with the day
        // set to 1 and the month unchanged.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - getResources().getInteger(R.integer.default_bod_less_year));
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        updateDeviceInfo();
        // Prefill reads only userInfo and monthName, so it can run before the unit arrays are
        // loaded.
        setPreRecordedValue();
        weight_unit_array = getResources().getStringArray(R.array.weight_unit_array);
        height_unit_array = getResources().getStringArray(R.array.height_unit_array);
        // Re-evaluates Next now that any stored values are in the views.
        enableNextButton();
        int defaultYear = calendar.get(Calendar.YEAR);
        int defaultMonth = calendar.get(Calendar.MONTH);
        int defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Hints show the picker's default date only when setPreRecordedValue left the day label
        // empty.
        if (txtDate.getText().toString().trim().equalsIgnoreCase("")) {
            txtDate.setHint(defaultDay + "");
            txtMonth.setHint(monthName[defaultMonth]);
            txtYear.setHint(defaultYear + "");
        }
    }

    /**
     * A non-null stored name is taken as the sign that all fields were recorded earlier, and they
     * are all copied into the views.
     */
    private void setPreRecordedValue() {
        log("setPreRecordedValue", "");
        // Check for pre recorded values and set here
        if (parentActivity.userInfo.getName() != null) {
            edtName.setText(parentActivity.userInfo.getName());

            // Any stored gender other than 'M' checks the female button.
            if (parentActivity.userInfo.getGender() == 'M') {
                radioGroup.check(R.id.radioMale);
            } else {
                radioGroup.check(R.id.radioFemale);
            }

            // This local calendar shadows the field, so the picker's default date is not changed
            // here.
            Calendar calendar = parentActivity.userInfo.getBirthday();
            txtYear.setText(calendar.get(Calendar.YEAR) + "");
            txtDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
            txtMonth.setText(monthName[calendar.get(Calendar.MONTH)] + "");

            // Restores the earlier values, so updateUserInfo writes them back unchanged if no
            // picker is opened again.
            calculateWeight = parentActivity.userInfo.getCalculateWeight();
            calculatedHeight = parentActivity.userInfo.getCalculateHeight();
            txtWeightUnit.setText(parentActivity.userInfo.getDisplayWeightUnit());
            txtWeightValue.setText(parentActivity.userInfo.getDisplayWeight() + "");

            String heightUnit = parentActivity.userInfo.getDisplayHeightUnit();
            txtHeightUnit.setText(parentActivity.userInfo.getDisplayHeightUnit());
            // Feet show as feet, an apostrophe and a space, then inches with a double quote; a
            // unit that is neither ft nor cm leaves the height text as it was.
            if (heightUnit.equals("ft")) {
                txtHeightValue.setText(parentActivity.userInfo.getDisplayHeight() + "' " +
                        parentActivity.userInfo.getDisplayHeightInch() + "\"");
            } else if (heightUnit.equals("cm")) {
                txtHeightValue.setText(parentActivity.userInfo.getDisplayHeight() + "");
            }
        } else {
            // With no stored profile, default display weight and height are seeded into userInfo;
            // the labels themselves are not set here.
            parentActivity.userInfo.setDisplayWeight(getResources().getInteger(R.integer.default_weight_kg));
            parentActivity.userInfo.setDisplayHeight(getResources().getInteger(R.integer.default_min_height_cm));
        }
        enableNextButton();
    }

    private void updateDeviceInfo() {
        log("updateDeviceInfo", "");
        // Does nothing when the serial label is absent from the layout; otherwise the battery
        // status label is hidden.
        if (txtDeviceSerialID != null) {
            DeviceInfo deviceInfo = DBObjectHolder.getInstance().getDeviceInfo();
            if (deviceInfo == null) {
                txtDeviceSerialID.setVisibility(View.GONE);
            } else {
                txtDeviceSerialID.setText(String.format(parentActivity.getString(R.string.device_serial_no),
                        deviceInfo.getDeviceSerial()));
            }
            txtBatteryStatus.setVisibility(View.GONE);
        }
    }

    /**
     * This method is responsible for setting common listener to view event
     */
    private void setListener() {
        log("setListener", "");
        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        fmDate.setOnClickListener(this);
        fmWeight.setOnClickListener(this);
        fmHeight.setOnClickListener(this);
        // Routes onDateSet, onWeightSet and onHeightSet to this fragment.
        datePicker.setCallBack(this);
        weightPicker.setCallBack(this);
        heightPicker.setCallBack(this);
        // The target fragment outlives a rotation, which the callback fields do not.
        datePicker.setTargetFragment(this, 0);
        weightPicker.setTargetFragment(this, 0);
        heightPicker.setTargetFragment(this, 0);

        // Each edit to the name re-evaluates Next.
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                enableNextButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        if (isItSafeClick()) {
            switch (v.getId()) {
                case R.id.btnBack:
                    // The try-it flow goes back to the visitor result screen; the account flow
                    // returns to the home screen.
                    if (isItForTryItFlow) {
                        this.parentActivity.beginTransaction(Constant.ID.ID_VISITOR_RESULT, new Bundle());
                    } else {
                        this.parentActivity.backToHomeScreen();
                    }
                    break;

                case R.id.fmDate:
                    this.displayDatePicker();
                    break;

                case R.id.fmWeight:
                    this.displayWeightPicker();
                    break;

                case R.id.fmHeight:
                    this.displayHeightPicker();
                    break;

                case R.id.btnNext:
                    // updateUserInfo runs first, so userInfo holds the final name, gender and
                    // units when the next transaction starts.
                    updateUserInfo();

                    this.parentActivity.beginTransaction(Constant.ID.ID_CREATE_USER_ACCOUNT, new Bundle());
                    break;
            }
        }
    }

    private void updateUserInfo() {
        // Next is enabled only with a gender checked, so the lookup finds a button. Gender is
        // decided by comparing the button label with the gender_male string.
        String gender = ((RadioButton) getView().findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString();
        log("updateUserInfo", "gender: " + gender);
        if (gender.equals(parentActivity.getString(R.string.gender_male))) {
            parentActivity.userInfo.setGender('M');
        } else {
            parentActivity.userInfo.setGender('F');
        }
        // Birthday and display weight and height are not written here; the picker callbacks or
        // prefill already put them in userInfo.
        parentActivity.userInfo.setName(edtName.getText().toString());

        parentActivity.userInfo.setCalculateWeight(calculateWeight);
        parentActivity.userInfo.setCalculateHeight(calculatedHeight);
        // Units come from the label text, which holds either the picker's unit string or the
        // restored one.
        parentActivity.userInfo.setDisplayWeightUnit(txtWeightUnit.getText().toString());
        parentActivity.userInfo.setDisplayHeightUnit(txtHeightUnit.getText().toString());

    }

    /**
     * This method is responsible for displaying weight picker in form of dialog
     */
    private void displayWeightPicker() {
        log("displayWeightPicker", "");
        // Both checks keep a second tap from showing the dialog while it is open or still being
        // added.
        if (weightPicker.getDialog() == null) {
            if (weightPicker.isAdded() == false) {
                try {
                    Bundle args = new Bundle();
                    // The picker gets the allowed range and, once a unit has been chosen, the
                    // current display weight to start from.
                    args.putInt("min_range", getResources().getInteger(R.integer.min_weight));
                    args.putInt("max_range", getResources().getInteger(R.integer.max_weight));
                    if (parentActivity.userInfo.getDisplayWeightUnit() != null) {
                        log("displayWeightPicker-abhi", getResources().getInteger(R.integer.min_weight) + ", " + getResources().getInteger(R.integer.max_weight) + ", " + parentActivity.userInfo.getDisplayWeightUnit() + ", " + parentActivity.userInfo.getDisplayWeight());
                        args.putString("current_unit", parentActivity.userInfo.getDisplayWeightUnit());
                        args.putFloat("current_value", parentActivity.userInfo.getDisplayWeight());
                    }
                    weightPicker.setArguments(args);
                    weightPicker.show(getActivity().getSupportFragmentManager(), "Weight Picker");
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    log("displayWeightPicker", "runtime resource not found..could be localisation case");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    log("displayWeightPicker", "try to displayed dialog twice");
                }
            }
        }
    }

    /**
     * This method is responsible for displaying height picker in form of dialog
     */
    private void displayHeightPicker() {
        log("displayHeightPicker", "");
        if (heightPicker.getDialog() == null) {
            if (heightPicker.isAdded() == false) {
                try {
                    Bundle args = new Bundle();
                    // The range comes from the foot-based integer resources; the start value is
                    // the stored calculated height, not the display height.
                    args.putInt("min_range", getResources().getInteger(R.integer.min_height_ft));
                    args.putInt("max_range", getResources().getInteger(R.integer.max_height_ft));
                    if (parentActivity.userInfo.getDisplayHeightUnit() != null) {
                        args.putString("current_unit", parentActivity.userInfo.getDisplayHeightUnit());
                        args.putFloat("current_value", parentActivity.userInfo.getCalculateHeight());
                    }
                    heightPicker.setArguments(args);
                    heightPicker.show(getActivity().getSupportFragmentManager(), "Height Picker");
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    log("displayHeightPicker", "runtime resource not found..could be localisation case");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    log("displayHeightPicker", "try to displayed dialog twice");
                }
            }
        }
    }

    /**
     * This method is responsible for displaying date picker in form of dialog
     */
    private void displayDatePicker() {
        log("displayDatePicker", "");
        if (datePicker.getDialog() == null) {
            if (datePicker.isAdded() == false) {
                try {
                    Date dateOfBirth = null;
                    // Starts from the stored birthday when one exists, else from the default built
                    // in init; the field calendar keeps whichever date was used.
                    if (parentActivity.userInfo != null &&
                            parentActivity.userInfo.getBirthday() != null) {
                        dateOfBirth = parentActivity.userInfo.getBirthday().getTime();
                    }
                    Bundle args = new Bundle();
                    if (dateOfBirth != null) {
                        calendar.setTimeInMillis(dateOfBirth.getTime());
                    }
                    args.putInt("year", calendar.get(Calendar.YEAR));
                    args.putInt("month", calendar.get(Calendar.MONTH));
                    args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
                    // Shows only while this fragment is attached and the host is not finishing.
                    if (isAdded() && !parentActivity.isFinishing()) {
                        datePicker.setArguments(args);
                        datePicker.show(getActivity().getSupportFragmentManager(), "Date Picker");
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    log("displayDatePicker", "try to displayed dialog twice");
                }
            }
        }

    }

    /**
     * This method is responsible values to UI and instance of Calendar
     *
     * @param dayOfMonth
     * @param monthOfYear
     * @param year
     */
    private void setBODDate(int dayOfMonth, int monthOfYear, int year) {
        // monthOfYear is zero-based, as DatePickerDialog reports it, which matches monthName's
        // indexing.
        txtDate.setText(dayOfMonth + "");
        txtMonth.setText(monthName[monthOfYear]);
        txtYear.setText(year + "");
        // A fresh Calendar keeps the current time of day; only year, month and day are replaced.
        Calendar birthday = Calendar.getInstance();
        birthday.set(year, monthOfYear, dayOfMonth);
        this.parentActivity.userInfo.setBirthday(birthday);

        // Dashes between the date parts appear only once a date has been picked.
        txtDOBSeparator1.setText(getResources().getString(R.string.dash_tag));
        txtDOBSeparator2.setText(getResources().getString(R.string.dash_tag));
    }

    /**
     * This method is responsible for enable disable next button
     */
    private void enableNextButton() {
        boolean enable;

        // Name and date checks are delegated to Utils; only a zero date result blocks Next.
        boolean isNameValid = Utils.validateName(this.edtName.getText().toString());
        int dateComparison = Utils.validateForTodayDate(this.parentActivity.userInfo.getBirthday());

        boolean isWeightValid, isHeightValid;

        // Weight and height count as chosen when their value labels hold non-blank text.
        if (txtWeightValue.getText().toString().trim().equalsIgnoreCase("")) {
            isWeightValid = false;
        } else {
            isWeightValid = true;
        }
        if (txtHeightValue.getText().toString().trim().equalsIgnoreCase("")) {
            isHeightValid = false;
        } else {
            isHeightValid = true;
        }
        log("enableNextButton", isNameValid + ", " + dateComparison);
        // Next requires all five: a valid name, a non-zero date result, non-empty weight and
        // height text, and a checked gender.
        if (isNameValid && dateComparison != 0 && isWeightValid && isHeightValid && radioGroup.getCheckedRadioButtonId() != -1) {
            enable = true;
        } else {
            enable = false;
        }
        this.btnNext.setEnabled(enable);
        // The colour is set only while attached, since getResources needs a host; the enabled
        // state is set either way.
        if (isAdded()) {
            if (enable) {
                this.btnNext.setBackgroundColor(getResources().getColor(R.color.theme_blue));
            } else {
                this.btnNext.setBackgroundColor(getResources().getColor(R.color.theme_gray));
            }
        }
    }

    /**
     * Callback method for date set event
     *
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.setBODDate(dayOfMonth, monthOfYear, year);
        this.enableNextButton();
    }

    @Override
    public void onWeightSet(float weight, Constant.WEIGHT_UNIT unit) {
        // Example: 70 kg shows 70 and gives calculateWeight round(2.20462 × 70) = round(154.32) =
        // 154. Any other unit keeps the picked value. The label drops the fraction, so 70.6 shows
        // 70.
        calculateWeight = weight;
        String weightUnit;
        // The unit string is looked up by enum ordinal, so weight_unit_array must list units in
        // Constant.WEIGHT_UNIT order.
        weightUnit = weight_unit_array[unit.ordinal()];
        txtWeightUnit.setText(weightUnit);
        txtWeightValue.setText(((int) weight) + "");
        switch (unit) {
            case kg:
                calculateWeight = Math.round(2.20462f * weight);
                break;

            default:
                break;
        }
        // Creates the record if the host has none, so the setters below have a target.
        if (parentActivity.userInfo == null) {
            parentActivity.userInfo = new UserInfo();
        }
        parentActivity.userInfo.setDisplayWeight((int) weight);
        parentActivity.userInfo.setCalculateWeight(calculateWeight);
        parentActivity.userInfo.setDisplayWeightUnit(weightUnit);
        log("onWeightSet", "weight : " + weight + ", " + weightUnit);
        this.enableNextButton();
    }

    @Override
    public void onHeightSet(int height, int inch, Constant.HEIGHT_UNIT unit) {
        // Example for feet: 5 ft 7 in gives (5 + 7 × 0.08333) × 30.48 ≈ 170.18, rounded to 170,
        // shown as 5, an apostrophe, a tab, then 7 with a double quote. Any other unit keeps the
        // height as given and shows it alone.
        calculatedHeight = height;

        String heightUnit;

        heightUnit = height_unit_array[unit.ordinal()];
        txtHeightValue.setText(height + "");
        txtHeightUnit.setText(heightUnit);
        switch (unit) {
            case feet:
                calculatedHeight = Math.round((height + inch * 0.08333f) * 30.48f);
                txtHeightValue.setText(height + "'\t" + inch + "\"");
                break;
        }
        if (parentActivity.userInfo == null) {
            parentActivity.userInfo = new UserInfo();
        }
        // Feet and inches are stored separately for display, while calculatedHeight holds the
        // converted value.
        parentActivity.userInfo.setDisplayHeight(height);
        parentActivity.userInfo.setDisplayHeightInch(inch);
        parentActivity.userInfo.setDisplayHeightUnit(heightUnit);
        parentActivity.userInfo.setCalculateHeight(calculatedHeight);
        log("onHeightSet", "height: " + height + ", inch: " + inch + "calculatedHeight: " + calculatedHeight);
        this.enableNextButton();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log("onDetach", "");
        // Clears the name first, then closes any open picker so none stays on screen after this
        // fragment leaves.
        this.reset();
        this.dismissDialog();
    }

    private void dismissDialog() {
        log("dismissDialog", "dismiss_try : " + parentActivity.isFinishing());
        // Nothing is dismissed while the host is finishing.
        if (!parentActivity.isFinishing()) {
            if (datePicker != null) {
                if (datePicker.getDialog() != null) {
                    // dismissAllowingStateLoss is used because this can run after the host has
                    // saved its state, where plain dismiss would throw.
                    datePicker.dismissAllowingStateLoss();
                }
            }
            if (weightPicker != null) {
                if (weightPicker.getDialog() != null) {
                    weightPicker.dismissAllowingStateLoss();
                }
            }
            if (heightPicker != null) {
                if (heightPicker.getDialog() != null) {
                    heightPicker.dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * This method is responsible for reset instance variable
     */
    private void reset() {
        log("reset", "");
        // Only the name is cleared; the other labels and userInfo keep their values. Setting the
        // text fires the name watcher, so enableNextButton runs once more.
        if (edtName != null) {
            this.edtName.setText("");
        }
    }

    /**
     * Log wrapper
     *
     * @param methodName
     * @param msg
     */
    private void log(String methodName, String msg) {
        Utils.logi("CreateAccountFragment", methodName, msg);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The analytics gender is chosen by the checked button's position in the group: index 0 is
        // reported as female and any other position as male. updateUserInfo instead compares the
        // button label with gender_male.
        HashMap<String, String> keyValuePair = new HashMap<>();
        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
        View radioButton = radioGroup.findViewById(checkedRadioButtonId);
        int position = radioGroup.indexOfChild(radioButton);
        if (position == 0) {
            keyValuePair.put("gender", getResources().getString(R.string.gender_female));
        } else {
            keyValuePair.put("gender", getResources().getString(R.string.gender_male));
        }

        Utils.analyticsEvent("gender_selection_on_signup", keyValuePair, true);
        enableNextButton();
    }
}
