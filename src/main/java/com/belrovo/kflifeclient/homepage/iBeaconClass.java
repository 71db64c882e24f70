/*
 * Parses BLE advertisement bytes into an iBeacon record: fromScanData finds the marker pair, reads
 * the fixed-length fields after it, and adds the RSSI and, when a device is given, its address and
 * name.
 */
package com.belrovo.kflifeclient.homepage;

import android.bluetooth.BluetoothDevice;

/**
 * 解析iBeacon广播数据
 */
public class iBeaconClass {

	public static class iBeacon {
		public String name;
		public int major;
		public int minor;
		public String proximityUuid;
		public String bluetoothAddress;
		public int txPower;
		public int rssi;
	}

	/**
	 * 广播中的iBeacon段：02 15 + uuid(16) + major(2) + minor(2) + txPower(1)，不是iBeacon时返回null
	 */
	public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
		int s = -1;
		// The bound i + 23 <= length guarantees that the 2 marker bytes plus the 21 data bytes
		// fit; a null or too-short array yields null.
		for (int i = 0; scanData != null && i + 23 <= scanData.length; i++) {
			if ((scanData[i] & 0xff) == 0x02 && (scanData[i + 1] & 0xff) == 0x15) {
				s = i + 2;
				break;
			}
		}
		if (s < 0) {
			return null;
		}
		iBeacon beacon = new iBeacon();
		StringBuilder uuid = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// Dashes before bytes 4, 6, 8 and 10 give the usual 8-4-4-4-12 hex grouping.
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				uuid.append('-');
			}
			uuid.append(String.format("%02x", scanData[s + i] & 0xff));
		}
		beacon.proximityUuid = uuid.toString();
		// Read big-endian: bytes 0x01 0x02 give 258.
		beacon.major = ((scanData[s + 16] & 0xff) << 8) + (scanData[s + 17] & 0xff);
		beacon.minor = ((scanData[s + 18] & 0xff) << 8) + (scanData[s + 19] & 0xff);
		// Keeps the signed byte value, so 0xC5 becomes -59.
		beacon.txPower = scanData[s + 20];
		beacon.rssi = rssi;
		if (device != null) {
			beacon.bluetoothAddress = device.getAddress();
			try {
				beacon.name = device.getName();
			} catch (SecurityException e) {
				// 没有蓝牙连接权限时不取名称
			}
		}
		return beacon;
	}
}
