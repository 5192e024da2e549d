/*
 * Collects a session's raw sensor packets into one byte list, with each payload preceded by its
 * identifier byte, and marks the span of packets added while processing was on. ECG and SpO2
 * sequence counters are kept apart, and isPacketLoss and getECGPacketLossCount scan them for gaps.
 * prepare() puts a 12-byte header (version, start offset, a VitalCalculations start byte, end
 * offset, an end byte) before the data and Base64-encodes the result; decodeData reads that layout
 * back and only logs packet counts. clear() readies the single shared instance for a new session.
 */
package com.evtarix.sense;

import android.util.Base64;
import android.util.Log;

import com.evtarix.sense.constants.PacketIdentifier;
import com.evtarix.sense.constants.SDKLogMode;
import com.evtarix.sense.utils.AzUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RawDataProcessor {
    private static final String TAG = "AZOI_RawDataProcessor";

    private static RawDataProcessor rawDataProcessor = null;

    /**
     * Offsets into sessionRawData: the first byte of the first packet and the last byte of the
     * latest packet added with dataProcessing true. A value of -1 means no such packet yet.
     */
    private int startIndex = -1;
    private int endIndex = -1;

    /**
     * Identifier and payload bytes in arrival order; putValue and clear keep sessionRawDataSize
     * equal to its length.
     */
    private List<Byte> sessionRawData = null;
    private List<Byte> ecgPacketCounter = null;
    private List<Byte> spo2PacketCounter = null;

    private boolean startLiveReading = false;
    private boolean stopLiveReading = false;
    private boolean startDataProcessing = false;

    private short rawDataVersion = 1;
    private int sessionRawDataSize = 0;

    private RawDataProcessor() {
        sessionRawData = Collections.synchronizedList(new ArrayList<Byte>());
        ecgPacketCounter  = Collections.synchronizedList(new ArrayList<Byte>());
        spo2PacketCounter = Collections.synchronizedList(new ArrayList<Byte>());
    }

    public boolean isStartDataProcessing() {
        return startDataProcessing;
    }

    /**
     * Resets all VitalCalculations state before enabling processing; stored raw data and offsets
     * stay as they are.
     */
    public void startLiveReading() {
        VitalCalculations.getInstance().reset();
        VitalCalculations.getInstance().resetECG();
        VitalCalculations.getInstance().resetPpgProcessing();
        VitalCalculations.getInstance().resetTempProcessing();
        VitalCalculations.getInstance().resetBloodPressureProcessing();

        startDataProcessing = true;
    }

    public void stopLiveReading() {
        startDataProcessing = false;
    }

    /**
     * Empties the buffers and counters, sets both offsets to -1 so the next processed packet
     * starts a new span, and turns processing off.
     */
    public void clear() {
        sessionRawDataSize = 0;
        sessionRawData.clear();
        ecgPacketCounter.clear();
        spo2PacketCounter.clear();

        endIndex = -1;
        startIndex = -1;

        startDataProcessing = false;

        stopLiveReading = false;
        startLiveReading = false;
    }

    public void putEcgCounter(byte counter) {
        ecgPacketCounter.add(counter);
    }

    public void putOxiCounter(byte counter) {
        spo2PacketCounter.add(counter);
    }

    /**
     * When dataProcessing is true, the first such call fixes startIndex at the current size, and
     * each such call moves endIndex to the packet's last byte. For example, with 100 bytes stored
     * and a 20-byte ECG payload, startIndex becomes 100, the size becomes 121 and endIndex becomes
     * 120.
     */
    public void putValue(byte[] rawData, PacketIdentifier packetIdentifier, boolean dataProcessing) {
        if (dataProcessing) {
            if (startIndex == -1) {
                startIndex = sessionRawDataSize;
            }
        }

        sessionRawData.add(packetIdentifier.getPacketIdentifier());

        int i = 0;

        for (i = 0; i<rawData.length; i++) {
            sessionRawData.add(rawData[i]);
        }

        // one identifier byte plus the payload
        sessionRawDataSize += (i + 1);

        if (dataProcessing) {
            if (startIndex != -1) {
                endIndex = sessionRawDataSize - 1;
            }
        }
    }

    private byte[] toPrimitive(Byte[] array) {
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].byteValue();
        }
        return result;
    }

    /**
     * Counts one loss for each adjacent pair of unsigned counters whose step is not +1, accepting
     * 255 followed by 0 as the wrap, so a repeat or a skip of any size counts once. Losses over
     * all counters of both streams give the percentage: 1 loss in 50 counters is 2%, which logs an
     * error and returns true, while a loss up to 1% only logs a warning. With no counters the
     * ratio is 0/0, which is NaN, so the method returns false.
     */
    public boolean isPacketLoss() {
        int counter = -1;
        int ecgtotal = ecgPacketCounter.size();
        int spo2total = spo2PacketCounter.size();
        int total, totalloss, ecgpacketlostcount = 0, spo2packetlostcount = 0 ;
        for (int i = 0; i < ecgPacketCounter.size(); i++) {
            int current = (int)ecgPacketCounter.get(i) & 0xFF;
            if (counter != -1) {
                int diff = current - counter;
                if (diff != 1) {
                    if (diff != -255) {
                        ecgpacketlostcount++;
                    }
                }
            }
            counter = current;
        }
        counter = -1;
        for (int i = 0; i < spo2PacketCounter.size(); i++) {
            int current = (int)spo2PacketCounter.get(i) & 0xFF;
            if (counter != -1) {
                int diff = current - counter;
                if (diff != 1) {
                    if (diff != -255) {
                        spo2packetlostcount++;
                    }
                }
            }
            counter = current;
        }
        totalloss = ecgpacketlostcount + spo2packetlostcount;
        total = ecgtotal + spo2total;
        float percentage = ((float) totalloss/total)*100;
        boolean packetLoss = false;
        if (percentage > 1) {
            Log.e("PacketLoss","Packet Loss Identified, percentage = " + percentage);
            packetLoss = true;
        } else if (percentage > 0 && percentage <= 1) {
            Log.w("PacketLoss","Negligible Packet Loss Identified, percentage = " + percentage);
        }
        return packetLoss;
    }


    /**
     * ByteBuffer writes the header big-endian, and with no processed packet both offsets go out as
     * -1, that is, four 0xFF bytes. The offsets count from the start of the raw data, so a reader
     * must skip the 12 header bytes first, as decodeData does.
     */
    public String prepare() {
        ByteBuffer versionByteBuffer = ByteBuffer.allocate(2);
        versionByteBuffer.putShort(rawDataVersion);
        byte[] versionByteArray = versionByteBuffer.array();

        ByteBuffer startIndexByteBuffer = ByteBuffer.allocate(4);
        startIndexByteBuffer.putInt(startIndex);
        byte[] startIndexByteArray = startIndexByteBuffer.array();
        byte subPacketStartIndex = VitalCalculations.getInstance().getVitalCalculationStartIndex();

        ByteBuffer endIndexByteBuffer = ByteBuffer.allocate(4);
        endIndexByteBuffer.putInt(endIndex);
        byte[] endIndexByteArray = endIndexByteBuffer.array();
        byte subPacketEndIndex = VitalCalculations.getInstance().getVitalCalculationEndIndex();

        List<Byte> allData = new ArrayList<>();

        int i=0;

        // 0 , 1
        for (i = 0; i<versionByteArray.length; i++) {
            allData.add(versionByteArray[i]);
        }

        //2, 3, 4, 5
        for (i = 0; i<startIndexByteArray.length; i++) {
            allData.add(startIndexByteArray[i]);
        }

        //6
        allData.add(subPacketStartIndex);

        //7,8,9,10
        for (i = 0; i<endIndexByteArray.length; i++) {
            allData.add(endIndexByteArray[i]);
        }

        //11
        allData.add(subPacketEndIndex);

        allData.addAll(sessionRawData);

        Byte[] byteArray = allData.toArray(new Byte[allData.size()]);
        String encodedData = Base64.encodeToString(toPrimitive(byteArray), Base64.DEFAULT);
        if (SDKManager.sdkLogMode == SDKLogMode.DEBUG) {
            Log.i(TAG, "rawData = " + encodedData);
        }
        return encodedData;
    }

    /**
     * Walks packets from startIndex to endIndex in the data after the header, stepping past each
     * identifier byte plus a payload length that is fixed per type, and logs the count for each
     * type.
     */
    public void decodeData(String encodedData) {
        byte[] byteArray = Base64.decode(encodedData, Base64.DEFAULT);
        int version = AzUtils.byteArrayToInt(new byte[] {byteArray[0], byteArray[1]});
        // These locals shadow the fields, so decoding leaves the recorded session unchanged.
        int startIndex = AzUtils.byteArrayToInt(new byte[] {byteArray[2], byteArray[3], byteArray[4], byteArray[5]});
        int subPacketStartIndex = AzUtils.byteArrayToInt(new byte[] {byteArray[6]});
        int endIndex = AzUtils.byteArrayToInt(new byte[] {byteArray[7], byteArray[8], byteArray[9], byteArray[10]});
        int subPacketEndIndex = AzUtils.byteArrayToInt(new byte[] {byteArray[11]});

        Log.i(TAG, "byteArray len = " + byteArray.length);
        Log.i(TAG, "version = " + version);

        Log.i(TAG, "subPacketStartIndex = " + subPacketStartIndex);
        Log.i(TAG, "subPacketEndIndex = " + subPacketEndIndex);

        Log.i(TAG, "startIndex = " + startIndex);
        Log.i(TAG, "endIndex = " + endIndex);

        byte[] rawData = Arrays.copyOfRange(byteArray, 12, byteArray.length);
        Log.i(TAG, "rawData len = " + rawData.length);

        byte packetIdentifier;
        int ecgpack = 0,oxipack = 0,batterypack = 0,temppack = 0;
        // An unlisted identifier gets length 0, so the walk moves one byte, and with startIndex -1
        // the loop never runs. For example, an ECG packet at 0 sends the next read to 21, and a
        // battery packet there sends it to 24.
        for (int index = startIndex; index >= 0 && index <=endIndex; ) {
            packetIdentifier = rawData[index];
            int len = 0;
            if (packetIdentifier == PacketIdentifier.ECG.getPacketIdentifier()) {
                len = 20;
                ecgpack++;
            }else if (packetIdentifier == PacketIdentifier.ECG2.getPacketIdentifier()) {
                len = 20;
                ecgpack++;
            }else if (packetIdentifier == PacketIdentifier.OXI.getPacketIdentifier()) {
                len = 20;
                oxipack++;
            }else if (packetIdentifier == PacketIdentifier.BATTERY.getPacketIdentifier()) {
                len = 2;
                batterypack++;
            }else if (packetIdentifier == PacketIdentifier.TEMPERATURE.getPacketIdentifier()) {
                len = 5;
                temppack++;
            }
            index += (len+1);
        }

        Log.i(TAG, "ecg packets = " + ecgpack);
        Log.i(TAG, "oxi packets = " + oxipack);
        Log.i(TAG, "battery packets = " + batterypack);
        Log.i(TAG, "temperature packets = " + temppack);
    }

    public static RawDataProcessor getInstance() {
        if (rawDataProcessor == null) {
            rawDataProcessor = new RawDataProcessor();
        }
        return rawDataProcessor;
    }

    /**
     * Reports each adjacent pair whose absolute values, read as signed bytes, differ by anything
     * but 1, together with the earlier counter's position: counters 10 then 12 at positions 4 and
     * 5 give MissingData(10, 12, 4). Because absolute values are compared, 3 then 2, and -1 then
     * 0, both count as no gap.
     */
    public ArrayList<MissingData> getECGPacketLossCount() {
        ArrayList<MissingData> missingDataPacketList = new ArrayList<>();

        List<Byte> listData = ecgPacketCounter;

        for (int i = 0; i < listData.size(); i++) {
            if (i + 1 == listData.size()) {
                break;
            }

            int lastNumber = Math.abs(listData.get(i));
            int currentNumber = Math.abs(listData.get(i + 1));
            if (Math.abs(lastNumber - currentNumber) != 1) {
                missingDataPacketList.add(new MissingData(listData.get(i), listData.get(i + 1), i));
            }
        }
        return missingDataPacketList;
    }

    /**
     * Gap record holding the counters on either side of the gap and the earlier one's position; as
     * an inner class it keeps a reference to its processor.
     */
    public class MissingData {
        Byte lastNumber, currentNumber;
        int index;

        MissingData(Byte lastNumber, Byte currentNumber, int index) {
            this.lastNumber = lastNumber;
            this.currentNumber = currentNumber;
            this.index = index;
        }

        public Byte getLastNumber() {
            return lastNumber;
        }

        public Byte getCurrentNumber() {
            return currentNumber;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return "MissingData{" +
                    "lastNumber=" + lastNumber +
                    ", currentNumber=" + currentNumber +
                    ", index=" + index +
                    '}';
        }
    }
}
