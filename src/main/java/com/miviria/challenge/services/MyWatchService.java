/*
 * A bound Android service that reads a queue of Bluetooth watches one at a time and reports
 * results to one listener. connect stores the device list, listener and last upload time, switches
 * the adapter on if needed, then deviceRead takes the first device and gpsWatchRead builds a
 * MyWatchGattAttributes helper for it that starts reading tracks. The helper reports back through
 * mywatch_evt; a return to NOT_CONNECTED or RE_CONNECTED calls deviceRead again, so the queue
 * drains until stopService broadcasts a finish action, hands the file ids to the listener and
 * stops the service. Progress fields, the current state and one progress notification are shared
 * between these callbacks and the public getters.
 */
package com.miviria.challenge.services;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.datas.GomoreInfo;
import com.miviria.challenge.datas.WatchSettingConfig;
import com.miviria.challenge.services.utils.MyWatchGattAttributes;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class MyWatchService extends Service {
	/**
	 * Callbacks to the client that called connect; every call site skips them while no listener is
	 * set.
	 */
	public interface Event {
		void settingConfigReadDone(WatchSettingConfig conf);
		void firmwareVersionReadDone(byte[] rev);
		void readFinsih(ArrayList<Long> formatIdAry);
		void readGomoreInfo(GomoreInfo gomoreinfo);
		void readRestHr(int hr);
		void showMsg(String msg);
	    void myWatchDisconnect(int state_onclientConnectionState);
	}
	
	private static final String TAG = "MyWatchService";
	private static final Boolean DEBUG = false;
	/**
	 * Set in onCreate and returned by getServiceObject, so code can reach the running instance
	 * without binding.
	 */
	private static MyWatchService self = null;
	
	/**
	 * Set true for any state except NOT_CONNECTED, RE_CONNECTED and UNKNOWN_ERROR; UNKNOWN_ERROR
	 * leaves it unchanged.
	 */
	private boolean _connecting = false;
	private int _percent = 0;
	/**
	 * Latest state from stateChange; getState exposes its ordinal, so reordering State_E changes
	 * the numbers callers see.
	 */
	MyWatchGattAttributes.State_E _c_state = MyWatchGattAttributes.State_E.NOT_CONNECTED;
	private String _read_file_utc = "";
	
	private static final int MYWATCH_NOTI_ID = 10003;
	private NotificationManager _noti_mgr;
	private MyTracksProviderUtils _provider_utils;
    private MwPref _pref;
	/**
	 * Passed to each new MyWatchGattAttributes, so every watch in one connect call uses the same
	 * value.
	 */
	private long _last_upload_time = 0;
	
	BluetoothAdapter _ble_adapter;
	
	Event _evt = null;

	private MyWatchGattAttributes _mywatch_gatt_attrs;
	/**
	 * Holds the caller's own list from connect, not a copy; deviceRead removes from its front, so
	 * the caller's list is emptied as watches are read.
	 */
	private ArrayList<BluetoothDevice> _devices;
	
	MyWatchGattAttributes.Event mywatch_evt = new MyWatchGattAttributes.Event() {
		@Override
		public void stateChange(MyWatchGattAttributes.State_E pre_state, MyWatchGattAttributes.State_E new_state ) {
			if(DEBUG){
				Log.e(TAG, "pre_state: " + pre_state + ", new_state: " + new_state);
			}
			
			// Recorded before branching so getState already returns the new state while the
			// notification and next read below run.
			_c_state = new_state;
			
			switch (new_state) {
				case RE_CONNECTED:
				case NOT_CONNECTED:{
					_connecting = false;
					
					// The previous state picks the notification text: leaving READ_FILE shows
					// success, leaving CONNECTING or RE_CONNECTED shows failure. Every branch
					// still calls deviceRead, so one failed watch does not stop the rest.
					switch(pre_state){
						case READ_FILE:
							showConnectNoti(getString(R.string.mwwatch_download_successfully), 100);
							deviceRead();
							break;
						case CONNECTING:
						case RE_CONNECTED:	
							showConnectNoti(getString(R.string.mwwatch_download_failed), 100);
							deviceRead();
							break;
						default:
							deviceRead();
							break;
					}
				}
					break;
				// Reads the stored client connection state and resets it before reporting, so a
				// later error does not see the same value. didDisconnect stops the service, and
				// any watches left in _devices are not read.
				case UNKNOWN_ERROR:
	                int connection_state = _pref.getOnClientConnectionState();
	                _pref.resetOnClientConnectionState();
	                didDisconnect(connection_state);
					break;
				default:
					_connecting = true;
					break;
			}
		}

		@Override
		public void newState(MyWatchGattAttributes.State_E new_stat, Object obj) {
		    // Forwards read results with obj cast to the type that matches the state; other states
		    // are ignored. For READ_REST_HR a null obj throws NullPointerException when unboxed to
		    // int.
		    Log.e(TAG, "newState2 "+new_stat + ", "+_evt);
			if (new_stat == MyWatchGattAttributes.State_E.SETTING_CONFIG_READ){
				if(_evt != null){
					_evt.settingConfigReadDone((WatchSettingConfig) obj);
				}
			}
			else if(new_stat == MyWatchGattAttributes.State_E.FIRMWARE_VERSION_READ){
				if(_evt != null){
					_evt.firmwareVersionReadDone((byte[])obj);
				}				
			}
            else if(new_stat == MyWatchGattAttributes.State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY){
                if(_evt != null){
                    _evt.readGomoreInfo((GomoreInfo) obj);
                }               
            }
            else if(new_stat == MyWatchGattAttributes.State_E.READ_REST_HR){
                if(_evt != null){
                    _evt.readRestHr((int) obj);
                }               
            }
		}

		@Override
		public void readFile(String time, int percent, String utc) {
			// Kept for getPercent and getReadFileUTC; the time text becomes the notification body
			// with the percent as its bar.
			_percent = percent;
			_read_file_utc = utc;
			showConnectNoti(time, percent);
		}

		@Override
		public void showMsg(String msg) {
			if(_evt != null){
				_evt.showMsg(msg);
			}
		}
	};
    /**
     * Tells the listener before stopSelf. Unlike stopService it sends no finish broadcast and does
     * not call readFinsih.
     */
    private void didDisconnect(int state) {
        if(_evt != null){
            _evt.myWatchDisconnect(state);
        }
        
        MyWatchService.this.stopSelf();
    }
	
    @TargetApi(18)
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "+ onCreate +");
        self = this;
        _noti_mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        _provider_utils = MyTracksProviderUtils.Factory.get(this);
        _pref = new MwPref(this);
        
        final BluetoothManager ble_mgr = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // The adapter can be null on hardware without Bluetooth; connect and gpsWatchRead check
        // for that before using it.
        _ble_adapter = ble_mgr.getAdapter();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopNotification();
        if(_mywatch_gatt_attrs != null){
            _mywatch_gatt_attrs.destory();
        }
    }
    
    /**
     * Called from connect and after each watch disconnects. With two queued watches, the first is
     * read, its NOT_CONNECTED reads the second, and the second's NOT_CONNECTED finds the list
     * empty and calls stopService.
     */
    void deviceRead(){
    	if(DEBUG) Log.d(TAG, "deviceRead, " + _devices);
    	if(_devices!=null && _devices.size()>0){
    		BluetoothDevice dev = _devices.remove(0);
	    	gpsWatchRead(dev);
    	}else{
    		stopService();
    	}
	}
    
    private boolean gpsWatchRead(BluetoothDevice d){
    	if(DEBUG) Log.d(TAG, "gpsWatchRead: " + d);
        if(_ble_adapter == null){
        	return false;
        }

    	// The previous helper is disconnected and dropped first, so at most one helper is held at
    	// a time.
    	if(_mywatch_gatt_attrs != null){
    		_mywatch_gatt_attrs.disconnect(false);
    		_mywatch_gatt_attrs = null;
    	}
        if(d != null){
        	initMyWatchGattAttributes(d);
        }else{
        	return false;
        }
        return true;
    }
    
    private void initMyWatchGattAttributes(BluetoothDevice d) {
        // Resets the notification to the connecting text at 0% before the new helper starts its
        // read.
        showConnectNoti(getString(R.string.connect_mywatch), 0);
        _mywatch_gatt_attrs = new MyWatchGattAttributes(this, _pref, mywatch_evt, d, _last_upload_time);
		_mywatch_gatt_attrs.readTrack();
    }
    
    /**
     * Does nothing before onCreate has set _noti_mgr. Each call replaces the one notification with
     * id MYWATCH_NOTI_ID; its cancel button broadcasts to MyWatchCancelReceiver through a
     * PendingIntent reused with request code 0.
     */
    public void showConnectNoti(String title, int percent){
        if (_noti_mgr == null) {
            return;
        }
        
        Intent cancelIntent = new Intent(this, MyWatchCancelReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Compose notification.
        NotificationCompat.Builder builder =
                // Small icon.
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.noti_mywatch_connect_64)
                // Title.
                .setContentTitle(this.getString(R.string.mywatch)).setContentText(title)
                // Set cancel button
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, this.getString(R.string.cancel), pendingIntent);

        // At 100 or more the bar is removed so only the text remains; for example 42 shows a bar
        // at 42 of 100.
        if(percent >= 100){
            builder.setProgress(0, 0, false);
        }else{
            builder.setProgress(100, percent, false);
        }
                
        _noti_mgr.notify(MYWATCH_NOTI_ID, builder.build());
    }
	
    public void stopNotification(){
        if (_noti_mgr != null) {
            // cancelAll removes every notification this app has posted, not only MYWATCH_NOTI_ID.
            _noti_mgr.cancelAll();
        }
    }
    
    void stopService(){
    	Log.d(TAG, "stopService");
    	// Order: the finish broadcast goes out first, then the listener gets the last helper's
    	// file ids, then the service stops.
    	Intent i = new Intent();
    	i.setAction("mywatch_connect_finish");
    	sendBroadcast(i);
    	
        stopNotification();
        // No watch was read when connect() failed before any device was opened.
        ArrayList<Long> formatIdAry = _mywatch_gatt_attrs != null ? _mywatch_gatt_attrs.getFileIdAry() : new ArrayList<Long>();
        if(_evt!=null){
            _evt.readFinsih(formatIdAry);
	    }
        this.stopSelf();
    }
    
	/**
	 * Gives in-process clients a direct reference to this service after binding.
	 */
	public class LocalBinder extends Binder {
		public MyWatchService getService() {
            return MyWatchService.this;
        }
	}
	
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	public int getPercent(){
		return _percent;
	}
	
	public String getReadFileUTC(){
		return _read_file_utc;
	}
	
	public int getState(){
		return _c_state.ordinal();
	}
	
	public boolean connect(ArrayList<BluetoothDevice> d, long last_upload_time, Event evt){
		// Percent and listener are stored before the checks, so the stopService call on failure
		// can still report to evt.
		_percent = 0;
		_last_upload_time = last_upload_time;
		_evt = evt;
		// A null or empty list or a missing adapter returns false after stopService, which reports
		// an empty id list.
		if (d==null || d.size()<=0 || _ble_adapter == null){
			stopService();
			return false;
		}
		_devices = d;
		if(!_ble_adapter.isEnabled()){
    		// Blocks the caller, retrying enable every 100 ms until the adapter is on, then waits
    		// 3 s more before the first read. A refused enable finishes as with no adapter.
    		while(!_ble_adapter.isEnabled()){
    			if (!_ble_adapter.enable()) {
    				stopService();
    				return false;
    			}
    			SystemClock.sleep(100);
    		}
    		SystemClock.sleep(3000);
    	}
        deviceRead();
		return true;
	}
	
	/**
	 * Returns null until a device has been opened.
	 */
	public ArrayList<MyWatchGattAttributes.FileInfo> getFileInfoInWatch(){
		if(_mywatch_gatt_attrs != null){
			return _mywatch_gatt_attrs.getFileInfos();
		}
		return null;
	}
	
	public void nextAction(){
		if(_mywatch_gatt_attrs != null){
			_mywatch_gatt_attrs.prepareNextAction();
		}
	}
	
	public static MyWatchService getServiceObject()	{
		return self;
	}
	
	public boolean writeCommand(byte[] command) {
		boolean result = false;
		if(_mywatch_gatt_attrs != null){
		    result = _mywatch_gatt_attrs.sendCommand(command);
		}
		Log.e(TAG, "writeCommand result: "+result);
		return result;
	}
	
	/**
	 * Releases the current helper; the service itself keeps running.
	 */
	public void disconnect() {
		if(_mywatch_gatt_attrs != null){
			_mywatch_gatt_attrs.destory();
		}
	}
	
    /**
     * Returns 0 while no helper exists.
     */
    public int getUpgradePercent() {
        if(_mywatch_gatt_attrs != null){
            return _mywatch_gatt_attrs.getUpgradePercent();
        }
        return 0;
    }
}
