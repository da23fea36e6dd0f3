/*
 * Runs the watch screen, which talks to the watch over BLE, or reads it from USB OTG storage when
 * the phone has no BLE. Each button stores an action code in the shared Consts.nextAction and
 * calls prepareScanDevice, which starts a scan through MyBLEMgr. When _myble_evt reports found
 * devices, the fragment binds MyWatchService and connects to the first device. The service reports
 * back through _watch_service_evt, which branches on the same action code. Daemon timers post
 * runnables to the activity's UI handler, which poll the service or the training database for
 * progress. readlogDone re-enables the buttons and decides which screen comes next.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWApplication;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.datas.GomoreInfo;
import com.miviria.challenge.datas.RecordTrack;
import com.miviria.challenge.datas.WatchSettingConfig;
import com.miviria.challenge.datas.converts.MwBinReader;
import com.miviria.challenge.frgs.utils.AlertCaller;
import com.miviria.challenge.frgs.utils.DownloadFIleTask;
import com.miviria.challenge.frgs.utils.FileHandle;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.InitGomoreWorkoutTask;
import com.miviria.challenge.frgs.utils.LogGomoreLicenseTask;
import com.miviria.challenge.frgs.utils.LogUserHeartRateTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TrUploaderTask;
import com.miviria.challenge.frgs.utils.getLastUploadTime;
import com.miviria.challenge.services.MyWatchService;
import com.miviria.challenge.services.utils.MyBLEMgr;
import com.miviria.challenge.services.utils.MyWatchGattAttributes;
import com.miviria.challenge.utils.GPSWatchMgr;
import com.miviria.challenge.utils.M1Logger;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.internets.GdInternet;
import com.miviria.challenge.utils.locations.GdLocation;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.utils.services.GdService;
import com.miviria.challenge.views.GPSWatchSelectView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every lifecycle and UI path casts mContext to MWMainActivity, for preferences, handlers,
 * fragment replacement and the upload check, so the fragment can only be attached to that
 * activity.
 */
public class GPSWatchFragment extends MWFragment {

	private static final String TAG = "GPSWatchFragment";
    /**
     * What runui_update_scan sends to hdui_scan; handleMessage does not look at the code.
     */
    private static final int UPDATE_UI_SUCCESS = 0;
	/**
	 * When false, the Log calls it guards are skipped; DEBUG_WRITE_TO_FILE below instead routes
	 * the scan trace lines to logger.error.
	 */
	private static final Boolean DEBUG = false;
	private static final Boolean DEBUG_WRITE_TO_FILE = true;
	public static final int REQUEST_ENABLE_BT = 40001;

	GPSWatchSelectView _gps_watch_select_view;
	GPSWatchMgr _gps_watch_mgr;

	TextView _percent_txt;			/* Progress */
	RelativeLayout _otg_msg_layout;
	TextView _otg_msg_txt;
	TextView _txt;
	ProgressBar _percent_bar;
	RelativeLayout _progress_layout;
	TextView _progress_msg_txt;
	/**
	 * Devices from the last scan that found any; index 0 is the device handed to the service and
	 * shown on screen.
	 */
	ArrayList<BluetoothDevice> _devices;
	TextView textViewWatchInfo;
	TextView textViewWatchName;
	ImageView watchImage;
	ScrollView debugScrollView;
	TextView debugText;
	TextView textViewProcessStatus;
	LinearLayout layoutResetTip;
	TextView watchManual;
	TextView textViewDeviceInfo;

	/**
	 * Set to the first scanned device in displayDevices; readlogDone checks its name to decide
	 * whether to run the pending workout-profile initialisation.
	 */
	BluetoothDevice targetDevice = null;
	/**
	 * Stored in a field so the posted runnable in displayTip reads the value of the latest call
	 * when it finally runs.
	 */
	boolean tipFlag = false;
	
	MyBLEMgr _myble_mgr;
	/**
	 * Last state reported by MyBLEMgr; runui_scan polls it to notice that scanning ended without a
	 * connection.
	 */
	MyBLEMgr.State_E _bleMgr_state;
	/**
	 * One-shot flag: set when a scan finds devices and cleared in onServiceConnected, so connect
	 * runs once per scan even if the binding fires again.
	 */
	boolean _to_connect = false;
	MyTracksProviderUtils _provider_utils;
	MwPref _pref;
	/**
	 * Drives either the read-progress task or the upload-progress task. startTimerUploadProgress
	 * cancels it first, so the two never run together.
	 */
	Timer _timer = null;
	Timer _timer_scan = null;
	Timer timerUpgrade = null;
	
	/**
	 * Last upload time from the server, in seconds since the epoch. Record file times parsed from
	 * hex are compared against it; a file at or before this time counts as already uploaded.
	 */
	long _last_upload_time = 0;
	/**
	 * Training row ids whose upload uiUploadProgress watches; filled by the service's readFinsih
	 * or by the OTG import.
	 */
	ArrayList<Long> _rid = new ArrayList<Long>();
	int _needUploadCnt = 0;
	int _uploadedCnt = 0;
	
	/**
	 * Simulated progress shown while the service reports no real percentage; it rises by one per
	 * step up to 30 and is set back to 0 by uiReadOff.
	 */
	int _pcnt = 0;
	/**
	 * Service state ordinal seen last; a change bumps the simulated progress once.
	 */
	int _srv_state = 0;
	/**
	 * -1 means no read is shown; confirmLeaveNew leaves at once in that case and asks for
	 * confirmation otherwise.
	 */
	int current_state = -1;

	boolean _isuploaded = false;
	/**
	 * True while updateExternalStorageState has found a watch folder on mounted storage; scan
	 * requests then read that folder instead of scanning BLE.
	 */
	boolean _OTG_Mode = false;
	File _MWBinFolder = null;
	boolean _isSupportBLE = false;

	/**
	 * Passed empty to the MyBLEMgr constructor; nothing in this class assigns them later.
	 */
	String _strBondedDeviceName = "";
	String _strBondedDeviceAddr = "";

	boolean _bIsConnected = false;

	BluetoothDevice _connectDevice = null;
	MywatchReceiver _mywatch_receiver;
	IntentFilter _mywatch_filter;
	MyWatchGattAttributes _mywatch_gatt_attrs;
	private MyWatchService _mywatch_service;

	/**
	 * Empty-scan count, cleared by resetState. From 2 on, prepareScanDevice turns
	 * Consts.autoConnect on, and at 3 scanning gives up.
	 */
	private int retryScan = 0;
	/**
	 * Counts disconnect events for the fragment's lifetime; the first two trigger a rescan and
	 * later ones show the GATT status alert.
	 */
	private int retryDisconnect = 0;
	/**
	 * Set after three empty scans. From then on the click handlers prompt for GPS on any phone
	 * brand, not only the listed ones.
	 */
	private boolean scanEmpty = false;

	private BroadcastReceiver receiverServiceDestroy = null;
	/**
	 * Guards unregisterReceiverServiceDestroy so that unregistering a receiver that was never
	 * registered is not attempted.
	 */
	private boolean isRegisterReceiverServiceDestroy = false;

	/**
	 * Bounds the recursion in resetBluetooth; only the call that sees it at 0 disables the
	 * adapter.
	 */
	private int resetCount = 0;

	Button _gps_watch_read_btn;

	private BleDebugReceiver bleDebugReceiver;
	BroadcastReceiver _mExternalStorageReceiver;

	M1Logger logger;
	private Context mContext;

	private RecordTrack recordTrack;
	private BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Lines collected from UPLOAD_RECORD_STATUS broadcasts. If the list is non-null when a read
	 * fails, readlogDone opens the upload-records screen with it; getLastUploadTime clears it.
	 */
	private ArrayList<String> uploadRecords;

	private ExtendedServiceConnection extendedServiceConnection = null;
	private GdLocation gdLocation = null;

	/**
	 * Together with the next three fields, this yields the upgrade time estimate in
	 * uiUpgradeProgress: the last polled percentage, the previous one, the measured time per
	 * percent and when that measurement began.
	 */
	private int upgradePercent = 0;
	private int upgradePercentTemp =0;
	private long upgrade1PercentTime = 0;
	private long tempCurrentTime = 0;

	TextView functionUpload;
	TextView functionConfig;
	TextView functionUpgrade;
	TextView functionReadGomoreDeviceId;
	TextView functionReadRestHr;
	TextView functionUpdateProfile;
	TextView functionTestWrite;
	TextView functionDownloadTrackHiking;
	TextView functionDownloadTrackRace;

	/**
	 * Lets only one showAlert dialog be open at a time; tapping its OK button clears the flag.
	 */
	private boolean isAlertShow = false;

	public GPSWatchFragment() {
	}

	/**
	 * A non-null track makes onViewCreated start the track-download action (code 15) at once, with
	 * the zip name taken from its path.
	 */
	public static GPSWatchFragment newInstance(RecordTrack recordTrack){
		GPSWatchFragment gpsWatchFragment = new GPSWatchFragment();
		if(recordTrack != null){
			gpsWatchFragment.recordTrack = recordTrack;
		}
		return gpsWatchFragment;
	}

	/**
	 * Created lazily so that onResume registers and onPause unregisters the very same receiver
	 * instance.
	 */
	public BleDebugReceiver getBleDebugReceiver(){
		if(bleDebugReceiver == null){
			bleDebugReceiver = new BleDebugReceiver();
		}
		return bleDebugReceiver;
	}

	/**
	 * The context is kept here because onCreate and onCreateView use it before getActivity would
	 * be convenient. The default adapter is null on phones without Bluetooth, which the click
	 * handlers check.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		mContext = activity;

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		AppCompatActivity aca = ((AppCompatActivity)activity);
		ActionBar ab = aca.getSupportActionBar();
		if(ab != null)
		{
			ab.setDisplayShowTitleEnabled(true);
	        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	        ab.setTitle(R.string.gps_watch);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Any "mywatch_connect_finish" broadcast only hides the progress UI, through uiReadOff.
		_mywatch_filter = new IntentFilter("mywatch_connect_finish");
		_mywatch_receiver = new MywatchReceiver();

		if(UtilsMgr.isSupportBle(mContext))
		{
			_isSupportBLE = true;
		}

		logger = ((MWApplication) mContext.getApplicationContext()).getDebugLogger();

		extendedServiceConnection = new ExtendedServiceConnection();

		// Kept so the click handlers can check that GPS is on and show the enable-GPS prompt
		// before scanning.
		if(gdLocation == null){
			gdLocation = new GdLocation(mContext, null);
		}
	}

	public View onCreateView(
		LayoutInflater inflater, 
		ViewGroup container, 
		Bundle savedInstanceState)
	{
		// The managers are built here because they need the activity's preferences and background
		// handler. A new MyBLEMgr is made each time the view is created, and it reports scan
		// states through _myble_evt.
		_pref = ((MWMainActivity)mContext).getPref();
		_gps_watch_mgr = new GPSWatchMgr(_pref);
		_myble_mgr = new MyBLEMgr(mContext, _pref, _gps_watch_mgr, 
				((MWMainActivity)mContext).getBGHandler(), _myble_evt, true,
				_strBondedDeviceName, _strBondedDeviceAddr);
			
		_provider_utils = MyTracksProviderUtils.Factory.get(mContext);

		// Inflate the layout for this fragment
		View rootView = null;
		rootView = inflater.inflate(R.layout.frag_gpswatch, container, false);
			 
		return rootView;
 	}

	/**
	 * Builds the workout initialisation data off the main thread. On success the bytes go into
	 * Consts.initWorkoutData and the profile-update action starts. On failure an alert is shown
	 * and the buttons are re-enabled.
	 */
	private void updateGomoreWorkout(String workoutType){
		InitGomoreWorkoutTask initGomoreWorkoutTask = new InitGomoreWorkoutTask(mContext, workoutType);
		initGomoreWorkoutTask.setupTaskCallback(new InitGomoreWorkoutTask.TaskCallback() {
			@Override
			public void onFinish(boolean isOK, byte[] initWorkoutData) {
				if(isOK){
					Consts.initWorkoutData = initWorkoutData;
					prepareUpdateProfile();
				} else {
					showAlert("", "Without Gomore!");
					refreshFunction(true, "updateGomoreWorkout");
				}
			}
		});
		initGomoreWorkoutTask.execute();
	}

	/**
	 * Without prepared data nothing is scanned, so a failed or skipped initialisation task never
	 * starts action 4.
	 */
	private void prepareUpdateProfile(){
		if(Consts.initWorkoutData != null) {
			Consts.nextAction = 4;
			prepareScanDevice();
		}
	}

	/**
	 * The views must be bound first, because the storage check, the device info display and the
	 * listeners all touch them. The storage watcher can show the OTG prompt right away.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		findViews(view);

		_progress_layout.setVisibility(View.INVISIBLE);
		_txt.setVisibility(View.GONE);

		((MWMainActivity)mContext).checkUploadTr();

		startWatchingExternalStorage();
		displayDeviceInfo();
		watchImage.setVisibility(View.GONE);
		initListeners();

		if(recordTrack != null){
			Consts.nextAction = 15;
			String path = recordTrack.getBinZipPath();
			// Keeps the text after the last slash: "/a/b/route.zip" gives "route.zip". A path
			// without a slash gives lastIndexOf -1, so substring(0) returns the whole path.
			Consts.targetFileName = path.substring(path.lastIndexOf('/') + 1);
			prepareScanDevice();
		}
	}

	/**
	 * The BLE branch wires every watch action. The else branch leaves only the upload button,
	 * which then reads records from OTG storage.
	 */
	private void initListeners() {
		if(_isSupportBLE) {
			boolean isHasGomore = _pref.hasTurnOnGomoreUpdate();
			boolean isHasTmp = _pref.hasTurnOnUploadTrack();

			_otg_msg_layout.setVisibility(View.GONE);
			functionUpload.setText(mContext.getString(R.string.ble_readlog));
			functionUpload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Internet is required before anything else, because the read starts by
					// fetching the last upload time from the server.
					if (!GdInternet.isConnect(mContext)) {
						Toast.makeText(mContext, mContext.getString(R.string.please_turn_on_internet), Toast.LENGTH_SHORT).show();
						return;
					}

					// From Android M on, a missing adapter ends the tap. If neither check 105 nor
					// 106 passes, group 102 is requested and the tap ends, so the user must tap
					// again after granting.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (mBluetoothAdapter == null) {
							Toast.makeText(mContext, "設備不支援藍芽", Toast.LENGTH_LONG).show();
							return;
						} else {
							if (!UtilsMgr.checkPermissions(mContext, 105) &&
									!UtilsMgr.checkPermissions(mContext, 106)) {
								UtilsMgr.requestPermissions(mContext, 102);
								return;
							} else {
								// The GPS prompt is limited to the listed brands until a scan has
								// come back empty three times (scanEmpty); after that it applies
								// to every phone with GPS off.
								if (gdLocation != null &&
										(Build.BRAND.toLowerCase().equals("asus")
												|| Build.BRAND.toLowerCase().equals("sony")
												|| Build.BRAND.toLowerCase().equals("samsung")
												|| scanEmpty) &&
										!gdLocation.isGPSEnable()) {
									gdLocation.createGpsDisabledAlert();
									return;
								}
							}
						}
					}

					// Each missing permission is requested and ends the tap; the checks run in
					// order, so a user may need several taps.
					if (!UtilsMgr.checkPermissions(mContext, 101)) {
						UtilsMgr.requestPermissions(mContext, 101);
						return;
					}

					if (!UtilsMgr.checkPermissions(mContext, 103)) {
						UtilsMgr.requestPermissions(mContext, 103);
						return;
					}

					// Starts the chain: server time, then a scan, then the read, then the upload
					// polling.
					getLastUploadTime();
				}
			});

			functionConfig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (mBluetoothAdapter == null) {
							Toast.makeText(mContext, "設備不支援藍芽", Toast.LENGTH_LONG).show();
							return;
						} else {
							if (!UtilsMgr.checkPermissions(mContext, 105) &&
									!UtilsMgr.checkPermissions(mContext, 106)) {
								UtilsMgr.requestPermissions(mContext, 102);
								return;
							} else {
								// The config and upgrade buttons use a shorter brand list for the
								// GPS prompt than the upload button does.
								if (gdLocation != null && (Build.BRAND.toLowerCase().equals("asus") || scanEmpty) && !gdLocation.isGPSEnable()) {
									gdLocation.createGpsDisabledAlert();
									return;
								}
							}
						}
					}

					if (!UtilsMgr.checkPermissions(mContext, 101)) {
						UtilsMgr.requestPermissions(mContext, 101);
						return;
					}

					// Clearing retryScan gives this action its full three scan attempts, however
					// the previous action ended.
					resetState();
					Consts.nextAction = 2;
					prepareScanDevice();
				}
			});

			functionUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (mBluetoothAdapter == null) {
							Toast.makeText(mContext, "設備不支援藍芽", Toast.LENGTH_LONG).show();
							return;
						} else {
							if (!UtilsMgr.checkPermissions(mContext, 105) &&
									!UtilsMgr.checkPermissions(mContext, 106)) {
								UtilsMgr.requestPermissions(mContext, 102);
								return;
							} else {
								if (gdLocation != null &&
										(Build.BRAND.toLowerCase().equals("asus") || scanEmpty) &&
										!gdLocation.isGPSEnable()) {
									gdLocation.createGpsDisabledAlert();
									return;
								}
							}
						}
					}
					if (!UtilsMgr.checkPermissions(mContext, 101)) {
						UtilsMgr.requestPermissions(mContext, 101);
						return;
					}

					resetState();
					Consts.nextAction = 6;
					prepareScanDevice();
				}


			});

			// The next two buttons stay hidden unless the workout-update preference is on; see
			// isHasGomore below.
			functionReadGomoreDeviceId.setVisibility(View.GONE);
			functionReadGomoreDeviceId.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Consts.nextAction = 8;
					prepareScanDevice();
				}
			});

			functionReadRestHr.setVisibility(View.GONE);
			functionReadRestHr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Consts.nextAction = 11;
					prepareScanDevice();
				}
			});

			functionUpdateProfile.setVisibility(View.GONE);
			functionUpdateProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button always starts with the run profile; checkNeedInit may follow up
					// with the cycle profile once the first one finishes.
					updateGomoreWorkout(Consts.WORKOUT_TYPE_RUN);
				}
			});

			if(isHasGomore){
				functionReadGomoreDeviceId.setVisibility(View.VISIBLE);
				functionUpdateProfile.setVisibility(View.VISIBLE);
			}

			functionTestWrite.setVisibility(View.GONE);
			functionTestWrite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Consts.nextAction = 13;
					prepareScanDevice();
				}
			});

			functionDownloadTrackRace.setVisibility(View.GONE);
			functionDownloadTrackRace.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DOWNLOAD_RECORD_TRACK, false, true, 0);
				}
			});

			functionDownloadTrackHiking.setVisibility(View.GONE);
			functionDownloadTrackHiking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DOWNLOAD_RECORD_TRACK, false, true, 1);
				}
			});

			if(isHasTmp){
				functionDownloadTrackRace.setVisibility(View.VISIBLE);
				functionDownloadTrackHiking.setVisibility(View.VISIBLE);
			}

		} else {
			_otg_msg_layout.setVisibility(View.VISIBLE);
			functionUpload.setText(mContext.getString(R.string.otg_readlog));
			// Without BLE, a tap reads OTG storage straight away, with no confirmation, when a
			// watch folder has already been found; otherwise it shows a notice.
			functionUpload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (_OTG_Mode) {
						updateExternalStorageState(false);
					} else {
						String msg = mContext.getString(R.string.otg_not_detected);
						AlertCaller.showOkDialog(mContext, "OTG", msg,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
					}
				}
			});
		}

		watchManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String manualUrl = "https://www.watch-vendor.example/artapp/watchManual.php";
				openManual(manualUrl);
			}
		});
	}

	/**
	 * Builds a JSON object with cmd, auth and url, and hands it to UtilsMgr as the text "mwapp:"
	 * followed by the JSON, for example mwapp:{"cmd":"webview","auth":"1","url":"..."}.
	 */
	private void openManual(String manualUrl){
		try {
			JSONObject jsonCmd = new JSONObject();
			jsonCmd.put("cmd", "webview");
			jsonCmd.put("auth", "1");
			jsonCmd.put("url", manualUrl);
			UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonCmd.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached through the "watch_fw_update_start" broadcast. After the user confirms, the buttons
	 * are disabled and the firmware zip named by the stored id is downloaded. Action 3 starts only
	 * once the download has succeeded.
	 */
	private void preCheck(){
		FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
		SimpleConfirmDialogFragment confirm = new SimpleConfirmDialogFragment();
		confirm.setDisplayContent("確認更新韌體!", null, null);
		confirm.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {

			@Override
			public void onClick(boolean result) {
				if(result) {
					refreshFunction(false, "preCheck");
					String firmId = ((MWMainActivity)mContext).getPref().getDownloadFwFileName();
					if(!TextUtils.isEmpty(firmId)){
						String url = "https://www.watch-vendor.example/download/firmware/MW2/MW2_" + firmId + ".zip";
						new DownloadFIleTask(url) {
							@Override
							protected void onPostExecute(Boolean ok) {
								// Runs on the main thread once the download finishes, and only
								// then is the upgrade action started.
								if(ok){
									Consts.nextAction = 3;
									prepareScanDevice();
								} else {
									Toast.makeText(mContext, mContext.getString(R.string.error_downloading_firmware) + ":" + firmId, Toast.LENGTH_SHORT).show();
									refreshFunction(true, "preCheck download firmware");
								}
							}
						}.execute();
					}
				}
			}
		});
		confirm.show(ft, TAG);
	}

	private void displayDeviceInfo(){
		String deviceInfo = _pref.getDeviceInfo();
		textViewDeviceInfo.setText(deviceInfo);
	}

	/**
	 * The flag is written before posting; the runnable shows the layout and then hides it again if
	 * the flag is false.
	 */
	private void displayTip(boolean isShow){
		this.tipFlag = isShow;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				layoutResetTip.setVisibility(View.VISIBLE);
				if(!tipFlag){
					layoutResetTip.setVisibility(View.GONE);
				}
			}
		});
	}

	private void resetState(){
		retryScan = 0;
	}

	/**
	 * Consts.autoConnect follows the retry count: it is false for retryScan 0 and 1 and true from
	 * 2. For example, the third attempt after two empty scans uses autoConnect. Both runnables are
	 * queued on the UI thread, with the scan update first.
	 */
	private void prepareScanDevice(){
		String log = "retryScan: " + retryScan + ", autoConnect: " + Consts.autoConnect;
		Consts.autoConnect = false;
		if(retryScan >= 2){
			Consts.autoConnect = true;
		}
		refreshFunction(false, "prepareScanDevice");

		cleanTargetWatchInfo();

		((MWMainActivity)mContext).runOnUiThread(runui_update_scan);
		((MWMainActivity)mContext).runOnUiThread(runnableScanStatus);
	}

	/**
	 * Posted to the main looper so it can run from the BLE manager and broadcast callbacks.
	 */
	private void cleanTargetWatchInfo(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				textViewWatchName.setText("");
				textViewWatchInfo.setText("");
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		if(DEBUG) Log.d(TAG, "+ onDetach +");
		
		AppCompatActivity aca = ((AppCompatActivity)getActivity());
		ActionBar ab = aca.getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		if(DEBUG) Log.d(TAG,"onSaveInstanceState");
	}

	/**
	 * Shows the rescan and disconnect counters; prepareScanDevice posts it after each scan is
	 * queued.
	 */
	Runnable runnableScanStatus = new Runnable() {
		@Override
		public void run() {
			String reupload = "藍芽重新掃描次數: " + retryScan + ", 連線中斷次數: " + retryDisconnect;
			textViewProcessStatus.setText(reupload);
		}
	};
	
	/**
	 * Callbacks from MyWatchService. They run on whatever thread the service uses, which is why
	 * the helpers they reach post their view changes to the main looper.
	 */
	MyWatchService.Event _watch_service_evt = new MyWatchService.Event() {

		@Override
		public void readFinsih(ArrayList<Long> fid) {
			Log.d(TAG, "Consts.nextAction: " + Consts.nextAction + ", readFinsih, fid: " + fid);
			// Action codes 1 and below take the record-read path: the returned ids are watched by
			// the upload-progress timer, as for code 9.
			if(Consts.nextAction <= 1){
				_rid = fid;
				startTimerUploadProgress();
			} else {
				if(Consts.nextAction == 3 || Consts.nextAction == 14){
					// The completion alert appears only when the last uiUpgradeProgress poll saw
					// 100; an earlier finish produces no alert.
					if(upgradePercent == 100){
						showAlert("更新完成", "請等待手錶更新!");
						debugBleStatus("請等待手錶更新!\n");
					}
				} else if(Consts.nextAction == 4){
					// A finished profile upload may leave another profile flag set, which
					// checkNeedInit handles.
					checkNeedInit();
				} else if(Consts.nextAction == 9){
					_rid = fid;
					startTimerUploadProgress();
				} else if(Consts.nextAction == 15){
					showAlert("下載完成", "路徑已下載到手錶裡!");
					debugBleStatus("路徑已下載到手錶裡!\n");
				}
			}
		}

		@Override
		public void myWatchDisconnect(int errorCode) {
			if(DEBUG)Log.e(TAG, "myWatchDisconnect: " + errorCode);
			disconnectAlert(errorCode);
		}

		@Override
		public void settingConfigReadDone(WatchSettingConfig watchSettingConfig) {
			if(watchSettingConfig != null) {
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.WATCH_SETTING_CONFIG, true, true, watchSettingConfig);
			}
		}

		@Override
		public void firmwareVersionReadDone(byte[] version) {
			// Only a version of exactly 7 bytes opens the upgrade screen; other lengths and null
			// are ignored.
			if(version != null && version.length == 7){
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.WATCH_UPGRADE, false, true, version);
			}
		}

		@Override
		public void showMsg(String msg) {
			if(msg != null) {
				showAlert("", msg);
			}
		}

		@Override
		public void readGomoreInfo(GomoreInfo gomoreInfo) {
			logGomoreInfo(gomoreInfo);
		}

		@Override
		public void readRestHr(int restHr) {
			logRestHr(restHr);
		}
	};

    /**
     * Each of these runnables is posted by a TimerTask onto the activity's UI handler, so the
     * progress methods they call run on the main thread.
     */
    private Runnable runui_update_progress = new Runnable() {
    	@Override
		public void run() {
    		uiUpdateProgress();
		}
    };
	
    private Runnable runui_upload_progress = new Runnable() {
    	@Override
		public void run() {
    		uiUploadProgress();
		}
    };

    private Runnable runnableUpgrade = new Runnable() {
		@Override
		public void run() {
			uiUpgradeProgress();
		}
	};
	
    private Runnable runui_scan = new Runnable() {
    	@Override
		public void run() {
    		// Polled every 500 ms while scanning. NONE means the manager stopped without handing
    		// over devices, so the progress is hidden and this polling ends.
    		if(_bleMgr_state == MyBLEMgr.State_E.NONE){
    			uiReadOff();
    			stopScanTimer();
    		}
		}
    };
    
	/**
	 * On FINISH_SCANNING the first device is chosen and the service is bound. An empty result
	 * rescans until retryScan reaches 3: the empty results move it 0→1 and 1→2, each followed by a
	 * rescan, and 2→3 gives up.
	 */
	MyBLEMgr.Event _myble_evt = new MyBLEMgr.Event() {

		@Override
		public void stateChange(MyBLEMgr.State_E new_state){
			Log.d(TAG, "stateChange: " + new_state);
			_bleMgr_state = new_state;
			if(_bleMgr_state == MyBLEMgr.State_E.FINISH_SCANNING){
				ArrayList<BluetoothDevice> devices = _myble_mgr.getDevices();
				if(devices != null && devices.size() > 0){
					displayDevices(devices);
					_devices = devices;
					_connectDevice = _devices.get(0);
					_to_connect = true;
					// Binding makes onServiceConnected run, which connects because _to_connect is
					// now true.
					callMyWatchService();
					stopScanTimer();
				} else {
					retryScan++;
					if(retryScan < 3) {
						prepareScanDevice();
					} else {
						scanEmpty = true;
						// Bluetooth is switched off and on once through resetBluetooth, and a
						// dialog ends the attempt through readlogDone(false).
						resetBluetooth();
						String msg = mContext.getString(R.string.ble_cannot_find_device);
						AlertCaller.showOkDialog(mContext, "BLE", msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								_bleMgr_state = MyBLEMgr.State_E.NONE;
								readlogDone(false);
							}
						});
					}
				}
			} else if(_bleMgr_state == MyBLEMgr.State_E.NONE) {
				readlogDone(false);
			}
		}
	};

	/**
	 * Raises the simulated progress, clears the previous scan log and disables the buttons. It
	 * then hands over to hdui_scan, which chooses between reading OTG storage and BLE.
	 */
	Runnable runui_update_scan = new Runnable(){

		@Override
		public void run() {
			if(DEBUG)Log.d(TAG,"runui_update_scan start");
    		if(DEBUG_WRITE_TO_FILE)logger.error("runui_update_scan start");
    		
    		_progress_layout.setVisibility(View.VISIBLE);
    		if (_pcnt < 30) {
            	_pcnt++;
            }
    		cleanScanLog();
    		_percent_bar.setProgress(_pcnt); 
    		_percent_txt.setText(String.valueOf(_pcnt)+"%");
    		_progress_msg_txt.setText(R.string.scan_ble);
    		refreshFunction(false, "runui_update_scan");
    		if(DEBUG)Log.d(TAG,"runui_update_scan obtainMessage");
    		if(DEBUG_WRITE_TO_FILE)logger.error("runui_update_scan obtainMessage");
    		hdui_scan.obtainMessage(UPDATE_UI_SUCCESS).sendToTarget();	
        }
    };
    
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. A scan starts only when MyWatchService is not already running and no
     * scan is in progress.
     */
    private Handler hdui_scan = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(_OTG_Mode){
				if(DEBUG_WRITE_TO_FILE)logger.error("hdui_scan OTG mode");
				updateExternalStorageState(false);
			}
			else{
				if(DEBUG)Log.d(TAG, "hdui_scan NOT OTG mode");
				if(DEBUG_WRITE_TO_FILE)logger.error("hdui_scan NOT OTG mode");
				Context context = getActivity();
				if(context == null){
					context = mContext;
				}if(context != null && !GdService.isServiceRunning("com.miviria.challenge.services.MyWatchService", context)){
					if(DEBUG)Log.d(TAG, "MyWatchService is not running");
					if(DEBUG_WRITE_TO_FILE)logger.error("MyWatchService is not running");
					uiReadOn();
					if (!_myble_mgr.isScanning()) {
						startScan();
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Dispatches on the broadcast action: debug text is appended to the log view, the
	 * firmware-start action opens the confirm dialog, and upload status lines are collected.
	 */
	public class BleDebugReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ble_debug")) {
				String log = intent.getStringExtra("ble_device");
				refreshDebugStatus(log);
			} else if(intent.getAction().equals("watch_fw_update_start")){
				preCheck();
			} else if(intent.getAction().equals("DEBUG_BLE_STATUS")){
				String log = intent.getStringExtra("DEBUG_BLE_STATUS");
				refreshDebugStatus(log);
			} else if(intent.getAction().equals("UPLOAD_RECORD_STATUS")){
				String log = intent.getStringExtra(intent.getAction());
				refreshUploadRecords(log);
			}
		}
	}

	public class MywatchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			uiReadOff();
		}
	 }

	/**
	 * The TimerTasks below run on their Timer's background thread and only post their runnable to
	 * the UI handler, skipping the tick if the activity has no handler.
	 */
	public class updateTimeTask extends TimerTask {
		
		public void run(){
			if (((MWMainActivity)mContext).getUIHandler() != null)
			{
				((MWMainActivity)mContext).getUIHandler().post(runui_update_progress);
			}
		}
	}

	public class upgradeTask extends TimerTask {
		@Override
		public void run() {
			if (((MWMainActivity)mContext).getUIHandler() != null)
			{
				((MWMainActivity)mContext).getUIHandler().post(runnableUpgrade);
			}
		}
	}

	public class uploadTask extends TimerTask {
		
		public void run(){
			if (((MWMainActivity)mContext).getUIHandler() != null)
			{
				((MWMainActivity)mContext).getUIHandler().post(runui_upload_progress);
			}
		}
	}
	
	public class scanTask extends TimerTask {
		public void run(){
			if (((MWMainActivity)mContext).getUIHandler() != null)
			{
				((MWMainActivity)mContext).getUIHandler().post(runui_scan);
			}
		}
	}

	/**
	 * Runs after a profile upload finishes. A pending cycle profile goes before the run profile.
	 * With neither flag set, the completion alert is shown.
	 */
	private void checkNeedInit(){
		if(Consts.initGomoreCycleProfile || Consts.initGomoreRunProfile){
			if(Consts.initGomoreCycleProfile){
				updateGomoreWorkout(Consts.WORKOUT_TYPE_CYCLE);
			} else {
				updateGomoreWorkout(Consts.WORKOUT_TYPE_RUN);
			}
		} else {
			showAlert("更新完成", "Gomore最新個人資料已更新!");
			debugBleStatus("Gomore最新個人資料已更新!\n");
		}
	}

	/**
	 * The heart rate is sent to the server, and the upload action follows whether or not sending
	 * succeeded.
	 */
	private void logRestHr(int restHr){
		Log.e(TAG, "logRestHr_1: " + restHr);

		LogUserHeartRateTask task = new LogUserHeartRateTask(mContext, restHr);
		task.setTaskCallback(new LogUserHeartRateTask.TaskCallback() {
			@Override
			public void onFinish(boolean isSuccess) {
				if(isSuccess){
					Log.e(TAG, "logUserHeartRate ok");
				} else {
					Log.e(TAG, "logUserHeartRate fail");
				}
				prepareUploadRecord();
			}
		});
		task.execute();
	}

	/**
	 * The license info goes to the server; the result is only logged and changes no state.
	 */
	private void logGomoreInfo(GomoreInfo gomoreInfo){
		if(gomoreInfo == null) return;

		LogGomoreLicenseTask logGomoreLicenseTask = new LogGomoreLicenseTask(mContext, gomoreInfo);
		logGomoreLicenseTask.setupTaskCallback(new LogGomoreLicenseTask.TaskCallback() {
			@Override
			public void onFinish(boolean isOk) {
				Log.e(TAG, "logGomoreInfo>> " + isOk);
			}
		});
		logGomoreLicenseTask.execute();
	}

	/**
	 * Asks the already bound service to continue with action 11 on the same connection; without a
	 * service only the code changes.
	 */
	private void prepareReadRestHr(){
		Consts.nextAction = 11;
		if(_mywatch_service != null){
			_mywatch_service.nextAction();
		}
	}

	/**
	 * Continues with the upload action (9) on the current connection without rescanning, and
	 * clears the pending cycle-profile flag first.
	 */
	private void prepareUploadRecord(){
		Consts.initGomoreCycleProfile = false;
		Consts.nextAction = 9;
		if(_mywatch_service != null) {
			_mywatch_service.nextAction();
		}
	}

	/**
	 * The first two disconnects only rescan. From the third on, read polling stops and the GATT
	 * status text from Consts is shown; its OK button ends the attempt.
	 */
	private void disconnectAlert(int errorCode){
		retryDisconnect++;
		if(retryDisconnect < 3) {
			prepareScanDevice();
		} else {
			if(_timer != null) {
				_timer.cancel();
				_timer = null;
			}

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String msg = Consts.parseGattStatus(mContext, errorCode);
					AlertCaller.showOkDialog(mContext, "Warning", msg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									readlogDone(false);
								}
							});
				}
			});
		}
	}

	/**
	 * Calls made while a dialog is open are dropped. Each dialog's OK button re-enables the UI
	 * through readlogDone(false), which may open the upload-records screen.
	 */
	private void showAlert(String title, String msg){
		if(isAlertShow) return;
		isAlertShow = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertCaller.showOkDialog(mContext, title, msg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isAlertShow =false;
								readlogDone(false);
							}
						});
			}
		});
	}

	/**
	 * Searches the children of /mnt, then /storage, then /Removable for a SYSTEM/MWOS directory,
	 * and uses that child's RECORDS folder. The loop keeps going after a match, so the last match
	 * in a root wins. needAlert asks before reading.
	 */
	void updateExternalStorageState(boolean needAlert) {
		File otgFolder = new File("/mnt");
		boolean isFound = false;

        if(otgFolder.isDirectory()) {
        	String files[] = otgFolder.list();
	        for (String tmp : files) {
	        	File file2 = new File(otgFolder +"/"+tmp+"/SYSTEM/MWOS");
	        	if(file2.exists() && file2.isDirectory()) {
	        		_MWBinFolder = new File(otgFolder +"/"+tmp+"/RECORDS");
	        		isFound = true;
	        	}
			}
        }
        
        if(!isFound){
        	otgFolder = new File("/storage");
	        if(otgFolder.isDirectory()) {
	        	String files[] = otgFolder.list();
		        for (String tmp : files) {
		        	File file2 = new File(otgFolder +"/"+tmp+"/SYSTEM/MWOS");
		        	if(file2.exists() && file2.isDirectory()) {
		        		_MWBinFolder = new File(otgFolder +"/"+tmp+"/RECORDS");
		        		isFound = true;
		        	}
				}
	        }
        }
        
        if(!isFound){
        	otgFolder = new File("/Removable");
	        if(otgFolder.isDirectory()) {
	        	String files[] = otgFolder.list();
		        for (String tmp : files) {
		        	File file2 = new File(otgFolder +"/"+tmp+"/SYSTEM/MWOS");
		        	if(file2.exists() && file2.isDirectory()) {
		        		_MWBinFolder = new File(otgFolder +"/"+tmp+"/RECORDS");
		        		isFound = true;
		        	}
				}
        	}
        }

        if(isFound){
        	_OTG_Mode = true;
        	functionUpload.setText(mContext.getString(R.string.otg_readlog));
        	if(needAlert){
	    		String msg = mContext.getString(R.string.detect_mwwatch_readlog);
	    		AlertCaller.showOkCancelDialog(
	    				mContext, 
	    				"OTG", msg,
	    				new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {
	    						readLogFromOtg(_MWBinFolder);
	    					}
	    	            },
	    	            new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int which) {

	    					}
	    	            });
	    	} else {
	    		readLogFromOtg(_MWBinFolder);
	    	}
        }else{
			_OTG_Mode = false;
        	if(_isSupportBLE)
        		functionUpload.setText(mContext.getString(R.string.ble_readlog));
        }
	}

	private void findViews(View view){
		functionUpload = (TextView) view.findViewById(R.id.fragGpsWatch_functionUpload);
		functionConfig = (TextView) view.findViewById(R.id.fragGpsWatch_functionConfig);
		functionUpgrade = (TextView) view.findViewById(R.id.fragGpsWatch_functionUpgrade);
		functionReadGomoreDeviceId = (TextView) view.findViewById(R.id.fragGpsWatch_functionReadDeviceId);
		functionReadRestHr = (TextView) view.findViewById(R.id.fragGpsWatch_functionReadRestHr);
		functionUpdateProfile = (TextView) view.findViewById(R.id.fragGpsWatch_functionUpdateProfile);
		functionTestWrite = (TextView) view.findViewById(R.id.fragGpsWatch_testWrite);
		functionDownloadTrackHiking = (TextView) view.findViewById(R.id.fragGpsWatch_downloadTrackHiking);
		functionDownloadTrackRace = (TextView) view.findViewById(R.id.fragGpsWatch_downloadTrackRace);

		watchManual = (TextView) view.findViewById(R.id.fragGpsWatch_manual);

		textViewWatchInfo = (TextView) view.findViewById(R.id.fragGpsWatch_watchInfo);
		textViewWatchName = (TextView) view.findViewById(R.id.fragGpsWatch_watchName);
		watchImage = (ImageView) view.findViewById(R.id.fragGpsWatch_watchImage);

		_gps_watch_read_btn = (Button) view.findViewById(R.id.gps_watch_read_btn);
		_progress_layout = (RelativeLayout) view.findViewById(R.id.progress_layout);
		_percent_bar = (ProgressBar) view.findViewById(R.id.percent_bar);
		_progress_msg_txt = (TextView) view.findViewById(R.id.progress_msg_txt);
		_percent_txt = (TextView) view.findViewById(R.id.progress_percent_txt);
		_otg_msg_layout = (RelativeLayout) view.findViewById(R.id.gps_watch_otg_layout);
		_otg_msg_txt = (TextView) view.findViewById(R.id.gps_watch_otg_msg);
		_txt = (TextView) view.findViewById(R.id.list_ble_record_preview);

		debugScrollView = view.findViewById(R.id.gpsWatchFrag_debugScrollView);
		debugText = view.findViewById(R.id.gpsWatchFrag_debugText);
		textViewProcessStatus = view.findViewById(R.id.gpsWatchFrag_processStatus);
		layoutResetTip = view.findViewById(R.id.gpsWatchFrag_resetTip);

		textViewDeviceInfo = view.findViewById(R.id.gpsWatchFrag_deviceInfo);
	}

	/**
	 * Record names are hex UTC seconds before the first dot: "5F5E1000.bin" parses to 1600000000.
	 * Files at or before the last upload time are skipped, and the newest of them is kept for the
	 * summary. Newer files are copied to the bin folder and imported; a failed copy or import is
	 * skipped quietly.
	 */
	void readLogFromOtg(File f)
	{
		long most_newest = -1;
		int totalCnt = 0;
		int newerCnt = 0;
		if(!f.isDirectory()) {
			return;
		}

		refreshFunction(false, "readLogFromOtg");

		String bins[] = f.list();
		
		if(bins.length <= 0){
			String msg = mContext.getString(R.string.otg_empty_device);
			AlertCaller.showOkDialog(
				mContext, 
				"OTG", msg,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						refreshFunction(true, "readLogFromOtg");
					}
		        });
			return;
		}

		totalCnt = bins.length;
		for (String tmp : bins) {
			long file_utc = 0;
			String file_id_s = tmp.split("\\.")[0];
			
			file_utc = Long.parseLong(file_id_s, 16);
			if(file_utc <= _last_upload_time)
			{
				if(most_newest == -1)
				{
					most_newest = file_utc;
				}
				else if(most_newest < file_utc)
				{
					most_newest = file_utc;
				}
				continue;
			}
			
			File file = new File(f, tmp);
	        File to_path = new File(_pref.getBinSubFolder(), tmp);
	        try 
	        {
	        	FileHandle.copyFile(file, to_path);
	        	createTrainingRecordByBinFile(to_path);
	        	newerCnt++;
			} catch(Exception e){}
		}
		
		// Upload polling starts when any record id is pending. Otherwise a summary is shown, with
		// the times multiplied by 1000 because Date expects milliseconds.
		if(_rid.size() > 0)
		{
			uiReadOff();
			startTimerUploadProgress();
		}
		else
		{
			String msg = mContext.getString(R.string.otg_no_newest_data);
			
			msg += String.format(mContext.getString(R.string.last_upload_time_from_server),
					DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(_last_upload_time*1000)).toString());
			msg += String.format(mContext.getString(R.string.last_record_time_total_need_update),
					DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(most_newest*1000)).toString(),
					totalCnt, newerCnt);
					
			AlertCaller.showOkDialog(mContext, "OTG", msg,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								readlogDone(false);
							}
				        });
		}
	}

	/**
	 * The "file" data scheme is needed because media mount and unmount broadcasts carry a file
	 * URI; an intent filter without a matching scheme would not receive them.
	 */
	void startWatchingExternalStorage() {
		_mExternalStorageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateExternalStorageState(true);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		mContext.registerReceiver(_mExternalStorageReceiver, filter);
		// Checks once right away, so storage already mounted before the screen opened is noticed
		// too.
		updateExternalStorageState(true);
	}

	void stopWatchingExternalStorage() {
		
		if(_mExternalStorageReceiver!=null)
		{
			mContext.unregisterReceiver(_mExternalStorageReceiver);
		}
	}
	
	/**
	 * A training row is built only when readSummay returns false. sport_mode 1 maps to workout 7
	 * and condition 6, 2 maps to 8 and 7, and anything else to 6 and 1. The start time is
	 * multiplied by 1000; the distance is divided by 10, so 12345 becomes 1234.5.
	 */
	void createTrainingRecordByBinFile(File bin_file)
	{
		MwBinReader reader = new MwBinReader();
		reader.setContext(getActivity());

		if(!reader.readSummay(bin_file.getPath())){
			int gps_type = 1;
			Training tr = new Training(1);
			tr.setTrType(1);
			tr.setTrStatus(0);
			tr.setTrExtraPath(bin_file.getPath());
			MwBinReader.MwSavingSummary summary = reader.getSummary();
			
			int lap_type = 0;
			if(summary.sport_mode == 1){
				lap_type = 7;
				gps_type = 6;
			}else if(summary.sport_mode == 2){
				lap_type = 8;
				gps_type = 7;
			}else{
				lap_type = 6;
			}
			
			tr.setDateTime((long) ((long)summary.start_time * 1000l));
			tr.setWorkoutType(lap_type);
			tr.setCondType(gps_type);
			tr.setDistance((summary.total_dist / 10.0));
			tr.setTimeDiff(Consts.getCurrentTimeDiff());
			tr.setInterval(summary.total_time);
			tr.setViewLevel(_pref.getUserPrivacy());

			_provider_utils.insertTraining(tr);
			// The id of the row just inserted is read back and queued for upload polling.
			long tid = _provider_utils.getLastTrainingId();
			_rid.add(tid);
		}
	}

	/**
	 * Stops the read or upload polling and the upgrade polling and hides the progress UI; the scan
	 * timer keeps running.
	 */
	private void stopTimers(){
		/*Stop All Timers*/
		stopTimer();
		uiReadOff();
		stopUpgradeTime();
	}

	private void serviceDisconnected(){
		_mywatch_service = null;
		stopTimers();
	}

	/**
	 * Runs every second. The time at which the percentage first rises by exactly one is noted, and
	 * the duration of the next single-step rise becomes the time per percent. Example: 10→11, then
	 * 11→12 after 1500 ms; at 12% the estimate is 88 × 1500 = 132000 ms. Jumps larger than one are
	 * not measured.
	 */
	private void uiUpgradeProgress() {
		// Cancels the read-progress timer so that only the upgrade polling updates the shared
		// progress views.
		stopTimer();
		if(_percent_bar == null || _mywatch_service == null) {
			Log.d(TAG, "uiReadOff");
			uiReadOff();
		} else {
			_progress_msg_txt.setText("韌體更新: ");
			upgradePercent = _mywatch_service.getUpgradePercent();
			if(upgradePercent >= 100){
				stopUpgradeTime();
			} else {
				_percent_bar.setProgress(upgradePercent);
				if(tempCurrentTime > 0) {
					if (upgrade1PercentTime == 0) {
						if (upgradePercentTemp + 1 == upgradePercent) {
							long now = System.currentTimeMillis();
							upgrade1PercentTime = now - tempCurrentTime;
						}
					}
				} else {
					if (upgradePercentTemp + 1 == upgradePercent) {
						tempCurrentTime = System.currentTimeMillis();
					}
				}
				upgradePercentTemp = upgradePercent;
				_percent_txt.setText(upgradePercent +"%, 預估剩餘時間: " + Consts.formatMS((100-upgradePercent)*upgrade1PercentTime));
			}
		}
	}

	/**
	 * Shows the service's real percentage when it is above 0. Otherwise it shows _pcnt, which
	 * rises once for each service state change, up to 30. The status text changes only when the
	 * state does, and -1 forces the first update.
	 */
	private void uiUpdateProgress() {
		if((_percent_bar==null ) || (_mywatch_service == null)) {
			Log.d(TAG, "uiReadOff");
			uiReadOff();
		} else {
			int percent = _mywatch_service.getPercent();
			if(percent <= 0)
			{
				if(_srv_state != _mywatch_service.getState()){
					_srv_state = _mywatch_service.getState();
					if (_pcnt < 30) {
						_pcnt++;
					}
				}
				percent = _pcnt;
			} 
			_percent_bar.setProgress(percent); 
			_percent_txt.setText(String.valueOf(percent)+"%");

			int state = _srv_state;
			if(current_state == -1)
			{
				current_state = state;
				_progress_msg_txt.setText(getStatusString(state));
			}
			else
			{
				if(current_state != state)
				{
					current_state = state;
					_progress_msg_txt.setText(getStatusString(state));
				}
			}

			/*For Reading File*/
			if((_mywatch_service.getState() == MyWatchGattAttributes.State_E.READ_FILE.ordinal()) &&
			   (_mywatch_service.getReadFileUTC() != "" ))
			{
				Calendar cal = Calendar.getInstance();
			    // The file UTC from the service is hex seconds; it is multiplied by 1000 for
			    // milliseconds and shown in local time.
			    cal.setTimeInMillis(Long.parseLong(_mywatch_service.getReadFileUTC(), 16)*1000);
			    
			    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    String formattedDate = formatter.format(cal.getTime());
				_txt.setText(mContext.getString(R.string.reading_record)+formattedDate);
				_txt.setVisibility(View.VISIBLE);
			}
			if(_bIsConnected == false)
			{
				if(_mywatch_service.getState() == MyWatchGattAttributes.State_E.CONNECTED.ordinal())
				{
                    _bIsConnected = true;
				}
			}
		}
	}
	
	/**
	 * Every 500 ms the database rows are counted again. A row counts as done when its status is 5
	 * or its give-up flag is 1. The display runs one ahead: with 4 ids and 1 done it shows 2/4 and
	 * 50%. When all are done, readlogDone(true) runs.
	 */
	private void uiUploadProgress(){

		_needUploadCnt = 0;
		_uploadedCnt = 0;
		_needUploadCnt = _rid.size();

		if(_rid != null && _rid.size() > 0)
		{
			_progress_layout.setVisibility(View.VISIBLE);
			_progress_msg_txt.setText("Uploading...");
			long lastUtc = 0;
			long lastDbTime = 0;
			for(int i = 0 ; i < _rid.size(); i++){
					Long id = _rid.get(i);
					Training train = _provider_utils.getTraining(id);
					if(train == null){
						_isuploaded = false;
						readlogDone(false);
						return;
					}
					int giveUp = train.getTrGiveup();
					if((train.getTrStatus() == 5) || (giveUp == 1))
					{
						_uploadedCnt++;
						// lastUtc gets the date of the row before the first finished one. If that
						// yields 0, the last row's date is used instead.
						if(lastUtc == 0){
							lastUtc = lastDbTime;
						}
					}
					lastDbTime = train.getDateTime();
					if((i == _rid.size() - 1) && (lastUtc == 0)){
						lastUtc = train.getDateTime();
					}
			}

			int uploadedNow = (_uploadedCnt+1 >= _needUploadCnt)?_needUploadCnt:_uploadedCnt+1;
			int per = (int)(uploadedNow * 1.0 / (_needUploadCnt * 1.0) * 100);
			_percent_bar.setProgress(per);
            _percent_txt.setText(String.valueOf(per)+"%");

			String msg = String.format(" ...  (%d/%d)", uploadedNow, _needUploadCnt);
			_progress_msg_txt.setText(mContext.getString(R.string.uploading)+msg);
			
			if(lastUtc != 0){
			    Calendar cal = Calendar.getInstance();
			    cal.setTimeInMillis(lastUtc);
			    
			    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    String formattedDate = formatter.format(cal.getTime());
	    		_txt.setText(mContext.getString(R.string.uploading_record)+formattedDate);
	    		_txt.setVisibility(View.VISIBLE);
			}
			
			if(_uploadedCnt == _needUploadCnt)
			{
				readlogDone(true);
			}
		}
		else
		{
			stopTimer();
			// With no ids the summary names the connected device's address and the watch's file
			// counts from recordRecordInfo.
			String addrText = "Device Address:\n"+_connectDevice.getAddress()+"\n\n";

			String msg = addrText+mContext.getString(R.string.otg_no_newest_data)+
					String.format(mContext.getString(R.string.last_upload_time_from_server),
							DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(_last_upload_time*1000)).toString());
			msg += recordRecordInfo();
					
			AlertCaller.showOkDialog(mContext, "BLE", msg,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							readlogDone(false);
								}
				        });
		}
	}

	/**
	 * Can be called from timer, binder or receiver threads, because the enable changes are posted
	 * to the main looper. The test-write and track-download buttons are not part of this group.
	 */
	private void refreshFunction(boolean isEnable, String origin){
		Log.e(TAG, "refreshFunction: " + isEnable + ", from: " + origin);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				functionUpload.setEnabled(isEnable);
				functionConfig.setEnabled(isEnable);
				functionUpgrade.setEnabled(isEnable);
				functionUpdateProfile.setEnabled(isEnable);
				functionReadGomoreDeviceId.setEnabled(isEnable);
				functionReadRestHr.setEnabled(isEnable);
				watchManual.setEnabled(isEnable);
			}
		});
	}

	/**
	 * Files of zero or negative size go into the "Need check" list and are otherwise skipped. The
	 * rest give the newest UTC, and those after the last upload time are counted as still to
	 * upload. Without a bound service the result is "RecordInfo empty.".
	 */
	private String recordRecordInfo(){
		int total = 0;
		int needUpload = 0;
		String needCheckInfo = "Need check: ";
		String lastFileUtc = "";


		ArrayList<MyWatchGattAttributes.FileInfo> infos = null;
		if(_mywatch_service != null){
			infos = _mywatch_service.getFileInfoInWatch();
			if(infos != null){
				total = infos.size();
			}

			lastFileUtc = mContext.getString(R.string.no_record_file_in_watch);

			if(total > 0)
			{
				long newestFileUtc = -1;
				long file_utc;
				for (MyWatchGattAttributes.FileInfo info : infos) {
					if(info.file_size <= 0){
						needCheckInfo += "fileId: " + info.file_id + " ";
						continue;
					}
					file_utc = Long.parseLong(info.file_utc, 16);
					if(file_utc > newestFileUtc)
					{
						newestFileUtc = file_utc;
					}

					if(file_utc <= _last_upload_time)
					{
						continue;
					}
					needUpload++;
				}
				lastFileUtc = Consts.getDateFormatWithType(newestFileUtc, Consts.DATEFORMAT_YMD_HMS);
				if(needCheckInfo != "Need check: "){
					lastFileUtc = lastFileUtc + "\n\n" + needCheckInfo;
				}
			}
		}

		if(lastFileUtc.equals("")){
			return "RecordInfo empty.";
		} else{
			return String.format(mContext.getString(R.string.last_record_time_total_need_update),
					lastFileUtc, total, needUpload);
		}
	}

	/**
	 * After success on a watch whose name isMwWatch2Or3 accepts, a pending run profile goes before
	 * a cycle profile and each flag is cleared once used. Otherwise the dashboard opens. A failure
	 * opens the upload-records screen only when status lines were collected.
	 */
	private void readlogDone(boolean isSuccess)
	{
		refreshFunction(true, "readlogDone");
		stopTimer();
		if(isSuccess){
			if(targetDevice != null && _gps_watch_mgr.isMwWatch2Or3(targetDevice.getName())){
				if(Consts.initGomoreRunProfile){
					Consts.initGomoreRunProfile = false;
					updateGomoreWorkout(Consts.WORKOUT_TYPE_RUN);
				} else if(Consts.initGomoreCycleProfile){
					Consts.initGomoreCycleProfile = false;
					updateGomoreWorkout(Consts.WORKOUT_TYPE_CYCLE);
				} else {
					backToHome();
				}
			} else {
				backToHome();
			}
		} else {
			if(uploadRecords != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.UPLOAD_RECORDS, true, true, uploadRecords);
					}
				});
			}
		}

	}

	private void backToHome(){
		Log.e(TAG, "backToHome");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.DASHBOARD, true, true, null);
			}
		});
	}

	private String getStatusString(int state)
	{
		// The state is a State_E ordinal from the service; states outside the listed ones show
		// blank text.
		MyWatchGattAttributes.State_E s = MyWatchGattAttributes.State_E.values()[state];
		switch(s){
		case NOT_CONNECTED:return mContext.getString(R.string.mwwatch_not_connect);
		case CONNECTING:return mContext.getString(R.string.mwwatch_not_connect);
		case CONNECTED:return mContext.getString(R.string.mwwatch_connected);
		case ENABLE_SERVICE:return mContext.getString(R.string.mwwatch_enable_service);
		case READ_FILE_INFO:return mContext.getString(R.string.mwwatch_read_file_info);
		case READ_FILE:return mContext.getString(R.string.mwwatch_read_file);
		default:
			break;
		}
		return "";
	}
	
	/**
	 * Posted to the main looper; shows the progress UI, disables the buttons and raises the
	 * simulated progress by one.
	 */
	private void uiReadOn(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_progress_layout.setVisibility(View.VISIBLE);
				refreshFunction(false, "uiReadOn");
				if (_percent_bar != null){
					if (_pcnt < 30) {
						_pcnt++;
					}
					_percent_bar.setProgress(_pcnt);
					_percent_txt.setText(String.valueOf(_pcnt) + "%");
				}
			}
		});
	}
	
	/**
	 * Resets the simulated progress and hides the progress UI. The buttons stay disabled during
	 * the upload action (9). Each call also starts uploading any trainings still waiting.
	 */
	private void uiReadOff(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_pcnt = 0;
				_progress_layout.setVisibility(View.INVISIBLE);
				_txt.setVisibility(View.GONE);
				boolean isEnable = true;
				if (Consts.nextAction == 9) {
					isEnable = false;
				}
				refreshFunction(isEnable, "uiReadOff");
				myWatchCheckUplaodTr();
			}
		});
	}
	
	/**
	 * Does nothing while a timer exists, so repeated service connections do not stack polling
	 * tasks.
	 */
	private void startTimer(){
		if (_timer == null) {
			_timer = new Timer(true);
			_timer.schedule (new updateTimeTask (), 500L, 500L);
		}
	}

	private void startTimerUpgradeProgress() {
		Log.e(TAG, "startTimerUpgradeProgress");
		cleanScanLog();
		if(timerUpgrade != null){
			timerUpgrade.cancel();
			timerUpgrade = null;
		}
		if (timerUpgrade == null) {
			timerUpgrade = new Timer(true);
			timerUpgrade.schedule (new upgradeTask (), 1000L, 1000L);
		}
	}
		
	/**
	 * Replaces whatever _timer was running, so read-progress polling switches over to upload
	 * polling.
	 */
	private void startTimerUploadProgress(){
		refreshDebugStatus("startTimerUploadProgress\n");
		if(_timer != null){
			_timer.cancel();
			_timer = null;
		}
		if (_timer == null) {
			_timer = new Timer(true);
			_timer.schedule (new uploadTask (), 500L, 500L);
		}
	}
	
	private void stopTimer(){
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	private void startScanTimer(){
		
		if (_timer_scan == null) {
			_timer_scan = new Timer(true);
			_timer_scan.schedule (new scanTask (), 500L, 500L);
		}
	}
	
	private void stopScanTimer(){
		if (_timer_scan != null) {
			_timer_scan.cancel();
			_timer_scan = null;
		}
	}

	private void stopUpgradeTime(){
		if(timerUpgrade != null){
			timerUpgrade.cancel();
			timerUpgrade = null;
		}
	}

	/**
	 * Flag 0 does not create the service; this only attaches to one already running, which is why
	 * onResume checks isServiceRunning first.
	 */
	private void tryBindMyWatchService(){
		/*
		 * Try to Bind Service
		 */
		Intent intent = new Intent(mContext, MyWatchService.class);
		mContext.bindService(intent, extendedServiceConnection, 0);
	}

	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound; it is caught
	 * so that onDestroy and rebinding may call this either way.
	 */
	private void tryUnbindMyWatchService(){
		Log.e(TAG, "tryUnbindMyWatchService");
		try {
			mContext.unbindService(extendedServiceConnection);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}


	}

	/**
	 * A server time in the pattern "yyyy-MM-dd HH:mm:ss" is read as GMT and divided by 1000 to
	 * give seconds. If parsing fails, the previous value stays and the read still continues. If
	 * the task does not finish, nothing follows.
	 */
	void getLastUploadTime() {
		resetUpload();
		getLastUploadTime task = new getLastUploadTime(_pref, "18");
		task.setTaskCallback(new getLastUploadTime.TaskCallback()
		{
			public void onFinish(boolean finish, String output) {
				if (finish) {
					try{
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						format.setTimeZone(TimeZone.getTimeZone("GMT"));
						Date date = format.parse(output);
						long timeInMillis = date.getTime();
						_last_upload_time = timeInMillis / 1000;
					}catch(Exception e){
						e.printStackTrace();
					}
					
					prepareReadRecord();
				}
			}
		});

		task.execute();
	}

	/**
	 * current_state goes back to -1 so the first status of the new read is shown and leaving is
	 * allowed until the read reports a state.
	 */
	private void prepareReadRecord(){
		current_state = -1;
		resetState();
		Consts.nextAction = 1;
		prepareScanDevice();
	}
	
	/**
	 * Only the first device is shown and remembered as the target; any others are ignored here.
	 */
	private void displayDevices(final ArrayList<BluetoothDevice> devices){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(devices != null && devices.size() > 0){
					targetDevice = devices.get(0);
					if(targetDevice != null){
						String name = targetDevice.getName();
						textViewWatchName.setText(name);
						textViewWatchInfo.setText(targetDevice.getAddress());
					}
				}
				cleanScanLog();
			}
		});
	}

	private void cleanScanLog(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				textViewProcessStatus.setText("");
				debugText.setText("");
			}
		});
	}

	/**
	 * Disables the adapter only when resetCount is 0. Then it checks every 300 ms and calls enable
	 * while the adapter is off, recursing until it reports enabled or resetCount passes 3.
	 * Example: the calls that see 0, 1, 2 and 3 run, and the one that sees 4 returns. new
	 * Handler() uses the calling thread's looper.
	 */
	private void resetBluetooth(){
		if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			if(resetCount == 0){
				mBluetoothAdapter.disable();
			}
		}
		resetCount++;

		if(resetCount > 3){
			return;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mBluetoothAdapter != null) {
					if (mBluetoothAdapter.isEnabled()) {
						return;
					} else {
						mBluetoothAdapter.enable();
					}
				}
				resetBluetooth();
			}
		}, 300);
	}

	/**
	 * An existing binding is released first, so the new bind delivers onServiceConnected again and
	 * the fresh devices get connected. BIND_AUTO_CREATE starts the service when it is not running.
	 */
	void callMyWatchService(){

		Log.d(TAG, "callMyWatchService");

		if(mContext != null) {
			if(mContext instanceof MWMainActivity) {
				((MWMainActivity) mContext).getUIHandler().post(new Runnable() {
					@Override
					public void run() {
						/*
						 * Try to Bind Service
						 */
						if (extendedServiceConnection.isServiceConnected()) {
							tryUnbindMyWatchService();
						}

						Intent intent = new Intent(mContext, MyWatchService.class);
						boolean result = mContext.bindService(intent, extendedServiceConnection, Context.BIND_AUTO_CREATE);
						Log.e(TAG, "bindService result>> " + result);
					}
				});
			}
		}
	}


	
	/**
	 * Disconnects only when _mywatch_gatt_attrs has been set.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(_mywatch_gatt_attrs != null){
			_mywatch_gatt_attrs.disconnect(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Receivers are registered as not exported, so only this app's broadcasts reach them. A
	 * service that survived a pause is bound again so the progress polling resumes.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		((MWMainActivity)mContext).addFrag(this);
		IntentFilter filter = new IntentFilter("ble_debug");
		filter.addAction("watch_fw_update_start");
		filter.addAction("DEBUG_BLE_STATUS");
		filter.addAction("UPLOAD_RECORD_STATUS");
		ContextCompat.registerReceiver(getActivity(), getBleDebugReceiver(), filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

		if(_myble_mgr != null &&_myble_mgr.isBleSupport())
		{
			ContextCompat.registerReceiver(mContext, _mywatch_receiver, _mywatch_filter,
					ContextCompat.RECEIVER_NOT_EXPORTED);
			/*
			 * Try to Bind Service if it is running
			 */
			Context context = getActivity();
			if(context == null){
				context = mContext;
			}
			if(context != null && GdService.isServiceRunning("com.miviria.challenge.services.MyWatchService", context))
			{
				tryBindMyWatchService();
			}
		}

		initReceiverServiceDestroy();
	}

	private void initReceiverServiceDestroy() {
		// The receiver of an earlier resume goes before a new one is made, so only one listens.
		unregisterReceiverServiceDestroy();
		receiverServiceDestroy = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "onReceive: " + action);
				if(action != null && action.equals("PREF_WATCH_SERVICE_DESTROY")){
					cleanTargetWatchInfo();
					serviceDisconnected();
				}
			}
		};

		registerReceiverServiceDestroy();
	}

	private void registerReceiverServiceDestroy(){
		LocalBroadcastManager.getInstance(mContext).
				registerReceiver(receiverServiceDestroy,
						new IntentFilter("PREF_WATCH_SERVICE_DESTROY"));
		isRegisterReceiverServiceDestroy = true;
	}

	private void unregisterReceiverServiceDestroy(){
		if(isRegisterReceiverServiceDestroy) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiverServiceDestroy);
			isRegisterReceiverServiceDestroy = false;
		}
	}

	/**
	 * Undoes the debug receiver registration from onResume; the getter returns the same instance,
	 * so the unregister matches.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");
		((MWMainActivity)mContext).removeFrag(this);

		getActivity().unregisterReceiver(getBleDebugReceiver());
	}

	/**
	 * Undoes what onCreate, onCreateView and onResume set up: storage and service-destroy
	 * receivers, the BLE manager, scanning, timers and the binding.
	 */
	@Override
    public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		stopWatchingExternalStorage();
		unregisterReceiverServiceDestroy();

		if(_myble_mgr != null && _myble_mgr.isBleSupport()){
			mContext.unregisterReceiver(_mywatch_receiver);
			_myble_mgr.releaseBle();
			stopScan();
			stopTimer();
			stopScanTimer();
			tryUnbindMyWatchService();
		}
    }
	
	/**
	 * The connection state is cleared and the scan-polling timer started before scanning, so
	 * runui_scan can notice the scan ending.
	 */
	void startScan()
	{
		if(_myble_mgr != null && (!_myble_mgr.isScanning())){
			_bIsConnected=false;
			_connectDevice = null;
			startScanTimer();
			
			_myble_mgr.scanLeDevice(true);			
		}
	}

	void stopScan()
	{
		if(_myble_mgr != null && _myble_mgr.isScanning()){
			_myble_mgr.scanLeDevice(false);
		}
	}
	
	/**
	 * Starts the uploader task only when the pending-training cursor has rows; the cursor is
	 * closed in finally even if the query throws.
	 */
	public void myWatchCheckUplaodTr()
	{
		Cursor cursor = null;
        MyTracksProviderUtils myTracksProviderUtils = MyTracksProviderUtils.Factory.get(mContext);
         
        try
        {
        	cursor = myTracksProviderUtils.getUploadTrainingCursor();
        	if (cursor != null && cursor.getCount() > 0) {
        		_isuploaded = true;
                TrUploaderTask _task = new TrUploaderTask(mContext, TAG);
        		_task.execute();
            }	         
        }
        catch(RuntimeException e)
        {
        	e.printStackTrace();
        }
        finally
        {
            if (cursor != null) 
            {
            	cursor.close();
            }
         }
	}
	
	/**
	 * Before any read state is known, leaving ends directly through readlogDone(false); once a
	 * read is under way a confirmation dialog is shown instead.
	 */
	public void confirmLeaveNew()
	{
		String msg;
		Log.d(TAG, "confirmLeaveNew current_state: "+current_state);
		if(current_state == -1)
		{
			
			readlogDone(false);
		}
		else
		{
			/*通知確認視窗*/
	    	msg = mContext.getString(R.string.confirm_to_discard);
		    FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
	    	SimpleConfirmDialogFragment confirm = new SimpleConfirmDialogFragment();
	    	confirm.setDisplayContent(msg, null, null);
	        confirm.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
	
				@Override
				public void onClick(boolean confirm_leave) {
				}
			});	
		    confirm.show(ft, TAG);
		}
	}

    /**
     * Appends to the log text and scrolls after layout through a post on the scroll view, so the
     * new line is measured before scrolling.
     */
    private void refreshDebugStatus(final String log){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(debugText != null && !TextUtils.isEmpty(log)){
					debugText.setText(debugText.getText() + log);
				}
				scrollBottom();
			}
		});
	}

	private void scrollBottom(){
		debugScrollView.post(new Runnable() {
			@Override
			public void run() {
				debugScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private void refreshUploadRecords(String log){
		if(uploadRecords == null){
			uploadRecords = new ArrayList<>();
		}
		uploadRecords.add(log);
	}

	private void resetUpload(){
		uploadRecords = null;
	}

	/**
	 * Sends an app-wide broadcast with the DEBUG_BLE_STATUS action; while BleDebugReceiver is
	 * registered, the text is appended to the debug log view.
	 */
	private void debugBleStatus(String log){
		Intent intent = new Intent();
		intent.setAction("DEBUG_BLE_STATUS");
		intent.putExtra("DEBUG_BLE_STATUS", log);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void msgDispatch(Message msg) {
	}
	
	@Override
	public int msgId() {
		return 0x51300;
	}

	//------------------------------------------------------------------------------------------
	private class ExtendedServiceConnection implements ServiceConnection {
		/**
		 * Tracks the binding so callMyWatchService knows whether to unbind before binding again.
		 */
		private boolean isServiceConnected = false;

		/**
		 * A connect happens only when devices from a scan exist and _to_connect is still set.
		 * Upgrade actions 3 and 14 poll every second; the others poll read progress every 500 ms.
		 * Without devices the polling stops and the UI resets.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(TAG, "Service Connection established with " + name.getShortClassName());
			isServiceConnected = true;
			_mywatch_service = ((MyWatchService.LocalBinder) binder).getService();
			if(_mywatch_service != null && _devices != null && _devices.size() > 0) {
				if(_to_connect) {
					_to_connect = false;
					_mywatch_service.connect(_devices, _last_upload_time, _watch_service_evt);
				}
				if(Consts.nextAction == 3 || Consts.nextAction == 14) {
					startTimerUpgradeProgress();
				}else{
                    uiReadOn();
                    startTimer();
                }
			}else{
				stopTimer();
				uiReadOff();
			}
		}

		/**
		 * The system calls this when the service's process goes away; the reference is dropped so
		 * polling cannot reach a dead service.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "Service Connection destroyed with " + name.getShortClassName());
			isServiceConnected = false;
			_mywatch_service = null;
			stopTimer();
			uiReadOff();

		}

		public boolean isServiceConnected(){
			return isServiceConnected;
		}
	}
}
