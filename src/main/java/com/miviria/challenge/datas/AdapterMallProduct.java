/*
 * Shows MallProduct entries in a RecyclerView, where a null entry stands for a progress row that
 * addLoad appends and removeLoad takes off the end while a page loads. Product rows show the name,
 * sizes joined with "/", a price line in one of three formats (VIP message, sale with
 * strikethrough and discount badge, or plain), an image or a placeholder drawable, and tag chips.
 * Tapping a real product asks MWMainActivity to open a detail or group-list fragment depending on
 * the product's type. orientation, fixed at construction, picks between two item layouts that
 * share one holder.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ProductTagView;
import com.miviria.challenge.views.utils.WarpLinearLayout;

import java.util.ArrayList;

public class AdapterMallProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallProduct.class.getSimpleName();

    /**
     * getItemViewType returns only these two values, chosen by whether the list entry is null.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallProduct> mallProducts;
    /**
     * Zero, the default from the two-argument constructor, or any negative value inflates the "_h"
     * layout; a positive value inflates item_recycle_product.
     */
    private int orientation = 0;

    public AdapterMallProduct(Context context, ArrayList<MallProduct> list) {
        super();

        // inflater
        mContext = context;

        mallProducts = list;

        mInflater = LayoutInflater.from(context);
    }


    public AdapterMallProduct(Context context, ArrayList<MallProduct> list, int orientation) {
        super();

        // inflater
        mContext = context;

        mallProducts = list;

        mInflater = LayoutInflater.from(context);

        this.orientation = orientation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null return can be reached only by a viewType other than 0 or 1, which
        // getItemViewType never produces.
        if (viewType == VIEW_TYPE_ITEM) {

            if (orientation > 0) {
                View v = mInflater.inflate(R.layout.item_recycle_product, parent, false);
                return new ProductViewHolder(v);
            } else {
                View v = mInflater.inflate(R.layout.item_recycle_product_h, parent, false);
                return new ProductViewHolder(v);
            }
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = mInflater.inflate(R.layout.item_recycle_loading, parent, false);
            return new LoadingViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductViewHolder) {
            final ProductViewHolder productHolder = (ProductViewHolder) holder;
            // Non-null here because null entries map to the loading type and so never reach a
            // ProductViewHolder.
            final MallProduct product = mallProducts.get(position);
            String price = product.getPrice();

            // name
            productHolder.textViewName.setText(product.getName());

            // sizes
            productHolder.textViewSizes.setVisibility(View.GONE);
            // Visibility was reset to GONE just above, so a recycled holder does not keep the
            // previous product's sizes. getSizes() must be non-null. For example, sizes S, M and L
            // become "S/M/L".
            if (product.getSizes().size() > 0) {
                String keySizes = "";
                for (MallProductSize size : product.getSizes()) {
                    if (!TextUtils.isEmpty(keySizes)) {
                        keySizes += "/";
                    }
                    keySizes += size.getName();
                }
                productHolder.textViewSizes.setText(keySizes);
                productHolder.textViewSizes.setVisibility(View.VISIBLE);
            }

            // discount
            productHolder.textViewDiscount.setVisibility(View.GONE);

            // product price
            productHolder.textViewPrice.setText("");

            // An empty price leaves the text blank and the discount badge hidden, because both
            // were reset just above.
            if (!TextUtils.isEmpty(price)) {
                // VIP format: for price "500" and message "X" the text is "NT$ 500X", and the
                // strikethrough covers the first 7 characters, which is everything before the
                // message.
                if (product.getVipLevel() > 0 && !TextUtils.isEmpty(product.getVipMsg())) {
                    String regularPrice = String.format("NT$ %s", product.getPrice()),
                            finalStr = regularPrice + product.getVipMsg();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(finalStr);
                    ssb.setSpan(new StrikethroughSpan(), 0, ssb.length() - product.getVipMsg().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    productHolder.textViewPrice.setText(ssb);
                } else {
                    // Sale format: regular 1000 and price "800" give "NT$1000 NT$800" with the
                    // first 7 characters struck through, and a badge of 800*10/1000 = " 8.0 "
                    // followed by a line break and 折. The price must parse as a float or
                    // Float.valueOf throws, and a zero regular price makes the float division give
                    // Infinity or NaN.
                    if (product.getOn_sale() == 1) {
                        String priceRegular = String.format("NT$%s", product.getRegular_price()),
                                priceSale = String.format(" NT$%s", product.getPrice());

                        // set for discount
                        productHolder.textViewDiscount.setVisibility(View.VISIBLE);
                        // line break: \n
                        String discountStr = String.format(" %.1f ", Float.valueOf(product.getPrice()) * 10 / product.getRegular_price()) + "\n折";
                        productHolder.textViewDiscount.setText(discountStr);

                        String finalStr = priceRegular + priceSale;
                        SpannableStringBuilder ssb = new SpannableStringBuilder(finalStr);
                        ssb.setSpan(new StrikethroughSpan(), 0, ssb.length() - priceSale.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // finalStr starts with priceRegular, so indexOf gives 0 and the grey span
                        // covers the same range as the strikethrough.
                        ssb.setSpan(new ForegroundColorSpan(Color.GRAY),
                                finalStr.indexOf(priceRegular),
                                finalStr.indexOf(priceRegular) + priceRegular.length(), 0);
                        productHolder.textViewPrice.setText(ssb);
                    } else {
                        // Plain format when the product is neither VIP-priced nor on sale.
                        productHolder.textViewPrice.setText(String.format("NT$ %s", price));
                    }
                }
            }

            // A positive loadingImage marks a placeholder product: it shows that drawable, removes
            // any click listener left from a recycled row, and hides tags.
            final int loadingImage = product.getLoadingImage();
            if (loadingImage > 0) {
                ((ProductViewHolder) holder).imageView.setImageResource(loadingImage);
                productHolder.layoutFrame.setOnClickListener(null);
                productHolder.layoutTags.setVisibility(View.GONE);
            } else {
                String path = product.getImagePath();
                if (path != null && !TextUtils.isEmpty(path)) {
                    // Only a non-empty path starts an asynchronous load, using the small display
                    // options.
                    UtilsMgr.getImageLoader(mContext).displayImage(path, productHolder.imageView, UtilsMgr.getDisplayOptionsSmall(), null);
                }

                productHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toNextPage(product);
                    }
                });

                productHolder.layoutTags.setVisibility(View.GONE);
                productHolder.layoutTags.setGrivate(1);
                // tags
                if (product.getTags() != null && product.getTags().size() > 0) {
                    // Old chips are removed before new ones are added so a recycled holder does
                    // not build up tags. A product without tags only hides the layout and leaves
                    // its old children in place.
                    if (productHolder.layoutTags.getChildCount() > 0) {
                        productHolder.layoutTags.removeAllViews();
                    }

                    productHolder.layoutTags.setVisibility(View.VISIBLE);
                    for (ProductTag tag : product.getTags()) {
                        ProductTagView productTagView = new ProductTagView(mContext, null, tag);
                        productHolder.layoutTags.addView(productTagView);
                    }
                }
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * A type equal to "product" opens the detail fragment; any other type, including null, opens
     * the group list. The product is passed along, and mContext must be an MWMainActivity for the
     * cast to succeed.
     */
    private void toNextPage(MallProduct product) {
        String type = product.getType();
        FragUtils.FragID target = FragUtils.FragID.MW_MALL_GROUP_LIST;
        if (type != null && type.equals("product")) {
            target = FragUtils.FragID.MW_MALL_DETAIL;
        }
        ((MWMainActivity) mContext).replaceFragment(target, false, true, product);
    }

    /**
     * Used for both orientation layouts, so each of them must contain all these view ids.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        private WarpLinearLayout layoutTags;
        protected ImageView imageView;
        protected TextView textViewName;
        protected TextView textViewSizes;
        protected TextView textViewPrice;
        protected TextView textViewDiscount;

        public ProductViewHolder(View v) {
            super(v);

            layoutTags = (WarpLinearLayout) v.findViewById(R.id.itemRecycleProduct_tags);

            layoutFrame = (LinearLayout) v.findViewById(R.id.itemRecycleProduct_frame);
            imageView = (ImageView) v.findViewById(R.id.itemRecycleProduct_image);
            textViewName = (TextView) v.findViewById(R.id.itemRecycleProduct_name);
            textViewSizes = (TextView) v.findViewById(R.id.itemRecycleProduct_sizes);
            textViewPrice = (TextView) v.findViewById(R.id.itemRecycleProduct_price);
            textViewDiscount = (TextView) v.findViewById(R.id.itemRecycleProduct_discount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, put there by addLoad, is how a loading row is told apart from a product.
        if (mallProducts.get(position) == null) {
            return VIEW_TYPE_LOADING;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return mallProducts != null ? mallProducts.size() : 0;
    }

    /**
     * removeAll true replaces the contents and false appends. Appended items go after any trailing
     * null loading entry, so removeLoad should be called first. list must be non-null.
     */
    public void add(ArrayList<MallProduct> list, boolean removeAll) {
        if (mallProducts == null) {
            mallProducts = new ArrayList<>();
        }

        if (removeAll) {
            mallProducts.clear();
        }

        mallProducts.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Appends a null entry as a loading row and reports only that insertion, e.g. 20 products
     * gives a spinner at position 20.
     */
    public void addLoad() {
        if (mallProducts == null) {
            mallProducts = new ArrayList<>();
        }

        mallProducts.add(null);
        notifyItemInserted(mallProducts.size() - 1);
    }

    /**
     * Removes the last entry whatever it is, so it must follow addLoad. After the removal, size()
     * equals the removed index (21 entries leave 20, removed at 20), which is why it is passed to
     * notifyItemRemoved. An empty list makes remove(-1) throw.
     */
    public void removeLoad() {
        if (mallProducts != null) {
            mallProducts.remove(mallProducts.size() - 1);
            notifyItemRemoved(mallProducts.size());
        }
    }

    /**
     * Binding only turns on indeterminate mode, so the spinner animates without a progress value.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        protected ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.itemRecycleLoading_progress);
        }
    }
}
