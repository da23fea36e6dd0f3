/*
 * Builds a checkout billing form in a RecyclerView. Optional spinner rows for payment, shipping
 * method, convenience-store type and shipping store come first, followed by one row for each
 * BillingInfo field. Each spinner row is a view the caller creates and passes to an addRow method,
 * which gives it the next position at the top. refreshIndex and the remove methods then move
 * positions so that payment comes after the store-related rows. getItemViewType matches each
 * position against those stored indices and falls back to the field's own info type for data rows,
 * so mList.get is always given position minus extraViewCount. Text and country rows write what the
 * user enters straight into the shared MallOrderInfo through updateOrderInfo, keyed by the field's
 * key.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.R;
import com.miviria.challenge.views.SpinnerViewCvsType;
import com.miviria.challenge.views.SpinnerViewPayment;
import com.miviria.challenge.views.SpinnerViewShipWay;
import com.miviria.challenge.views.SpinnerViewShippingStore;

import java.util.ArrayList;

public class AdapterBillingInfo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapterBillingInfo";

    /**
     * Field rows are shown after the extra spinner rows, so list index i is adapter position i +
     * extraViewCount.
     */
    private ArrayList<BillingInfo> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private SpinnerViewPayment spinnerViewPayment;
    private SpinnerViewShipWay spinnerViewShipWay;
    private SpinnerViewCvsType spinnerViewCvsType;
    private SpinnerViewShippingStore spinnerViewShippingStore;

    //billing info content
    private final static String BILLING_NAME = "billing_name";
    private final static String BILLING_PHONE = "billing_phone";
    private final static String BILLING_COUNTRY = "billing_country";
    private final static String BILLING_ADDRESS = "billing_address_1";
    private final static String BILLING_COMMENTS = "order_comments";

    /**
     * Values 0 and 2 are compared with BillingInfo.getInfoType for data rows; 1, 3, 4 and 5 mark
     * the caller-supplied spinner rows.
     */
    private final int VIEW_TYPE_INFO = 0;
    private final int VIEW_TYPE_PAYMENT = 1;
    private final int VIEW_TYPE_COUNTRY = 2;
    private final int VIEW_TYPE_SHIPWAY = 3;
    private final int VIEW_TYPE_CVSTYPE = 4;
    private final int VIEW_TYPE_SHIPPING_STORE = 5;

    /**
     * Shared with the caller and changed in place as fields are bound and edited.
     */
    private MallOrderInfo orderInfo;
    /**
     * An index of 0 can also mean the row is absent, so every lookup checks the matching spinner
     * view for null first.
     */
    private int indexOfPayment = 0, indexOfShipWay = 0, indexOfCvsType = 0, indexOfShippingStore = 0;
    /**
     * Number of spinner rows currently placed before the field rows.
     */
    private int extraViewCount = 0;

    public AdapterBillingInfo(Context context, MallOrderInfo orderInfo, ArrayList<BillingInfo> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.orderInfo = orderInfo;
        mList = list;
    }

    /**
     * When no list exists yet, the given list is adopted as is. Otherwise a refresh clears the
     * rows first, and a null list just leaves the rows as they are.
     */
    public void add(ArrayList<BillingInfo> list, boolean isRefresh) {

        if (mList == null) {
            mList = list;
        } else {

            if (isRefresh) {
                mList.clear();
            }

            if (list != null)
                mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Each addRow method gives its spinner the next free top position and adds one to
     * extraViewCount. The order of calls decides the layout: payment then shipping method puts
     * payment at 0 and shipping method at 1.
     */
    public void addRowPayment(SpinnerViewPayment view) {
        indexOfPayment = extraViewCount;
        extraViewCount++;
        spinnerViewPayment = view;
        notifyItemInserted(indexOfPayment);
    }

    public void addRowShipway(SpinnerViewShipWay view) {
        indexOfShipWay = extraViewCount;
        extraViewCount++;
        spinnerViewShipWay = view;
        notifyItemInserted(indexOfShipWay);
    }

    public void addRowShippingStore(SpinnerViewShippingStore view) {
        indexOfShippingStore = extraViewCount;
        extraViewCount++;
        spinnerViewShippingStore = view;
        notifyItemInserted(indexOfShippingStore);
    }

    /**
     * Unlike the other addRow methods, this one calls refreshIndex before notifying, so the insert
     * is reported at the position the CVS row ends up in, not where it first landed.
     */
    public void addRowCvsType(SpinnerViewCvsType view) {
        indexOfCvsType = extraViewCount;
        extraViewCount++;
        spinnerViewCvsType = view;
        refreshIndex();
        notifyItemInserted(indexOfCvsType);
    }

    /**
     * Moves the payment row to the slot just given to the CVS row and puts CVS in payment's old
     * slot. If a shipping store row exists, CVS takes the store's slot and the store takes
     * payment's old slot. Example: payment 0, shipway 1, store 2, CVS 3 becomes store 0, shipway
     * 1, CVS 2, payment 3.
     */
    private void refreshIndex() {

        //if CVS is pushed
        if (indexOfCvsType > 0) {
            int tempPayment = indexOfCvsType;
            indexOfCvsType = indexOfPayment;

            if (indexOfShippingStore > 0) {
                int tempCvs = indexOfCvsType;
                indexOfCvsType = indexOfShippingStore;
                indexOfShippingStore = tempCvs;
            }
            indexOfPayment = tempPayment;
        }
    }

    /**
     * Payment moves down into the CVS slot. Continuing the example, store 0, shipway 1, CVS 2,
     * payment 3 becomes store 0, shipway 1, payment 2, with three extra rows.
     */
    public void removeRowCvsType() {

        if (spinnerViewCvsType != null) {
            indexOfPayment = indexOfCvsType;
            indexOfCvsType = 0;
            extraViewCount--;
            spinnerViewCvsType = null;
            // Several positions change at once, so the whole list is redrawn instead of sending a
            // single remove event.
            notifyDataSetChanged();
        }
    }

    /**
     * Payment takes the store's slot, so store 0, shipway 1, payment 2 becomes payment 0, shipway
     * 1 with two extra rows. Does nothing if no store row was added.
     */
    public void removeRowShippingHistory() {

        if (spinnerViewShippingStore != null) {
            indexOfPayment = indexOfShippingStore;
            indexOfShippingStore = 0;
            extraViewCount--;
            spinnerViewShippingStore = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Spinner rows wrap the single view instance that was passed to the matching addRow method
        // instead of inflating a layout.
        if (spinnerViewPayment != null && viewType == VIEW_TYPE_PAYMENT) {

            return new ListHolder(spinnerViewPayment);
        } else if (spinnerViewShipWay != null && viewType == VIEW_TYPE_SHIPWAY) {

            return new ListHolder(spinnerViewShipWay);
        } else if (spinnerViewCvsType != null && viewType == VIEW_TYPE_CVSTYPE) {

            return new ListHolder(spinnerViewCvsType);
        } else if (spinnerViewShippingStore != null && viewType == VIEW_TYPE_SHIPPING_STORE) {

            return new ListHolder(spinnerViewShippingStore);
        } else if (viewType == VIEW_TYPE_COUNTRY) {

            View view = mInflater.inflate(R.layout.item_spinner_view, viewGroup, false);
            return new ViewHolderSpinnerCountry(view);
        } else {

            View view = mInflater.inflate(R.layout.item_text_with_edittext, viewGroup, false);
            return new ListHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        // Spinner views handle their own content, so these positions are left as created.
        if (viewType == VIEW_TYPE_PAYMENT ||
                viewType == VIEW_TYPE_SHIPWAY ||
                viewType == VIEW_TYPE_CVSTYPE ||
                viewType == VIEW_TYPE_SHIPPING_STORE) {
            //spinner rows need no binding here

        } else if (viewType == VIEW_TYPE_COUNTRY) {
            if (holder instanceof ViewHolderSpinnerCountry) {
                ViewHolderSpinnerCountry vh = (ViewHolderSpinnerCountry) holder;
                final BillingInfo info = mList.get(position - extraViewCount);

                String label = info.getLabel();

                vh.textView.setText(label);

                // The list shown in the spinner starts with a "choose country" entry that
                // getOptions puts in at index 0.
                final ArrayList<BillingInfo.FieldOption> list = getOptions(info);
                AdapterFieldOption adapter = new AdapterFieldOption(mContext, list);

                vh.spinner.setAdapter(adapter);
                // Selecting an entry colours the shown item black and stores the chosen option's
                // key as the billing country.
                vh.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                        String value = list.get(position).getKey();
                        updateOrderInfo(info, value);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // An index of 0, whether the placeholder or no match, leaves the spinner at its
                // first entry.
                int index = checkDefaultCountry(info);
                if (index > 0) {
                    vh.spinner.setSelection(index);
                }
            }

        } else {
            if (holder instanceof ListHolder) {

                ListHolder viewHolder = (ListHolder) holder;
                // Each bind adds a new TextWatcher to the edit text. Keeping the holder out of
                // recycling keeps that watcher tied to this row's field.
                viewHolder.setIsRecyclable(false);
                final BillingInfo info = mList.get(position - extraViewCount);
                String value = info.getValue();
                String label = info.getLabel();
                String key = info.getKey();

                // Known keys get a localized label. Any other key keeps the label from the
                // BillingInfo.
                switch (key) {

                    case BILLING_NAME:
                        label = mContext.getString(R.string.name);
                        break;

                    case BILLING_PHONE:
                        label = mContext.getString(R.string.feedback_phone_number);
                        break;

                    case "billing_email":
                        label = mContext.getString(R.string.email);
                        break;

                    case BILLING_COUNTRY:
                        label = mContext.getString(R.string.country);
                        break;

                    case BILLING_ADDRESS:
                        label = mContext.getString(R.string.item_billing_address_1);
                        break;

                    case BILLING_COMMENTS:
                        label = mContext.getString(R.string.item_order_comments);

                    default:

                        break;
                }

                // Copies the field's starting value into orderInfo at bind time, so prefilled
                // values are stored even if the user never edits them.
                updateOrderInfo(info, value);

                viewHolder.textView.setText(label);
                viewHolder.editText.setText(value);

                // Added after setText, so filling in the value above does not fire this watcher;
                // only later edits reach updateOrderInfo.
                viewHolder.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        updateOrderInfo(info, s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // The single-line, right-aligned defaults are set on every bind before the
                // comments field overrides them with a three-line, top-left box.
                viewHolder.editText.setLines(1);
                viewHolder.editText.setMaxLines(2);
                viewHolder.editText.setGravity(Gravity.RIGHT);
                viewHolder.editText.setHint("");

                switch (key) {

                    case BILLING_COMMENTS:

                        viewHolder.editText.setLines(3);
                        viewHolder.editText.setMaxLines(3);
                        viewHolder.editText.setHint(mContext.getString(R.string.item_order_comments));
                        viewHolder.editText.setHintTextColor(Color.GRAY);
                        viewHolder.editText.setGravity(Gravity.TOP | Gravity.LEFT);
                        break;

                    default:

                        break;
                }
            }
        }
    }

    class ViewHolderSpinnerCountry extends RecyclerView.ViewHolder {
        protected TextView textView;
        protected Spinner spinner;

        public ViewHolderSpinnerCountry(View view) {
            super(view);

            textView = (TextView) view.findViewById(R.id.itemSpinnerView_text);
            spinner = (Spinner) view.findViewById(R.id.itemSpinnerView_item);

        }

    }

    /**
     * Used for both spinner rows and text rows; for spinner rows textView and editText stay null,
     * and onBindViewHolder never touches them.
     */
    class ListHolder extends RecyclerView.ViewHolder {

        protected TextView textView;
        protected EditText editText;

        public ListHolder(View view) {
            super(view);

            if (view instanceof SpinnerViewPayment ||
                    view instanceof SpinnerViewShipWay ||
                    view instanceof SpinnerViewCvsType ||
                    view instanceof SpinnerViewShippingStore) {
                //do nothing
            } else {
                textView = (TextView) view.findViewById(R.id.itemTextWithEditText_text);
                editText = (EditText) view.findViewById(R.id.itemTextWithEditText_editText);
            }
        }
    }

    /**
     * Returns the position of the first option whose key equals the field's current value, or 0
     * when none matches.
     */
    private int checkDefaultCountry(BillingInfo info) {
        String countryStr = info.getValue();
        ArrayList<BillingInfo.FieldOption> options = info.getOptions();
        for (int i = 0; i < options.size(); i++) {
            if (countryStr.equals(options.get(i).getKey())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A null value is ignored. Keys outside the five mapped ones, such as "billing_email", are
     * shown but not stored in orderInfo.
     */
    private void updateOrderInfo(BillingInfo info, CharSequence s) {
        if (s != null) {
            String key = info.getKey();
            String value = s.toString();
            switch (key) {
                case BILLING_NAME:
                    orderInfo.setBilling_name(value);
                    break;

                case BILLING_PHONE:
                    orderInfo.setBilling_phone(value);
                    break;

                case BILLING_COUNTRY:
                    orderInfo.setBilling_country(value);
                    break;

                case BILLING_ADDRESS:
                    orderInfo.setBilling_address_1(value);
                    break;

                case BILLING_COMMENTS:
                    orderInfo.setOrder_comments(value);
                    break;
            }
        }
    }

    /**
     * Puts a placeholder option with no key at the front of the field's option list, labelled with
     * the "choose country" string.
     */
    private ArrayList<BillingInfo.FieldOption> getOptions(BillingInfo info) {

        ArrayList<BillingInfo.FieldOption> list = info.getOptions();

        BillingInfo.FieldOption def = new BillingInfo.FieldOption();
        def.setValue(mContext.getString(R.string.item_choose_country));
        list.add(0, def);

        return list;
    }

    @Override
    public int getItemCount() {
        // Counts the field rows plus the spinner rows; with no list it reports 0 even if spinner
        // rows were added.
        return (mList != null) ? (mList.size() + extraViewCount) : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // Checked in order shipway, CVS, payment, store. The null checks stop a removed row, whose
        // index was reset to 0, from claiming position 0.
        if (spinnerViewShipWay != null && indexOfShipWay == position) {
            return VIEW_TYPE_SHIPWAY;
        } else if (spinnerViewCvsType != null && indexOfCvsType == position) {
            return VIEW_TYPE_CVSTYPE;
        } else if (spinnerViewPayment != null && indexOfPayment == position) {
            return VIEW_TYPE_PAYMENT;
        } else if (spinnerViewShippingStore != null && indexOfShippingStore == position) {
            return VIEW_TYPE_SHIPPING_STORE;
        } else {
            // Any other position is a field row, and its view type is the BillingInfo's own info
            // type.
            return mList.get(position - extraViewCount).getInfoType();
        }
    }
}
