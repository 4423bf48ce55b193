package com.raldalia.platform.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What GenericAccessProfileParser keeps of an advertisement: its 128-bit service UUIDs and its
 * manufacturer specific data (null when there is none).
 */
public class ParsedAdvertisedData {
    private final List<UUID> mUuids = new ArrayList<>();
    private byte[] mManufacturerData;

    /**
     * The live list in advertised order. CommunicationFactory takes the first entry.
     */
    public List<UUID> getUuids() {
        return mUuids;
    }

    public byte[] getManufacturerData() {
        return mManufacturerData;
    }

    void addUuid(UUID uuid) {
        mUuids.add(uuid);
    }

    /**
     * Keeps the given array itself, not a copy.
     */
    void setManufacturerData(byte[] manufacturerData) {
        mManufacturerData = manufacturerData;
    }
}
