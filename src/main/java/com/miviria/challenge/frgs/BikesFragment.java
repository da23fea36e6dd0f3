/*
 * Lists the bikes of an owner, or of the signed-in user when no query id is given, grouped into
 * default, active and retired sections. initViews starts a GetOwnerBikesTask, and its callback
 * passes the result through sortOutBikes, which tags section headers and fills three section lists
 * before the combined list goes to the adapter. Tapping a row in the default section opens a
 * dialog built from the default and active lists. Any other row opens the edit screen for that
 * bike. While the fragment is resumed, a local broadcast named PREF_REFRESH_BIKES reloads the
 * list.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterBikeNew;
import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetOwnerBikesTask;
import com.miviria.challenge.frgs.utils.MWFragment;

import java.util.ArrayList;

public class BikesFragment extends MWFragment {
	private static final String TAG = "BikesFragment";

	// View
	private LinearLayout layoutAdd;
	private LinearLayout layoutLoading;
	private RecyclerView recyclerView;

	// adapter
	private AdapterBikeNew adapterBike;

	// receiver
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Tracks whether broadcastReceiver is currently registered so onPause only unregisters what
	 * onResume registered.
	 */
	private boolean isRegister = false;

	// var
	private Context mContext;
	/**
	 * Stays null unless a non-null query is given to the factory; passed unchanged to
	 * GetOwnerBikesTask.
	 */
	private String queryId;

	/**
	 * Rebuilt by each non-empty sortOutBikes run; selectDefaultBike reads the default and active
	 * lists.
	 */
	ArrayList<Bike> arrayListDefault;
	ArrayList<Bike> arrayListActive;
	ArrayList<Bike> arrayListRetired;

	public static BikesFragment newInstance() {
		return new BikesFragment();
	}

	public static BikesFragment newInstance(String query) {
		BikesFragment fragment = new BikesFragment();
		if(query != null) {
			fragment.queryId = query;
		}
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
		// A fresh receiver is created and registered on every resume and dropped in onPause, so
		// reload broadcasts are handled only while visible.
		initReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
		unregisterReceiver();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_bikes, vg, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews(view);
		initViews();
	}

	@Override public int msgId() {
		return 598081;
	}

	@Override public void msgDispatch(Message msg) {}

	private void findViews(View view) {
		layoutAdd = view.findViewById(R.id.fragBikes_add);
		layoutLoading = view.findViewById(R.id.fragBikes_loading);
		recyclerView = view.findViewById(R.id.fragBikes_recyclerView);
	}

	private void initViews() {
		initAdapter();
		// Stays visible until the load callback hides it on success or failure.
		layoutLoading.setVisibility(View.VISIBLE);

		layoutAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, "Add bike.");
			}
		});

		getMyBikes();
	}

	private void initAdapter() {
		// Starts empty; rows arrive only through refreshList.
		adapterBike = new AdapterBikeNew(mContext, new ArrayList<Bike>());
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapterBike);

		adapterBike.setupAdapterListener(new AdapterBikeNew.AdapterListener() {
			@Override
			public void onSelect(Bike bike) {
				processBike(bike);
			}
		});
	}

	private void processBike(Bike bike) {
		String bikeName = bike.getName();
		Log.d(TAG, "processBike name: " + bikeName + ", default: " + bike.getDefaultTag());

		// Default-tag 1 is carried only by rows in the default section: the copied default bike
		// and the placeholder. Active bikes are reset to 0 in sortOutBikes.
		if (bike.getDefaultTag() == 1) {
			selectDefaultBike();
		}
		else {
			((MWMainActivity)getActivity()).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, bike);
		}
	}

	private void getMyBikes() {
		Log.e(TAG, "getMyBikes: " + queryId);
		GetOwnerBikesTask getOwnerBikesTask = new GetOwnerBikesTask(mContext, queryId);
		getOwnerBikesTask.setTaskCallback(new GetOwnerBikesTask.TaskCallback() {
			@Override
			public void onFinish(boolean success, ArrayList<Bike> bikeArray) {
				// On failure the list is left as it is and the loading indicator is hidden.
				if (success) {
					refreshList(bikeArray);
				}
				else {
					layoutLoading.setVisibility(View.GONE);
				}
			}
		});
		getOwnerBikesTask.execute();
	}

	private void refreshList(ArrayList<Bike> bikeArray) {
		// A null list is skipped, but the loading indicator is still hidden.
		if (bikeArray != null) {
			ArrayList<Bike> sortOut = sortOutBikes(bikeArray);
			adapterBike.add(sortOut, true);
		}
		layoutLoading.setVisibility(View.GONE);
	}

	private void selectDefaultBike() {
		// Requires the context to be the MWMainActivity set in onAttach.
		FragmentTransaction dialogFrag = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
		DialogFragmentBikes dialogFragmentShoes = new DialogFragmentBikes();
		dialogFragmentShoes.setBikeArray(mContext, arrayListDefault, arrayListActive);
		dialogFragmentShoes.show(dialogFrag, "DialogFragmentShoes");
	}

	private ArrayList<Bike> sortOutBikes(ArrayList<Bike> bikeArray) {
		// Empty input is returned as is, without a placeholder, and the three section lists keep
		// their previous contents, or null if never filled.
		if (bikeArray.size() <= 0) {
			return bikeArray;
		}

		ArrayList<Bike> sortOut = new ArrayList<>();
		arrayListDefault = new ArrayList<>();
		arrayListActive = new ArrayList<>();
		arrayListRetired = new ArrayList<>();

		for(Bike bike : bikeArray) {

			// Duty tag 0 means retired; any other value is treated as active.
			if (bike.getDutyTag() == 0) {

				//歸檔
				if (arrayListRetired.size() == 0) {
					// Header type 2 is given to the first retired bike only, so the adapter can
					// show one header above the section.
					bike.setHeaderType(2);
				}
				arrayListRetired.add(bike);
			}
			else {

				//預設
				if (bike.getDefaultBike() == 1) {
					// A default bike appears twice: as a copy (header type 0, default-tag 1) in
					// the default section and as the original in the active section. For input
					// A(active, default), B(active), C(retired) the result is [A copy h0, A h1, B,
					// C h2].
					Bike tempBike = copyBike(bike);
					tempBike.setHeaderType(0);
					arrayListDefault.add(tempBike);
				}

				//啟用
				bike.setDefaultTag(0);
				// Only the first active bike gets header type 1.
				if (arrayListActive.size() == 0) {
					bike.setHeaderType(1);
				}
				arrayListActive.add(bike);
			}
		}

		//無預設
		if (arrayListDefault != null && arrayListDefault.size() == 0) {
			// With no default bike, a placeholder row (header type 3, default-tag 1, "not set up"
			// text) fills the default section so tapping it still opens the selection dialog.
			Bike fakeBike = new Bike();
			fakeBike.setHeaderType(3);
			fakeBike.setDefaultTag(1);
			fakeBike.setName(mContext.getString(R.string.tab_not_setup));
			arrayListDefault.add(fakeBike);
		}

		// Section order in the returned list is default, active, retired.
		sortOut.addAll(arrayListDefault);
		sortOut.addAll(arrayListActive);
		sortOut.addAll(arrayListRetired);

		return sortOut;
	}

	/**
	 * Header type is not copied; the caller sets it. The copy always gets default-tag 1, whatever
	 * the source holds.
	 */
	private static Bike copyBike(Bike bike) {
		Bike tempBike = new Bike();
		tempBike.setId(bike.getId());
		tempBike.setDefaultTag(1);
		tempBike.setName(bike.getName());
		tempBike.setType(bike.getType());
		tempBike.setDistance(bike.getDistance());
		tempBike.setDutyTag(bike.getDutyTag());
		tempBike.setBuyDate(bike.getBuyDate());
		tempBike.setPhotoLink(bike.getPhotoLink());
		tempBike.setThumbLink(bike.getThumbLink());
		return tempBike;
	}

	private void initReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only the refresh action triggers a reload; the filter already limits delivery to
				// it, and the null check guards getAction.
				if (action != null && action.equals("PREF_REFRESH_BIKES")) {
					getMyBikes();
				}
			}
		};
		registerReceiver();
	}

	private void registerReceiver() {
		// Local broadcasts only reach receivers inside this app process.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_REFRESH_BIKES"));
		isRegister = true;
	}

	private void unregisterReceiver() {
		// Guards against unregistering when onResume never registered a receiver.
		if (isRegister) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
			isRegister = false;
		}
	}
}
