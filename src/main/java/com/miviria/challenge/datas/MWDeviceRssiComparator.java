/*
 * Sorts BLE devices by RSSI descending, so the strongest signal comes first.
 */
package com.miviria.challenge.datas;

import java.util.Comparator;

public class MWDeviceRssiComparator implements Comparator<MWBleDevice> {
	@Override
	public int compare(MWBleDevice lhs, MWBleDevice rhs) {
		return rhs.getRssi() - lhs.getRssi();
	}
}
