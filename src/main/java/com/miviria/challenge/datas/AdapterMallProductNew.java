/*
 * Shows MallProduct entries as category tiles, each with a name and an icon, in a RecyclerView
 * with a single item layout. Icons load through Glide over a placeholder drawable. A tap asks
 * MWMainActivity to open the product detail or group-list fragment according to the product's
 * type. add replaces or extends the list and redraws everything.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallProductNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallProductNew.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallProduct> mList;

    public AdapterMallProductNew(Context context, ArrayList<MallProduct> list) {
        super();

        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View v = mInflater.inflate(R.layout.item_recycle_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            final MallProduct product = mList.get(position);
            // A null entry leaves the holder's views and click listener as they were.
            if (product != null) {
                ((CategoryViewHolder) holder).textView.setText(product.getName());
                String imagePath = product.getImagePath();
                // Clearing first cancels any pending Glide request for this recycled view, so an
                // earlier product's image cannot land on it after the placeholder is set.
                Glide.clear(((CategoryViewHolder) holder).imageView);
                ((CategoryViewHolder) holder).imageView.setImageResource(R.drawable.ic_loading_product);
                if (!TextUtils.isEmpty(imagePath)) {
                    // skipMemoryCache(true) makes each bind skip Glide's memory cache for this
                    // image, so scrolling back reloads it.
                    Glide.with(mContext).load(imagePath).skipMemoryCache(true).placeholder(R.drawable.ic_loading_product).into(((CategoryViewHolder) holder).imageView);
                }

                ((CategoryViewHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toProduct(product);
                    }
                });
            }
        }
    }

    /**
     * Same routing as AdapterMallProduct: a type equal to "product" opens the detail fragment, and
     * anything else, including null, opens the group list.
     */
    private void toProduct(MallProduct product) {
        String type = product.getType();
        FragUtils.FragID target = FragUtils.FragID.MW_MALL_GROUP_LIST;
        if (type != null && type.equals("product")) {
            target = FragUtils.FragID.MW_MALL_DETAIL;
        }
        ((MWMainActivity) mContext).replaceFragment(target, false, true, product);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * removeAll true replaces the contents and false appends. list must be non-null, and every row
     * is rebound afterwards.
     */
    public void add(ArrayList<MallProduct> list, boolean removeAll) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (removeAll) {
            mList.clear();
        }

        mList.addAll(list);

        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textView;

        public CategoryViewHolder(View v) {
            super(v);
            layoutFrame = v.findViewById(R.id.itemRecycleCategory_frame);
            imageView = v.findViewById(R.id.itemRecycleCategory_icon);
            textView = v.findViewById(R.id.itemRecycleCategory_name);
        }
    }
}
