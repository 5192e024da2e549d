/*
 * Stand-in for the vital-sign library libazsense (the native methods of VitalCalculations), which
 * is not part of the project. It is a Robolectric shadow, registered for the whole app by the
 * `shadows=` line of src/test/resources/robolectric.properties, so it serves every test and the
 * app's start run. It computes each value from the samples it is given, plainly:
 * - ECG: baseline removed (DC blocker; the enhance filter removes it faster), optional 50 Hz notch
 *   (moving average over one mains period); R peaks by an adaptive threshold; heart rate from the
 *   median R-R interval; respiration from the breathing swing of the R-peak heights.
 * - PPG: AC over DC of red and IR per pulse, ratio R = (ACred/DCred)/(ACir/DCir),
 *   SpO2 = 110 - 25 R; inter-beat interval from the IR pulse peaks (0 while no pulse: no finger).
 * - PTT: from the R peak to the pulse foot (pttMin) and to the steepest upstroke (pttMaxSlope).
 * - Temperature: raw 16-bit value in 1/100 degC (Kito) or 1/128 degC (Kito+).
 * - BP: calibration fits, from the four readings, the user's mean pressures at the mean PTT and the
 *   slope of pressure over PTT (ridge towards the population slope in the global constants, read as
 *   sys = gc0*ptt + gc1*hr + gc2 and dia = gc3*hr + gc4*ptt + gc5); BP is then read off that line.
 */
package com.evtarix.sense;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(VitalCalculations.class)
public class ShadowVitalCalculations {

	/** Peak finder over a signal whose beats point upwards: adaptive threshold and refractory time. */
	static class Peaks {
		double level, maxV, maxT, lastT = -10;
		boolean above;

		/** Returns true when a peak (maxT, maxV) has just ended. */
		boolean add(double v, double t, double fs, double refractory) {
			level = Math.max(level * Math.pow(0.5, 1 / (2 * fs)), v);
			if (!above) {
				if (level > 0 && v > 0.5 * level && t - lastT > refractory) {
					above = true;
					maxV = v;
					maxT = t;
				}
				return false;
			}
			if (v > maxV) {
				maxV = v;
				maxT = t;
			}
			if (v < 0.3 * level) {
				above = false;
				lastT = maxT;
				return true;
			}
			return false;
		}
	}

	private int ecgRate = VitalCalculations.ECG_FREQUENCY_RATE;
	private boolean notch, enhance = true;
	private double[] calibration;

	// ECG
	private long ecgN;
	private double ecgPrev, ecgY;
	private double[] notchWindow = new double[0];
	private Peaks rPeaks;
	private final List<double[]> beats = new ArrayList<>(); // {time s, height}

	// PPG
	private long ppgN;
	private double irDc, redDc, irPrev, redPrev, irY, redY, ibi, lastPulseT, irAtPeak, redAtPeak;
	private double footV, footT, redAtFoot, slopeMax, slopeT;
	private Peaks pulses;
	private final List<Double> ratios = new ArrayList<>(), pttMin = new ArrayList<>(), pttSlope = new ArrayList<>();

	private final List<Double> temperatures = new ArrayList<>();

	@Implementation
	protected void setNotchFilter(int notchFilter) {
		notch = notchFilter == 1;
	}

	@Implementation
	protected void setECGSampleFrequency(int frequency) {
		ecgRate = frequency;
	}

	@Implementation
	protected void setEcgFilterOption(int filterOption) {
		enhance = filterOption == 0;
	}

	@Implementation
	protected int initializeNewRecord(boolean isChargingOrGraphPlotted) {
		resetECG();
		resetPpgProcessing();
		resetTempProcessing();
		resetBloodPressureProcessing();
		return 0;
	}

	@Implementation
	public void resetECG() {
		ecgN = 0;
		ecgY = 0;
		notchWindow = new double[0];
		rPeaks = new Peaks();
		beats.clear();
	}

	@Implementation
	public void resetPpgProcessing() {
		ppgN = 0;
		irY = redY = ibi = 0;
		lastPulseT = -10;
		footV = Double.MAX_VALUE;
		pulses = new Peaks();
		ratios.clear();
	}

	@Implementation
	public void resetBloodPressureProcessing() {
		pttMin.clear();
		pttSlope.clear();
	}

	@Implementation
	public void resetTempProcessing() {
		temperatures.clear();
	}

	/** One step of the ECG filter: baseline removal, then the notch when it is on. */
	private double filterEcg(double x, boolean first) {
		if (first) {
			ecgPrev = x;
		}
		ecgY = x - ecgPrev + (enhance ? 0.99 : 0.998) * ecgY;
		ecgPrev = x;
		if (!notch) {
			return ecgY;
		}
		int w = Math.max(1, Math.round(ecgRate / 50f));
		if (notchWindow.length != w) {
			notchWindow = new double[w];
			Arrays.fill(notchWindow, ecgY);
		}
		System.arraycopy(notchWindow, 1, notchWindow, 0, w - 1);
		notchWindow[w - 1] = ecgY;
		double sum = 0;
		for (double v : notchWindow) {
			sum += v;
		}
		return sum / w;
	}

	@Implementation
	protected double processECGData(int sample, int arrivalTime, boolean processBloodPressure) {
		double y = filterEcg(sample, ecgN == 0);
		double t = ecgN++ / (double) ecgRate;
		if (rPeaks.add(y, t, ecgRate, 0.25)) {
			beats.add(new double[]{rPeaks.maxT, rPeaks.maxV});
		}
		return y;
	}

	@Implementation
	protected double[] processSPO2Data(double ir, double red, double bloodPressureRed, int arrivalTime,
			boolean processDesired, boolean processBloodPressure) {
		double fs = VitalCalculations.PPG_FREQUENCY_RATE, t = ppgN / fs;
		if (ppgN++ == 0) {
			irDc = irPrev = ir;
			redDc = redPrev = red;
		}
		irDc += (ir - irDc) / fs;
		redDc += (red - redDc) / fs;
		irY = ir - irPrev + 0.99 * irY;
		redY = red - redPrev + 0.99 * redY;
		double slope = ir - irPrev;
		irPrev = ir;
		redPrev = red;
		// foot and upstroke on the light itself: the filtered signal sags between pulses
		if (ir < footV) {
			footV = ir;
			footT = t;
			redAtFoot = red;
			slopeMax = 0;
		}
		if (slope > slopeMax) {
			slopeMax = slope;
			slopeT = t;
		}
		boolean peak = pulses.add(irY, t, fs, 0.3);
		if (pulses.above && pulses.maxT == t) {
			irAtPeak = ir;
			redAtPeak = red;
		}
		double irAc = irAtPeak - footV, redAc = redAtPeak - redAtFoot;
		if (peak && irDc > 0 && irAc / irDc > 0.0005) {
			ibi = lastPulseT < 0 ? 0 : (pulses.maxT - lastPulseT) * 1000;
			lastPulseT = pulses.maxT;
			if (processDesired) {
				ratios.add((redAc / redDc) / (irAc / irDc));
				double r = -1;
				for (double[] b : beats) {
					if (footT - b[0] > 0.05 && footT - b[0] < 0.6) {
						r = b[0];
					}
				}
				if (processBloodPressure && r >= 0) {
					pttMin.add((footT - r) * 1000);
					pttSlope.add((slopeT - r) * 1000);
				}
			}
			footV = Double.MAX_VALUE;
		}
		if (t - lastPulseT > 2.5) {
			ibi = 0;
		}
		return new double[]{ibi, irY, redY, ratios.isEmpty() ? 0 : ratios.get(ratios.size() - 1)};
	}

	private static double median(List<Double> values, int last) {
		List<Double> v = new ArrayList<>(values.subList(Math.max(0, values.size() - last), values.size()));
		java.util.Collections.sort(v);
		return v.get(v.size() / 2);
	}

	private int heartRate(int last) {
		List<Double> rr = new ArrayList<>();
		for (int i = 1; i < beats.size(); i++) {
			rr.add(beats.get(i)[0] - beats.get(i - 1)[0]);
		}
		return rr.size() < 2 ? -1 : (int) Math.round(60 / median(rr, last));
	}

	@Implementation
	protected int getHeartRateForExpertApp() {
		return heartRate(5);
	}

	@Implementation
	protected int getHeartRateForWelloApp() {
		return heartRate(Integer.MAX_VALUE);
	}

	private int spo2(int last) {
		return ratios.size() < 2 ? -1 : (int) Math.round(110 - 25 * median(ratios, last));
	}

	@Implementation
	protected int getSPO2ForExpertApp() {
		return spo2(5);
	}

	@Implementation
	protected int getSPO2ForWelloApp() {
		return spo2(Integer.MAX_VALUE);
	}

	/** 1 when every pulse gives the same ratio, lower as the ratios scatter; 0 without pulses. */
	@Implementation
	protected double getSignalQuality() {
		if (ratios.size() < 2) {
			return 0;
		}
		double mean = 0, var = 0;
		for (double r : ratios) {
			mean += r / ratios.size();
		}
		for (double r : ratios) {
			var += (r - mean) * (r - mean) / ratios.size();
		}
		return Math.max(0, 1 - Math.sqrt(var) / mean);
	}

	/** Breaths per minute: upward crossings of the R-peak heights through their mean. */
	@Implementation
	protected int getRespirationRate(boolean debug) {
		List<Double> heights = new ArrayList<>();
		for (double[] b : beats) {
			heights.add(b[1]);
		}
		if (heights.size() < 6) {
			return -1;
		}
		double typical = median(heights, Integer.MAX_VALUE), mean = 0, var = 0;
		List<double[]> used = new ArrayList<>();
		for (double[] b : beats) {
			if (b[1] > 0.6 * typical) {
				used.add(b);
				mean += b[1];
			}
		}
		mean /= used.size();
		for (double[] b : used) {
			var += (b[1] - mean) * (b[1] - mean) / used.size();
		}
		double hysteresis = 0.3 * Math.sqrt(var), first = -1, last = -1;
		int crossings = 0;
		boolean armed = false;
		for (int i = 1; i < used.size(); i++) {
			double a0 = used.get(i - 1)[1] - mean, a1 = used.get(i)[1] - mean;
			armed |= a0 < -hysteresis;
			if (armed && a0 < 0 && a1 >= 0) {
				double t0 = used.get(i - 1)[0], t1 = used.get(i)[0];
				last = t0 + (t1 - t0) * -a0 / (a1 - a0);
				first = crossings++ == 0 ? last : first;
				armed = false;
			}
		}
		return crossings < 2 ? -1 : (int) Math.round((crossings - 1) * 60 / (last - first));
	}

	@Implementation
	public double getTemperature(int value, int type) {
		double celsius = value / (type == VitalCalculations.KITO_PLUS ? 128.0 : 100.0);
		temperatures.add(celsius);
		return celsius;
	}

	/** Mean of the last five readings: the sensor has settled on the skin by then. */
	@Implementation
	protected double getFinalTemperature() {
		if (temperatures.isEmpty()) {
			return -1;
		}
		List<Double> last = temperatures.subList(Math.max(0, temperatures.size() - 5), temperatures.size());
		double sum = 0;
		for (double c : last) {
			sum += c;
		}
		return sum / last.size();
	}

	@Implementation
	public double getPttMin() {
		return pttMin.size() < 3 ? -1 : median(pttMin, Integer.MAX_VALUE);
	}

	@Implementation
	public double getPttMaxSlope() {
		return pttSlope.size() < 3 ? -1 : median(pttSlope, Integer.MAX_VALUE);
	}

	@Implementation
	protected void setCalibrationConstant(double[] calibrationConstants) {
		calibration = calibrationConstants;
	}

	/** Returns {mean sys, mean dia, mean PTT ms, mean HR, sys slope per ms, dia slope per ms}. */
	@Implementation
	protected double[] calibrationCalcIterative(double[] ptt, double[] pttMax, double[] hr, double[] sys,
			double[] dia, int n, double[] gc) {
		double pm = 0, hm = 0, sm = 0, dm = 0, sxx = 0, sxs = 0, sxd = 0;
		for (int i = 0; i < n; i++) {
			pm += ptt[i] / n;
			hm += hr[i] / n;
			sm += sys[i] / n;
			dm += dia[i] / n;
		}
		for (int i = 0; i < n; i++) {
			double dx = ptt[i] - pm;
			sxx += dx * dx;
			sxs += dx * (sys[i] - sm - gc[1] * (hr[i] - hm));
			sxd += dx * (dia[i] - dm - gc[3] * (hr[i] - hm));
		}
		double lambda = n;
		return new double[]{sm, dm, pm, hm, (sxs + lambda * gc[0]) / (sxx + lambda), (sxd + lambda * gc[4]) / (sxx + lambda)};
	}

	@Implementation
	protected double calculateBloodPressure(double ptt, double hr, int systolic, double[] gc, double[] cc) {
		cc = cc == null ? calibration : cc;
		if (cc == null || cc.length < 6) {
			return systolic == 1 ? gc[0] * ptt + gc[1] * hr + gc[2] : gc[3] * hr + gc[4] * ptt + gc[5];
		}
		return systolic == 1 ? cc[0] + cc[4] * (ptt - cc[2]) + gc[1] * (hr - cc[3])
				: cc[1] + cc[5] * (ptt - cc[2]) + gc[3] * (hr - cc[3]);
	}

	/** The graph's ECG: the same filter as the live values, run over the raw samples. */
	@Implementation
	protected double[] ecgPostProcessing(double[] ecgPlot, int size) {
		double[] out = new double[size];
		double savedPrev = ecgPrev, savedY = ecgY;
		double[] savedWindow = notchWindow;
		ecgY = 0;
		notchWindow = new double[0];
		for (int i = 0; i < size; i++) {
			out[i] = filterEcg(ecgPlot[i], i == 0);
		}
		ecgPrev = savedPrev;
		ecgY = savedY;
		notchWindow = savedWindow;
		return out;
	}
}
