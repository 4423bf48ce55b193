/*
 * Parses a raw BLE scan record into a ParsedAdvertisedData. It walks the record one AD structure
 * at a time and keeps only two kinds: 128-bit service UUID lists and manufacturer specific data.
 * Other structure types are skipped. When a record holds several manufacturer data structures,
 * each replaces the one before it, so only the last is kept.
 */
package com.raldalia.platform.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads the AD structures of a scan record: length (of type and data), type, data. A zero
 * length, or a structure running past the record, ends it.
 */
class GenericAccessProfileParser {
    private static final int TYPE_INCOMPLETE_128_BIT_UUIDS = 0x06;
    private static final int TYPE_COMPLETE_128_BIT_UUIDS = 0x07;
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;
    private static final int UUID_128_BIT_LENGTH = 16;

    static ParsedAdvertisedData parse(byte[] scanRecord) {
        ParsedAdvertisedData parsedData = new ParsedAdvertisedData();
        int offset = 0;
        while (offset < scanRecord.length) {
            int length = scanRecord[offset] & 0xFF;
            // The length byte counts the type byte plus the data, so the structure ends at offset
            // + length. For example, a record starting 17, 0x07 needs 18 bytes from offset.
            if (length == 0 || offset + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[offset + 1] & 0xFF;
            // Data runs from just after the type byte to the structure's end, so it is length - 1
            // bytes long.
            byte[] data = Arrays.copyOfRange(scanRecord, offset + 2, offset + 1 + length);
            switch (type) {
                case TYPE_INCOMPLETE_128_BIT_UUIDS:
                case TYPE_COMPLETE_128_BIT_UUIDS:
                    // 128-bit UUIDs are sent least significant byte first.
                    ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                    // Any trailing bytes short of a whole 16-byte UUID are ignored.
                    while (buffer.remaining() >= UUID_128_BIT_LENGTH) {
                        // In little-endian order the first eight bytes read as the low half of the
                        // UUID, and the next eight as the high half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsedData.addUuid(new UUID(msb, lsb));
                    }
                    break;
                case TYPE_MANUFACTURER_SPECIFIC_DATA:
                    parsedData.setManufacturerData(data);
                    break;
                default:
                    break;
            }
            // The extra 1 steps over the length byte itself. With length 17 at offset 0, the next
            // structure starts at 18.
            offset += length + 1;
        }
        return parsedData;
    }
}
