/*
 * Shows saved search keys as tappable text rows. Tapping a key reorders the stored key list so
 * that key comes first and saves it through the preferences object taken from the host
 * MWMainActivity. It then refreshes this adapter with the new order and opens the
 * MW_MALL_GROUP_LIST fragment with the key.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class AdapterSearchHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AdapterSearchHistory.class.getSimpleName();
    private Context mContext;
    private ArrayList<String> mList;
    private MwPref mwPref;

    public AdapterSearchHistory(Context context, ArrayList<String> list) {
        mContext = context;
        mwPref = ((MWMainActivity) mContext).getPref();

        mList = list;
    }

    /**
     * A null backing list adopts the passed list directly. Otherwise refresh clears the existing
     * rows first, and a null list adds nothing.
     */
    public void add(ArrayList<String> list, boolean refresh) {
        if (mList == null) {
            mList = list;

        } else {
            if (refresh) {
                mList.clear();
            }

            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolderHistory(LayoutInflater.from(mContext).inflate(R.layout.item_history_textview, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof  ViewHolderHistory) {
            final String searchKey = mList.get(i);

            ViewHolderHistory holderHistory = (ViewHolderHistory) viewHolder;
            holderHistory.textView.setText(searchKey);

            holderHistory.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareSearch(searchKey);
                }
            });
        }
    }

    // Moves the chosen key to the front of the history, then opens the search
    private void prepareSearch(String searchKey) {
        // Works on the list returned by getCategorySearchKeys and expects the tapped key to be
        // present in it, since the index from indexOf is passed straight to remove.
        ArrayList<String> searchKeys = mwPref.getCategorySearchKeys();
        int ind = searchKeys.indexOf(searchKey);
        String s = searchKeys.remove(ind);

        // For keys [a, b, c], tapping c finds index 2, removes it and inserts it at 0, giving [c,
        // a, b].
        searchKeys.add(0 ,s);

        // The reordered list is stored before the adapter is refreshed and the fragment is
        // switched.
        mwPref.tempCategorySearchKeys(searchKeys);

        // refresh is true, so the shown rows are replaced by the reordered keys rather than
        // appended.
        add(searchKeys, true);
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST, false, true, searchKey);
    }

    /**
     * Holds the single text view of a history row.
     */
    class ViewHolderHistory extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderHistory(@NonNull View view) {
            super(view);

            textView = view.findViewById(R.id.itemHistoryTextView_content);
        }
    }
}
