/*
 * Lists display blocks, each row showing the block's image and a spinner for choosing which
 * WatchSettingConfig.DisplayItem the block shows. The constructor turns every offered item into a
 * label by looking up the string resource whose name is the item's toString, so spinner position i
 * always stands for displayItems.get(i). A choice is written straight into the row's
 * BlockDisplayItem as the enum ordinal. getItems returns the same list, so the caller reads the
 * edits from there.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;

import java.util.ArrayList;

public class AdapterDisplayItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterDisplayItem";

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<WatchSettingConfig.DisplayItem> displayItems;
    private ArrayList<String> displayStrings = null;
    /**
     * The same list object the caller passed in; add clears or extends it in place, and a null
     * list counts as empty.
     */
    private ArrayList<BlockDisplayItem> mList;

    public AdapterDisplayItem(Context context, ArrayList<BlockDisplayItem> list, ArrayList<WatchSettingConfig.DisplayItem> items) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        displayItems = items;

        if (displayStrings == null) {
            displayStrings = new ArrayList<>();
        }

        // Each item's toString must name a string resource: getIdentifier returns 0 when none
        // matches, and getString then throws Resources.NotFoundException.
        for(WatchSettingConfig.DisplayItem item : items) {
            String valueString = item.toString();
            int valueId = mContext.getResources().getIdentifier(valueString, "string", mContext.getPackageName());
            String name = mContext.getString(valueId);
            displayStrings.add(name);
        }
    }

    public ArrayList<BlockDisplayItem> getItems() {
        return mList;
    }

    public void add(ArrayList<BlockDisplayItem> list, boolean bRefresh) {
        if (mList == null) {
            mList = list;
        } else {
            if (bRefresh) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null ? mList.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_display_block, parent, false);
        return new ViewHolderDisplayBlock(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockDisplayItem displayItem = mList.get(position);
        ViewHolderDisplayBlock programHolder = (ViewHolderDisplayBlock)holder;

        programHolder.imageView.setImageResource(displayItem.getDisplayId());

        // Every row gets the same labels in displayItems order, so the spinner position lines up
        // with getDisplayIndex and getSelectItemIndex.
        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, displayStrings);
        adapterType.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        programHolder.spinner.setAdapter(adapterType);
        programHolder.spinner.setSelection(getDisplayIndex(displayItem));
        // The listener is attached after setSelection, but the spinner still reports the selection
        // once laid out, so binding a row can call setBlockValue with the ordinal of the item the
        // row already shows.
        programHolder.spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemIndex, long id) {
                int displayValue = getSelectItemIndex(itemIndex);
                displayItem.setBlockValue(displayValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Position of the block's current item among the offered ones; indexOf gives -1 when that item
     * is not offered.
     */
    private int getDisplayIndex(BlockDisplayItem displayItem) {
        return displayItems.indexOf(displayItem.getDisplayItem());
    }

    /**
     * Turns a spinner position into the enum ordinal stored in the block; valueOf needs toString
     * to return the constant's name. For example, if items holds only the enum's third and first
     * constants in that order, position 0 yields 2.
     */
    private int getSelectItemIndex(int selectIndex) {
        String str = displayItems.get(selectIndex).toString();
        WatchSettingConfig.DisplayItem item = WatchSettingConfig.DisplayItem.valueOf(str);
        return item.ordinal();
    }

    class ViewHolderDisplayBlock extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected Spinner spinner;

        public ViewHolderDisplayBlock(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.itemDisplayBlock_image);
            spinner = (Spinner) view.findViewById(R.id.itemDisplayBlock_itemSpinner);
        }
    }
}
