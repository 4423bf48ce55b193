package com.raldalia.platform.ble.communication;

import java.util.UUID;

/**
 * Helper class used for generating characteristic uuids.
 *
 */
class UUIDHelper {
    /** Bits 32 to 47 of the most significant half: where the characteristic number stands. */
    private static final long CHARACTERISTIC_MASK = 0x0000FFFF00000000L;

    /**
     * Replaces bits 32 to 47 of the most significant half with index, leaving the rest of the
     * base. Example: index 0x1234 on 00001000-0000-... gives 12341000-0000-....
     */
    public static UUID buildCharacteristicUUID(int index, UUID baseUUID) {
        long msb = baseUUID.getMostSignificantBits();
        long lsb = baseUUID.getLeastSignificantBits();

        // Index is not masked, so values above 0xFFFF or negative ones overwrite bits above the
        // field.
        msb = (msb & (~CHARACTERISTIC_MASK)) | ((long) index << 32);

        return new UUID(msb, lsb);
    }

    /**
     * Extract the characteristic identifier from the characteristic UUID.
     * @param characteristicUUID characteristic UUID
     * @return characteristic identifier
     */
    public static int extractCharacteristicFromUUID(UUID characteristicUUID) {
        long msb = characteristicUUID.getMostSignificantBits();
        // The mask keeps only 16 bits, so the result is always 0 to 65535 and the shift's sign
        // never matters.
        msb = (msb & CHARACTERISTIC_MASK) >> 32;
        return (int) msb;
    }
}
