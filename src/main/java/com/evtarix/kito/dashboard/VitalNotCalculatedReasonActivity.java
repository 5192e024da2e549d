/*
 * Explains why a vital could not be calculated: onCreate reads the screen flow and the vital type
 * from the launching intent, a per-vital method fills the two instruction strings, and
 * updateDisplayView then copies them into the text views. The flow has to be read first because
 * the per-vital methods branch on it. The second instruction line is hidden for the generic case
 * and for blood pressure without a usable calibration. The back button only finishes the activity.
 */
package com.evtarix.kito.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtarix.kito.BaseActivity;
import com.evtarix.kito.R;
import com.evtarix.kito.middleware.db.BPCalibration;
import com.evtarix.kito.middleware.db.DBObjectHolder;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class VitalNotCalculatedReasonActivity extends BaseActivity implements View.OnClickListener
{				
	
	private TextView txtInstruction1;
	private TextView txtInstruction2;
	private ImageButton btnBack;
	
	/**
	 * Stays DASHBOARD when the intent carries no flow extra.
	 */
	private Constant.READING_FLOW readingFlow = Constant.READING_FLOW.DASHBOARD;
	private Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE vitalPreference = Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.HEART_RATE;
				
	private String instruction1 = "", instruction2 = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vital_not_calculated_reason_activity);
		init();
		setListener();
		
		Bundle bundle = getIntent().getExtras();
		// Without any extras the generic message is shown.
		if(bundle != null){
			if(getIntent().getSerializableExtra(Constant.KEY_SCREEN_FLOW) != null){
				readingFlow = (Constant.READING_FLOW) getIntent().getSerializableExtra(Constant.KEY_SCREEN_FLOW);
			}
			Utils.logi("VNCRA","readingFlow: "+readingFlow);
			// The vital type is keyed by the enum class name; if extras exist but this key is
			// absent, switching on null throws NullPointerException.
			switch ((Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE)bundle.get(Constant.DASHBOARD_DATA_CARD_RESULT_PREFERENCE.class.getName())) {
				case HEART_RATE:
				case TEMPRATURE:
				case ECG:
					setDefaultView();
					break;
				case BLOOD_PRESSURE:
						setBloodPressDataView();
					break;				
				case BLOOD_OXY:
						setBloodOxyDataView();
					break;
				case RESPIRATION:
						setRespirationDataView();
					break;
				// Other vital types set no text, so both instructions keep their initial values.
				default:
					break;
			}
		}else{
			setDefaultView();
		}
		
		// Runs after the per-vital setup so the text views receive the chosen strings.
		updateDisplayView();
	}

	
	private void init(){
		txtInstruction1 = (TextView)findViewById(R.id.txtInstruction1);
		txtInstruction2 = (TextView)findViewById(R.id.txtInstruction2);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
	}

	
	private void setListener(){
		btnBack.setOnClickListener(this);
	}


	private void updateDisplayView(){
		// Visitor and try-it flows use the blue back icon.
		switch (readingFlow) {
			case VISITOR:
			case TryIt:
				btnBack.setImageResource(R.drawable.back_blue);
				break;
			default:
				break;
		}

		txtInstruction1.setText(instruction1);
		txtInstruction2.setText(instruction2);
	}
	
	private void setDefaultView(){
		if (readingFlow == Constant.READING_FLOW.DASHBOARD) {
			instruction1 = getResources().getString(R.string.vital_na_try_again_message_from_dashboard);
		} else {
			instruction1 = getResources().getString(R.string.vital_not_calculate_message);
		}
		txtInstruction2.setVisibility(View.GONE);
	}

	
	private void setBloodPressDataView(){
		boolean stillIfBPNotCalculated = false;

		// Guest flows get the calibration message without any check of stored calibration.
		if(readingFlow == Constant.READING_FLOW.VISITOR || readingFlow == Constant.READING_FLOW.TryIt){
			instruction1 = getResources().getString(R.string.calibration_required_for_guest);
		} else {
			// Signed-in users need an unexpired calibration and a default calibration record
			// before the blood pressure hint and the retry line are shown.
			Constant.BP_CALIBRATION_EXPIRE_TYPE bpCalibrationExpireType = Utils.isBPCalibrationExpired(DBObjectHolder.getInstance().getUserCredentials().getId());
			if (bpCalibrationExpireType == Constant.BP_CALIBRATION_EXPIRE_TYPE.EXPIRATION_FOR_INCOMPLETE_CALIBRATION ||
					bpCalibrationExpireType == Constant.BP_CALIBRATION_EXPIRE_TYPE.EXPIRATION_FOR_COMPLETED_CALIBRATION) {
				instruction1 = getResources().getString(R.string.calibration_required);
			} else {

				BPCalibration bpCalibration = DBObjectHolder.getInstance().getBpCalibrationDefaultTrue();
				if (bpCalibration == null) {
					instruction1 = getResources().getString(R.string.calibration_required);
				} else {
					stillIfBPNotCalculated = true;
					instruction1 = getResources().getString(R.string.blood_pressure_instruction);
					if (readingFlow == Constant.READING_FLOW.DASHBOARD) {
						instruction2 = getResources().getString(R.string.vital_na_try_again_message_from_dashboard);
					} else {
						instruction2 = getResources().getString(R.string.vital_na_try_again_message);
					}
				}
			}
		}
		// Every path except the one that found a default calibration hides the second line.
		if(!stillIfBPNotCalculated)
			txtInstruction2.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Respiration keeps the second line visible, worded by whether the flow came from the
	 * dashboard.
	 */
	private void setRespirationDataView(){
		instruction1 = getResources().getString(R.string.respiration_rate_instruction);
		if (readingFlow == Constant.READING_FLOW.DASHBOARD) {
			instruction2 = getResources().getString(R.string.vital_na_try_again_message_from_dashboard);
		} else {
			instruction2 = getResources().getString(R.string.vital_na_try_again_message);
		}
	}
	
	
	/**
	 * Blood oxygen follows the same pattern as respiration, with its own first instruction.
	 */
	private void setBloodOxyDataView(){
		instruction1 = getResources().getString(R.string.blood_oxygen_instruction);
		if (readingFlow == Constant.READING_FLOW.DASHBOARD) {
			instruction2 = getResources().getString(R.string.vital_na_try_again_message_from_dashboard);
		} else {
			instruction2 = getResources().getString(R.string.vital_na_try_again_message);
		}
	}

	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btnBack:
				finish();
				break;
			default:
				break;
		}
		
	}
	
}
