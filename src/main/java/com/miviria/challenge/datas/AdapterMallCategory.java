/*
 * Binds MallCategory rows in a RecyclerView, with one inflated item per row showing the category's
 * name. Each tap goes to the main activity's fragment switch. The list given to the constructor is
 * kept by reference as the adapter's store. add() changes that store and then refreshes every row.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;

import java.util.ArrayList;

/**
 * Category list of the mall search page. A tap opens the category's product list
 * (FragID.MALL_CONTENT_LIST with the MallCategory). The context must be an MWMainActivity.
 */
public class AdapterMallCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallCategory.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallCategory> mList;

    public AdapterMallCategory(Context context, ArrayList<MallCategory> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount and add never meet null. A non-null
        // list is shared with the caller, not copied.
        mList = (list != null) ? list : new ArrayList<MallCategory>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_mall_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            // Final so the click listener opens the category bound at this position.
            final MallCategory category = mList.get(position);
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            viewHolder.textViewName.setText(category.getName());
            // Each bind installs a new listener on the row frame, replacing the one left from the
            // view's previous row.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_CONTENT_LIST, false, true, category);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends the categories, or replaces the rows when removeAll is true. The entries are copied
     * first, so passing the adapter's own list is safe; null adds nothing.
     */
    public void add(ArrayList<MallCategory> list, boolean removeAll) {
        ArrayList<MallCategory> items = (list != null) ? new ArrayList<MallCategory>(list) : new ArrayList<MallCategory>();
        if (removeAll) {
            mList.clear();
        }
        mList.addAll(items);
        // Refreshes every row, because the change may be a removal and an insertion at once.
        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewName;

        public CategoryViewHolder(View v) {
            super(v);
            // Both ids must exist in item_mall_category with these widget types. Otherwise the
            // cast throws, or a null field is dereferenced in onBindViewHolder.
            layoutFrame = (LinearLayout) v.findViewById(R.id.itemMallCategory_frame);
            textViewName = (TextView) v.findViewById(R.id.itemMallCategory_name);
        }
    }
}
