/*
 * Runs a Bluetooth LE scan while the service is started. onStartCommand replaces the region list
 * from the intent and starts one scan if none is running and Bluetooth is on. Every scan callback,
 * single or batch, goes through report, which parses iBeacon manufacturer data and keeps the
 * readings that match any region. It broadcasts them as one JSON array, limited to this app's
 * package. Starting the service again refreshes the regions without restarting the scan, and
 * onDestroy stops it.
 */
package com.dorvomex.sdk.ibeacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.IBinder;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.ibeacon.service.RegionData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans for Bluetooth LE iBeacon advertisements of the regions in the "beacon_regions" extra and
 * broadcasts the readings of each scan result as JSON ("Found beacon readings" with extra
 * "json for found beacons"), which UserPositionManager receives.
 */
public class BeaconService extends Service {
    /**
     * Company id passed to getManufacturerSpecificData. The bytes returned exclude the id itself,
     * so the iBeacon prefix starts at index 0.
     */
    private static final int APPLE_COMPANY_ID = 0x004C;

    /**
     * Replaced as a whole on every start. An intent without the extra leaves it empty, and then
     * report drops every reading.
     */
    public final List<RegionData> regions = new ArrayList<>();
    public BluetoothLeScanner scanner;

    /**
     * One callback instance, so stopScan matches the registration made by startScan.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            report(Collections.singletonList(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            report(results);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        regions.clear();
        if (intent != null && intent.getParcelableArrayListExtra("beacon_regions") != null) {
            regions.addAll(intent.<RegionData>getParcelableArrayListExtra("beacon_regions"));
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The null check means a repeated start only refreshes the regions. If Bluetooth is off or
        // absent, no scan starts until the service is started again.
        if (scanner == null && adapter != null && adapter.isEnabled()) {
            try {
                scanner = adapter.getBluetoothLeScanner();
                scanner.startScan(scanCallback);
            } catch (SecurityException e) {
                // Resetting the scanner lets a later start try again once permission is granted.
                Logger.warning("Beacon scanning not permitted: " + e.getMessage());
                scanner = null;
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it; it runs
        // again only when started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException e) {
                Logger.warning("Beacon scanning not permitted: " + e.getMessage());
            }
            scanner = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * iBeacon manufacturer data (Apple): 0x02 0x15, 16-byte uuid, 2-byte major, 2-byte minor,
     * 1-byte measured power.
     */
    private void report(List<ScanResult> results) {
        List<BeaconReading> readings = new ArrayList<>();
        for (ScanResult result : results) {
            ScanRecord record = result.getScanRecord();
            byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
            // Needs 23 bytes: the 2-byte prefix, 16 for the uuid, 2 each for major and minor, and
            // 1 for power. Shorter data or another prefix is skipped.
            if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
                continue;
            }
            StringBuilder uuid = new StringBuilder();
            for (int i = 2; i < 18; i++) {
                // Dashes before bytes 6, 8, 10 and 12 give the 8-4-4-4-12 uuid layout in lowercase
                // hex, which Region.matches compares ignoring case.
                if (i == 6 || i == 8 || i == 10 || i == 12) {
                    uuid.append('-');
                }
                uuid.append(String.format("%02x", data[i] & 0xff));
            }
            BeaconReading reading = new BeaconReading();
            reading.uuid = uuid.toString();
            // Major and minor are big-endian: bytes 0x01 0x02 give 258. The & 0xff keeps high
            // bytes from going negative.
            reading.majorId = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
            reading.minorId = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
            // The byte is kept signed, so 0xC5 becomes -59.
            reading.txPower = data[22];
            reading.rssi = result.getRssi();
            reading.timestamp = System.currentTimeMillis();
            // The first matching region is enough, so each reading is added at most once.
            for (RegionData region : regions) {
                if (region.matches(reading.uuid, reading.majorId, reading.minorId)) {
                    readings.add(reading);
                    break;
                }
            }
        }
        // Nothing is broadcast when no reading matched.
        if (!readings.isEmpty()) {
            Intent intent = new Intent("Found beacon readings");
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getPackageName());
            intent.putExtra("json for found beacons", new Gson().toJson(readings));
            sendBroadcast(intent);
        }
    }
}
