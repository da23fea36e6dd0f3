/*
 * Runs one Bluetooth LE session with a watch: it connects, finds one GATT service, enables
 * notifications or indications one descriptor at a time, and then acts on the global
 * Consts.nextAction. Depending on that value it downloads workout files, uploads firmware or other
 * binaries in 16-byte packets, or reads settings, firmware version, a device id or resting heart
 * rate. Replies reach SaveReceiveData through the GATT callback and update. SaveReceiveData first
 * branches on the reply's command byte while _c_state is one of the isNewState states, then on
 * _c_state for file-list and file-block data. The callback thread, two Timer threads and the
 * Handler share fields such as _c_state, packetIndex, maxPart and upgradeRawData. Many paths end
 * by posting _run_finish_connect, which disconnects and turns each fully read file into a Training
 * record.
 */
package com.miviria.challenge.services.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import com.google.gson.Gson;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.GomoreInfo;
import com.miviria.challenge.datas.MwBinInfo;
import com.miviria.challenge.datas.WatchSettingConfig;
import com.miviria.challenge.datas.converts.MwBinReader;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyWatchGattAttributes {
	private static final String TAG = MyWatchGattAttributes.class.getSimpleName();
	/**
	 * onServicesDiscovered looks up this service, then compares each of its characteristics with
	 * the three UUIDs below to fill _bc02, _bc03 and _bc04; every command in this class is written
	 * to _bc02.
	 */
	public static UUID UUID_BLE_SERVICE_MYWATCH = UUID
			.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

	public static UUID UUID_BLE_CHAR_MYWATCH_0002 = UUID
			.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static UUID UUID_BLE_CHAR_MYWATCH_0003 = UUID
			.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public static UUID UUID_BLE_CHAR_MYWATCH_0004 = UUID
			.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * Action codes passed into SaveReceiveData; update picks the indicate or notify code from the
	 * characteristic's properties, and the read callback passes ACTION_READ_CHARACTERISTIC_DATA.
	 */
	public static final int ACTION_GATT_RECONNECTING = 1001;
	public static final int ACTION_GATT_CONNECTED = 1002;
	public static final int ACTION_GATT_DISCONNECTED = 1003;
	public static final int ACTION_GATT_SERVICES_DISCOVERED = 1004;
	public static final int ACTION_READ_CHARACTERISTIC_DATA = 1005;
	public static final int ACTION_NOTIFY_DATA_AVAILABLE = 1006;
	public static final int ACTION_INDICATE_DATA_AVAILABLE = 1007;
	public static final int ACTION_SAVE_FILE_FAIL = 1008;
	/**
	 * _c_state holds one of these values. changeState reports a transition to Event, but many
	 * protocol steps assign _c_state directly, so no stateChange event fires for those steps.
	 */
	public enum State_E {
		NOT_CONNECTED, CONNECTING, CONNECTED, RE_CONNECTED, ENABLE_SERVICE, READ_FILE_INFO, READ_FILE, UNKNOWN_ERROR, PRE_CHECK_BIN,
		WRITE_A_NEW_FILE, UPGRADING, WRITE_BIN_FINISH, TRANSFER_DATA, READ_BIN_FILE, SETTING_CONFIG_READ, SETTING_CONFIG_WRITE, FIRMWARE_VERSION_READ,
		READ_GOMORE_DEVICE_ID_AND_SECRET_KEY, FIRMWARE_VERSION_READ_BEFORE_GOMORE, READ_REST_HR, DOWNLOAD_FILE_FINISH
	};

	/**
	 * DELAY_TIME is the pause in milliseconds after service discovery and before each file-block
	 * request. DELAY_WRITE is the sleep writeCommand takes before every command except file open.
	 */
	private static final long DELAY_TIME = 500;
	private static final long CHECK_TIME = 8000;
	private static final int DELAY_WRITE = 50;
	private static final int DELAY_DATA_WRITE = 200;

	/**
	 * First byte of each command written to _bc02; SaveReceiveData matches the watch's replies by
	 * the same first byte, so each value must stay below 128 to compare equal with the unsigned
	 * reply byte.
	 */
	private static final byte READ_FILE = 0;
	private static final byte DATA_WRITE = 19;
	private static final byte READ_ALL_FILE_INFO = 17;
	private static final byte WRITE_TO_A_NEW_FILE = 18;
	private static final byte DATA_APPEND_WRITE = 21;
	private static final byte CLOSE_FILE = 20;
	private static final byte REBOOT = 23;
	private static final byte UNZIP_FILE = 25;
	public static final byte BLE_CMD_FILE_OPEN = 0x30;
	public static final byte BLE_CMD_FILE_WRITE_DATA = 0x31;
	public static final byte BLE_CMD_FILE_CLOSE = 0x32;
	private static final byte BLE_CMD_SETTING_CONFIG_READ = 0x20;
	private static final byte BLE_CMD_SETTING_CONFIG_WRITE = 0x21;

	private static final byte BLE_CMD_SETTING_CONFIG_UPDATE = 0x22;
	public static final byte BLE_CMD_READ_FW_VERSION = 0x23;
	public static final byte BLE_CMD_READ_GOMORE_ID = 0x26;
	public static final byte BLE_CMD_READ_REST_HR = 0x27;
	private static final byte INIT_GOMORE_WORKOUT = 0x1B;
	private static final byte INIT_GOMORE_LICENSE = 0x1C;
	private static final byte CHANGE_FILE_NAME = 0x16;
	private static final byte DELETE_FILE = 0x18;
	/**
	 * File names on the watch. Most commands send them through genFileName, which pads them to 8
	 * bytes; appendData and unzipTempBin send the raw UTF-8 bytes instead.
	 */
	private static final String UPGRADE_FW = "mw2_temp";
	private static final String UPGRADE_FW_DIFF = "diff";
	private static final String GOMORE_WORKOUT = "bm1";
	private static final String GOMORE_LICENSE = "bm2";
	/**
	 * Same sizes as FileInfo.BLOCK_LENGTH and PACKET_LENGTH: 4864 bytes per download block, which
	 * is 256 packets of 19 bytes.
	 */
	public static int MW_WATCH_BLOCK_MAX = 4096 + 768;
	public static int MW_WATCH_PACKET_MAX = 19;

	private static final Boolean DEBUG = false;
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;
	/**
	 * Raw data bytes per upload packet. maxPart is the length divided by this, rounded up, so 100
	 * bytes gives 7 packets and the last one carries 4 bytes.
	 */
	public static final int PAYLOAD_SIZE = 16;

	/**
	 * When a name in the READ_ALL_FILE_INFO listing matches this, that file becomes the resume
	 * candidate. fileOpen sets it and fileClose clears it to the empty string.
	 */
	private String targetFileName = UPGRADE_FW;
	private String targetFolder = "";
	private int targetFileType = 0;
	private GomoreInfo gomoreInfo = null;

	/**
	 * One entry of the file list parsed from 14-byte records. idx and _c_blk_read go into each
	 * block request, file_utc names the local .mwb file, and _read_finished is set only after the
	 * last block is written.
	 */
	public static class FileInfo {
		public int idx;
		public int file_size;
		public String file_utc = "";
		public long file_id = 0;
		public int blk_num;
		public int _c_blk_read;
		public int last_blk_size;
		public int last_packet_num = 0;
		public boolean _read_finished = false;
		public File _output_file;
		public FileOutputStream _output_file_stream;

		static final int BLOCK_LENGTH = 4096 + 768;
		static final int PACKET_LENGTH = 19;

		/**
		 * Splits file_size into 4864-byte blocks of 19-byte packets. Example: 10000 bytes gives
		 * 10000 % 4864 = 272 bytes in the last block, which is 14 full packets plus 6 bytes, so
		 * last_packet_num = 15 and blk_num = 3. For an exact multiple such as 9728, last_blk_size
		 * becomes 4864, blk_num is 2 and last_packet_num is 256, a full block.
		 */
		public void calc() {
			last_blk_size = file_size % BLOCK_LENGTH;
			int last_block = 1;
			if (last_blk_size > 0) {
				int extra_packet = (last_blk_size % PACKET_LENGTH) > 0 ? 1 : 0;
				last_packet_num = (last_blk_size / PACKET_LENGTH) + extra_packet;
			} else {
				last_blk_size = BLOCK_LENGTH;
				last_packet_num = BLOCK_LENGTH / PACKET_LENGTH;
				last_block = 0;
			}

			blk_num = (file_size / BLOCK_LENGTH) + last_block;
		}
	}

	int _connect_state = STATE_DISCONNECTED;
	/**
	 * Current protocol step. Besides driving the UI through changeState, it decides which branch
	 * of SaveReceiveData reads each reply.
	 */
	State_E _c_state = State_E.NOT_CONNECTED;
	/**
	 * Set only when a successful connection is reported, and closed and nulled on disconnect,
	 * destory or a failed connection.
	 */
	BluetoothGatt _c_gatt;
	BluetoothGattCharacteristic _bc02;
	BluetoothGattCharacteristic _bc03;
	BluetoothGattCharacteristic _bc04;
	/**
	 * Cursor for the descriptor walk: _bc_idx selects the characteristic in _bcs, and _bd_idx
	 * selects the next descriptor of it in _bds.
	 */
	List<BluetoothGattCharacteristic> _bcs;
	List<BluetoothGattDescriptor> _bds;
	int _bc_idx = 0;
	int _bd_idx = 0;
	/**
	 * Collects file-list bytes and block data. It is cleared after each parsed list and each
	 * written block; 6144 bytes hold at most 438 list entries of 14 bytes.
	 */
	ByteBuffer _info_buf = ByteBuffer.allocate(6144);
	/**
	 * Files still to download and the index of the one being read. createTrainingRecord nulls the
	 * list, and _ridary collects the ids of the Training rows it inserts.
	 */
	ArrayList<FileInfo> _fis = null;
	ArrayList<Long> _ridary = new ArrayList<Long>();
	int _c_read_f_idx = -1;
	int _total_size_to_read = 0;
	int _cur_read_size = 0;
	int _retry_file_read_num = 0;
	int _retry_file_info_read_num = 0;
	int _retry_connect_num = 0;
	long _last_read_time = 0;
	long _last_upload_time = 0;
	String lastUploadTimeStr = "";
	Context _cxt;
	MwPref _pref;
	BluetoothDevice connectDevice;
	Event _evt;
	private Handler _handler = new Handler();
	MyTracksProviderUtils _provider_utils;
	String _read_format;
	byte[] _d_s_val;
	Timer _timer = null;
	int _nTimerCnt = 0;
	/**
	 * Packets of the block being downloaded, keyed by the packet index from the first byte of each
	 * packet, so a repeated packet replaces the earlier copy.
	 */
	Map<Integer, ByteBuffer> _hash = new HashMap<Integer, ByteBuffer>();
	
	private WatchSettingConfig settingConfig = null;
	/**
	 * Upload cursor: the payload, its packet count and the next packet index to send.
	 * dataWriteTest and getPartOfFirmwareByte read these, and the resume logic in SaveReceiveData
	 * can rewind packetIndex.
	 */
	byte[] upgradeRawData = null;
	int maxPart = 0;
	int packetIndex = 0;
	long tempTime = 0;
	MwBinInfo tempBin = null;
	/**
	 * Retry state for the last command. writeCommand stores the command and clears retryTimer,
	 * retryTimerTask counts seconds, and any reply in SaveReceiveData clears retryCommand and
	 * retryCount.
	 */
	int retryCount = 0;
	int retryTimer = 0;
	byte[] retryCommand = null;
	Timer timerRetry = null;
	boolean hasBleResponse = false;
	boolean resumeUpgrade = false;
	ArrayList<FileInfo> fileInfos = null;
	boolean writeStatus = true;
	ArrayList<Integer> tempPackageIndex = null;				
	int indexErrorCount = 0;
	long writeTime = 0;
	long writeDataSize = 0;
	
	/**
	 * Returns every entry from the last parseFileInfo, including files not picked for download; it
	 * is null until a list has been parsed.
	 */
	public ArrayList<FileInfo> getFileInfos() {
		return fileInfos;
	}

	/**
	 * Callbacks to the owner: stateChange from changeState, readFile with per-file download
	 * progress, showMsg for user text, and newState carrying a result such as the settings,
	 * version bytes, GomoreInfo or resting heart rate.
	 */
	public interface Event {
		public void stateChange(State_E _pre_state, State_E _c_state);
		public void readFile(String msg, int percent, String date);
		public void showMsg(String msg);
		public void newState(State_E _c_state, Object extra);
	}

	/**
	 * last_upload_time is in seconds, as the multiplication by 1000 for Date shows; parseFileInfo
	 * downloads only files whose hex timestamp is greater. The Handler field binds to the Looper
	 * of the thread that builds this object.
	 */
	public MyWatchGattAttributes(Context cxt, MwPref pref, Event evt, BluetoothDevice devcie,
			long last_upload_time) {
		_cxt = cxt;
		_pref = pref;
		connectDevice = devcie;

		_last_upload_time = last_upload_time;
		lastUploadTimeStr = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				new Date(_last_upload_time * 1000)).toString();

		debugBleStatus("lastUploadTime: " + lastUploadTimeStr + "\n");

		_evt = evt;
		_provider_utils = MyTracksProviderUtils.Factory.get(_cxt);
		_read_format = _cxt.getResources().getString(R.string.mwwatch_readtrack_format);
	}

	/**
	 * Entry point for a session: clears the connect attempt counter and connects. The work done
	 * after connecting depends on Consts.nextAction, not on this method.
	 */
	public boolean readTrack() {
		Log.d(TAG, "readTrack()");
		_retry_connect_num = 0;
		return connect(false);
	}

	public ArrayList<FileInfo> getUploadFileList() {
		return _fis;
	}

	public ArrayList<Long> getFileIdAry() {
		return _ridary;
	}

	/**
	 * Clears per-session download state and sets writeStatus back to true, so writes rejected in
	 * an earlier session no longer block writeCommand.
	 */
	void reset() {
		_fis = null;
		_ridary.clear();
		_c_read_f_idx = -1;
		_retry_file_read_num = 0;
		_retry_file_info_read_num = 0;
		_last_read_time = 0;
		writeStatus = true;
		_c_state = State_E.NOT_CONNECTED;
	}

	/**
	 * Returns false only when there is no device; otherwise the result of connecting arrives later
	 * in _gatt_callback. A retry sets CONNECTING without a stateChange event.
	 */
	boolean connect(boolean is_retry) {
		Log.d(TAG, "connect is_retry: " + is_retry);
		reset();
		if (connectDevice == null)
			return false;

		if (is_retry == false) {
			changeState(State_E.CONNECTING);
		} else {
			_c_state = State_E.CONNECTING;
		}

		// Any existing bond is removed before connecting, followed by a fixed 500 ms pause.
		checkBondState(connectDevice);
		SystemClock.sleep(500);
		// From API 23 the LE transport is requested explicitly; older versions use the overload
		// without a transport.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			connectDevice.connectGatt(_cxt, Consts.autoConnect, _gatt_callback, BluetoothDevice.TRANSPORT_LE);	
		} else {
			connectDevice.connectGatt(_cxt, Consts.autoConnect, _gatt_callback);
		}
		
		_retry_connect_num++;
		return true;
	}

	/**
	 * Every bond state other than BOND_NONE, including bonding in progress, leads to a removal
	 * attempt.
	 */
	private void checkBondState(BluetoothDevice device) {
		int bondState = device.getBondState();
		if (bondState != BluetoothDevice.BOND_NONE) {
			unpairDevice(device);
		}
	}
	
	/**
	 * Calls BluetoothDevice's non-public removeBond method through reflection; any failure is only
	 * printed and connecting goes on.
	 */
	private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
			} catch (Exception e) {
            e.printStackTrace();
        	}
    	}

	/**
	 * Stops both timers and builds Training records before the early return, so finished downloads
	 * are saved even when already disconnected. With need_state_new true the state changes without
	 * a stateChange event.
	 */
	public void disconnect(boolean need_state_new) {
		stopTimer("disconnect");
		stopRetryTimer();
		createTrainingRecord();
		if (_c_state == State_E.NOT_CONNECTED)
			return;

		if (_c_gatt != null) {
			try {
				_c_gatt.close();
			} catch (Exception ex) {
				Log.d(TAG, "close ignoring: " + ex);
			}
			_c_gatt = null;
		}
		if (need_state_new == false) {
			changeState(State_E.NOT_CONNECTED);
		} else {
			_c_state = State_E.NOT_CONNECTED;
		}
	}

	/**
	 * createTrainingRecord runs on every call, even when the state does not change. The retry
	 * counters are reset only on a real transition, so moving between states restarts the timeout
	 * retries.
	 */
	void changeState(State_E new_state) {
		createTrainingRecord();
		State_E _pre_state = _c_state;
		if (_pre_state == new_state)
			return;

		_retry_file_read_num = 0;
		_retry_file_info_read_num = 0;
		_c_state = new_state;
		if (_evt != null) {
			_evt.stateChange(_pre_state, _c_state);
		}
		debugBleStatus(getStatusString(new_state));
	}

	/**
	 * Synchronized because GATT callbacks call it while overTimeNoResponse, synchronized on the
	 * same object, runs on the timer thread. Clearing retryCommand and retryCount on any reply
	 * stops retryTimerTask from resending the command just answered.
	 */
	private synchronized void SaveReceiveData(int action, BluetoothGattCharacteristic characteristic, byte[] data) {
		int cmd = unsignedByteToInt(data[0]);
		int len = data.length;
		if (DEBUG) Log.d(TAG, "SaveReceiveData cmd: " + cmd + ", length: " + len + ", _c_state: " + _c_state);

		if (DEBUG) Log.e(TAG, "SaveReceiveData data: " + Consts.byteArrayToHexString(data));
		retryCommand = null;
		retryCount = 0;
		// In these states each reply is read by its command byte. READ_FILE_INFO and READ_FILE are
		// excluded, so file data whose first byte happens to match a command is not mistaken for
		// one.
		if (isNewState()) {
			// Settings arrive as several replies. A 2-byte reply with result 0 ends the read and
			// reports the collected config; longer replies are appended only when their option
			// byte is between 2 and 18.
			if (cmd == BLE_CMD_SETTING_CONFIG_READ) {
				if(settingConfig == null){
					settingConfig = new WatchSettingConfig();
				}
				byte result = data[1];
				if (len == 2 && result == 0) {
					Log.e(TAG, "ST_WATCH_READ_CONFIG finished.");
					if(settingConfig != null){
						Gson gson = new Gson();
						Log.e(TAG, "setting configs>> " + gson.toJson(settingConfig));
					}
					newState(State_E.SETTING_CONFIG_READ, settingConfig);
				} else if (len > 2) {
					byte opt = data[2];
					if (opt <= 1 || opt > 18) return;					
					settingConfig.append(data);					
				}
			} else if (cmd == READ_ALL_FILE_INFO) {
				// A 17-byte reply describes one file on the watch; if its lower-cased name equals
				// targetFileName, it is kept as the partial upload to check against the local
				// payload.
				if (len == 17) {
					MwBinInfo binInfo = new MwBinInfo(data);
					String fileName = binInfo.getFileName();
					Log.e(TAG, "getFileName: " + fileName + ", targetFileName: " + targetFileName);
					if (TextUtils.equals(fileName.toLowerCase(), targetFileName)) {
						resumeUpgrade = true;
						tempBin = binInfo;
					}
				}

				// A 3-byte reply ends the listing, with the file count in its second byte, and
				// this is where the upload decides whether to finish, resume or start over.
				if (len == 3) {
					int numOfBin = unsignedByteToInt(data[1]);
					if (DEBUG) Log.d(TAG, "SaveReceiveData numberOfBin: " + numOfBin + ", resumeUpgrade: " + resumeUpgrade);
					if (_c_gatt != null && _bc02 != null) {
						if (resumeUpgrade) {
							// A matching non-zero checksum means the watch already holds the whole
							// payload, so the next step depends on nextAction: unzip for 3,
							// workout init for 4, license init for 5.
							if (checkTempBinFinish()) {
								_c_state = State_E.WRITE_BIN_FINISH;
								if (Consts.nextAction == 3) {
									unzipTempBin(targetFileName, _c_gatt, _bc02);
								} else if (Consts.nextAction == 4){
									gomoreInitWorkout(_c_gatt, _bc02);
								} else if (Consts.nextAction == 5){
									gomoreInitLicense(_c_gatt, _bc02);
								}
							} else {
								if(tempBin != null && upgradeRawData != null){
									// If the watch's partial file equals the start of the payload,
									// the upload resumes at fileSize / 16. For example 4800 bytes
									// resume at packet 300, while 4810 bytes restart at 0 unless
									// that index already reaches maxPart, since a partial packet
									// cannot be continued.
									boolean isInPart = Consts.isPartOfDataEqual(upgradeRawData, tempBin);
									if(isInPart){
										packetIndex = (int) (tempBin.getFileSize() / PAYLOAD_SIZE);
										if(packetIndex >= maxPart){
											// already finished							
										} else {
											if((tempBin.getFileSize() % PAYLOAD_SIZE) > 0){
												packetIndex = 0;
											}										
										}										
										if(DEBUG) Log.d(TAG, "getFileSize: " + tempBin.getFileSize() + ", packetIndex: " + packetIndex);
										checkTargetFile(packetIndex == 0);		
									} else {
										if (Consts.nextAction == 4){
											createGomoreWorkout();
										} else {
											deleteBinFile(UPGRADE_FW, _c_gatt, _bc02);
										}										
										tempBin = null;
									}									
								} else {
									checkTargetFile(true);
								}
							}
						} else {
							// No temp file with the target name exists, so a new file is created
							// from packet 0.
							_c_state = State_E.WRITE_A_NEW_FILE;
							checkTargetFile(true);
						}
					}
				}
			} else if (cmd == CLOSE_FILE) {
				SystemClock.sleep(100);
				if(packetIndex >= maxPart){
					_c_state = State_E.WRITE_BIN_FINISH;
				}
				readAllFileInfo(_c_gatt, _bc02);
			} else if (cmd == BLE_CMD_FILE_CLOSE) {
				// A 2-byte close reply or a fully sent payload marks the download-file flow as
				// finished before listing the files again.
				if(packetIndex >= maxPart || len == 2){
					_c_state = State_E.DOWNLOAD_FILE_FINISH;
				}				
				readAllFileInfo(_c_gatt, _bc02);
			}  else if (cmd == DATA_WRITE) {
				if (DEBUG) Log.e(TAG, "DATA_WRITE package index error!!");
				closeFile(_c_gatt, _bc02);
			} else if (cmd == BLE_CMD_FILE_WRITE_DATA) {
				// A 7-byte reply carries two 3-byte values; the second is the packet index the
				// watch expects, and packetIndex rewinds to it. Resending stops once 10 such
				// errors have been counted. Other replies continue with the next packet.
				if(len == 7){
					int sizeWrite = Consts.byte2Int(data, 1, 3);
					int idxPkt = Consts.byte2Int(data, 4, 3);
					Log.e(TAG, "DATA_WRITE package index error! errorIndex: " + sizeWrite + ", idxPkt: " + idxPkt);
					indexErrorCount++;
					packetIndex = idxPkt;
					if(indexErrorCount < 10){
						dataWriteTest("L: 969", true);
					}					
				} else {
					dataWriteTest("L: 973", true);
				}				
			} else if (cmd == BLE_CMD_FILE_OPEN) {
				// In a 10-byte open reply the last byte 0x01 means accepted and starts the first
				// packet; any other value stops the upload here. Replies of other lengths also
				// start sending.
				if(len == 10){
					SystemClock.sleep(100);
					byte res = data[data.length - 1];
					Log.e(TAG, "FILE_OPEN res: " + res);
					if(res == 0x01){
						dataWriteTest("L: 1095", true);
					} else {
						Log.e(TAG, "FILE_OPEN failed!");
					}
				} else {
					SystemClock.sleep(100);
					dataWriteTest("L: 1102", true);
				}				
			} else if (cmd == UNZIP_FILE) {
				
				if (Consts.nextAction == 3) {
					Consts.nextAction = 7;
					debugBleStatus(getBleStatus());
					deleteTempBin(_c_gatt, _bc02);				
				} else if (Consts.nextAction == 14) { // new upgrade
					Consts.nextAction = 7;
					debugBleStatus(getBleStatus());
				}
			} else if (cmd == DELETE_FILE) {
				Log.e(TAG, "delete file>> " + Consts.nextAction);
				// With nextAction 7 the watch is rebooted and the link dropped after one second.
				// With 4 only the disconnect is scheduled. Any other value lists the files again,
				// which follows deletion of a mismatched temp file.
				if (Consts.nextAction == 7) { // upgrade finish
					reboot(_c_gatt, _bc02);
					_handler.postDelayed(_run_finish_connect, 1000);
					if (_evt != null) {
						_evt.showMsg(_cxt.getString(R.string.device_upgrading));
					}
				} else if (Consts.nextAction == 4) {
					_handler.postDelayed(_run_finish_connect, 1000);
				} else {
					readAllFileInfo(_c_gatt, _bc02);
				}
			} else if (cmd == BLE_CMD_READ_FW_VERSION) {
				byte[] array = data;
				// Bytes 1 to 6 form the version string. Versions are compared as strings character
				// by character, here against 3.0.21 to select the newer auto-lap format.
				if (array.length >= 8) {
					array = Arrays.copyOfRange(data, 1, 7);
					String temp = new String(array);
					Consts.watchFwVersion = temp;
					debugBleStatus("FW version: " + Consts.byteArrayToHexString(data) + "\n");
					debugBleStatus("fileName: " + temp + "\n");
					debugBleStatus("nextAction: " + Consts.nextAction + "\n");
					// nextAction 10 becomes 9, so checking the version leads straight into the
					// record download through prepareNextAction.
					if( Consts.nextAction == 10 ){
						Consts.nextAction = 9;
						prepareNextAction();
					} else if (Consts.nextAction == 2){
						if (temp.compareTo("3.0.21") > 0) {
							Consts.autoLapNewFormat = true;
						}
						settingConfigRead(_c_gatt, _bc02);
					} else {
						array = Arrays.copyOfRange(data, 1, 8);
						newState(State_E.FIRMWARE_VERSION_READ, array);
					}
				}

			} else if (cmd == BLE_CMD_READ_GOMORE_ID) {
				// Device id and key arrive in chunks that are appended until a 2-byte reply ends
				// them. Every reply, including partial ones, sets nextAction 9 and posts another
				// disconnect 5 seconds later.
				if(gomoreInfo == null){
					debugBleStatus("new GomoreInfo\n");
					gomoreInfo = new GomoreInfo();
				}
				if(data.length == 2){
					gomoreInfo.parseSecretKey();
					newState(State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY, gomoreInfo);
					String deviceId = gomoreInfo.getDeviceId();
					debugBleStatus("deviceId: " + deviceId + "\n");
					Log.e(TAG, "temp mac: " + connectDevice.getAddress() + ", deviceId: " + deviceId);
					_pref.setGomoreDeviceId(connectDevice.getAddress(), deviceId);
				} else {
					gomoreInfo.appendInfo(data);
				}
				Consts.nextAction = 9;
				_handler.postDelayed(_run_finish_connect, 5000);
			} else if (cmd == INIT_GOMORE_WORKOUT) {
				_handler.postDelayed(_run_finish_connect, 1000);				
			} else if (cmd == BLE_CMD_READ_REST_HR) {
				byte value = data[1];
				newState(State_E.READ_REST_HR, (int) value);
			} else if (cmd == BLE_CMD_SETTING_CONFIG_WRITE) {
				// The settings-write reply is forwarded unchanged in a broadcast.
				refreshWatchSetting(data);
			}			
		}
		
		int pkt_recv;
		ByteBuffer buf;

		switch (_c_state) {
		// File-list chunks are collected; a chunk arriving on an indicate-capable characteristic
		// is taken as the end of the list and triggers parsing.
		case READ_FILE_INFO:
			_info_buf.put(data);
			Log.e(TAG, "FileInfo: " + Consts.byteArrayToHexString(data));

			if ( (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
				parseFileInfo(characteristic);

			}
			break;
		case READ_FILE:
			if (_fis == null)
				break;

			FileInfo fi = _fis.get(_c_read_f_idx);
			if (fi == null)
				break;

			try {
				int hash_size = _hash.size();
				int last_pkt_idx = unsignedByteToInt(data[0]);
				// A block holds 256 packets, or last_packet_num for the final block. Packets are
				// stored until an indication arrives, or until all expected packets are held and
				// the last index appears again; the packet that closes the block is not stored.
				int max_pkt_limit = (fi._c_blk_read >= fi.blk_num - 1) ? fi.last_packet_num
						: 256;
				if (((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) <= 0)
						&& ((hash_size < max_pkt_limit)
						|| (last_pkt_idx != (max_pkt_limit - 1)))) {
					_info_buf.put(data, 1, (data.length - 1));

					buf = ByteBuffer.allocate(FileInfo.PACKET_LENGTH);
					buf.put(data, 1, (data.length - 1));
					int pkt_idx = unsignedByteToInt(data[0]);
					_hash.put(pkt_idx, buf);
				} else {
					_info_buf.position();
					int data_to_write = FileInfo.BLOCK_LENGTH;
					boolean is_last_block = false;
					if (fi._c_blk_read >= fi.blk_num - 1) {
						data_to_write = fi.last_blk_size;
						is_last_block = true;
						max_pkt_limit = fi.last_packet_num;
					}

					// If packets are still missing, nothing is written; the timeout then requests
					// the same block again, because _c_blk_read has not advanced.
					if (_hash.size() >= max_pkt_limit) {
						stopTimer("read done. L:1168");
						_cur_read_size += data_to_write;
						if (_evt != null) {
							// The progress text uses the per-file percentage; the value passed on
							// is overall progress, for example 4864 of 20000 bytes gives 24.
							int per = (fi._c_blk_read * FileInfo.BLOCK_LENGTH * 100)
									/ fi.file_size;
							String str = String.format(_read_format,
									(_c_read_f_idx + 1), fi.file_utc, per);
							if (_total_size_to_read > 0) {
								per = ((_cur_read_size * 100) / _total_size_to_read);
							} else {
								per = 0;
							}
							_evt.readFile(str, per, fi.file_utc);
						}

						ByteBuffer byte_buf = ByteBuffer
								.allocate(FileInfo.BLOCK_LENGTH);
						pkt_recv = _hash.size();

						// Packets are copied in index order from 0. buff_idx adds up the bytes
						// each packet really held, so a short final packet writes only its real
						// bytes even though 19 are copied.
						int buff_idx = 0;
						for (int i = 0; i < pkt_recv; i++) {
							if (i >= max_pkt_limit)
								break;

							ByteBuffer buff = _hash.get(i);
							buff_idx += buff.position();
							byte_buf.put(buff.array());
							buff.clear();
						}

						fi._output_file_stream.write(byte_buf.array(), 0,
								buff_idx);
						byte_buf.clear();
						_hash.clear();
						_retry_file_read_num = 0;

						// After a block the next one is requested. After the last block the stream
						// is closed, the file is marked finished, and the next file in _fis is
						// requested.
						fi._c_blk_read++;
						fi._output_file_stream.flush();
						if (is_last_block) {
							// close file stream
							fi._output_file.getAbsolutePath();
							fi._output_file_stream.close();
							fi._read_finished = true;
							_c_read_f_idx++;
							Log.d("BLE_debug", "file path : " + fi._output_file.getPath());
						}
						_info_buf.clear();

						try {
							Thread.sleep(DELAY_TIME);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						writeCharacteristic2ReadFile(_c_gatt, characteristic);
					}
				}
			} catch (IOException e) {
			}
			break;
		}
	}

	private boolean isNewState() {
		return _c_state == State_E.PRE_CHECK_BIN 
				|| _c_state == State_E.WRITE_A_NEW_FILE
				|| _c_state == State_E.UPGRADING
				|| _c_state == State_E.WRITE_BIN_FINISH
				|| _c_state == State_E.TRANSFER_DATA
				|| _c_state == State_E.READ_BIN_FILE
				|| _c_state == State_E.SETTING_CONFIG_READ
				|| _c_state == State_E.SETTING_CONFIG_WRITE
				|| _c_state == State_E.FIRMWARE_VERSION_READ
				|| _c_state == State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY
				|| _c_state == State_E.FIRMWARE_VERSION_READ_BEFORE_GOMORE
				|| _c_state == State_E.READ_REST_HR
				|| _c_state == State_E.DOWNLOAD_FILE_FINISH;		
	}

	/**
	 * The parameter hides the field, so this only reports the result to Event and never changes
	 * _c_state.
	 */
	void newState(State_E _c_state, Object extra){
		Log.e(TAG, "newState " + _c_state + ", " + _evt);
		if(_evt != null){
			_evt.newState(_c_state, extra);
		}
	}

	/**
	 * Asks the watch for its file list; the replies arrive while the state is READ_FILE_INFO.
	 */
	void writeCharacteristic2ReadFileNumSize(BluetoothGatt gatt,
			BluetoothGattCharacteristic ch) {
		Log.d(TAG, "writeCharacteristic2ReadFileNumSize\nCommand: 01");
		byte[] cmd = new byte[] { 0x01 };
		ch.setValue(cmd);
		gatt.writeCharacteristic(ch);
	}

	/**
	 * Sends 0x03, the file idx (2 bytes, little-endian), the block number (2 bytes) and, for the
	 * last block, its packet count. For example idx 3 at block 2 of 3 with 15 packets gives 03 03
	 * 00 02 00 0F. A single-block file takes the block-0 branch and keeps 0 in the last byte.
	 */
	void writeCharacteristic2ReadFile(BluetoothGatt gatt,
			BluetoothGattCharacteristic ch) {
		Log.d("BLE_debug", "call writeCharacteristic2ReadFile()");
		byte[] cmd = new byte[] { 0x03, 0x00, 0x00, 0x00, 0x00, 0x00 };
		if(DEBUG) Log.d(TAG, "DebugUpload: _fis: " + _fis.size() + ", _c_read_f_idx: " + _c_read_f_idx);
		if (_fis != null && _c_read_f_idx < _fis.size()) {
			FileInfo fi = _fis.get(_c_read_f_idx);
			int cur_blk = fi._c_blk_read;
			int last_packet_num = 0;
			if (cur_blk == 0) {
				try {
					// The output file is opened at block 0 unless a retry already opened it. A
					// file that cannot be opened is skipped and the next one is requested at once.
					if(fi._output_file_stream == null){
						String file_path = fi.file_utc + ".mwb";
						fi._output_file = new File(_pref.getBinSubFolder(),
								file_path);
						Log.i(TAG, "file path : " + fi._output_file.getPath());
						fi._output_file_stream = new FileOutputStream(fi._output_file);
					}					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					_c_read_f_idx++;
					writeCharacteristic2ReadFile(gatt, ch);
					return;
				}
			} else if (cur_blk == (fi.blk_num - 1)) {
				// Read last block
				last_packet_num = fi.last_packet_num;
			}

			if (fi.idx > 0) {
				cmd[1] = (byte) (fi.idx % 256);
				cmd[2] = (byte) (fi.idx / 256);
			}

			if (cur_blk > 0) {
				cmd[3] = (byte) (cur_blk % 256);
				cmd[4] = (byte) (cur_blk / 256);
			}

			if (last_packet_num > 0) {
				cmd[5] = (byte) last_packet_num;
			}

			try {
				Thread.sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Time time = new Time();
			time.setToNow();
			_last_read_time = time.toMillis(true);
			String str = byteArrayToHexString(cmd);
			debugBleStatus("ReadFile: " + str + "\n");
			Log.d("BLE_debug", "command: " + str);
			ch.setValue(cmd);
			gatt.writeCharacteristic(ch);
			// Restarting the timer only clears the silence counter if the timer is already
			// running, so the six-second timeout counts from this request.
			startTimer("writeCharacteristic2ReadFile");
		} else {
			if (DEBUG) Log.d(TAG, "read bin file finished");
			debugBleStatus("Read bin file finished.\n");
			_handler.postDelayed(_run_finish_connect, 2000);
		}
	}

	/**
	 * Closes the streams of unfinished files, and inserts a Training row for each finished file
	 * only when readSummay returns false. _fis is nulled at the end, so the frequent calls from
	 * changeState and disconnect insert each file at most once.
	 */
	void createTrainingRecord() {
		if (_fis != null && _fis.size() > 0) {
			for (int i = 0; i < _fis.size(); i++) {
				FileInfo fi = _fis.get(i);
				if (!fi._read_finished) closeOutputStream(fi);

				if (fi._read_finished) {
					String saved_file_path = _pref.getBinSubFolder() + File.separator + fi.file_utc
							+ ".mwb";
					MwBinReader reader = new MwBinReader();
					reader.setContext(_cxt);
					boolean done = reader.readSummay(saved_file_path);
					if (!done) {
						Training record = new Training(1);
						record.setTrType(1);
						record.setTrStatus(0);
						record.setTrExtraId(fi.file_id);
						record.setTrExtraPath(saved_file_path);
						MwBinReader.MwSavingSummary summary = reader
								.getSummary();
						int workout_type;
						// main_sport 1, 2 and 4 map to workout types 7, 8 and 12, and anything
						// else to 6. sport_mode 1 and 2 map to 6 and 7, and anything else to 1.
						switch (summary.main_sport) {
						case 1:
							workout_type = 7;
							break;
						case 2:
							workout_type = 8;
							break;
						case 4:
							workout_type = 12;
							break;
						default:
							workout_type = 6;
						}
						int cond_type;
						switch (summary.sport_mode) {
						case 1:
							cond_type = 6;
							break;
						case 2:
							cond_type = 7;
							break;
						default:
							cond_type = 1;
						}
						// start_time is in seconds and becomes milliseconds; total_dist is divided
						// by 10 before it is stored as distance.
						record.setDateTime(summary.start_time * 1000l);
						Log.e(TAG, "mainSport: " + summary.main_sport + ", sport_mode: " + summary.sport_mode 
								+ ", setWorkoutType: " + workout_type + ", setCondType: " + cond_type);
						if(summary.main_sport == 0){
							Consts.initGomoreRunProfile = true;
						}
						if(summary.main_sport == 1){
							Consts.initGomoreCycleProfile = true;
						}
						record.setWorkoutType(workout_type);
						record.setCondType(cond_type);
						record.setDistance(summary.total_dist / 10.);
						record.setTimeDiff(Consts.getCurrentTimeDiff());
						record.setInterval(summary.total_time);
						record.setViewLevel(_pref.getUserPrivacy());
						_provider_utils.insertTraining(record);
						long rid = _provider_utils.getLastTrainingId();
						_ridary.add(rid);
					}
				}
			}
		}

		_fis = null;
	}

	/**
	 * Handles notifications and indications. Empty or null values are dropped before
	 * SaveReceiveData, which reads data[0] without checking.
	 */
	private void update(BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		if (data != null && data.length != 0) {
			int action;

			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
				action = ACTION_INDICATE_DATA_AVAILABLE;
			} else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				action = ACTION_NOTIFY_DATA_AVAILABLE;
			} else {
				action = 0;
			}

			SaveReceiveData(action, characteristic, data);
		}
	}

	/**
	 * Only values from a successful characteristic read with the matching action reach
	 * SaveReceiveData.
	 */
	private void update(int action, BluetoothGattCharacteristic characteristic) {
		final byte[] data = characteristic.getValue();
		if (data != null && data.length != 0
				&& ACTION_READ_CHARACTERISTIC_DATA == action) {
			SaveReceiveData(action, characteristic, data);
		}
	}

	/**
	 * Closes the link and stops both timers without a state change and without building Training
	 * records.
	 */
	public void destory() {
		Log.e(TAG, "destory _c_gatt: " + _c_gatt);
		stopTimer("destory");
		stopRetryTimer();
		if (_c_gatt != null) {
			_c_gatt.close();
			_c_gatt = null;
		}
	}

	BluetoothGattCharacteristic _c_read_gc;

	private BluetoothGattCallback _gatt_callback = new BluetoothGattCallback() {
		private int mState = 0;

		private void reset() {
			mState = 0;
		}

		private void advance() {
			mState++;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (DEBUG) {
				Log.d(TAG, "Connection State Change: " + status + " -> " + newState
						+ "(" + connectionState(newState) + ")");
			}

			// A repeated connected report while already CONNECTED is ignored, so service discovery
			// starts only once per connection.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_CONNECTED) {
				/*
				 * Once successfully connected, we must next discover all the
				 * services on the device before we can read and write their
				 * characteristics.
				 */
				if (_c_state == State_E.CONNECTED)
					return;

				changeState(State_E.CONNECTED);
				Log.i("BLE_debug", "Connected to GATT server.");
				Log.d("BLE_debug", "call _c_gatt.discoverServices()");
				_c_gatt = gatt;
				_c_gatt.discoverServices();
			} else if (status == BluetoothGatt.GATT_SUCCESS
					&& newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt.close();
				Log.i("BLE_debug", "Disconnected from GATT server.");
				changeState(State_E.RE_CONNECTED);
			} else {
				_pref.setOnClientConnectionState(status);

				changeState(State_E.UNKNOWN_ERROR);
				gatt.close();
				if (_c_gatt != null)
					_c_gatt.close();
				_c_gatt = null;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (DEBUG) Log.d(TAG, "onServicesDiscovered status: " + status);

			// Runs only right after a connection; it waits 500 ms, records ENABLE_SERVICE and
			// picks out the known characteristics.
			if (_c_state != State_E.CONNECTED)
				return;

			SystemClock.sleep(DELAY_TIME);
			changeState(State_E.ENABLE_SERVICE);
			BluetoothGattService service = gatt
					.getService(UUID_BLE_SERVICE_MYWATCH);
			if (service != null) {
				_bcs = service.getCharacteristics();
				if (_bcs != null && _bcs.size() > 0) {

					for (int i = 0; i < _bcs.size(); i++) {
						BluetoothGattCharacteristic c = _bcs.get(i);
						if (UUID_BLE_CHAR_MYWATCH_0002.equals(c.getUuid())) {
							_bc02 = c;
						} else if (UUID_BLE_CHAR_MYWATCH_0003.equals(c
								.getUuid())) {
							_bc03 = c;
						} else if (UUID_BLE_CHAR_MYWATCH_0004.equals(c
								.getUuid())) {
							_bc04 = c;
						}
					}

					_bc_idx = 0;
					// Starts the descriptor walk with the first descriptor of the first
					// characteristic. Each following write starts only from onDescriptorWrite, so
					// a single GATT write is pending at a time.
					class Task implements Runnable {
						public void run() {
							BluetoothGattCharacteristic c = _bcs.get(_bc_idx);

							_bds = c.getDescriptors();
							_bd_idx = 0;
							int s_prop = c.getProperties();
							// Characteristics with the notify property get the enable-notification
							// value; all others get the enable-indication value.
							_d_s_val = (s_prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
									: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
							BluetoothGattDescriptor d = _bds.get(_bd_idx);
							_bd_idx++;

							d.setValue(_d_s_val);
							_c_gatt.setCharacteristicNotification(c, true);
							_c_gatt.writeDescriptor(d);
							Log.d(TAG, "writeDescriptor()");
						}
					}

					new Task().run();
				}
			}
		}

		// Advances to the next descriptor, or to the first descriptor of the next characteristic,
		// and enables notification on that characteristic. When nothing is left, or getDescriptors
		// returns null, it calls prepareNextAction, which starts the actual work.
		void SetNextDescriptor() {
			BluetoothGattDescriptor d = null;
			BluetoothGattCharacteristic c = null;
			boolean need_sc = false;
			if (_bd_idx < _bds.size()) {
				d = _bds.get(_bd_idx++);
			} else {
				_bc_idx++;
				_bd_idx = 0;
				if (_bc_idx < _bcs.size()) {
					c = _bcs.get(_bc_idx);
					int s_prop = c.getProperties();
					_d_s_val = (s_prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
							: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
					_bds = c.getDescriptors();
					if (_bds != null)
						d = _bds.get(_bd_idx++);

					need_sc = true;
				}
			}

			if (d != null) {
				d.setValue(_d_s_val);
				if (need_sc)
					_c_gatt.setCharacteristicNotification(c, true);
				_c_gatt.writeDescriptor(d);
			} else {
				prepareNextAction();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (DEBUG) {
				Log.d(TAG, "Characterisic read: " + characteristic.getUuid());
			}

			if (status == BluetoothGatt.GATT_SUCCESS) {
				update(ACTION_READ_CHARACTERISTIC_DATA, characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			byte[] values = characteristic.getValue();
			
			if (DEBUG) Log.i(TAG, "onCharacteristicWrite uuid: "
					+ characteristic.getUuid() + ", status: " + status + ", value: "
					+ byteArrayToHexString(values));

			// Write completions drive the upload only when nextAction is set. Legacy create, write
			// and append commands send the next packet as soon as the write completes.
			if (Consts.nextAction > 0){
				int cmd = unsignedByteToInt(values[0]);
				if (cmd == WRITE_TO_A_NEW_FILE) {
					dataWriteTest("L: 620", false);
				} else if (cmd == DATA_WRITE) {
					_c_state = State_E.UPGRADING;
					dataWriteTest("L: 624", false);				
				} else if (cmd == DATA_APPEND_WRITE) {
					_c_state = State_E.UPGRADING;
					dataWriteTest("L: 628", false);				
				}  else if (cmd == BLE_CMD_FILE_OPEN) {
					// After a file open, the retry timer runs, and the watch's open reply sends
					// the first packet.
					startRetryTimer();
				} else if (cmd == BLE_CMD_FILE_WRITE_DATA) {
					// packetIndex has already advanced, so after packets 31, 63 and so on the
					// value is a multiple of 32 and sending waits for the watch's reply. The final
					// packet always leads on to the close.
					if(packetIndex == maxPart || (packetIndex % 32) != 0){
						dataWriteTest("L: 637", true);
					}					
				}  else if (cmd == UNZIP_FILE) {
					retryCommand = null;
				}
				
			}							
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Any incoming data clears the silence counter, so updateTimeTask times out only after
			// six seconds without a notification.
			_nTimerCnt = 0;
			Log.d("BLE_debug", "response: " + byteArrayToHexString(characteristic.getValue()));
			update(characteristic);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (DEBUG) {
				Log.d(TAG, "onDescriptorWrite: " + descriptor.toString()
						+ "\nstatus: " + status);
			}
			super.onDescriptorWrite(gatt, descriptor, status);
			SetNextDescriptor();
		}

		private String connectionState(int status) {
			switch (status) {
			case BluetoothProfile.STATE_CONNECTED:
				return "Connected";
			case BluetoothProfile.STATE_DISCONNECTED:
				return "Disconnected";
			case BluetoothProfile.STATE_CONNECTING:
				return "Connecting";
			case BluetoothProfile.STATE_DISCONNECTING:
				return "Disconnecting";
			default:
				return String
						.valueOf(status);
			}
		}
	};

	/**
	 * Posted with a delay when a flow ends; it disconnects with a stateChange event, and that
	 * disconnect builds Training records.
	 */
	Runnable _run_finish_connect = new Runnable() {
		@Override
		public void run() {
			MyWatchGattAttributes.this.disconnect(false);
		}
	};

	/**
	 * Each 14-byte entry holds a 2-byte idx, a 4-byte little-endian size and 8 ASCII hex digits of
	 * a timestamp in seconds. Entries whose idx exceeds the entry count are skipped.
	 */
	void parseFileInfo(BluetoothGattCharacteristic c) {
		int total_f_num = _info_buf.position() / 14;
		_total_size_to_read = 0;
		_cur_read_size = 0;

		ArrayList<FileInfo> need_upload_fis = new ArrayList<FileInfo>();
		if (DEBUG) Log.i(TAG, "Total record number: " + total_f_num);
		fileInfos = new ArrayList<FileInfo>();
		int idx = 0;
		for (int i = 0; i < total_f_num; i++) {
			FileInfo fi = new FileInfo();

			byte[] idxByte = new byte[2];
			for (int j = 0; j < 2; j++) {
				fi.idx += unsignedByteToInt(_info_buf.get(idx)) * 1;
				idxByte[j] = _info_buf.get(idx);
				idx++;
			}
			
			fi.idx = Consts.byte2Int(idxByte, 0, 2);
			if(DEBUG) Log.d(TAG, "new fi.idx: " + fi.idx);						
			if(DEBUG) Log.d(TAG, "fi.idx: " + fi.idx);		
			if (fi.idx > total_f_num) {
				idx += 12;
				continue;
			}

			int mul = 1;
			for (int j = 0; j < 4; j++) {
				fi.file_size += (unsignedByteToInt(_info_buf.get(idx)) * mul);
				mul *= 256;
				idx++;
			}
			if(DEBUG) Log.d(TAG, "fi.file_size: " + fi.file_size);
			for (int j = 0; j < 8; j++) {
				fi.file_utc += (char) (_info_buf.get(idx) & 0xFF);
				idx++;
			}

			fileInfos.add(fi);

			// The timestamp is parsed as hex, so "0000012C" is 300 seconds. Only files newer than
			// the last upload with at least one block are queued; a zero-size file gets blk_num 0
			// from calc and is skipped.
			long file_utc = Long.parseLong(fi.file_utc, 16);
			if (file_utc > _last_upload_time) {
				fi.file_id = new BigInteger(fi.file_utc, 16).longValue();
				fi.calc();
				String str = DateFormat.format("yyyy-MM-dd HH:mm:ss",
						new Date(file_utc * 1000)).toString();
				debugBleStatus("needUpload>> " + str + "\n");
				str = "idx: " + fi.idx + ", size: " + fi.file_size + ", name: "
						+ fi.file_utc;
				debugBleStatus(str + "\n");
				Log.e(TAG, "DebugUpload fi.blk_num>> " + fi.blk_num);
				if (fi.blk_num > 0) {
					need_upload_fis.add(fi);
					_total_size_to_read += fi.file_size;
				}
			}
		}

		_info_buf.clear();
		// The state changes before _fis is assigned, so the createTrainingRecord call inside
		// changeState cannot consume the new list.
		if (need_upload_fis.size() > 0) {
			changeState(State_E.READ_FILE);
			_fis = need_upload_fis;
			_c_read_f_idx = 0;
			try {
				Thread.sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeCharacteristic2ReadFile(_c_gatt, _bc02);
			_c_read_gc = c;
		} else {
			debugBleStatus("Upload record finish\n");
			prepareRecordGomoreDeviceId();
		}
	}

	/**
	 * The device id is read when the stored firmware version sorts at or above 3.0.07 as a string
	 * and no id is saved for this device address; otherwise the session ends.
	 */
	private void prepareRecordGomoreDeviceId(){
		boolean needReadGomoreDeviceId = (Consts.watchFwVersion != "" && Consts.watchFwVersion.compareTo("3.0.07") >= 0) ? true : false;
		if(connectDevice != null){
			String gomoreDeviceId = _pref.getGomoreDeviceId(connectDevice.getAddress());
			Log.e(TAG, "getGomoreDeviceId: " + gomoreDeviceId);
			if(!TextUtils.isEmpty(gomoreDeviceId)){
				needReadGomoreDeviceId = false;			
			}
		}
		
		if(needReadGomoreDeviceId){
			Consts.nextAction = 8;
			prepareNextAction();
		} else {
			disconnect(false);
		}		
	}

	/**
	 * Widens a byte without sign extension, so (byte) -1 gives 255.
	 */
	static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}

	/**
	 * OR-ing 0x100 forces three hex digits, and the substring keeps the last two, so 0x0A becomes
	 * "10a" and then "0a".
	 */
	String byteArrayToHexString(byte[] array) {
		StringBuffer result = new StringBuffer();
		for (byte b : array) {
			result.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1,
					3));
		}
		return result.toString();
	}

	/**
	 * Creates one daemon timer ticking every second after a one-second delay. Later calls only
	 * clear the counter and keep the running timer.
	 */
	private void startTimer(String from) {
		Log.e(TAG, "DebugTime startTimer from: " + from);
		_nTimerCnt = 0;
		if (_timer == null) {
			_timer = new Timer(true);
			_timer.schedule(new updateTimeTask(), 1000, 1000);
		}
	}

	private void closeOutputStream(FileInfo fi) {
		if (fi._output_file_stream != null) {
			try {
				fi._output_file_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fi._output_file_stream = null;
		}
	}

	private void stopTimer(String from) {
		Log.e(TAG, "DebugTime stopTimer from: " + from);
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	/**
	 * Runs on the timer's thread. After more than five ticks without data or a new request, it
	 * calls overTimeNoResponse and starts counting again.
	 */
	public class updateTimeTask extends TimerTask {
		public void run() {
			_nTimerCnt++;
			Log.e(TAG, "updateTimeTask _nTimerCnt: " + _nTimerCnt);
			if (_nTimerCnt > 5) {
				_nTimerCnt = 0;
				overTimeNoResponse();
			}
		}
	}

	/**
	 * The first file-list timeout is not broadcast. The file-list request is resent up to six
	 * times and the current block up to nine times; after that the file list ends the session, and
	 * a block moves on to the next file.
	 */
	private synchronized void overTimeNoResponse() {
		Boolean show = true;
		if (_c_state == State_E.READ_FILE_INFO && _retry_file_info_read_num == 0) {
			show = false;
		}

		if (show) {
			debugBleStatus("timeout: " + _c_state + "\n");
		}

		switch (_c_state) {
		case READ_FILE_INFO:
			if (_retry_file_info_read_num <= 5) {
				_retry_file_info_read_num++;
				_info_buf.clear();
				writeCharacteristic2ReadFileNumSize(_c_gatt, _bc02);
			} else {
				disconnect(false);
			}
			break;
		case READ_FILE:
			if (_fis == null || _fis.size() <= 0
					|| _c_read_f_idx >= _fis.size()
					|| _retry_file_read_num > 8) {
				Log.e(TAG, "_c_read_f_idx: " + _c_read_f_idx + ", _fis.size(): " + (_fis == null ? 0 : _fis.size()));
				if(_fis != null && _c_read_f_idx < _fis.size()) {
					// The skipped file's stream is closed without marking it finished, so
					// createTrainingRecord creates no record from the partial file.
					closeOutputStream(_fis.get(_c_read_f_idx));
					_hash.clear();
					_c_read_f_idx++;
					_retry_file_read_num = 0;
					_info_buf.clear();
					writeCharacteristic2ReadFile(_c_gatt, _bc02);
				} else {
					disconnect(false);
				}
			} else {
				_retry_file_read_num++;
				_info_buf.clear();
				writeCharacteristic2ReadFile(_c_gatt, _bc02);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Public path for commands from outside. A settings write first sets SETTING_CONFIG_WRITE so
	 * its reply is read by command byte. Returns false when not connected or when writeCommand
	 * refuses.
	 */
	public boolean sendCommand(byte[] data) {
		if (_c_gatt != null && _bc02 != null) {
			int cmd = unsignedByteToInt(data[0]);
			if(cmd == BLE_CMD_SETTING_CONFIG_WRITE){
				_c_state = State_E.SETTING_CONFIG_WRITE;
				return writeCommand(data, _c_gatt, _bc02);
			} else {
				return writeCommand(data, _c_gatt, _bc02);
			}			
		}

		return false;
	}

	/**
	 * Loads the payload from the Challenge folder in external storage. With f2b it opens a watch
	 * file named after the local file without its extension, in MWOS or, for nextAction 15, in
	 * TRACKS as a route. Without f2b it lists files to check for a partial upload. A read error
	 * stops the flow silently.
	 */
	private void prepareFWRawData(String fileName, boolean f2b) {
		try {
			String path = Environment.getExternalStorageDirectory().toString() + File.separator
					+ "Challenge" + File.separator + fileName;
			File file = new File(path);
			upgradeRawData = UtilsMgr.getFile(new FileInputStream(file));			
			calculateMaxPart();
			if (f2b) {
				 String displayName =  file.getName();
				 String sName = displayName;
				 int idx = displayName.lastIndexOf(".");
				 if(idx > 0){
					 sName = displayName.substring(0, idx);
				 }
				 int type = Consts.UPLOAD_FILE_TYPE_FW;
				 String folder = "MWOS";
				 if(Consts.nextAction == 15){
					 folder = "TRACKS";
					 type = Consts.UPLOAD_FILE_TYPE_ROUTE;
				 }
				 fileOpen(type, sName, folder, _c_gatt, _bc02);			
			} else {
				readAllFileInfo(_c_gatt, _bc02);
				startRetryTimer();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses Consts.initWorkoutData when it is set, otherwise keeps the previous payload, then lists
	 * files so the resume check can run.
	 */
	private void setupGomoreWorkout() {
		targetFileName = GOMORE_WORKOUT;
		if (Consts.initWorkoutData != null) {
			upgradeRawData = Consts.initWorkoutData;
		}
		Log.e(TAG, "setupGomoreWorkout: " + Consts.byteArrayToHexString(upgradeRawData));
		calculateMaxPart();
		readAllFileInfo(_c_gatt, _bc02);	
	}
	
	private  void setupGomoreLicense(){
		targetFileName = GOMORE_LICENSE;
		if (Consts.gomoreLicense != null) {
			upgradeRawData = Consts.gomoreLicense;
		}
		Log.e(TAG, "setupGomoreLicense: " + Consts.byteArrayToHexString(upgradeRawData));
		calculateMaxPart();
		readAllFileInfo(_c_gatt, _bc02);	
	}

	/**
	 * Starts the download flow: a list request, a timestamp for the request and the silence timer.
	 */
	public void readFileInfo() {
		changeState(State_E.READ_FILE_INFO);
		writeCharacteristic2ReadFileNumSize(_c_gatt, _bc02);
		Time time = new Time();
		time.setToNow();
		_last_read_time = time.toMillis(true);
		_c_read_gc = _bc02;
		startTimer("readFileInfo");
	}

	/**
	 * Matches the advertised device name; for these watches a record upload (1) becomes 10, so the
	 * firmware version is read first and its reply then moves on to 9.
	 */
	private boolean isMwWatch2() {
		return TextUtils.equals(connectDevice.getName(), "MW2 Watch")
				|| TextUtils.equals(connectDevice.getName(), "MW3 Watch");
	}

	/**
	 * Does nothing until the link and _bc02 exist. Values 3, 14 and 15 upload files (14 and 15 use
	 * open, write and close), 4 and 5 upload GoMore data, 1 and 9 download records, 6, 10 and 2
	 * read the version, 8 reads the device id, 11 reads rest HR, and 13 sends command 0x66.
	 */
	public void prepareNextAction() {
		Log.e(TAG, "prepareNextAction: " + Consts.nextAction + ", _c_gatt: " + _c_gatt + ", _bc02: " + _bc02);
		debugBleStatus(getBleStatus());
		if (_c_gatt == null || _bc02 == null) {
			Log.e(TAG, "Error!!! _c_gatt: " + _c_gatt + ", _bc02: " + _bc02);
			return;
		}

		if (isMwWatch2() && Consts.nextAction == 1) {
			Consts.nextAction = 10;
			debugBleStatus(getBleStatus());
		}

		if (Consts.nextAction == 3) {
			prepareFWRawData("tempfile.zip", false);
		} else if (Consts.nextAction == 14){
			prepareFWRawData("tempfile.zip", true);
		} else if (Consts.nextAction == 4) {
			setupGomoreWorkout();
		} else if (Consts.nextAction == 5) {
			setupGomoreLicense();			
		} else if (Consts.nextAction == 1 || Consts.nextAction == 9) {
			readFileInfo();
		} else if (Consts.nextAction == 6 || 
				Consts.nextAction == 10 ||
				Consts.nextAction == 2) {
			firmwareVersionRead(_c_gatt, _bc02);
		} else if (Consts.nextAction == 8) {
			readGomoreDeviceId(_c_gatt, _bc02);
		} else if (Consts.nextAction == 11) {
			readRestHr(_c_gatt, _bc02);
		}		
		else if (Consts.nextAction == 13){
			testXml(_c_gatt, _bc02);
		} else if (Consts.nextAction == 15){
			if(Consts.targetFileName != ""){
				Log.e(TAG, "prepareFWRawData>> " + Consts.targetFileName);
				prepareFWRawData(Consts.targetFileName, true);	
			}			
		}
	}

	/**
	 * Sends each progress line as a broadcast with one string extra; callers add their own
	 * newlines.
	 */
	private void debugBleStatus(String msg) {
		Intent debugIntent = new Intent();
		debugIntent.setAction("DEBUG_BLE_STATUS");
		debugIntent.putExtra("DEBUG_BLE_STATUS", msg);
		_cxt.sendBroadcast(debugIntent);
	}
	
	private void refreshWatchSetting(byte[] data){
		Intent refreshIntent = new Intent();
		refreshIntent.setAction("PREF_WATCH_SETTING_REFRESH");
		refreshIntent.putExtra("PREF_WATCH_SETTING_REFRESH", data);
		_cxt.sendBroadcast(refreshIntent);
	}

	/**
	 * Every command passes through here. The command is kept for retries unless it is a close, and
	 * legacy data packets are written without response. A file open skips the sleep and keeps the
	 * previously set write type.
	 */
	private boolean writeCommand(byte[] command, BluetoothGatt gatt,
			BluetoothGattCharacteristic character) {
		Log.e(TAG, "writeCommand " + byteArrayToHexString(command));
		
		if(gatt == null){
			Log.e(TAG, "Gatt error! check gatt");
			return false;
		}
		
		if(character == null){
			Log.e(TAG, "Gatt error! check characteristic");
			return false;
		}
		
		// Once a write is rejected, writeStatus stays false until the next connect resets it, and
		// every later call returns here without writing.
		if(!writeStatus){
			Log.e(TAG, "Characteristic writeStatus: " + writeStatus );
			return false;
		}
		byte cmd = command[0];
		retryTimer = 0;
		hasBleResponse = false;
		if(cmd != CLOSE_FILE) {
			retryCommand = command;
		}
		if(cmd != BLE_CMD_FILE_OPEN) {			
			SystemClock.sleep(DELAY_WRITE);
			int someProperties = DATA_WRITE == cmd || DATA_APPEND_WRITE == cmd ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
			character.setWriteType(someProperties);
		}
		boolean setValueResult = character.setValue(command);
		boolean result = gatt.writeCharacteristic(character);
		// A rejected write during an upgrade switches to UNKNOWN_ERROR and attempts a close; the
		// outer call then stores its own false result in writeStatus.
		if((!setValueResult || !result) && _c_state == State_E.UPGRADING && (cmd != CLOSE_FILE && cmd != UNZIP_FILE)){
			_c_state = State_E.UNKNOWN_ERROR;
			closeFile(_c_gatt, _bc02);
		}
		writeStatus = result;
		return result;
	}
		
	
	/**
	 * True only when the watch reports a non-zero checksum equal to the one computed over the
	 * whole local payload; a missing temp file or payload gives false.
	 */
	private boolean checkTempBinFinish(){
		boolean result = false;
		long checksumTemp = 0;
		long checksumBin = 0;
		if(tempBin != null && upgradeRawData != null){
			checksumTemp = tempBin.getCheckSum();
			checksumBin = Consts.calculateCheckSum(upgradeRawData);
			if(checksumTemp > 0 && checksumTemp == checksumBin){
				result = true;
			}
		}
		Log.d(TAG, "checkTempBinFinish result: " + result + ", checksumTemp: " + checksumTemp + ", checksumRaw: " + checksumBin);
		return result;
	}
	
	/**
	 * Picks create or append by nextAction: 3 and 13 use the firmware temp file, 4 the workout
	 * file and 5 the license file. Other values send nothing.
	 */
	private void checkTargetFile(boolean isNewTargetFile){
		if(upgradeRawData == null){
			Log.e(TAG, "upgradeRawData null");
			return;
		}
		
		if(isNewTargetFile){
			if(Consts.nextAction == 3){
				createFWBin();
			} else if (Consts.nextAction == 4){ 
				createGomoreWorkout();				
			} else if (Consts.nextAction == 5){ 
				createGomoreLicense();
			} else if (Consts.nextAction == 13){
				createFWBin();
			}
		} else {
			if(Consts.nextAction == 3){
				appendFWBin();
			} else if (Consts.nextAction == 4){ 
				appendGomoreChechsum();				
			} else if (Consts.nextAction == 5){ 
				appendGomoreLicense();
			} else if (Consts.nextAction == 13){
				appendFWBin();
			}			
		}
	}
	
	private void createFWBin(){
		Log.d(TAG, "createFWBin");
		createNewFile(UPGRADE_FW, _c_gatt, _bc02);
	}
	
	private void createGomoreWorkout(){
		Log.e(TAG, "createGomoreWorkout");
		createNewFile(GOMORE_WORKOUT, _c_gatt, _bc02);
	}
	
	private void createGomoreLicense(){
		Log.e(TAG, "createGomoreLicense");
		createNewFile(GOMORE_LICENSE, _c_gatt, _bc02);
	}
	
	private void appendFWBin(){
		Log.d(TAG, "appendFWBin");
		appendData(UPGRADE_FW, _c_gatt, _bc02);
	}
	
	private void appendGomoreChechsum(){
		Log.d(TAG, "appendGomoreChechsum");
		appendData(GOMORE_WORKOUT, _c_gatt, _bc02);
	}
	
	private void appendGomoreLicense(){
		Log.d(TAG, "appendGomoreLicense");
		appendData(GOMORE_LICENSE, _c_gatt, _bc02);
	}

	/**
	 * Rounds up, so 33 bytes give 3 packets. A null payload leaves the previous maxPart unchanged.
	 */
	private void calculateMaxPart(){
		if(upgradeRawData != null){
			maxPart = upgradeRawData.length / PAYLOAD_SIZE;
			if ((upgradeRawData.length % PAYLOAD_SIZE) > 0) {
				maxPart++;
			}
		}
	}
	
	/**
	 * Returns the payload slice of one packet. For 100 bytes, index 6 copies bytes 96 to 99.
	 * Without a payload it returns 16 zero bytes.
	 */
	private byte[] getPartOfFirmwareByte(int index) {
		byte[] commandByte = new byte[PAYLOAD_SIZE];
		if(upgradeRawData != null){
			int startIndex = index * PAYLOAD_SIZE;
			int copyLength = PAYLOAD_SIZE;
			if (index == (maxPart - 1)) { // last packet
				if ((upgradeRawData.length % PAYLOAD_SIZE) > 0) {
					copyLength = (upgradeRawData.length % PAYLOAD_SIZE);
				}
			}
			commandByte = Arrays.copyOfRange(upgradeRawData, startIndex, startIndex + copyLength);
		}
		return commandByte;
	}
	
	/**
	 * One daemon timer ticking each second; starting again only clears the counters.
	 */
	private void startRetryTimer(){
		retryTimer = 0;
		retryCount = 0;
		if(timerRetry == null){
			timerRetry = new Timer(true);
			timerRetry.schedule(new retryTimerTask(), 1000, 1000);
		}
	}
	
	private void stopRetryTimer(){
		if(timerRetry != null){
			timerRetry.cancel();
			timerRetry = null;
		}		
	}
		
	/**
	 * Little-endian, so index 300 with size 3 gives 2C 01 00; bits beyond the given size are
	 * dropped.
	 */
	private byte[] getPacketIndex(int index, int size) {
		byte[] array = new byte[size];
		for (int i = 0; i < size; i++) {
			array[i] = (byte) (index & 0xFF);
			index = index >> 8;
		}
		return array;
	}
	
	/**
	 * Every second, once more than three ticks pass with a command pending, the command is resent,
	 * at most three times; after that the timer cancels itself. It runs on the timer thread.
	 */
	public class retryTimerTask extends TimerTask {
        public void run() {
        	retryTimer++;           	
        	if(retryCommand != null && retryTimer > 3) {
				Log.e(TAG, "retryTimerTask retryTimer: " + retryTimer+ ", hasBleResponse: " + hasBleResponse + ", retryCount: " + retryCount + ", retryCommand: " + byteArrayToHexString(retryCommand));
				retryTimer = 0;
				if(!hasBleResponse){
					if(retryCount < 3 && retryCommand != null) {
						Log.e(TAG, "retryCommand command!");
						writeCommand(retryCommand, _c_gatt, _bc02);
					} else {
						timerRetry.cancel(); //Terminates this timer,discarding any currently scheduled tasks.
						timerRetry = null;
					}					
					retryCount++;
				}
			}
        }
	}	
	
	/**
	 * Sends the packet at packetIndex and advances it, or closes the file once all packets are
	 * sent. isNew selects the open, write and close commands; otherwise the legacy data write is
	 * used.
	 */
	private void dataWriteTest(String debugTag, boolean isNew){
		if(upgradeRawData != null ){
			Log.i(TAG, "dataWriteTest " + packetIndex + "/" + maxPart + ", from: " + debugTag + ", newFlow: " + isNew);
			if(packetIndex < maxPart ){
				if(packetIndex == 0){
					writeTime = System.currentTimeMillis();
				}
				byte[] data = getPartOfFirmwareByte(packetIndex);	
				if((packetIndex % 32) == 31 ){
					retryCommand = data;
				}
				writeDataSize += data.length;
				if(isNew){
					dataWrite(data, _c_gatt, _bc02, isNew);
				} else {
					if(resumeUpgrade){
						resumeUpgrade = false;
						dataWrite(data, _c_gatt, _bc02, isNew);
					} else {
						// Every 300th legacy packet closes the file instead of being sent.
						// packetIndex still advances, but the close leads to a new listing whose
						// resume step sets packetIndex from the watch's file size, for example
						// 4800 bytes back to 300.
						if(packetIndex > 0 && (packetIndex % 300) == 0 ){
							closeFile(_c_gatt, _bc02);
						} else {
							resumeUpgrade = false;
							dataWrite(data, _c_gatt, _bc02, isNew);
						}
					}
				}
				
				packetIndex++; //increase, send next.
			} else {
				if(writeTime > 0){
					Log.e(TAG, "dataWriteTest done. Size: " + Consts.getFileSize(writeDataSize) + ", processTime: " + Consts.processTime(writeTime));
				}
				if(isNew){
					fileClose(targetFileType, targetFileName, targetFolder, _c_gatt, _bc02);
				} else {
					closeFile(_c_gatt, _bc02);
				}
			}			
		}
	}
	
	/**
	 * Sets PRE_CHECK_BIN so the listing replies are read by command byte; the final 3-byte reply
	 * drives the resume decision.
	 */
	private void readAllFileInfo(BluetoothGatt gatt, BluetoothGattCharacteristic character) {
		_c_state = State_E.PRE_CHECK_BIN;		
		writeCommand(new byte[]{READ_ALL_FILE_INFO}, gatt, character);
	}
	
	private void createNewFile(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic character){
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {
			outputByte.write(new byte[] { WRITE_TO_A_NEW_FILE });
			outputByte.write(genFileName(fileName));

		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);
	}
	
	/**
	 * Builds 0x30, the type byte, an 8-byte folder and an 8-byte name, 18 bytes in total, and
	 * remembers the target so that fileClose can send the same fields.
	 */
	private void fileOpen(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic character){
		targetFileName = fileName;
		targetFileType = fileType;
		targetFolder = folder;
		_c_state = State_E.WRITE_A_NEW_FILE;
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {
			outputByte.write(new byte[] { BLE_CMD_FILE_OPEN });
			outputByte.write(new byte[]{(byte) fileType});
			Log.e(TAG, "fileOpen fileType: " + fileType + ", fileName: " + fileName + ", folder: " + folder);
			outputByte.write(genFileName(folder));
			outputByte.write(genFileName(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}
	
	
	
	/**
	 * Builds the command byte, a 3-byte little-endian packet index and up to 16 payload bytes, at
	 * most 20 bytes.
	 */
	private void dataWrite(byte[] data, BluetoothGatt gatt, BluetoothGattCharacteristic character, boolean isNew){
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {
			if(isNew){
				outputByte.write(new byte[] { BLE_CMD_FILE_WRITE_DATA });
			} else {
				outputByte.write(new byte[] { DATA_WRITE });
			}			
			outputByte.write(getPacketIndex(packetIndex, 3));
			outputByte.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}
	
	private void closeFile(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		writeCommand(new byte[]{CLOSE_FILE}, gatt, character);
	}
	
	/**
	 * Sends the same layout as fileOpen with 0x32, then clears the remembered target, which also
	 * empties targetFileName for later resume checks.
	 */
	private void fileClose(int fileType, String fileName, String folder, BluetoothGatt gatt, BluetoothGattCharacteristic character){
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {
			outputByte.write(new byte[] { BLE_CMD_FILE_CLOSE });
			outputByte.write(new byte[]{(byte) fileType});
			Log.e(TAG, "fileClose fileType: " + fileType + ", fileName: " + fileName + ", folder: " + folder);
			outputByte.write(genFileName(folder));
			outputByte.write(genFileName(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);	
		resetFileInfo();
	}
	
	private void resetFileInfo(){
		targetFileName = "";
		targetFolder = "";
		targetFileType = 0;
	}
	
	/**
	 * Sets UPGRADING so that a rejected write closes the file; the name is sent unpadded, directly
	 * after the command byte.
	 */
	private void appendData(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic character){
		_c_state = State_E.UPGRADING;
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {						
			outputByte.write(new byte[] { DATA_APPEND_WRITE });
			outputByte.write(fileName.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);
	}
	
	
	/**
	 * Sends both names unpadded one after the other, so the watch has only their byte lengths to
	 * tell them apart.
	 */
	private void changeFileName(String oldFileName, String newFileName, BluetoothGatt gatt, BluetoothGattCharacteristic character){
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {					
			outputByte.write(new byte[] { CHANGE_FILE_NAME });
			outputByte.write(oldFileName.getBytes("UTF-8"));
			outputByte.write(newFileName.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);
	}
	
	private void reboot(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		Log.e(TAG, "prepare reboot...");
		writeCommand(new byte[]{REBOOT}, gatt, character);
	}
	
	private void gomoreInitWorkout(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		Log.e(TAG, "gomoreInitWorkout");
		writeCommand(new byte[]{INIT_GOMORE_WORKOUT}, gatt, character);
	}
	
	private void gomoreInitLicense(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		Log.e(TAG, "gomoreInitLicense");
		writeCommand(new byte[]{INIT_GOMORE_LICENSE}, gatt, character);
	}
		
		
	private void deleteTempBin(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		deleteBinFile(UPGRADE_FW, gatt, character);
	}
	
	private void deleteBinFile(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic character){
		
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {					
			outputByte.write(new byte[] { DELETE_FILE });
			outputByte.write(genFileName(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}
	
	/**
	 * Pads the UTF-8 name with zeros to exactly 8 bytes. A name longer than 8 bytes makes put
	 * throw BufferOverflowException, which is not caught here.
	 */
	private byte[] genFileName(String fileName) { 
		Log.e(TAG, "genFileName: " + fileName);
		ByteBuffer buf = ByteBuffer.allocate(8);
		try {
			byte[] bytes = fileName.getBytes("UTF-8");
			buf.put(bytes);
			if(bytes.length < 8){
				int restLen = 8 - bytes.length;
				for (int i = 0; i < restLen; i++) {
					buf.put((byte) 0);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return buf.array();
	}
	
	/**
	 * Sets UPGRADING before sending; the reply handler then sets nextAction 7 and may delete the
	 * temp file.
	 */
	private void unzipTempBin(String fileName, BluetoothGatt gatt, BluetoothGattCharacteristic character){
		_c_state = State_E.UPGRADING;
		
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {						
			outputByte.write(new byte[] { UNZIP_FILE });
			outputByte.write(fileName.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}
	
	/**
	 * Each read command sets its state before writing, so the reply is read by command byte in
	 * SaveReceiveData.
	 */
	private void settingConfigRead(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		_c_state = State_E.SETTING_CONFIG_READ;		
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {			
			outputByte.write(new byte[] {  BLE_CMD_SETTING_CONFIG_READ });
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}

	private void firmwareVersionRead(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		_c_state = State_E.FIRMWARE_VERSION_READ;		
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {			
			outputByte.write(new byte[] {  BLE_CMD_READ_FW_VERSION });
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);				
	}
	
	private void readGomoreDeviceId(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		_c_state = State_E.READ_GOMORE_DEVICE_ID_AND_SECRET_KEY;		
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {			
			outputByte.write(new byte[] {  BLE_CMD_READ_GOMORE_ID });
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}
	private void readRestHr(BluetoothGatt gatt, BluetoothGattCharacteristic character){
		_c_state = State_E.READ_REST_HR;		
		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {			
			outputByte.write(new byte[] {  BLE_CMD_READ_REST_HR });
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}
	
	private void testXml(BluetoothGatt gatt, BluetoothGattCharacteristic character){

		ByteArrayOutputStream outputByte = new ByteArrayOutputStream();
		try {			
			outputByte.write(new byte[] {  0x66 });
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeCommand(outputByte.toByteArray(), gatt, character);		
	}
	
	/**
	 * Integer percentage of packets sent, for example 350 of 700 gives 50; 0 before the first
	 * packet or without a payload.
	 */
	public int getUpgradePercent(){
		if(packetIndex > 0 && maxPart > 0){
			return (packetIndex * 100) / maxPart;
		}
		
		return 0;
	}
	
	/**
	 * Text for the broadcast log for each known nextAction value; any other value gives only a
	 * newline.
	 */
	private String getBleStatus(){
		String statusInfo = "";
		switch(Consts.nextAction){
			case 3:
				statusInfo = "firmware upgrade";
				break;
			case 14:
				statusInfo = "firmware upgrade new";
				break;
			case 1:
				statusInfo = "upload record";
				break;
			case 9:
				statusInfo = "upload record new ";
				break;
			case 2:
				statusInfo = "modify setting";
				break;
			case 7:
				statusInfo = "firmware upgrade finish";
				break;
			case 4:
				statusInfo = "gomore init workout";
				break;
			case 5:
				statusInfo = "gomore init license";
				break;
			case 6:
				statusInfo = "read firmware version";
				break;
			case 10:
				statusInfo = "check firmware version";
				break;
			case 8:
				statusInfo = "read gomore device id, secret key";
				break;
			case 11:
				statusInfo = "read rest hr";
				break;
		}
		return statusInfo + "\n";
	}
	
	/**
	 * Only six states have text, and CONNECTING uses the same string as NOT_CONNECTED; any other
	 * state returns an empty string without a newline.
	 */
	private String getStatusString(State_E state){
		Context cxt = _cxt;
		String statusInfo = "";
		switch (state) {
			case READ_FILE_INFO:
				statusInfo = cxt.getString(R.string.mwwatch_read_file_info);
				break;
			case READ_FILE:
				statusInfo = cxt.getString(R.string.mwwatch_read_file);
				break;
			case NOT_CONNECTED:
				statusInfo = cxt.getString(R.string.mwwatch_not_connect);
				break;
			case CONNECTING:
				statusInfo = cxt.getString(R.string.mwwatch_not_connect);
				break;
			case CONNECTED:
				statusInfo = cxt.getString(R.string.mwwatch_connected);
				break;			
			case ENABLE_SERVICE:
				statusInfo = cxt.getString(R.string.mwwatch_enable_service);
				break;
			default:
				return "";
		}
		statusInfo += "\n";
		return statusInfo;
	}
	
}
