/*
 * Shows a user's shoes grouped into a default entry, active shoes and retired shoes, and lets
 * entries be added or edited when isPersonal is false. A Personal passed to newInstance selects
 * whose shoes are shown; without one, preCheck falls back to the profile stored in MwPref.
 * onViewCreated sets up the title and adapter, then GetUserShoesTask loads the shoes and its
 * callback runs refreshList, which regroups them with sortOutShoes before handing them to
 * ShoesAdapter. While the fragment is resumed, a local broadcast with action PREF_REFRESH_SHOES
 * reruns the load.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.datas.ShoesAdapter;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetUserShoesTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class ShoesFragment extends MWFragment {
    private final static String TAG = "ShoesFragment";
    private Context mContext;
    private MwPref mwPref;

    private LinearLayout layoutAdd;
    private TextView textViewTitle;
    private ListView listViewShoes;
    private LinearLayout layoutLoading;

    /**
     * -1 marks that no Personal supplied an id; preCheck replaces it with the stored profile's
     * uid.
     */
    long uid = -1;
    /**
     * When false the list is editable: the add row is shown and taps on entries are handled.
     * preCheck sets it false for the fallback profile.
     */
    boolean isPersonal = true;
    String userName;
    UserProfile userProfile;

    private ShoesAdapter shoesAdapter;

    /**
     * Category lists are rebuilt by sortOutShoes on each non-empty load; shoesDefault and
     * shoesActive are also handed to DialogFragmentShoes.
     */
    ArrayList<Shoes> shoesDefault = new ArrayList<>();
    ArrayList<Shoes> shoesActive = new ArrayList<>();
    ArrayList<Shoes> shoesRetired = new ArrayList<>();

    private BroadcastReceiver broadcastReceiver;
    /**
     * Tracks registration so that unregisterReceiver only unregisters a receiver that
     * registerReceiver actually added.
     */
    private boolean isRegister = false;

    public static ShoesFragment newInstance() {
        ShoesFragment fragment = new ShoesFragment();
        return fragment;
    }

    /**
     * Copies the profile, name, id and personal flag from personal. A null personal leaves uid at
     * -1, so preCheck fills in the stored profile.
     */
    public static ShoesFragment newInstance(HomeFragment.Personal personal) {
        ShoesFragment fragment = new ShoesFragment();

        if (null != personal) {
            fragment.userProfile = personal._user_profile;
            fragment.userName = personal._personal_name;
            fragment.uid = personal._personal_id;
            fragment.isPersonal = personal._is_personal;
        }

        return fragment;
    }

    /**
     * Runs from onCreateView, after onAttach has set mwPref. Long.parseLong throws
     * NumberFormatException if the stored uid is not a decimal number.
     */
    private void preCheck() {
        if (uid == -1) {
            UserProfile up = mwPref.getUserProfile();
            uid = Long.parseLong(up.uid);
            userName = up.name;
            isPersonal = false;
            this.userProfile = up;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        // A new receiver is created and registered on every resume and unregistered in onPause, so
        // broadcast reloads only happen while the fragment is resumed.
        initReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);

        unregisterReceiver();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        // mwPref must be set here because preCheck, called later in onCreateView, reads from it.
        mwPref = ((MWMainActivity)getActivity()).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preCheck();

        View view =  inflater.inflate(R.layout.frag_shoes, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 598020;
    }


    private void findViews(View view) {
        layoutAdd = (LinearLayout) view.findViewById(R.id.fragShoes_add);
        textViewTitle = (TextView) view.findViewById(R.id.fragShoes_title);
        listViewShoes = (ListView) view.findViewById(R.id.fragShoes_list);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragShoes_loading);
    }

    private void initViews() {
        // The loading layout stays visible until refreshList hides it.
        layoutLoading.setVisibility(View.VISIBLE);
        initTab();

        shoesAdapter = new ShoesAdapter(mContext);
        // The click listener is attached only for editable lists, so taps on a read-only list do
        // nothing.
        if (!isPersonal) {
            shoesAdapter.setAdapterListener(new ShoesAdapter.ShoesAdapterListener() {
                @Override
                public void onClick(Shoes shoes) {
                    shoesHandle(shoes);
                }
            });
        }

        listViewShoes.setAdapter(shoesAdapter);

        loadShoes();
    }

    /**
     * The default entry at the top of the list opens a picker over the default and active lists;
     * any other entry opens the edit fragment for that shoe.
     */
    private void shoesHandle(Shoes shoes) {
        String fullName = shoes.getModel().getBrandName() + " " + shoes.getModel().getName();
        if (shoes.isDefault()) {
            selectDefaultShoes();
        } else {
            ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, shoes);
        }
    }

    private void selectDefaultShoes() {
        FragmentTransaction fragmentTransaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentShoes clickDialog = new DialogFragmentShoes();
        // Passes the current category lists, so the dialog sees the result of the latest
        // sortOutShoes.
        clickDialog.setShoesArray(mContext, shoesDefault, shoesActive);
        clickDialog.show(fragmentTransaction, "DialogFragmentShoes");
    }

    private void initTab() {
        // Editable lists get a visible add row, which opens the edit fragment with no shoe, and a
        // fixed title. Read-only lists hide the add row and format userName into the title.
        if (!isPersonal) {
            layoutAdd.setVisibility(View.VISIBLE);
            layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.NEW_SHOES_EDIT, false, true, null);
                }
            });

            textViewTitle.setText(R.string.tab_my_shoes);
        } else {
            layoutAdd.setVisibility(View.GONE);

            String title = String.format(mContext.getString(R.string.tab_someone_shoes), userName);
            textViewTitle.setText(title);
        }
    }

    private void loadShoes() {
        // Each call starts a new task, and its callback runs refreshList with the fetched list.
        GetUserShoesTask getUserShoesTask = new GetUserShoesTask(mContext, String.valueOf(uid));
        getUserShoesTask.setTaskCallback(new GetUserShoesTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Shoes> shoes) {
                refreshList(shoes);
            }
        });
        getUserShoesTask.execute();
    }

    private void refreshList(ArrayList<Shoes> shoes) {
        // A null result leaves the adapter's contents unchanged but still hides the loading
        // layout.
        if (null != shoes) {
            ArrayList<Shoes> displayShoes = sortOutShoes(shoes);
            shoesAdapter.add(displayShoes, true);
        }

        layoutLoading.setVisibility(View.GONE);
    }

    // Header types: 0 default, 1 first active, 2 first retired, 3 no default set
    private ArrayList<Shoes> sortOutShoes(ArrayList<Shoes> shoes) {
        ArrayList<Shoes> displayShoes = shoes;

        // An empty input list is returned as is, with no placeholder, and the three category lists
        // keep their contents from the previous load.
        if (shoes.size() <= 0) {
            return displayShoes;
        }

        displayShoes = new ArrayList<>();
        shoesDefault = new ArrayList<>();
        shoesActive = new ArrayList<>();
        shoesRetired = new ArrayList<>();

        // Example: input A (duty, default), B (duty), C (not duty), D (duty) yields a copy of A
        // with type 0, then A with type 1, B, D, then C with type 2. Only the first item of each
        // group gets a header type, and input order is kept within each group.
        for (Shoes item : shoes) {
            if (item.isDuty()) {
                if (item.isDefault()) {
                    Shoes copiedShoes = copyShoes(item);
                    copiedShoes.setHeaderType(0);
                    shoesDefault.add(copiedShoes);
                }
                // Clearing the flag on the original leaves only the copy at the top marked
                // default, so in shoesHandle a tap on the active entry opens the edit screen
                // instead of the picker.
                item.setDefault(false);
                if (shoesActive.size() == 0) {
                    item.setHeaderType(1);
                }
                shoesActive.add(item);
            } else {
                if (shoesRetired.size() == 0) {
                    item.setHeaderType(2);
                }
                shoesRetired.add(item);
            }
        }

        if (null != shoesDefault) {
            // With no duty shoe marked default, a placeholder marked default with header type 3
            // and the not-set-up text takes the default slot.
            if (shoesDefault.size() == 0) {
                Shoes addDefault = new Shoes();
                addDefault.setHeaderType(3);
                addDefault.setDefault(true);
                addDefault.setName(mContext.getString(R.string.tab_not_setup));
                shoesDefault.add(addDefault);
            }
        }

        // The result is ordered as the default section, then active shoes, then retired shoes.
        displayShoes.addAll(shoesDefault);
        displayShoes.addAll(shoesActive);
        displayShoes.addAll(shoesRetired);
        return displayShoes;
    }

    /**
     * Builds the separate default entry by copying the listed fields and forcing the default flag
     * to true. The header type is not copied; the caller sets it.
     */
    private static Shoes copyShoes(Shoes origin) {
        Shoes newShoes = new Shoes();

        newShoes.setId(origin.getId());
        newShoes.setDefault(true);
        newShoes.set_model(origin.getModel());
        newShoes.setDist(origin.getDist());
        newShoes.setInitDist(origin.getInitDist());
        newShoes.setOwnDate(origin.getOwnDate());
        newShoes.setIsDuty(origin.getIsDuty());
        newShoes.setDescription(origin.getDescription());
        newShoes.setImg(origin.getImg());
        newShoes.setThumbImg(origin.getThumbImg());
        newShoes.setTotalDist(origin.getTotalDist());
        newShoes.setDefaultShoes(origin.getDefaultShoes());
        newShoes.setRating(origin.getRating());

        return newShoes;
    }

    private void initReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getAction();

                if (null != message) {
                    // Only the PREF_REFRESH_SHOES action triggers a reload, which is also the only
                    // action in the filter used by registerReceiver.
                    if (message.equals("PREF_REFRESH_SHOES")) {
                        loadShoes();
                    }
                }
            }
        };

        registerReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_REFRESH_SHOES"));
        isRegister = true;
    }

    private void unregisterReceiver() {
        if (isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }
}
