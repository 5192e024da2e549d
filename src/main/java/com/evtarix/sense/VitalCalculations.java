/*
 * Routes raw sensor packets from a connected device through a native signal-processing library and
 * on to the service's sensor event listener. Each receive handler decodes fixed byte positions,
 * marks which sample slots it handled, and feeds samples to native code when the event asks for
 * processing. The ECG, pulse-oxi, temperature and battery handlers also hand the raw bytes to
 * RawDataProcessor whether or not processing is required. ECG and pulse-oxi handlers share
 * finger-placement flags that drive per-sensor and combined placement callbacks. Blood pressure
 * needs exactly four single calibration readings, then a native calibration pass, before systolic
 * or diastolic values can be computed. A single instance is held statically; reset() clears
 * per-record state and starts a new native record.
 */
package com.evtarix.sense;

import android.os.Environment;
import android.util.Log;

import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.PacketIdentifier;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.constants.TemperatureUnit;
import com.evtarix.sense.exceptions.AzErrorCode;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.utils.AzUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All computation behind the native methods lives in the loaded library, so every result here
 * depends on the samples pushed into it since the last reset or native reset call.
 */
public final class VitalCalculations {

	static {
		// Runs once when the class is initialised, before any native method can be bound; if the
		// library cannot be found the class fails to initialise with UnsatisfiedLinkError.
		System.loadLibrary("azsense");
	}

	private static final String tag = "AZOI_VitalCalculations";

	private static final boolean respirationDebug = false;

	private int numberOfECGPacketsArrived = 0;

	/**
	 * Set by the pulse-oxi handler when native processing reports a positive IBI, and by the ECG
	 * handler when a sample status is nonzero and not 0x98; both true together means both fingers
	 * are placed.
	 */
	private volatile boolean isIBIValid = false;
	private volatile boolean isECGValid = false;

	/**
	 * Last combined placement state reported to the listener, kept so
	 * onFingerPlacementStatusChange fires only when the combined state flips.
	 */
	private volatile boolean isFingerPlaced = false;

	/**
	 * Per-sensor flags refreshed on every sample, unlike the valid flags, which change only on
	 * transitions; read through the package-level getters.
	 */
	private volatile boolean ecgFingerPlaced = false;
	private volatile boolean spo2FingerPlaced = false;
	private volatile boolean bothFingerPlaced = false;

	private RawDataProcessor rawDataProcessor = null;

	/**
	 * Shared by every instance; Locale.US keeps '.' as the decimal separator so the formatted text
	 * parses back through Double.valueOf. The constructor limits it to one fraction digit.
	 */
	private static DecimalFormat temperatureDecimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
	/**
	 * Slot indexes of the first and latest processed sample in the current record; -1 until
	 * updateIndex first runs, and back to -1 on reset.
	 */
	private byte vitalCalculationStartIndex = -1, vitalCalculationEndIndex = -1;

	/**
	 * Only ever set to true by the placement callbacks; only reset() sets them back to false.
	 */
	private volatile boolean ecgFingerPlacementCallbackSent = false, spo2FingerPlacementCallbackSent = false;
	private int lastHeartRate = -1;

	private int lastSPO2Value = -1;

	/**
	 * Device-type codes passed to the native getTemperature to choose its conversion.
	 */
	protected static final int KITO_PLUS = 1;

	protected static final int KITO = 0;
	protected static int ECG_FREQUENCY_RATE = 250, PPG_FREQUENCY_RATE = 125;

	/**
	 * An ECG packet carries four samples of four bytes each (a status byte plus three data bytes)
	 * in bytes 0-15, followed by a counter in byte 16 and an arrival time in byte 17.
	 */
	protected static final int NUMBER_OF_ECG_PACKETS = 4;

	protected static final int ECG_PACKET_SIZE = 4;

	protected static final int TOTAL_NUMBER_OF_BYTES_IN_ECG = 16;

	/**
	 * Bytes per pulse-oxi sample: three for red, then three for IR.
	 */
	protected static final int PULSE_OXI_PACKET_SIZE = 6;

	private static final int CALIBRATION_CONSTANT_ARRAY_LENGTH = 6;

	/**
	 * Every signed ECG sample processed since the last reset, kept for postProcessEcgData.
	 */
	private List<Double> ecgGraphValueList = null;


	// global constants for the blood pressure calculation
	double globalConstList[] = {
		-0.0952015768,
				0.274841441,
				113.860916,
				0.0374652577,
				-0.0459557127,
				71.2597985
	};


	/**
	 * number of ECG packets to ignore from beginning
	 */
	private static final int NUMBER_OF_ECG_PACKETS_TO_IGNORE = 10;

	/**
	 * Arrival-time byte of the latest ECG and pulse-oxi packet, passed with each sample to native
	 * processing.
	 */
	private int ecgTime, ppgTime;


	private static VitalCalculations vitalCalculation = null;

	/**
	 * Supplies the device type and the blood-pressure processing switch, and receives battery
	 * level and charging state.
	 */
	AzoiDevice azoiDevice;

	/**
	 * The list must exist before reset() runs, since reset() clears it. Each construction
	 * reconfigures the shared static formatter.
	 */
	private VitalCalculations(AzoiDevice azoiDevice) {

		this.azoiDevice = azoiDevice;

		rawDataProcessor = RawDataProcessor.getInstance();

		ecgGraphValueList = new ArrayList<Double>();

		temperatureDecimalFormat.setMaximumFractionDigits(1);
		temperatureDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));

		reset();
	}

	/**
	 * Leaves azoiDevice, rawDataProcessor and ecgGraphValueList null, so reset() would throw
	 * NullPointerException on such an instance.
	 */
	private VitalCalculations() {

	}
	boolean isEcgFingerPlaced() {
		return ecgFingerPlaced;
	}

	boolean isSpo2FingerPlaced() {
		return spo2FingerPlaced;
	}

	boolean isBothFingerPlaced() {
		return bothFingerPlaced;
	}

	/**
	 * Delegates to the native getSignalQuality.
	 */
	public double getSPO2SignalQuality() {
		return getSignalQuality();
	}

	/**
	 * Only the first call uses its argument; later calls return the existing instance, ignoring
	 * the device passed, until nullMe() clears it.
	 */
	protected static VitalCalculations createInstance(AzoiDevice azoiDevice) {
		if(vitalCalculation == null){
			vitalCalculation = new VitalCalculations(azoiDevice);
		}
		return vitalCalculation;
	}

	/**
	 * Returns null before createInstance or after nullMe.
	 */
	public static VitalCalculations getInstance(){
		return vitalCalculation;
	}

	protected static void nullMe(){
		vitalCalculation = null;
	}


	/**
	 * Clears Java-side flags, counters, cached heart and respiration results and the ECG sample
	 * list, then starts a fresh native record with initializeNewRecord(false). Placement callbacks
	 * are not sent here, so the listener is not told that placement was cleared.
	 */
	protected void reset() {
		isIBIValid = false;
		isECGValid = false;
		isFingerPlaced = false;

		ecgFingerPlaced = false;
		spo2FingerPlaced = false;
		bothFingerPlaced = false;

		ecgFingerPlacementCallbackSent = false;
		spo2FingerPlacementCallbackSent = false;
		ppgTime = 0;
		ecgTime = 0;

		vitalCalculationEndIndex = -1;
		vitalCalculationStartIndex = -1;

		numberOfECGPacketsArrived = 0;

		counter = 0;

		finalHeartRate = -1;

		ecgCounter = 0;
		ppgCounter = 0;

		respirationRate = null;

		ecgGraphValueList.clear();


		initializeNewRecord(false);
	}


	/**
	 * A slot number within a packet (0-3 for ECG, 0-2 for pulse-oxi, 0 for temperature), or -1 if
	 * nothing has been processed since reset.
	 */
	protected byte getVitalCalculationStartIndex(){
		return vitalCalculationStartIndex;
	}


	protected byte getVitalCalculationEndIndex(){
		return vitalCalculationEndIndex;
	}


	/**
	 * Takes the native final temperature in Celsius, accepts 15-40 C, converts to Fahrenheit and
	 * rounds to one decimal by formatting and parsing: 36.6 C becomes 97.88 F, formatted "97.9",
	 * returned 97.9. Anything out of range returns -1.
	 */
	public double getFinalTemperatureForWelloApp() {
		double finalTemperature = getFinalTemperature();

		if (isTemperatureInRange(finalTemperature, TemperatureUnit.CELCIUS)) {
			finalTemperature = celsiusToFahrenheit(finalTemperature);
			finalTemperature = Double.valueOf(temperatureDecimalFormat.format(finalTemperature));
		} else {
			if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
				Log.w(tag, "finaltemperature not in valid range[22-40C], finalTemperature=" + finalTemperature);
			}
			finalTemperature = -1;
		}

		return finalTemperature;
	}

	/**
	 * Cached heart rate; -1 means no in-range value has been obtained since reset.
	 */
	private int finalHeartRate = -1;

	/**
	 * Static, so it counts processed pulse-oxi packets across instances and is not cleared by
	 * reset().
	 */
	static int oxicounter = 0;

	/**
	 * Queries native code on every call while the cache is -1 and keeps the first value within
	 * 30-200 until reset. A native 250 leaves the cache at -1, so the next call asks again.
	 */
	public int getFinalHeartRate() {
		if (finalHeartRate == -1) {
			int heartRate = getHeartRateForWelloApp();
			if (isHeartRateInRange(heartRate)) {
				finalHeartRate = heartRate;
			}
		}
		return finalHeartRate;
	}

	private static float[] convertFloat(List<Float> floatList) {
		float[] floats = new float[floatList.size()];
		for (int i = 0; i < floats.length; i++) {
			floats[i] = floatList.get(i);
		}
		return floats;
	}

	/**
	 * Unboxes element by element; a null element throws NullPointerException.
	 */
	private static double[] convertDouble(List<Double> doubleList) {
		double[] doubles = new double[doubleList.size()];
		for (int i = 0; i < doubles.length; i++) {
			doubles[i] = doubleList.get(i);
		}
		return doubles;
	}

	/**
	 * Respiration result cached after the first computation; null means not yet computed.
	 */
	private Integer respirationRate = null;

	/**
	 * returns the respiration rate, calculated once and cached until reset
	 */
	public int getRespirationRate() {
		// Logged at info level regardless of sdkLogMode.
		Log.i("RESPIRATE", "Ecg packets = " + ecgCounter + " and ppgPackets = " + ppgCounter);

		// The first call caches the native result whether or not it lies within 5-24, so later
		// calls return that same value until reset() sets the cache back to null.
		if (respirationRate == null) {
			int tmpRespirationRate = getRespirationRate(false);
			if (isRespirationInRange(tmpRespirationRate)) {
				respirationRate = tmpRespirationRate;
				return respirationRate;
			}
			respirationRate = tmpRespirationRate;
		}
		return respirationRate;
	}


	/**
	 * adds one calibration reading and returns the calibration object if it was added successfully,
	 * else returns null
	 */
	public BloodPressureCalibrationConstant finishBloodPressureCalibrationForSingleReading(
			BloodPressureCalibrationConstant bloodPressureCalibrationConstants,
			double externalSystolicBloodPressure, double externalDiastolicBloodPressure) {


		// A native -1 from either PTT value means no usable reading; the method then returns null
		// and leaves the passed object untouched.
		double pttMin = getPttMin();
		double maxSlope = getPttMaxSlope();
		int heartRate = getFinalHeartRate();

		BloodPressureCalibrationConstant calibrationConstants = null;

		if (pttMin != -1 && maxSlope != -1) {
			BloodPressureCalibrationModel singleCalibration = new BloodPressureCalibrationModel();
			singleCalibration.setPttMin(pttMin);
			// The model's pttMax receives pttMin; the four-reading calculation reads
			// getPttMaxSlope, not this field.
			singleCalibration.setPttMax(pttMin);
			singleCalibration.setPttMaxSlope(maxSlope);
			// May be -1 when no in-range heart rate has been seen since reset; it is stored as is.
			singleCalibration.setHeartRate(heartRate);
			singleCalibration.setExternalDiastolic(externalDiastolicBloodPressure);
			singleCalibration.setExternalSystolic(externalSystolicBloodPressure);
			// Timestamps are whole seconds since the epoch.
			singleCalibration.setCreatedAt(new Date().getTime() / 1000);

			// A null container starts a new calibration set.
			if (bloodPressureCalibrationConstants == null) {
				bloodPressureCalibrationConstants = new BloodPressureCalibrationConstant();
			}

			List<BloodPressureCalibrationModel> calibrationList = bloodPressureCalibrationConstants.getCalibrationList();

			// createdAt is stamped only when the list is first created, so it marks the first
			// reading; the new list is attached by the setter below.
			if (calibrationList == null) {
				calibrationList = new ArrayList<>();
				bloodPressureCalibrationConstants.setCreatedAt(new Date().getTime() / 1000);

			}

			// Nothing here caps the count; a fifth reading makes the size 5, which
			// validateBloodCalibrationObject then rejects.
			calibrationList.add(singleCalibration);
			bloodPressureCalibrationConstants.setCalibrationList(calibrationList);
			bloodPressureCalibrationConstants.setUpdatedAt(new Date().getTime() / 1000);
			calibrationConstants = bloodPressureCalibrationConstants;
		}

		return calibrationConstants;
	}


	/**
	 * Requires a non-null container with exactly four readings. A container whose list was never
	 * set throws NullPointerException from size() rather than AzException.
	 */
	private void validateBloodCalibrationObject(
			String callingMethodName,
			BloodPressureCalibrationConstant bloodPressureCalibrationConstants
	) throws AzException {
		if (bloodPressureCalibrationConstants == null) {
			throw new AzException(AzErrorCode.UNEXPECTED_ERROR, callingMethodName + ": bpCalibration object is null");
		}
		if (bloodPressureCalibrationConstants.getCalibrationList().size() != 4) {
			throw new AzException(
					AzErrorCode.BP_CALIBRATION_READINGS_TOO_LESS_OR_MORE,
					callingMethodName + ": Blood Pressure calibration list expected of size 4 but found :"
							+ bloodPressureCalibrationConstants.getCalibrationList().size());

		}
	}


	/**
	 * Method to get Systolic blood pressure from BP calibration object
	 *
	 * @param bloodPressureCalibrationConstants
	 * @return int -1 if calibration is incorrect or generated value is incorrect
	 */
	public int getSystolicBloodPressure(BloodPressureCalibrationConstant bloodPressureCalibrationConstants) throws AzException {

		// When native code has no PTT value the method returns -1 before validation, so a null or
		// incomplete calibration is not reported in that case.
		double pttMin = getPttMin();
		double pttMax = getPttMaxSlope();
		int heartRate = getFinalHeartRate();

		if (pttMin != -1 && pttMax != -1) {

			validateBloodCalibrationObject("getSystolicBloodPressure", bloodPressureCalibrationConstants);

			double[] calibrationConstant = bloodPressureCalibrationConstants.getCalibrationConstants();

			// Loads the stored constants into native state before computing; the same array is
			// also passed directly with mode 1 for systolic.
			setCalibrationConstant(calibrationConstant);

			double systolicBloodPressure = calculateBloodPressure(pttMin, (double) heartRate, 1, globalConstList, calibrationConstant);

			if (isSystolicBloodPressureInRange(systolicBloodPressure)) {
				// A result within 60-200 is rounded half up, so 121.5 returns 122; anything else
				// falls through to -1.
				return (int) (Math.round((double) Math.round(systolicBloodPressure)));
			}
		}
		return -1;
	}


	/**
	 * Method to get Diastolic blood pressure from BP calibration object
	 *
	 * @param bloodPressureCalibrationConstants
	 * @return int -1 if calibration is incorrect or generated value is incorrect
	 * @throws AzException
	 */
	public int getDiastolicBloodPressure(BloodPressureCalibrationConstant bloodPressureCalibrationConstants) throws AzException {
		// Same preconditions and early -1 as the systolic path, using mode 0 for diastolic.
		double pttMin = getPttMin();
		double pttMax = getPttMaxSlope();
		int heartRate = getFinalHeartRate();

		if (pttMin != -1 && pttMax != -1) {


			validateBloodCalibrationObject("getDiastolicBloodPressure", bloodPressureCalibrationConstants);

			double[] calibrationConstant = bloodPressureCalibrationConstants.getCalibrationConstants();

			setCalibrationConstant(calibrationConstant);

			double diastolicBloodPressure;

			// A constants array longer than two uses pttMin as the PTT input; a shorter one uses
			// the max-slope value.
			if (calibrationConstant.length > 2) {
				diastolicBloodPressure = calculateBloodPressure(pttMin, (double) heartRate, 0, globalConstList, calibrationConstant);
			} else {
				diastolicBloodPressure = calculateBloodPressure(pttMax, (double) heartRate, 0, globalConstList, calibrationConstant);
			}
			if (isDiastolicBloodPressureInRange(diastolicBloodPressure)) {
				// Accepted only within 40-110; 79.4 returns 79.
				return (int)((double) Math.round(diastolicBloodPressure));
			}
		}
		return -1;
	}

	/**
	 * method to calculate BP calibration constants
	 * NEEDS TO BE CALLED AFTER 4 SUCCESSFUL CALIBRATION READINGS
	 *
	 * @param bloodPressureCalibrationConstants
	 */
	public BloodPressureCalibrationConstant calculateBloodPressureCalibrationAfterFourReadings(
			BloodPressureCalibrationConstant bloodPressureCalibrationConstants
	) throws AzException {


		// Throws unless exactly four readings are present, so the arrays below all have length 4.
		validateBloodCalibrationObject("calculateBloodPressureCalibrationAfterFourReadings", bloodPressureCalibrationConstants);

		List<Double> doublePttMin = new ArrayList<Double>();
		List<Double> doublePttMax = new ArrayList<Double>();
		List<Double> doubleheartRate = new ArrayList<Double>();
		List<Double> doubleSystolic = new ArrayList<Double>();
		List<Double> doubleDiastolic = new ArrayList<Double>();

		// Builds five parallel arrays in list order, so index k of each array belongs to the same
		// reading; the max array takes each reading's PTT max slope.
		for (BloodPressureCalibrationModel calibrationObject : bloodPressureCalibrationConstants.getCalibrationList()) {
			doublePttMin.add(Double.valueOf(calibrationObject.getPttMin()));
			doublePttMax.add(Double.valueOf(calibrationObject.getPttMaxSlope()));
			doubleheartRate.add(Double.valueOf(calibrationObject.getHeartRate()));
			doubleSystolic.add(Double.valueOf(calibrationObject.getExternalSystolic()));
			doubleDiastolic.add(Double.valueOf(calibrationObject.getExternalDiastolic()));
		}
		double pttMin[] = convertDouble(doublePttMin);
		double pttMax[] = convertDouble(doublePttMax);
		double heartRate[] = convertDouble(doubleheartRate);
		double systolic[] = convertDouble(doubleSystolic);
		double diastolic[] = convertDouble(doubleDiastolic);

		double[] globalConstants = globalConstList;


		double iNumberOfReadings = heartRate.length;

		// The native result is loaded into native state and stored on the passed object, which is
		// returned as the same instance.
		double[] calibrationVals = calibrationCalcIterative(pttMin, pttMax, heartRate, systolic, diastolic, (int) iNumberOfReadings, globalConstants);

		setCalibrationConstant(calibrationVals);

		bloodPressureCalibrationConstants.setCalibrationConstants(calibrationVals);
		return bloodPressureCalibrationConstants;
	}


	/**
	 * Sends every sample collected since the last reset, together with the count, to native
	 * post-processing.
	 */
	public double[] postProcessEcgData() {
		double[] graphValues = convertDouble(ecgGraphValueList);
		double[] finalGraphValues = ecgPostProcessing(graphValues, graphValues.length);
		return finalGraphValues;
	}

	/**
	 * Processed ECG samples and pulse-oxi samples since reset, reported only in the respiration
	 * log line.
	 */
	private int ecgCounter = 0, ppgCounter = 0;

	private int counter = 0;

	/**
	 * Needs at least 18 bytes, since bytes 16 and 17 are read. Status bytes update finger
	 * placement on every packet, but samples are decoded and sent to native code only when the
	 * event asks for processing.
	 */
	protected void onECGReceived(Device.SensorService service, ECGSensorEvent ecgSensorEvent) {

		byte[] values = ecgSensorEvent.getValues();
		boolean isProcessRequired = ecgSensorEvent.isProcessed();

		// Hex text of the whole packet, counter and time bytes included.
		ecgSensorEvent.setEcgReading(AzUtils.byteArraytoHex(values));

		ecgTime = AzUtils.getIntFromByte(values[17]);

		if(isProcessRequired){
			// Counter byte is recorded only for packets that are processed.
			rawDataProcessor.putEcgCounter(values[16]);

		}


		for (int i = 0; i < TOTAL_NUMBER_OF_BYTES_IN_ECG; i += ECG_PACKET_SIZE) {

			// Each sample needs its status byte plus three data bytes; with 18 or more bytes the
			// largest offset used is 15, so this holds for every slot.
			if (values.length > i + 3) {


				ecgSensorEvent.setStatus(AzUtils.getIntFromByte(values[i]));


				// Status 0x98 clears both ECG flags and sends a false placement callback on every
				// such sample, not only on a change.
				if(ecgSensorEvent.getStatus() == 0x98){
					ecgFingerPlaced = false;
					isECGValid = false;
					onECGFingerPlaced(service, false);
				}
				else{
					// A zero status changes neither flag. A nonzero status sets ecgFingerPlaced,
					// and the first one after invalidity also sends a single true callback.
					if( values[i] != 0) {
						ecgFingerPlaced = true;
					}

					if (!isECGValid) {
						if (values[i] != 0) {
							isECGValid = true;

							onECGFingerPlaced(service, true);

						}
					}
				}

				// Re-evaluated per sample so the combined state tracks the latest of both sensors.
				checkForFingerPlacement(service);

				if(isProcessRequired){
					// Offset 0, 4, 8 or 12 divided by the sample size gives slot 0-3.
					updateIndex(i / ECG_PACKET_SIZE);

					// The raw unsigned 24-bit value is recorded before sign conversion.
					int clubbed_data = AzUtils.getIntFrom3Bytes(values[i + 1], values[i + 2], values[i + 3]);
					ecgSensorEvent.setPreProcessEcgValue(clubbed_data);
					// 24-bit two's complement to signed value
					if (clubbed_data > 8388607) {
						// For example 16777214 (0xFFFFFE) becomes -2.
						clubbed_data = clubbed_data - 16777216;
					}

					ecgGraphValueList.add((double)clubbed_data);

					// Heart rate is polled after every sample; -1 means no value yet, and
					// onHeartRateReceived forwards only 30-200.
					double ecgVal = processECGData(clubbed_data, ecgTime, azoiDevice.isProcessBloodPressure());
					ecgCounter++;
					ecgSensorEvent.setEcgValue(ecgVal);

					int heartRate = getHeartRateForExpertApp();

					if (heartRate != -1) {
						onHeartRateReceived(service, heartRate);
					}

					// The same event object is mutated and re-sent for each of the four samples,
					// so a listener that keeps it sees later values.
					service.getSensorEventListener().onECGReceived(ecgSensorEvent);
					if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
						Log.d(tag, "AzoiDevice: sendSensorEventListener:" + ecgSensorEvent);
					}
				}
				else{
					if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
						Log.d(tag, "AzoiDevice: ecgFingerPlacementCallback not yet sent");
					}
				}


			}

		}

		//save data

		if (ecgSensorEvent.getPacketIdentifier() == PacketIdentifier.ECG) {
			// Stored whether or not processing was required; any identifier other than ECG is
			// stored as ECG2.
			rawDataProcessor.putValue(values, PacketIdentifier.ECG, isProcessRequired);
		} else {
			rawDataProcessor.putValue(values, PacketIdentifier.ECG2, isProcessRequired);
		}
	}

	/**
	 * The first call in a record sets both indexes; later calls move only the end. Example: ECG
	 * slots 0 to 3 leave start 0 and end 3, and a following pulse-oxi slot 0 moves end back to 0.
	 */
	private void updateIndex(Integer diff){
		if(vitalCalculationStartIndex != -1){
			vitalCalculationEndIndex = diff.byteValue();
		}
		else{
			vitalCalculationStartIndex = vitalCalculationEndIndex = diff.byteValue();
		}
	}

	/**
	 * Native SpO2 outside 70-100 becomes -1.
	 */
	public int getFinalSPO2() {
		int finalSpo2 = getSPO2ForWelloApp();

		if (!isSpo2InRange(finalSpo2)) {
			finalSpo2 = -1;
		}
		return finalSpo2;
	}

	/**
	 * Needs at least 20 bytes, since byte 19 is read; byte 18 is the counter.
	 */
	protected void onPulseOxiDataReceived(Device.SensorService service, PulseOxiSensorEvent pulseOxiSensorEvent) {

		byte[] values = pulseOxiSensorEvent.getValues();
		ppgTime = AzUtils.getIntFromByte(values[19]);

		boolean isProcessRequired = pulseOxiSensorEvent.isProcessed();

		if (isProcessRequired) {
			oxicounter++;
			rawDataProcessor.putOxiCounter(values[18]);
		}

		// Each sample is 6 bytes: red in bytes 0-2 and IR in bytes 3-5. With a 20-byte packet, i
		// takes the values 0, 6 and 12, giving three samples. Byte 18 is the counter and byte 19
		// the arrival time. Packets shorter than 20 bytes fail at the values[19] read above.
		for (int i = 0; i < values.length - 2; i += PULSE_OXI_PACKET_SIZE) {
			// Each sample is decoded fresh; red comes from the first three bytes and IR from the
			// next three.
			int irVal = AzUtils.getIntFrom3Bytes(values[i + 3], values[i + 4], values[i + 5]);
			int redVal = AzUtils.getIntFrom3Bytes(values[i], values[i + 1], values[i + 2]);
			// The blood-pressure copy is mirrored when below 8388607, so 100 becomes 16777116,
			// while red and IR are mirrored only above 8388607, so 16777000 becomes 216.
			int bpRedVal = redVal;
			if (bpRedVal < 8388607) {
				bpRedVal = 16777216 - bpRedVal;
			}

			if (irVal > 8388607) {
				irVal = 16777216 - irVal;
			}
			if (redVal > 8388607) {
				redVal = 16777216 - redVal;
			}

			pulseOxiSensorEvent.setIr(irVal);
			pulseOxiSensorEvent.setRedLed(redVal);

			// The native result is read at indexes 0-3: IBI, filtered IR, filtered red and ratio.
			// It is called even when processing is not required, with that flag passed through.
			double[] spo2ValueArray = processSPO2Data(irVal, redVal, bpRedVal, ppgTime, isProcessRequired, azoiDevice.isProcessBloodPressure());//last arg for BP
			double ibiVal = spo2ValueArray[0];

			pulseOxiSensorEvent.setFilterIR(spo2ValueArray[1]);
			pulseOxiSensorEvent.setFilterRed(spo2ValueArray[2]);
			pulseOxiSensorEvent.setrRatio(spo2ValueArray[3]);

			// A positive IBI marks the pulse-oxi finger as placed. Callbacks fire only on a
			// change, unlike the ECG side, which repeats false callbacks.
			if (ibiVal > 0) {
				spo2FingerPlaced = true;
				if (!isIBIValid) {
					isIBIValid = true;
					onSPO2FingerPlaced(service, true);
				}
			} else {
				spo2FingerPlaced = false;
				if (isIBIValid) {
					isIBIValid = false;
					onSPO2FingerPlaced(service, false);
				}

			}

			checkForFingerPlacement(service);


			if (isProcessRequired) {
				// Offset 0, 6 or 12 gives slot 0-2.
				updateIndex(i / PULSE_OXI_PACKET_SIZE);


				ppgCounter++;

				// Each processed sample goes to exactly one listener method: in-range SpO2 to
				// onPulseOxiDataReceived, otherwise onIRRedDataReceived, which still carries the
				// out-of-range value.
				int spo2Value = getSPO2ForExpertApp();


				if (isSpo2InRange(spo2Value)) {
					pulseOxiSensorEvent.setSpo2(spo2Value);

					if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
						Log.d(tag, "onPulseOxiDataReceived: " + pulseOxiSensorEvent);
					}
					service.getSensorEventListener().onPulseOxiDataReceived(pulseOxiSensorEvent);
				} else {
					pulseOxiSensorEvent.setSpo2(spo2Value);
					if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
						Log.d(tag, "onIRRedDataReceived: " + pulseOxiSensorEvent);
					}
					service.getSensorEventListener().onIRRedDataReceived(pulseOxiSensorEvent);
				}
			}
			else{
				if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
					Log.d(tag, "start Data Processing not yet started");
				}
			}

		}
		// Raw packet stored once after all samples, whether or not it was processed.
		rawDataProcessor.putValue(values, PacketIdentifier.OXI, isProcessRequired);
	}

	/**
	 * bothFingerPlaced follows the two valid flags on every call, while the listener hears only
	 * transitions: ECG valid then IBI valid gives one true callback, and losing either gives one
	 * false.
	 */
	private void checkForFingerPlacement(Device.SensorService service) {
		if (isECGValid && isIBIValid) {

			bothFingerPlaced = true;

			if (!isFingerPlaced) {
				isFingerPlaced = true;
				onFingerPlacementStatusChange(service, true);
			}
		} else {

			bothFingerPlaced = false;

			if (isFingerPlaced) {
				isFingerPlaced = false;
				onFingerPlacementStatusChange(service, false);
			}
		}
	}


	protected void onTemperatureReceived(Device.SensorService service, ThermometerSensorEvent thermometerSensorEvent) {
		byte[] values = thermometerSensorEvent.getValues();
		// The high-order byte argument comes from values[1], so the device sends the value low
		// byte first if getIntFrom2Bytes takes the high byte first.
		int temperature = AzUtils.getIntFrom2Bytes(values[1], values[0]);
		boolean isProcessRequired = thermometerSensorEvent.isProcessed();
		if (isProcessRequired) {
			// One temperature value per packet, so its slot is always 0.
			updateIndex(0);
			double temp;
			if (azoiDevice.getDeviceType() == DeviceType.KITO_PLUS) {
				temp = getTemperature(temperature, KITO_PLUS);
			} else {
				temp = getTemperature(temperature, KITO);
			}

			// Out-of-range readings send no callback but are still stored raw. In range, 37.0 C
			// becomes 98.6 F.
			if (isTemperatureInRange(temp, TemperatureUnit.CELCIUS)) {
				temp = celsiusToFahrenheit(temp);
				temp = Double.valueOf(temperatureDecimalFormat.format(temp));
				thermometerSensorEvent.setTemperature((float) temp);
				if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
					Log.d(tag, "AzoiDevice: sendSensorEventListener:" + thermometerSensorEvent);
				}
				service.getSensorEventListener().onTemperatureReceived(thermometerSensorEvent);
			}
		}

		rawDataProcessor.putValue(values, PacketIdentifier.TEMPERATURE, isProcessRequired);
	}


	/**
	 * Reads three-byte groups of a two-byte pressure and a time-difference byte; trailing partial
	 * groups are skipped, so 20 bytes yield six groups. The same event object is re-sent per
	 * group, and nothing is passed to RawDataProcessor.
	 */
	protected void onSpirometerReceived(Device.SensorService service, SpirometerSensorEvent spirometerSensorEvent) {
		byte[] values = spirometerSensorEvent.getValues();
		for (int i = 0; i < values.length; i += 3) {

			if (values.length > i + 2) {
				int pressure = AzUtils.getIntFrom2Bytes(values[i], values[i + 1]);
				spirometerSensorEvent.setPressure(pressure);
				spirometerSensorEvent.setTimeDiff(AzUtils.getIntFromByte(values[i + 2]));

				if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
					Log.d(tag, "onSpirometerReceived:" + spirometerSensorEvent);
				}
				service.getSensorEventListener().onSpirometerReceived(spirometerSensorEvent);
			}
		}

	}


	protected void onBatteryStatusReceived(Device.SensorService service, BatterySensorEvent batterySensorEvent) {

		byte[] values = batterySensorEvent.getValues();

		// The check-required state is derived from the whole packet before the level is decoded.
		azoiDevice.setBatteryCheckState(AzUtils.isBatteryLevelCheckRequired(values));

		// bit 7 is the charging flag, the remaining bits the battery level
		short b = (Byte.valueOf(AzUtils.getBit(values[0], 7)).shortValue());
		// For example a first byte of 0xE4 gives charging true and level 0x64, that is 100;
		// clearing bit 7 keeps the level within 0-127.
		batterySensorEvent.setIsCharging(b > 0 ? true : false);

		b = (Byte.valueOf(AzUtils.unSetBit(values[0], 7)).shortValue());
		batterySensorEvent.setBatteryLevel(b);
		azoiDevice.setBatteryLevel(b);
		azoiDevice.setChargingStatus(batterySensorEvent.getIsCharging());

		if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
			Log.d(tag, "onBatteryStatusReceived:" + batterySensorEvent);
		}

		service.getSensorEventListener().onBatteryStatusReceived(batterySensorEvent);


		// Only the first two bytes are stored, so packets shorter than two bytes throw here.
		rawDataProcessor.putValue(new byte[]{values[0], values[1]}, PacketIdentifier.BATTERY, batterySensorEvent.isProcessed());
	}

	protected void onBloodPressureReceived(Device.SensorService service, int systolic, int diastolic){
	}

	/**
	 * Values outside 30-200 are dropped silently.
	 */
	protected void onHeartRateReceived(Device.SensorService service, int HeartRate){
		if(isHeartRateInRange(HeartRate)){
			service.getSensorEventListener().onHeartRateReceived(HeartRate);
		}
	}

	/**
	 * The sticky sent flag only ever moves to true, while the listener receives both true and
	 * false.
	 */
	protected void onECGFingerPlaced(Device.SensorService service, boolean status){

		if(status){
			ecgFingerPlacementCallbackSent = status;
		}

		service.getSensorEventListener().onECGFingerPlaced(status);
	}

	protected void onSPO2FingerPlaced(Device.SensorService service, boolean status){

		if(status){
			spo2FingerPlacementCallbackSent = status;
		}

		service.getSensorEventListener().onSPO2FingerPlaced(status);
	}

	protected void onFingerPlacementStatusChange(Device.SensorService service, boolean status){
		service.getSensorEventListener().onFingerPlacementStatusChange(status);
	}


	/**
	 * 37 C gives 333 / 5 + 32 = 98.6 F; fahrenheitToCelsius reverses it exactly in real
	 * arithmetic.
	 */
	public static double celsiusToFahrenheit(double celsius) {
		double fahrenheit = ((9 * celsius) / 5) + 32;
		return fahrenheit;
	}

	public static double fahrenheitToCelsius(double fahrenheit) {
		double celsius = ((fahrenheit - 32) * 5) / 9;
		return celsius;
	}

	/**
	 * Inclusive bounds; logging happens only in DEBUG mode.
	 */
	public static boolean isSpo2InRange(int spo2) {
		if (spo2 >= 70 && spo2 <= 100) {
			return true;
		}
		if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
			Log.e(tag, "spo2 not in valid range[70,100]" + spo2);
		}
		return false;
	}

	public static boolean isHeartRateInRange(int heartRate) {
		if (heartRate >= 30 && heartRate <= 200) {
			return true;
		}
		if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
			Log.e(tag, "heartRate not in valid range[30,200]" + heartRate);
		}

		return false;
	}

	/**
	 * The Fahrenheit bounds 59-104 are the Celsius bounds 15-40 converted; any other unit returns
	 * false.
	 */
	public static boolean isTemperatureInRange(double temperature, TemperatureUnit temperatureUnit) {

		boolean result = false;

		if(temperatureUnit == TemperatureUnit.CELCIUS){
			if(temperature >= 15 && temperature <= 40){
				result =  true;
			}
		} else if(temperatureUnit == TemperatureUnit.FAHRENHEIT){
			if(temperature >= 59 && temperature <= 104){
				result =  true;
			}
		}

		if(!result && SDKManager.sdkLogMode == SDKLogMode.DEBUG) {
			Log.e(tag, "temperature not in valid range[22,40]" + temperature);
		}
		return result;
	}

	/**
	 * Inclusive 5-24; integer rates are widened to double.
	 */
	public static boolean isRespirationInRange(double respirationRate) {
		if (respirationRate >= 5 && respirationRate <= 24) {
			return true;
		}
		if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
			Log.e(tag, "respirationRate not in valid range[4,22]" + respirationRate);
		}

		return false;
	}

	/**
	 * Inclusive bounds with no logging, as in the diastolic check.
	 */
	public static boolean isSystolicBloodPressureInRange(double systolicBloodPressure) {

		boolean inRange = false;

		if(systolicBloodPressure >= 60 && systolicBloodPressure <= 200){
			inRange = true;
		}

		return inRange;
	}

	public static boolean isDiastolicBloodPressureInRange(double diastolicBloodPressure) {
		boolean inRange = false;
		if(diastolicBloodPressure >= 40 && diastolicBloodPressure <= 110){
			inRange = true;
		}
		return inRange;
	}

	/**
	 * Both values must pass; each check is evaluated regardless of the other.
	 */
	public static boolean isBloodPressureInRange(double systolicBloodPressure, double diastolicBloodPressure) {
		boolean isSystolicInRange = isSystolicBloodPressureInRange(systolicBloodPressure);

		boolean isDiastolicInRange = isDiastolicBloodPressureInRange(diastolicBloodPressure);

		return isDiastolicInRange && isSystolicInRange;
	}

	/**
	 * Packets of two bytes or fewer are ignored entirely; byte 2 is the connection interval, and
	 * the listener is called before the debug log.
	 */
	protected void onTestDeviceSensorEvent(Device.SensorService service, TestDeviceSensorEvent testDeviceSensorEvent) {
		byte[] values = testDeviceSensorEvent.getValues();
		if (values.length > 2) {
			testDeviceSensorEvent.setConnectionInterval(AzUtils.getIntFromByte(values[2]));
			service.getSensorEventListener().onTestDeviceDataReceived(testDeviceSensorEvent);
			if(SDKManager.sdkLogMode == SDKLogMode.DEBUG){
				// connection interval is given in units of 1.25 ms
				Log.d(tag, "AzoiDevice: onTestDeviceSensorEvent:" + AzUtils.getIntFromByte(values[2]) * 1.25);
			}
		}
	}

    // -------------------------------------- native methods start here --------------------------------

	protected native void setNotchFilter(int notchFilterParamter);

	protected native void setECGSampleFrequency(int frequency);

	protected native void setEcgFilterOption(int filterOption);

	/**
	 * Method returns heart rate for well-o App
	 *
	 * @return heart rate
	 */
	private native int getHeartRateForWelloApp();


	/**
	 * Method returns integer representation of respiration rate
	 * @param debug tell whether to print debug messages from library or
	 * not
	 */
	private native int getRespirationRate(boolean debug);



	/**
	 * Method returns integer representation of SPO2 for well-o App
	 */
	protected native int getSPO2ForWelloApp();

	/**
	 * Method returns heart rate for Expert App
	 */
	protected native int getHeartRateForExpertApp();

	/**
	 * Method returns SPO2 for Expert App
	 */
	protected native int getSPO2ForExpertApp();

	/**
	 * returns the SPO2 signal quality
	 */
	protected native double getSignalQuality();

	/**
	 * Method returns temperature
	 * @param value encoded value of temperature received from device
	 * @param temprature_calculation type of device
	 */
	public native double getTemperature(int value, int temprature_calculation);

	/**
	 * method returns final temperature
	 */
	private native double getFinalTemperature();


	/**
	 * rest ppg processing variables in the processor or data flow
	 */
	public native void resetPpgProcessing();

	/**
	 * rest blood pressure processing variables in the processor or data flow
	 */
	public native void resetBloodPressureProcessing();

	/**
	 * rest ecg processing variables in the processor or data flow
	 */
	public native void resetECG();

	/**
	 * rest temperature processing variables in the processor or data flow
	 */
	public native void resetTempProcessing();

	/**
	 * returns ptt min
	 */
	public native double getPttMin();

	/**
	 * returns ptt max slope
	 */
	public native double getPttMaxSlope();

	/**
	 * sets values for calibration constants
	 * @param calibrationConstants
	 */
	private native void setCalibrationConstant(double[] calibrationConstants);

    /**
     * Takes parallel per-reading arrays of equal length iNumVal and returns the calibration
     * constants that are stored on the calibration object, whose length later chooses the
     * diastolic PTT input.
     */
    private native double[] calibrationCalcIterative(
		double[] ptt_min,  // Min values
		double[] ptt_max, // Max values
		double[] heart_rateALL, // Heart Rate values
		double[] systolic, // systolic external blood pressure
		double[] diastolic, // diastolic external blood pressure
		int iNumVal, // Number of readings
		double[] gc); // Global Constants

	/**
	 * returns 1 single value for blood pressure
	 * @param ptt_val
	 * @param heart_rate heart rate
	 * @param bp_cal_val_used 1 for systolic, 0 for diastolic blood pressure
	 * @param ara_gc global constants
	 * @param ara_cc calibration constants
	 */
	private native double calculateBloodPressure(double ptt_val, double heart_rate, int bp_cal_val_used, double[] ara_gc, double[] ara_cc);


    /**
	 * provides ir and red values
	 * @param ir ir value
	 * @param red red value
	 * @param bloodPressureRed bloodpressure red value
	 * @param ppg_arrival_time time at which ppg packet arrived from device
	 * @param processDesired weather to process or not
	 * @param processBloodPressure weather to process blood pressure or not
	 */

	protected native double[] processSPO2Data(double ir, double red, double bloodPressureRed, int ppg_arrival_time, boolean processDesired,
											  boolean processBloodPressure);
	/**
	 * processes ecg data
	 *
	 * @param singleSamplePhaseRaw is the integer value to process for ecg
	 * @param ecg_arrival_time time at which ecg packet arrived from the device
	 * @param processBloodPressure weather to process blood pressure or not
	 */
	protected native double processECGData(int singleSamplePhaseRaw, int ecg_arrival_time, boolean processBloodPressure);



	/**
	 * reset() calls this with false and ignores the returned int.
	 */
	protected native int initializeNewRecord(boolean isChargingOrGraphPlotted);

	/**
	 * Receives every ECG sample accumulated since reset along with the sample count.
	 */
	protected native double[] ecgPostProcessing(double[] ecg_plot, int size);



	// -------------------------------------- native methods end here ---------------------------------


	public static boolean isExternalStorageWritable() {
		// True only for MEDIA_MOUNTED; read-only media reports a different state and returns
		// false.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
}
