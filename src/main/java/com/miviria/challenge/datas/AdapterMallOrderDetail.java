/*
 * Binds a list of MallOrderDetail rows to a RecyclerView, where each row's getType() picks one of
 * seven item layouts and its key selects a string resource by name for the label. Most layouts
 * look the label up as "item_" plus the key; header rows use the key unchanged. Tapping a tracking
 * row copies its value to the clipboard, stores its URL in trackUrl and shows a message dialog.
 * When that dialog is read, the stored URL goes to the AdapterListener; tapping the QA row calls
 * questionMwService on the same listener. add replaces or extends the list and redraws everything.
 */
package com.miviria.challenge.datas;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentMessage;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallOrderDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallOrderDetail.class.getSimpleName();

    /**
     * Stays null until setupAdapterListener is called, and every use checks for null, so without a
     * listener taps only copy and show the dialog or toast.
     */
    private AdapterListener adapterListener = null;
    private Context mContext;
    /**
     * getIdentifier needs the package name to resolve string resources by name, and this value is
     * read once per adapter.
     */
    private String packageName;
    private LayoutInflater mInflater;
    private ArrayList<MallOrderDetail> mList;
    /**
     * Shared between copyHandle, which writes it, and the dialog callback, which reads it later,
     * so the callback sends the URL of the most recently tapped tracking row.
     */
    private String trackUrl;

    /**
     * The list is kept by reference, so add changes the caller's list too. The context must be an
     * MWMainActivity, because showDialog casts it to reach the fragment manager.
     */
    public AdapterMallOrderDetail(Context context, ArrayList<MallOrderDetail> list) {
        super();

        // inflater
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        packageName = mContext.getPackageName();
    }

    /**
     * Host callbacks: trackAction receives a tracking URL after the copy dialog is read, and
     * questionMwService runs when the QA row is tapped.
     */
    public interface AdapterListener {
        void trackAction(String url);

        void questionMwService();
    }

    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row's getType() from getItemViewType. Any value other than 1, 3, 4, 5, 6
        // or 7, including 0 and 2, falls through to the normal key/value layout.
        if (viewType == 1) {
            View v = mInflater.inflate(R.layout.item_recycler_order_header, parent, false);
            return new ViewHolderHeader(v);
        } else if (viewType == 3) {
            View v = mInflater.inflate(R.layout.item_recycler_order_green, parent, false);
            return new ViewHolderGNormal(v);
        } else if (viewType == 4) {
            View v = mInflater.inflate(R.layout.item_recycler_order_product, parent, false);
            return new ViewHolderProduct(v);
        } else if (viewType == 5) {
            View v = mInflater.inflate(R.layout.item_recycler_order_tracking, parent, false);
            return new ViewHolderTracking(v);
        } else if (viewType == 6) {
            View v = mInflater.inflate(R.layout.item_recycler_qa, parent, false);
            return new ViewHolderQA(v);
        } else if (viewType == 7) {
            View v = mInflater.inflate(R.layout.item_recycler_coupon, parent, false);
            return new ViewHolderCoupon(v);
        } else {
            View v = mInflater.inflate(R.layout.item_recycler_order_normal, parent, false);
            return new ViewHolderNormal(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Each holder subclass matches one branch of onCreateViewHolder, so the instanceof chain
        // below mirrors the viewType mapping.
        final MallOrderDetail detail = mList.get(position);
        String key = detail.getKey();
        if (holder instanceof ViewHolderHeader) {
            // Header keys are used as resource names with no prefix, so a string named exactly
            // like the key must exist: getIdentifier returns 0 when none is found, and getString
            // cannot resolve id 0.
            int id = mContext.getResources().getIdentifier(key, "string", packageName);
            ((ViewHolderHeader) holder).textView.setText(mContext.getString(id));
        } else if (holder instanceof ViewHolderGNormal) {
            int id = 0;

            // For example, key "abc" looks up the string "item_abc". Unlike the other layouts, a
            // missing resource (id 0) is handled by showing the raw key.
            id = mContext.getResources().getIdentifier(String.format("item_%s", key), "string", packageName);
            if (id > 0) {
                ((ViewHolderGNormal) holder).textViewKey.setText(mContext.getString(id));
            } else {
                ((ViewHolderGNormal) holder).textViewKey.setText(key);
            }
            ((ViewHolderGNormal) holder).textViewValue.setText(detail.getValue());
        } else if (holder instanceof ViewHolderProduct) {
            ViewHolderProduct viewHolder = (ViewHolderProduct) holder;

            // The image is loaded asynchronously through the shared loader only when a URL is
            // present.
            String url = detail.getUrl();

            // image
            if (url != null && !TextUtils.isEmpty(url)) {
                UtilsMgr.getImageLoader(mContext).displayImage(url, viewHolder.imageView, UtilsMgr.getDisplayOptions(), null);
            }
            // Product rows show the key text as it is, with no resource lookup.
            viewHolder.textViewKey.setText(detail.getKey());
            viewHolder.textViewValue.setText(detail.getValue());
            viewHolder.textViewPreValue.setText(detail.getPreValue());
        } else if (holder instanceof ViewHolderTracking) {
            ViewHolderTracking viewHolder = (ViewHolderTracking) holder;
            String value = detail.getValue();

            // Tracking rows need an "item_" resource for their key; there is no raw-key fallback
            // here.
            int id = mContext.getResources().getIdentifier(String.format("item_%s", key), "string", packageName);
            viewHolder.textViewKey.setText(mContext.getString(id));
            viewHolder.textViewValue.setText(value);
            // The listener is set again on each bind and captures this row's final detail, so a
            // recycled holder copies the data of the row it now shows.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyHandle(detail);
                }
            });
        } else if (holder instanceof ViewHolderQA) {
            ((ViewHolderQA) holder).textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needed because setupAdapterListener may never have been called.
                    if (adapterListener != null) {
                        adapterListener.questionMwService();
                    }
                }
            });
        } else if (holder instanceof ViewHolderCoupon) {
            // Coupon rows need an "item_" resource for the key and show both value and preValue.
            int id = mContext.getResources().getIdentifier(String.format("item_%s", key), "string", packageName);
            ((ViewHolderCoupon) holder).textViewKey.setText(mContext.getString(id));
            ((ViewHolderCoupon) holder).textViewValue.setText(detail.getValue());
            ((ViewHolderCoupon) holder).textViewPreValue.setText(detail.getPreValue());
        } else {
            // Default branch for every other type; onCreateViewHolder's else branch guarantees
            // this holder is a ViewHolderNormal.
            int id = mContext.getResources().getIdentifier(String.format("item_%s", key), "string", packageName);
            ((ViewHolderNormal) holder).textViewKey.setText(mContext.getString(id));
            ((ViewHolderNormal) holder).textViewValue.setText(detail.getValue());
        }
    }

    /**
     * Records the row's URL, copies its value with the clipboard API that fits the running SDK,
     * then shows the dialog. showDialog also runs for a null detail, and then it uses whatever
     * trackUrl already holds.
     */
    private void copyHandle(MallOrderDetail detail) {
        if (detail != null) {
            trackUrl = detail.getUrl();
            // Each copy helper checks the SDK again itself, so calling the wrong one for the
            // running version does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                copyToClipboardNew(detail.getValue());
            } else {
                copyToClipboard(detail.getValue());
            }
        }

        showDialog();
    }

    /**
     * A non-empty trackUrl opens a DialogFragmentMessage carrying the "copied" text, and its read
     * callback forwards the URL. A null or empty URL skips the dialog and shows a long toast
     * instead.
     */
    private void showDialog() {
        if (!TextUtils.isEmpty(trackUrl)) {
            // dialog
            FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
            DialogFragmentMessage dialog = new DialogFragmentMessage();
            dialog.setDisplayContent(mContext.getString(R.string.item_copied));
            dialog.setMessageReadListener(new DialogFragmentMessage.MessageReadListener() {
                @Override
                public void messageReadDone() {
                    if (adapterListener != null) {
                        // trackUrl is read when the callback fires, not when the dialog was built,
                        // so another tracking tap before then changes the URL sent.
                        adapterListener.trackAction(trackUrl);
                    }
                }
            });
            dialog.show(ft, TAG);
        } else {
            Toast.makeText(mContext, "Copy failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list returns 0, which onCreateViewHolder maps to the normal layout;
        // otherwise the row's stored type is returned unchanged.
        if (mList != null && mList.size() > 0) {
            return mList.get(position).getType();
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * removeAll true replaces the contents and false appends. list must be non-null because addAll
     * is called on it. The whole data set is reported as changed, so every visible row is rebound.
     */
    public void add(ArrayList<MallOrderDetail> list, boolean removeAll) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (removeAll) {
            mList.clear();
        }

        mList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Uses the ClipData API. The first argument of newPlainText is only the clip's label; the
     * copied content is text.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copyToClipboardNew(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Your OTP", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Older text-only clipboard service, used only below HONEYCOMB.
     */
    @SuppressWarnings("deprecation")
    public void copyToClipboard(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * Each holder looks up its child views once per inflated layout, so binds do not search the
     * view tree again; the ids must exist in the layout its viewType inflates.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderHeader(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.itemOrderDetailHeader_header);
        }
    }

    public class ViewHolderGNormal extends RecyclerView.ViewHolder {
        protected TextView textViewKey;
        protected TextView textViewValue;

        public ViewHolderGNormal(View v) {
            super(v);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailGNormal_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailGNormal_value);
        }
    }

    public class ViewHolderProduct extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewKey;
        protected TextView textViewValue;
        protected TextView textViewPreValue;

        public ViewHolderProduct(View v) {
            super(v);

            imageView = (BezelImageView) v.findViewById(R.id.itemOrderDetailProduct_image);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailProduct_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailProduct_value);
            textViewPreValue = (TextView) v.findViewById(R.id.itemOrderDetailProduct_preValue);
        }
    }

    /**
     * layoutFrame is the tap target that triggers copyHandle for the whole tracking row.
     */
    public class ViewHolderTracking extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected TextView textViewKey;
        protected TextView textViewValue;

        public ViewHolderTracking(View v) {
            super(v);

            layoutFrame = (RelativeLayout) v.findViewById(R.id.itemOrderDetailTracking);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailTracking_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailTracking_value);
        }
    }

    public class ViewHolderQA extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderQA(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.itemRecyclerQA_service);
        }
    }

    public class ViewHolderCoupon extends RecyclerView.ViewHolder {
        protected TextView textViewKey;
        protected TextView textViewValue;
        protected TextView textViewPreValue;

        public ViewHolderCoupon(View v) {
            super(v);

            textViewKey = (TextView) v.findViewById(R.id.itemRecyclerCoupon_key);
            textViewValue = (TextView) v.findViewById(R.id.itemRecyclerCoupon_value);
            textViewPreValue = (TextView) v.findViewById(R.id.itemRecyclerCoupon_preValue);
        }
    }

    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        protected TextView textViewKey;
        protected TextView textViewValue;

        public ViewHolderNormal(View v) {
            super(v);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailNormal_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailNormal_value);
        }
    }
}
