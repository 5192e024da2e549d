/*
 * Tags each packet kind with a distinct one-byte identifier from 0x01 to 0x08, read back through
 * getPacketIdentifier, so each byte matches at most one constant.
 */
package com.evtarix.sense.constants;

public enum PacketIdentifier {

    ECG((byte) 0x01),
    OXI((byte) 0x02),
    TEMPERATURE((byte) 0x03),
    BATTERY((byte) 0x04),
    ECG2((byte) 0x05),
    OAD((byte) 0x06),
    SPIROMETER((byte) 0x07), 
    TEST_TYPE_DEVICE((byte)0x08);


    private byte packetIdentifier;
    PacketIdentifier(byte packetIdentifier) {
        this.packetIdentifier = packetIdentifier;
    }

    public byte getPacketIdentifier() {
        return packetIdentifier;
    }

}
