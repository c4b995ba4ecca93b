/*
 * Checks an advertisement item's type, length and service UUID, and builds a MiotBleAdvPacket from
 * the product id when all of them match; any mismatch gives null.
 */
package com.talletix.mifm.lib.base.bluetooth.resolve;

/**
 * 解析小米(MIOT)设备的广播包
 * <p>
 * The packet is a service data item (AD type 0x16) for the 16-bit service UUID 0xFE95, both
 * little-endian: UUID (2 bytes), frame control (2 bytes), product id (2 bytes), frame counter
 * (1 byte), then optional fields.
 */
public class MiotPacketParser {
    private static final int TYPE_SERVICE_DATA = 0x16;
    private static final int UUID_MIOT = 0xFE95;
    private static final int MIN_LENGTH = 7;

    /**
     * @return the packet, or null when the item is not a MIOT service data item
     */
    public static MiotBleAdvPacket parse(BleAdvertiseItem item) {
        if (item == null || item.type != TYPE_SERVICE_DATA || item.bytes.length < MIN_LENGTH) {
            return null;
        }
        if (readUInt16(item.bytes, 0) != UUID_MIOT) {
            return null;
        }
        // Offset 4 skips the UUID and the frame control; the bytes 0x8D, 0x02 there read as 0x028D
        // = 653.
        return new MiotBleAdvPacket(readUInt16(item.bytes, 4));
    }

    /**
     * Little-endian unsigned 16-bit value at offset.
     */
    private static int readUInt16(byte[] bytes, int offset) {
        // Masking before shifting keeps a byte such as 0xFE from turning negative and filling the
        // upper bits.
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }
}
