/*
 * Shows a search screen that lists past keywords and takes new ones. The keywords are stored in
 * MwPref as a list with the newest first, and the RecyclerView adapter is built from that stored
 * list. Submitting a non-empty keyword adds it to the front, saves the list, updates the adapter,
 * and replaces this screen with the mall group list, passing the keyword along. The clear action
 * empties both the stored list and the shown list. onAttach must run before the view callbacks
 * because the preference object and keyboard service come from there.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSearchHistory;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class SearchProductFragment extends MWFragment {

    private Context mContext;
    private View currentView;

    private ImageButton imageButtonBack;
    private TextView textViewClear;
    private EditText editText;
    private RecyclerView recyclerView;

    private AdapterSearchHistory adapterSearchHistory;

    private MwPref mwPref;
    private InputMethodManager inputMethodManager;

    /**
     * Starts empty so the adapter still has a list when nothing has been stored yet.
     */
    private ArrayList<String> searchKeys = new ArrayList<>();

    public static SearchProductFragment newInstance() {
        return new SearchProductFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Requires the host to be MWMainActivity, because the preference object is taken from it.
        mwPref = ((MWMainActivity) mContext).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_category_search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept so the keyboard can be hidden later using this view's window token.
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        editText = view.findViewById(R.id.viewCategorySearchHistory_editText);
        recyclerView = view.findViewById(R.id.viewSearchHistory_list);
        textViewClear = view.findViewById(R.id.viewSearchHistory_clear);
        imageButtonBack = view.findViewById(R.id.viewCategorySearchHistory_back);
    }

    private void initViews() {
        //editText 的确定键
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int setInputType, KeyEvent keyEvent) {
                // A hardware Enter press sends both a down and an up event; returning false on
                // anything but ACTION_DOWN makes one press submit only once.
                if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // A soft keyboard search action usually arrives with a null KeyEvent and actionId
                // IME_ACTION_SEARCH, so either condition triggers a submit, as does a hardware
                // Enter key-down.
                if(setInputType == EditorInfo.IME_ACTION_SEARCH
                    || keyEvent == null
                    || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String keyword = editText.getText().toString();
                    tempSearchKey(keyword);
                    // The field is cleared whether or not the keyword was empty.
                    editText.setText("");
                    return true;
                }
                return false;
            }
        });

        //textView 的清除點擊事件
        textViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });

        //viewBack imageButton 的點擊事件
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the back stack is popped, so it does not stay open
                // over the previous screen.
                inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                getFragmentManager().popBackStack();
            }
        });

        // The list is built after the listeners are set; any history stored so far appears
        // immediately.
        refreshList();
    }

    //清除歷史搜尋紀錄
    private void clearSearchHistory() {
        // The stored list is emptied first and the adapter is then given a new empty list, so the
        // saved and shown history match.
        mwPref.tempCategorySearchKeys(new ArrayList<>());
        searchKeys = new ArrayList<>();
        adapterSearchHistory.add(searchKeys, true);
    }

    //搜尋 editText 的搜尋事件
    private void tempSearchKey(String keyword) {
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        // Empty input only hides the keyboard; nothing is saved and there is no navigation.
        if (!TextUtils.isEmpty(keyword)) {
            ArrayList<String> tempSearchKeys = new ArrayList<>();
            ArrayList<String> currentTempSearchKeys = mwPref.getCategorySearchKeys();
            if(mwPref != null && currentTempSearchKeys != null) {
                tempSearchKeys = currentTempSearchKeys;
            }
            // Inserting at index 0 keeps the newest keyword first. This method does not check for
            // duplicates, so searching "shoes" twice stores ["shoes", "shoes", ...].
            tempSearchKeys.add(0, keyword);
            mwPref.tempCategorySearchKeys(tempSearchKeys);
            // The adapter receives the same list object that was just saved.
            adapterSearchHistory.add(tempSearchKeys, true);
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST,false,true, keyword);
        }
    }

    //整理搜尋紀錄
    private void refreshList() {
        // A null result means nothing is stored, and the empty list from the field is used
        // instead.
        if(mwPref.getCategorySearchKeys() != null) {
            searchKeys = mwPref.getCategorySearchKeys();
        }
        adapterSearchHistory = new AdapterSearchHistory(mContext, searchKeys);
        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapterSearchHistory);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 讓自 ( 正在前景的 ) 插進 frag stack
        ((MWMainActivity) getActivity()).addFrag(SearchProductFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 將此 frag 拔離
        ((MWMainActivity) getActivity()).removeFrag(SearchProductFragment.this);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }
}
