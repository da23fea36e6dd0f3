/*
 * Runs a timed Bluetooth LE scan for watches, picks the device with the strongest signal and
 * reports the scan's start and end through the Event callback. scanLeDevice(true) resets the
 * per-scan tables, posts _finish_scanning on _handler to run after SCAN_PERIOD ms, moves to
 * START_SCANNING and starts the adapter scan. While _is_scanning is set, the LeScanCallback
 * records matching devices and their best RSSI. When the timer fires, the scan stops and the
 * nearest device is chosen: it is either bonded after a user dialog or added to _devices with
 * FINISH_SCANNING reported. scanLeDevice(false) or a failed start stops at once and cancels the
 * pending timer, and resetBluetooth can block the calling thread for several seconds.
 */
package com.miviria.challenge.services.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.miviria.challenge.MWApplication;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.AlertCaller;
import com.miviria.challenge.utils.GPSWatchMgr;
import com.miviria.challenge.utils.M1Logger;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBLEMgr
{
	private static final String TAG = "MyBLEMgr";
	/**
	 * DEBUG gates extra logcat traces, and DEBUG_WRITE_TO_FILE gates writes to the application's
	 * debug logger.
	 */
	private static final Boolean DEBUG = false;
	private static final Boolean DEBUG_WRITE_TO_FILE = true;
	//
    public static final long SCAN_PERIOD = 10000;	
    //
	public interface Event {
		/**
		 * Called from changeState with each new state, including START_SCANNING before the adapter
		 * scan is started.
		 */
		void stateChange(State_E cur_state);
	}
	
	Event _evt;

	//
	Context _cxt;
	/**
	 * Set only when the API level is at least 18, the BLE feature is present and an adapter
	 * exists; scanLeDevice does nothing without it.
	 */
	boolean _ble_support = false;
	/**
	 * True only between a scan start and its finish; the scan callback ignores results for device
	 * selection while this is false.
	 */
	boolean _is_scanning = false;
	boolean _only_bonded = false;
	String _nearestDeviceName;
	
	M1Logger logger;
	//
	public enum State_E 
	{ NONE
	, START_SCANNING
	, FINISH_SCANNING
	};
	
	/**
	 * scanFinish reports FINISH_SCANNING only from START_SCANNING, so several finish paths in one
	 * scan notify listeners once.
	 */
	State_E _c_state = State_E.NONE;
	//
	MwPref 				_pref;
	GPSWatchMgr 		_gw_mgr;
	//
	Object _scan_callback = null;
	/**
	 * Accumulates chosen devices across scans; only resetBluetooth clears it, and devices already
	 * here are skipped by the scan callback.
	 */
	ArrayList<BluetoothDevice> _devices = new ArrayList<BluetoothDevice>(); 
	int _maxRSSI = 0;
	BluetoothDevice _nearestDevice = null;
	private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
	/**
	 * Maps device address to the strongest RSSI seen in the current scan; replaced with a new map
	 * at each scan start.
	 */
	Map<String, Integer> _uuid_rssi = new HashMap<String,Integer>();
	ArrayList<BluetoothDevice> _all_devices = new ArrayList<BluetoothDevice>();
	/**
	 * Never reset, so each device is broadcast for debugging at most once for the life of this
	 * manager.
	 */
	ArrayList<BluetoothDevice> bleBroadcastDevices = new ArrayList<BluetoothDevice>();
	//
	Handler _handler;
	//	
	BluetoothAdapter _ble_adapter;
	
	int _DEFINE_CONST_BLE_RSSI = -75;
	
	/**
	 * Timer body posted by scanLeDevice; it runs on _handler's thread after SCAN_PERIOD ms.
	 */
	private final Runnable _finish_scanning = new Runnable() 
	{	
		public void run() 
		{
			String msg = "finish_scanning count device: " + _all_devices.size();
			Log.d(TAG, msg);
			if(DEBUG_WRITE_TO_FILE)
			{
				logger.error(msg);
			}
			_is_scanning = false;
			
			// stopLeScan exists only from API 18, which is also the only level at which
			// mLeScanCallback is created.
			if (android.os.Build.VERSION.SDK_INT >= 18) {
				_ble_adapter.stopLeScan(mLeScanCallback);
			}
			
			if (_all_devices.size() == 1)
			{
				_nearestDevice = _all_devices.get(0);
				_nearestDeviceName = _nearestDevice.getName();
			} 
			else if (_all_devices.size() > 1) // use strongest rssi device
			{
				String targetUuid = "";
				// Starts below any real RSSI, so the first entry always wins; with entries -80 and
				// -60 the loop ends holding -60.
				int targetRssi = -10000;
				for (Map.Entry<String, Integer> entry : _uuid_rssi.entrySet()) {
					Integer rssi = entry.getValue();
					String uuid = entry.getKey();
					Log.e(TAG, "uuid: " + uuid + ", rssi: " +  rssi);
					if (rssi > targetRssi) {
						targetRssi = rssi;
						targetUuid = entry.getKey();
					}
				}
				Log.e(TAG, "targetUuid: " + targetUuid + " ,targetRssi: " +  targetRssi);
				BluetoothDevice nearDevice = null;
				for (BluetoothDevice bd : _all_devices) {
					// Matched by address because _uuid_rssi is keyed by device address, not by
					// device object.
					if (TextUtils.equals(bd.getAddress().toString(), targetUuid)) {
						nearDevice = bd;
						break;
					}
				}
				if (nearDevice == null) {
					Log.e(TAG, "nearDevice null");
					return;
				}
				_nearestDevice = nearDevice;
				_nearestDeviceName = _nearestDevice.getName();
			}
						
			if (_nearestDevice != null) {
				if (DEBUG) {
					Log.d(TAG, "Nearest Device name: " + _nearestDeviceName 
							+ ", mac: " + _nearestDevice.getAddress().toString() );
				}
				// A device with this name needs bonding: the dialog asks the user to enter pairing
				// mode and OK starts createBond; this branch neither adds to _devices nor calls
				// scanFinish.
				if (TextUtils.equals(_nearestDeviceName, "MyWatch")) {
					Log.d(TAG, "Device Name: MyWatch - need to pair");
					String title = _cxt.getString(R.string.ble_pairing);
					String message = _cxt.getString(R.string.ble_watch_turn_into_pair_mode);
					AlertCaller.showOkDialog(_cxt, title, message, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pairDevice(_nearestDevice);
						}
					});
				} else if (TextUtils.equals(_nearestDeviceName, "MW Watch") 
						|| TextUtils.equals(_nearestDeviceName, "MWS Watch")
						|| _gw_mgr.isMwWatch2Or3(_nearestDeviceName)) {
					if (DEBUG) {
						Log.d(TAG, "Device Name: MW Watch - skip pair");
					}
					_devices.add(_nearestDevice);
					scanFinish();
				}
			} else {
				scanFinish();
			}
		}
	};
	
	//
	public MyBLEMgr(Context cxt, MwPref pref, GPSWatchMgr gw_mgr, Handler handler, Event evt, boolean only_bonded, String gps_type, String page_type)
	{
		_cxt = cxt;
		
		// The application context must be an MWApplication, or this cast throws
		// ClassCastException.
		MWApplication app = (MWApplication)_cxt.getApplicationContext();
		logger = app.getDebugLogger();
		
		_pref = pref;
		_gw_mgr = gw_mgr;

		// A new Handler binds to the calling thread's Looper, so a null handler requires that
		// thread to have one.
		if (handler == null)
		{
			_handler = new Handler();
		}
		else
		{
			_handler = handler;
		}

		_evt = evt;
		_only_bonded = only_bonded;
		
		/////////////////
		if (android.os.Build.VERSION.SDK_INT >= 18)
		{
			// Created only on API 18 and later; it stays null otherwise and finish_scanning checks
			// for that.
			mLeScanCallback = new BluetoothAdapter.LeScanCallback()
			{
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) 
				{	
					String device_name = device.getName();
					String mac_address = device.getAddress();
					if (device_name != null || mac_address != null) {
						String deviceStr = "scan:";
						if (device_name != null) {
							deviceStr += " name => " + device_name;  
						}
						if (mac_address != null) {
							deviceStr +=  " uuid => " + mac_address;
						}
						deviceStr += "\n";

						// broadcast each device only once for debugging
						if (!bleBroadcastDevices.contains(device)) {
							Intent in = new Intent();
							in.setAction("ble_debug");
							// setPackage limits the debug broadcast to receivers inside this app.
							in.setPackage(_cxt.getPackageName());
							in.putExtra("ble_device", deviceStr);
							_cxt.sendBroadcast(in);
							
							bleBroadcastDevices.add(device);
						}
					}

					// Results arriving outside a scan are still broadcast above but are not
					// recorded.
					if (_is_scanning)
					{
						// only MW Watch 2/3 devices are accepted for later actions
						if (Consts.nextAction > 1)
						{
					        if (device_name != null) {
					        	boolean isMwWatch2Or3 = _gw_mgr.isMwWatch2Or3(device_name);

								if (!isMwWatch2Or3)
									return;
					        }
						}
						
						// Only devices for which _gw_mgr.getGPSType returns nonzero are recorded;
						// device_name may be null here.
						if (_gw_mgr.getGPSType(device_name) != 0)
						{
							if (!_devices.contains(device))
							{
								if(DEBUG_WRITE_TO_FILE)
								{
									logger.error("onLeScan(), MW device name: " + device_name + ", address: " + mac_address + ", rssi: " + rssi);
								}
								// keep the strongest rssi seen per address
								if (_uuid_rssi.containsKey(mac_address)) {
									int maxRssi = (int) _uuid_rssi.get(mac_address);
									if (rssi > maxRssi) {
										_uuid_rssi.put(mac_address, rssi);
									}
								} else {
									_uuid_rssi.put(mac_address, rssi);
									if (DEBUG) {
										Log.d(TAG, "NEW: _scan_devices.put()" + mac_address );
									}
								}
								if (!_all_devices.contains(device)) {
									_all_devices.add(device);
									Log.d(TAG, "NEW: _all_devices.add()" + mac_address );
									if (DEBUG) {
										Log.d(TAG, "BLE add to _all_devices: " + device_name 
												+ ", uuid = " + mac_address);
									}
									if(DEBUG_WRITE_TO_FILE)
									{
										logger.error("MyBLEMgr add to _all_devices: " + device_name 
												+ ", uuid = " + mac_address);									
									}

								}
							}
						}
					}
				}
			};
		}
		
		// Support requires the API level, the BLE system feature and a non-null adapter; any
		// missing one leaves _ble_support false.
		if (android.os.Build.VERSION.SDK_INT >= 18 && _cxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			_ble_support = true;

			final BluetoothManager bluetoothManager = (BluetoothManager)_cxt.getSystemService(Context.BLUETOOTH_SERVICE);
			_ble_adapter = bluetoothManager.getAdapter();
			if (_ble_adapter == null)
				_ble_support = false;
		}
	}
	
	public void releaseBle()
	{
	}
	
	//
	public BluetoothAdapter getAdapter() { return _ble_adapter; }
	public boolean isBleSupport() { return _ble_support; }
	public boolean isScanning() { return _is_scanning; }
	/**
	 * Returns the live list, so callers see later additions and resetBluetooth's clear.
	 */
	public ArrayList<BluetoothDevice> getDevices() { return _devices; }
	
	/**
	 * Records the new state before notifying _evt; the device argument is not passed on.
	 */
	public void
	changeState(State_E new_state, BluetoothDevice device)
	{
		_c_state = new_state;
		if (_evt != null)
			_evt.stateChange(new_state);
	}
	
	//
	@TargetApi(18)
	public void
	scanLeDevice(boolean enable)
	{
		Log.e(TAG, "scanLeDevice: " + enable);
		if (DEBUG)
		{
			Log.d(TAG, "scanLeDevice() " + enable + ", ble sup = " + _ble_support);
		}
		if (DEBUG_WRITE_TO_FILE)
		{
			logger.error("scanLeDevice() " + enable + ", ble support = " + _ble_support);
		}

		if (!_ble_support)
			return;

		if (enable)
		{
			// An adapter that is off is cycled by resetBluetooth, which blocks for up to about
			// seven seconds.
			if (!_ble_adapter.isEnabled()) {
				resetBluetooth();
			}
			
			// Fresh tables per scan so RSSI values and candidates from an earlier scan cannot win
			// this one.
			_uuid_rssi = new HashMap<String, Integer>();
			_all_devices = new ArrayList<BluetoothDevice>();
			_nearestDevice = null;
			_nearestDeviceName = null;

			// The timer is posted before the scan starts; both stop paths below remove it so it
			// cannot fire after a manual stop.
			_handler.postDelayed(_finish_scanning, SCAN_PERIOD);
			// State must be START_SCANNING before any finish path runs, since scanFinish emits
			// FINISH_SCANNING only from that state.
			changeState(State_E.START_SCANNING, null);
			_is_scanning = true;
			
			if (DEBUG) {
				Log.d(TAG, "_ble_adapter startLeScan");
			}
			if(DEBUG_WRITE_TO_FILE)
			{
				logger.error("MyBLEMgr scanLeDevice() startLeScan");
			}

			boolean bleStartResult = _ble_adapter.startLeScan(mLeScanCallback);

			if (bleStartResult) {
				if (DEBUG) {
					Log.d(TAG, "startLeScan() success");
				}
				if(DEBUG_WRITE_TO_FILE)
				{
					logger.error("MyBLEMgr startLeScan success");
				}
			} else {
				logger.error("MyBLEMgr startLeScan fail");

				// turn bluetooth off and on again, then retry once
				int retry_disable_cnt = 0;
				while (_ble_adapter.isEnabled()) {
					retry_disable_cnt++;
					if (retry_disable_cnt > 10)
						break;
					SystemClock.sleep(200);
					_ble_adapter.disable();
				}
				resetBluetooth();
				bleStartResult = _ble_adapter.startLeScan(mLeScanCallback);
			}
			// If the retry also fails, finish immediately so listeners still receive
			// FINISH_SCANNING instead of waiting for the timer.
			if (!bleStartResult) {
				if(DEBUG_WRITE_TO_FILE)
				{
					logger.error("MyBLEMgr startLeScan retry still fail");
				}
				finish_scanning();
				_handler.removeCallbacks(_finish_scanning);
			}

		}
		else
		{
			finish_scanning();
			_handler.removeCallbacks(_finish_scanning);
		}

	}
	
	/**
	 * Returns true when either the GPS or the network location provider is enabled; independent of
	 * any scan state.
	 */
	public static final boolean 
	isGpsEnable(Context cxt) 
	{
		LocationManager lm = (LocationManager)cxt.getSystemService(Context.LOCATION_SERVICE); 
		//getting GPS status
		boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); 

		//getting network status
		boolean isNWEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
	   	return isGPSEnabled || isNWEnabled;
	}
	
	/**
	 * Clears _devices, then polls disable and enable up to 10 times each at 200 ms (at most 2000
	 * ms per loop) because the adapter changes state asynchronously, then sleeps 3000 ms: about
	 * 7000 ms worst case on the calling thread.
	 */
	public void
	resetBluetooth()
	{
		if (DEBUG) {
			Log.d(TAG, "resetBluetooth");
		}

		if(DEBUG_WRITE_TO_FILE)
		{
			logger.error("MyBLEMgr resetBluetooth()");
		}


		if (_ble_adapter == null)
			return;

		_devices.clear();
		int disable_cnt = 0;
		while (_ble_adapter.isEnabled())
		{
			disable_cnt++;
			if (disable_cnt > 10)
				break;
			SystemClock.sleep(200);
			Log.e(TAG, "resetBluetooth _ble_adapter.disable");
			_ble_adapter.disable();
		}
		int enable_cnt = 0;
		while (!_ble_adapter.isEnabled())
		{
			enable_cnt++;
			if (enable_cnt > 10)
				break;
			SystemClock.sleep(200);
			Log.e(TAG, "resetBluetooth _ble_adapter.enable");
			_ble_adapter.enable();
		}

		SystemClock.sleep(3000);
	}
	
	/**
	 * Calls BluetoothDevice.createBond through reflection; any failure is only printed and the
	 * device stays unbonded.
	 */
	private void 
	pairDevice(BluetoothDevice device)
	{
        try 
        {
        	Method m = device.getClass()
                .getMethod("createBond", (Class[]) null);
        	m.invoke(device, (Object[]) null);
        } 
        catch (Exception e) 
        { 
            e.printStackTrace();
        }
    }
	
	private void 
	unpairDevice(BluetoothDevice device)
	{
        try 
        {
        	Method m = device.getClass()
                .getMethod("removeBond", (Class[]) null);
        	m.invoke(device, (Object[]) null);
        } 
        catch (Exception e) 
        { 
            e.printStackTrace();
        }
    }
	
	/**
	 * Shared stop path: clears _is_scanning, stops the adapter scan only when a callback exists
	 * and the adapter is STATE_ON, then reports the finish.
	 */
	@TargetApi(18)
	void
	finish_scanning()
	{
		Log.e(TAG, "finish_scanning");
		String msg = "finish_scanning _c_state: " + _c_state;
		if(DEBUG_WRITE_TO_FILE)
		{
			logger.error(msg);
		}
		Log.e(TAG, msg);
		
		_is_scanning = false;
		
		if (mLeScanCallback != null && _ble_adapter.getState() == BluetoothAdapter.STATE_ON)
		{
			_ble_adapter.stopLeScan(mLeScanCallback);
		}
	
		scanFinish();
	}
	
	private void
	scanFinish()
	{
		if (_c_state == State_E.START_SCANNING)
		{
			changeState(State_E.FINISH_SCANNING, null);
		}
	}
	
}
