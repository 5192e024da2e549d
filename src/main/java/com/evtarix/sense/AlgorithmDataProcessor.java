/*
 * Feeds raw device packets (ECG, pulse-oximetry, temperature) into one shared `VitalCalculations`
 * and exposes its final vitals. It is a lazily created singleton. `reset` clears the collected
 * graph samples, the session logs and `RawDataProcessor`, and obtains a fresh `VitalCalculations`,
 * so `start` must follow it to apply the filter options. The packet handlers decode 24-bit
 * samples, pass each one on and only log the running values. The getters read the results
 * afterward; each raw ECG sample is also kept for post-processing.
 */
package com.evtarix.sense;

import android.util.Log;

import com.evtarix.sense.constants.DeviceType;
import com.evtarix.sense.constants.EcgFilter;
import com.evtarix.sense.constants.NotchFilter;
import com.evtarix.sense.exceptions.AzException;
import com.evtarix.sense.utils.AzUtils;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmDataProcessor {

    private static final String TAG = "AlgorithmDataProcessor";
    /**
     * Created on first `getInstance` with no synchronisation, so the first call should come from
     * one thread.
     */
    private static AlgorithmDataProcessor algorithmDataProcessor = null;

    private VitalCalculations vitalCalculations;
    private List<Double> ecgGraphValueList;

    private AlgorithmDataProcessor(){
        this.vitalCalculations = null;
        this.ecgGraphValueList = new ArrayList<>();
        reset();
    }

    public static AlgorithmDataProcessor getInstance() {
        if (null == algorithmDataProcessor) {
            algorithmDataProcessor = new AlgorithmDataProcessor();
        }
        return algorithmDataProcessor;
    }

    public void reset() {
        // Without this, samples from the previous session would be mixed into the ECG graph and
        // post-processing.
        ecgGraphValueList.clear();

        SessionLogs.getInstance().clearLogs();
        RawDataProcessor.getInstance().clear();
        // `nullMe` runs before `createInstance` so that `vitalCalculations` refers to the instance
        // obtained after the old one is dropped.
        VitalCalculations.nullMe();
        vitalCalculations = VitalCalculations.createInstance(null);

        vitalCalculations.reset();
        vitalCalculations.resetBloodPressureProcessing();
        vitalCalculations.resetECG();
        vitalCalculations.resetPpgProcessing();
        vitalCalculations.resetTempProcessing();
    }

    // A replay has no device; it then processes blood pressure as a device does by default.
    private boolean isProcessBloodPressure() {
        return vitalCalculations.azoiDevice == null || vitalCalculations.azoiDevice.isProcessBloodPressure();
    }

    public void start(boolean ecgOption, boolean notchOption) {
        // The options go to the `VitalCalculations` held now; a later `reset` replaces that
        // reference, so call `start` again after it.
        if(ecgOption)
            vitalCalculations.setEcgFilterOption(EcgFilter.ENHANCE_FILTER.ordinal());
        else
            vitalCalculations.setEcgFilterOption(EcgFilter.ORIGINAL_FILTER.ordinal());

        if(notchOption)
            vitalCalculations.setNotchFilter(NotchFilter.ON.getNotchFilterValue());
        else
            vitalCalculations.setNotchFilter(NotchFilter.OFF.getNotchFilterValue());
    }

    public void onEcgReceived(byte[] byteArray) {
        // Byte 17 carries the packet's time value, passed with every sample of the packet.
        int ecgTime = AzUtils.getIntFromByte(byteArray[17]);

        for (int count = 0; count < VitalCalculations.TOTAL_NUMBER_OF_BYTES_IN_ECG; count += VitalCalculations.ECG_PACKET_SIZE) {
            // Guarantees that bytes `count+1` to `count+3` exist, so a short packet simply yields
            // fewer samples.
            if (byteArray.length > count + 3) {
                AzUtils.getIntFromByte(byteArray[count]);
                int clubbed_data = AzUtils.getIntFrom3Bytes(byteArray[count + 1], byteArray[count + 2],
                        byteArray[count + 3]);

                // Sign-extends a 24-bit two's-complement value: anything above 2^23−1 has 2^24
                // subtracted, so 16777215 becomes −1.
                if (clubbed_data > 8388607) {
                    clubbed_data = clubbed_data - 16777216;
                }

                //add ecg graph values to list
                ecgGraphValueList.add((double) clubbed_data);

                //calculate ecg value
                double ecgVal = vitalCalculations.processECGData(clubbed_data, ecgTime,
                        isProcessBloodPressure());

                Log.i(TAG, "ecgVal = " + ecgVal);

                int heartRate = vitalCalculations.getHeartRateForExpertApp();
                Log.i(TAG, "heartRate = " + heartRate);
            }
        }
    }

    public void onPulseOxiReceived(byte[] byteArray) {
        // Byte 19 carries the time value for every sample in the packet.
        int ppgTime = AzUtils.getIntFromByte(byteArray[19]);

        // Each 6-byte group is red in bytes `i` to `i+2` followed by IR in bytes `i+3` to `i+5`.
        for (int i = 0; i < byteArray.length - 2; i += 6) {

            int ir_data = AzUtils.getIntFrom3Bytes(byteArray[i + 3], byteArray[i + 4], byteArray[i + 5]);
            int red_data = AzUtils.getIntFrom3Bytes(byteArray[i], byteArray[i + 1], byteArray[i + 2]);
            int blood_pressure_red_data = red_data;

            // The blood-pressure copy of red is mirrored the opposite way to red: values below
            // 8388607 become 16777216 minus the value, so 100 becomes 16777116.
            if (blood_pressure_red_data < 8388607)
                blood_pressure_red_data = 16777216 - blood_pressure_red_data;
            // Values above 8388607 are mirrored to 16777216 minus the value, so 16777206 becomes
            // 10. This differs from the ECG sign extension.
            if (ir_data > 8388607)
                ir_data = 16777216 - ir_data;
            if (red_data > 8388607)
                red_data = 16777216 - red_data;

            // Only element 0 of the returned array is used, and it is only logged.
            double ibiVal = vitalCalculations.processSPO2Data(ir_data, red_data, blood_pressure_red_data,
                    ppgTime, true, isProcessBloodPressure())[0];

            Log.i(TAG, "ibiVal = " + ibiVal);

            int expertSpo2 = vitalCalculations.getSPO2ForExpertApp();

            Log.i(TAG, "expertSpo2 = " + expertSpo2);
        }
    }

    public void onTemperatureReceived(byte[] byteArray, DeviceType deviceType) {

        // `byteArray[1]` is passed first and `byteArray[0]` second.
        int data = AzUtils.getIntFrom2Bytes(byteArray[1], byteArray[0]);
        double temperature;

        if (deviceType == DeviceType.KITO_PLUS) {
            temperature = vitalCalculations.getTemperature(data, VitalCalculations.KITO_PLUS);
        } else {
            temperature = vitalCalculations.getTemperature(data, VitalCalculations.KITO);
        }

        // The reading is only logged. `getTemperature()` returns the value the calculator keeps,
        // not this local.
        temperature = VitalCalculations.celsiusToFahrenheit(temperature);

        Log.i(TAG, "temperature = " + temperature);
    }

    private static double[] convertDouble(List<Double> doubles)
    {
        double[] ret = new double[doubles.size()];
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = doubles.get(i);
        }
        return ret;
    }

    /**
     * Returns the raw samples collected since the last `reset`, exactly as passed into
     * post-processing.
     */
    public double[] getDataPassedIntoEcgPostProcessing() {
        return convertDouble(ecgGraphValueList);
    }

    public double[] getPostEcgProcessingData() {
        double[] graphValues = convertDouble(ecgGraphValueList);
        // Passes the raw samples and their count. With no samples collected, both are empty or
        // zero.
        double[] finalGraphValues = vitalCalculations.ecgPostProcessing(graphValues, graphValues.length);
        return finalGraphValues;
    }

    public double getTemperature() {
        return vitalCalculations.getFinalTemperatureForWelloApp();
    }

    public int getSpo2() {
        return vitalCalculations.getFinalSPO2();
    }

    public int getRespirationRate() {
        return vitalCalculations.getRespirationRate();
    }

    public int getHeartRate() {
        return vitalCalculations.getFinalHeartRate();
    }

    public int getSystolicBloodPressure(BloodPressureCalibrationConstant calibrationConstant) {
        int systolicBloodPressure;

        try {
            systolicBloodPressure = vitalCalculations.getSystolicBloodPressure(calibrationConstant);
        } catch (AzException e) {
            e.printStackTrace();
            // −1 stands for a failed calculation, so callers must test for it before using the
            // result.
            systolicBloodPressure = -1;
        }

        return systolicBloodPressure;
    }

    public int getDiastolicBloodPressure(BloodPressureCalibrationConstant calibrationConstant) {
        int diastolicBloodPressure;

        try {
            diastolicBloodPressure = vitalCalculations.getDiastolicBloodPressure(calibrationConstant);
        } catch (AzException e) {
            e.printStackTrace();
            // As with systolic, an `AzException` is reported as −1.
            diastolicBloodPressure = -1;
        }

        return diastolicBloodPressure;
    }
}
