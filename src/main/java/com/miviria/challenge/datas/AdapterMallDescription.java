/*
 * Feeds a RecyclerView with a product detail page: a header row with name, price, rating, image
 * and cart controls, then image, text, web and return-policy rows, each row's layout picked by the
 * type of its MallProductDescription entry. Binding the header stores the product, its id and the
 * header holder in fields that the web row, the cart click handler and refreshAddToCart read
 * later, so the header must be bound before those run. The size and quantity spinners fill
 * productId and quantityValue, which addToCart hands to the host's AdapterDescriptionListener. The
 * web row measures its page through a JavaScript bridge and resizes its frame.
 */
package com.miviria.challenge.datas;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMallDescription extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterMallDescription.class.getSimpleName();
    private Context mContext;
    private ArrayList<MallProductSize> productSizes;
    private LayoutInflater mInflater;
    /**
     * Most recently bound header holder; addToCart and refreshAddToCart work on it directly, so
     * they need the header row to have been bound first.
     */
    private ViewHolderHeader viewHolderHeader;
    /**
     * Most recently bound web holder, read by WebViewResizer when the page reports its height;
     * null until the web row binds, and the resize is skipped then.
     */
    private ViewHolderWebView viewHolderWebView;
    private MallProduct mallProduct;
    private ArrayList<MallProductDescription> mList;
    /**
     * Id of the product shown in the header, set when the header binds; the web row's content
     * query and the rating screen use it.
     */
    private int mProductId = -1;
    private MwPref mwPref;
    /**
     * Id sent to the cart: the chosen size's id, or the product id when the product has no sizes;
     * stays -1 while no size is chosen, which makes addToCart open the size picker instead.
     */
    private int productId = -1;
    /**
     * Quantity sent to the cart, 1-based: quantity spinner position 0 gives 1, position 2 gives 3.
     */
    private int quantityValue = 1;

    /**
     * Callbacks fired by the header row's buttons; the host does the actual question, cart and
     * checkout work.
     */
    public interface AdapterDescriptionListener {
        void productQuestion();
        void addToCart(int productId, int quantityValue);
        void checkOut();
    }

    /**
     * Stays null until setupAdapterListener is called, and every click handler checks it, so
     * clicks before then do nothing.
     */
    private AdapterDescriptionListener listener = null;

    public void setupAdapterListener(AdapterDescriptionListener listener) {
        this.listener = listener;
    }

    /**
     * The context must be an MWMainActivity: the preferences come from it here, and the rating
     * screen and the web resize callback cast it again.
     */
    public AdapterMallDescription(Context context, ArrayList<MallProductDescription> list) {
        this.mContext = context;
        // Supplies the dp-to-pixel conversion used for image row heights.
        this.mwPref = ((MWMainActivity) context).getPref();
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        // Scale animation played on the question area and the add-to-cart button when pressed.
        this.animScale = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);
    }

    /**
     * Inserts at index 0 so the header becomes the first row; a full data refresh follows.
     */
    public void addHeader(MallProductDescription header) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(0, header);

        notifyDataSetChanged();
    }

    /**
     * Appends after every existing row, creating the list on first use.
     */
    public void addContent(MallProductDescription content) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(content);

        notifyDataSetChanged();
    }

    /**
     * When no list exists yet, the passed list itself becomes the adapter's list, even if null;
     * otherwise isAll clears the old rows before the new ones are appended, and a null content
     * just refreshes.
     */
    public void add(ArrayList<MallProductDescription> content, boolean isAll) {
        if (mList == null) {
            mList = content;
        } else {
            if (isAll) {
                mList.clear();
            }
            if (content != null) {
                mList.addAll(content);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check runs first so an empty or missing list gives type 0 instead of reading
        // an entry; type 0 falls through to the text layout.
        return (mList == null || mList.size() <= 0) ? 0 : mList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 2: header, 1: image, 3: web view, 4: return info, otherwise text
        if (viewType == 2) {
            // Any type other than 1 to 4, including 0, ends at the text holder returned at the
            // end.
            return new ViewHolderHeader(mInflater.inflate(R.layout.view_mall_product_base_info, parent, false));
        } else if (viewType == 1) {
            return new ViewHolderImage(mInflater.inflate(R.layout.item_recycler_pro_des_image, parent, false));
        } else if (viewType == 3) {
            return new ViewHolderWebView(mInflater.inflate(R.layout.item_recycler_pro_des_web, parent, false));
        } else if (viewType == 4) {
            return new ViewHolderLayout(mInflater.inflate(R.layout.item_recycler_pro_return, parent, false));
        }

        return new ViewHolderText(mInflater.inflate(R.layout.item_recycler_pro_des_text, parent, false));
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The entry at this position supplies the data; the holder's class, chosen from the
        // entry's type, decides which branch below binds it.
        MallProductDescription productDescript = mList.get(position);
        if (holder instanceof ViewHolderImage) {
            String productImage = productDescript.getContent();
            if (productImage != null && !TextUtils.isEmpty(productImage)) {
                // The item's height is turned into pixels by mwPref and the frame is set to 60
                // percent of it; if that gives 1000 px, the frame is 600 px tall and full width.
                double imageHeight = mwPref.convertDpToPixel(productDescript.getHeight());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (imageHeight * 0.6));

                ViewHolderImage viewHolderImage = (ViewHolderImage) holder;
                viewHolderImage.layoutFrame.setLayoutParams(params);

                UtilsMgr.getImageLoaderSmall(mContext).displayImage(productImage,
                        viewHolderImage.imageView,
                        UtilsMgr.getDisplayOptionsSmall(),
                        null);
            }
        } else if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
            // Kept so later clicks and refreshAddToCart can reach these header views.
            this.viewHolderHeader = viewHolderHeader;
            mallProduct = productDescript.getProduct();
            // Hidden by default and shown again only when the product has both a positive average
            // and at least one rating.
            viewHolderHeader.layoutRatingFrame.setVisibility(View.GONE);

            // Must be stored before the web row binds, since that row's query uses it.
            mProductId = mallProduct.getId();

            viewHolderHeader.textViewProductName.setText(mallProduct.getName());

            viewHolderHeader.textViewPrice.setText(String.format("NT$%s", mallProduct.getPrice()));

            // The VIP branch wins over the sale branch; the price part is struck through and the
            // VIP message after it is left plain. With price 1200 the text starts "NT$1200", and
            // the strike covers those 7 characters because the span ends at total length minus the
            // message length.
            if (mallProduct.getVipLevel() > 0 && !TextUtils.isEmpty(mallProduct.getVipMsg())) {
                String priceWithVip = String.format("NT$%s", mallProduct.getPrice());
                priceWithVip += mallProduct.getVipMsg();

                Spannable spannable = new SpannableStringBuilder(priceWithVip);
                spannable.setSpan(new StrikethroughSpan(), 0, priceWithVip.length() - mallProduct.getVipMsg().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolderHeader.textViewPrice.setText(spannable);
            } else if (mallProduct.getOn_sale() == 1) {
                String priceRegular = String.format("NT$%s", mallProduct.getRegular_price());
                String priceUse = String.format(" NT$%s", mallProduct.getPrice());

                String price = priceRegular + priceUse;

                Spannable spannable = new SpannableStringBuilder(price);
                spannable.setSpan(new StrikethroughSpan(), 0, price.length() - priceUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The regular price always starts the combined text, so indexOf returns 0 here and
                // the gray span matches the strike span.
                spannable.setSpan(new ForegroundColorSpan(Color.GRAY), price.indexOf(priceRegular), price.indexOf(priceRegular) + priceRegular.length(), 0);

                viewHolderHeader.textViewPrice.setText(spannable);
            } else {
                viewHolderHeader.textViewPrice.setText(String.format("NT$ %s", mallProduct.getPrice()));
            }

            // Rating stays hidden when either value is zero or below.
            float ratingAverage = mallProduct.getRatingAverage();
            int ratingCount = mallProduct.getRatingCount();
            if (ratingAverage > 0 && ratingCount > 0) {
                viewHolderHeader.layoutRatingFrame.setVisibility(View.VISIBLE);
                viewHolderHeader.layoutRatingFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProductRating();
                    }
                });
                viewHolderHeader.ratingBar.setRating(ratingAverage);
                viewHolderHeader.textViewRating.setText(String.format("(%d)", ratingCount));
            }

            viewHolderHeader.textViewDescription.setText(mallProduct.getDescriptionShort());

            // The product's image path is preferred; only when it is null or empty does the first
            // entry of the image list supply the picture, and nothing is loaded if that is missing
            // too.
            String productImage = mallProduct.getImagePath();
            if (productImage != null && !TextUtils.isEmpty(productImage)) {
                UtilsMgr.getImageLoaderSmall(mContext).displayImage(productImage,
                        viewHolderHeader.imageView,
                        UtilsMgr.getDisplayOptionsSmall(),
                        null);
            } else {
                ArrayList<MallProductImage> images = mallProduct.getImages();
                if (images != null && images.size() > 0) {
                    MallProductImage productImageObj = images.get(0);
                    String temp = productImageObj.getSrc();
                    if (temp != null && !TextUtils.isEmpty(temp)) {
                        UtilsMgr.getImageLoaderSmall(mContext).displayImage(temp,
                                viewHolderHeader.imageView,
                                UtilsMgr.getDisplayOptionsSmall(),
                                null);
                    }
                }
            }

            viewHolderHeader.layoutQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(animScale);
                    if (listener != null) {
                        listener.productQuestion();
                    }
                }
            });

            viewHolderHeader.buttonCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.checkOut();
                    }
                }
            });

            // Builds the size and quantity controls on this same header holder and wires
            // add-to-cart.
            processQuantity(holder, mallProduct);
        } else if (holder instanceof ViewHolderWebView) {
            ViewHolderWebView viewHolderWebView = (ViewHolderWebView) holder;
            this.viewHolderWebView = viewHolderWebView;
            // JavaScript must be on for the height script injected after load and for the
            // WebViewResizer bridge registered under the name that script calls.
            viewHolderWebView.webView.getSettings().setJavaScriptEnabled(true);
            viewHolderWebView.webView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
            viewHolderWebView.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                }

                // After load, the page's body height is passed to WebViewResizer.processHeight,
                // which resizes the frame; the spinner is then hidden.
                @Override
                public void onPageFinished(WebView webView, String url) {
                    ((ViewHolderWebView) holder).webView.loadUrl("javascript:window.WebViewResizer.processHeight(" +
                            "document.querySelector('body').offsetHeight" +
                            ");");
                    ((ViewHolderWebView) holder).progressBar.setVisibility(View.GONE);
                    super.onPageFinished(webView, url);
                }

                // Returning true keeps the WebView on the product page; each tapped link is handed
                // to openExternalUrl instead.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d(TAG, "shouldOverrideUrlLoading url>> " + url);
                    openExternalUrl(url);
                    return true;
                }
            });

            // The query carries mProductId, so this is only the right product when the header was
            // bound before this row.
            String productUrl = "https://www.running-store.example/api/store_challenge/displayProductContent.php" + String.format("?post_id=%d", mProductId);
            Log.e(TAG, "loadUrl>> " + productUrl);
            viewHolderWebView.webView.loadUrl(productUrl);
        } else if (holder instanceof ViewHolderLayout) {
            ((ViewHolderLayout) holder).layoutReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The return-policy row opens the fixed shopping guide page through
                    // Consts.displayEntryContent.
                    Consts.displayEntryContent(mContext, "https://www.running-store.example/challenge/shoppingguide");
                }
            });
        } else {
            // Any remaining holder is a text row and simply shows the entry's content.
            ViewHolderText viewHolderText = (ViewHolderText) holder;
            viewHolderText.textView.setText(productDescript.getContent());
        }
    }

    /**
     * Wraps the link in a JSON command with cmd "webview", auth "1" and the url, prefixes it with
     * "mwapp:" and passes it to UtilsMgr.sendMwAppCmd; a JSON error is only printed and no command
     * is sent.
     */
    private void openExternalUrl(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "1");
            jsonObject.put("url", url);
            String request = jsonObject.toString();

            request = "mwapp:" + request;
            UtilsMgr.sendMwAppCmd(mContext, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the rating screen in the main activity, passing the product id as a string.
     */
    private void showProductRating() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_PRODUCT_RATING, false, true, String.valueOf(mProductId));
    }

    private Animation animScale;

    /**
     * Products with sizes get a size spinner headed by a placeholder and a quantity spinner fixed
     * at "1" until a size is chosen; products without sizes hide the size frame and offer 1 up to
     * their stock, or an out-of-stock button when the stock is zero or less.
     */
    private void processQuantity(RecyclerView.ViewHolder holder, MallProduct mallProduct) {
        if (this.mallProduct != null) {
            productSizes = mallProduct.getSizes();
            if (productSizes != null && productSizes.size() > 0) {
                // Copied so the placeholder is added to the copy and not to the list returned by
                // getSizes.
                productSizes = new ArrayList<>(productSizes);
                // Placeholder with id -1 inserted at index 0 of a copy of the list from getSizes, so
                // spinner position 0 means no size is chosen.
                MallProductSize productSize = new MallProductSize();
                productSize.setName(mContext.getString(R.string.item_select_an_option));
                productSize.setId(-1);
                productSize.setQuantity(0);
                productSizes.add(0, productSize);

                final AdapterProductSize adapterSize = new AdapterProductSize(mContext, productSizes);

                final ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
                viewHolder.spinnerSize.setAdapter(adapterSize);
                viewHolder.spinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Reset on every selection so choosing the placeholder again leaves no
                        // size selected.
                        productId = -1;

                        if (position > 0) {
                            // The spinner's displayed view turns black once a real size is picked.
                            TextView tv = (TextView) adapterView.getChildAt(0);
                            tv.setTextColor(Color.BLACK);

                            MallProductSize productSize = (MallProductSize) adapterView.getItemAtPosition(position);
                            productId = productSize.getId();
                            // Rebuilds the quantity choices from the picked size's own stock.
                            refreshQuantity(holder, productSizes, position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Until a size is chosen the quantity spinner offers only "1", matching the
                // default quantityValue.
                String[] defaultQuantityValue = new String[]{ "1" };
                ArrayAdapter<String> quantityAdapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, Arrays.asList(defaultQuantityValue));
                quantityAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                viewHolder.spinnerQuantity.setAdapter(quantityAdapter);

                // With no size chosen productId is still -1, so this click opens the size picker.
                viewHolder.buttonAddCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToCart();
                    }
                });
            } else {
                // Without sizes the product itself is the item added to the cart.
                productId = mProductId;

                ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
                viewHolder.layoutSize.setVisibility(View.GONE);
                int quantity = mallProduct.getStockQuantity();

                if (quantity > 0) {
                    ArrayList<String> quantityValues = new ArrayList<>();
                    // Stock 3 gives the choices "1", "2" and "3"; position i maps to quantity i +
                    // 1.
                    for (int i = 1; i <= quantity; i++) {
                        quantityValues.add("" + i);
                    }

                    final ArrayAdapter<String> quantityAdapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, quantityValues);
                    quantityAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                    viewHolder.spinnerQuantity.setAdapter(quantityAdapter);
                    viewHolder.spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            quantityValue = position + 1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    viewHolder.buttonAddCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.startAnimation(animScale);
                            addToCart();
                        }
                    });
                } else {
                    // No click listener is set in this branch, so the button stays inert with the
                    // out-of-stock look.
                    viewHolder.buttonAddCart.setClickable(false);

                    viewHolder.buttonAddCart.setText(mContext.getString(R.string.item_out_of_stock));
                    viewHolder.buttonAddCart.setTextColor(Color.WHITE);
                    viewHolder.buttonAddCart.setBackgroundResource(R.drawable.shape_radius_gray);
                }
            }
        }
    }

    /**
     * Runs each time a real size is picked: the button goes back to its add-to-cart look and
     * checkout is hidden, undoing refreshAddToCart, then the quantity list is rebuilt from that
     * size's quantity.
     */
    private void refreshQuantity(RecyclerView.ViewHolder holder, ArrayList<MallProductSize> productSizes, int position) {
        int quantity = productSizes.get(position).getQuantity();

        ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
        viewHolder.buttonAddCart.setClickable(false);
        viewHolder.buttonAddCart.setText(mContext.getString(R.string.item_add_to_cart));
        viewHolder.buttonAddCart.setTextColor(Color.WHITE);
        viewHolder.buttonAddCart.setBackgroundResource(R.drawable.shape_radius_green);

        viewHolder.buttonCheckout.setVisibility(View.GONE);

        if (quantity > 0) {
            ArrayList<String> quantityValues = new ArrayList<>();
            // A size with quantity 2 offers "1" and "2"; quantityValue keeps its old value until
            // the quantity spinner reports a selection.
            for (int i = 1; i <= quantity; i++) {
                quantityValues.add("" + i);
            }

            final ArrayAdapter<String> quantityAdapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, quantityValues);
            quantityAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            viewHolder.spinnerQuantity.setAdapter(quantityAdapter);
            viewHolder.spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    quantityValue = position + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            viewHolder.buttonAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(animScale);
                    addToCart();
                }
            });
        } else {
            // A size with zero or negative quantity shows the out-of-stock label on a gray button.
            viewHolder.buttonAddCart.setClickable(false);

            viewHolder.buttonAddCart.setText(mContext.getString(R.string.item_out_of_stock));
            viewHolder.buttonAddCart.setBackgroundResource(R.drawable.shape_radius_gray);
        }
    }

    /**
     * A -1 productId means a size product with no size chosen, so the size spinner is opened for
     * the user; otherwise the id and quantity go to the listener, if one is set.
     */
    private void addToCart() {
        if (productId == -1) {
            viewHolderHeader.spinnerSize.performClick();
        } else {
            if (listener != null) {
                listener.addToCart(productId, quantityValue);
            }
        }
    }

    /**
     * Puts the header in its added state: checkout is shown and add-to-cart gets the added label,
     * red text and a white outlined background; it must be called only after the header row is
     * bound. The annotation covers setBackground, added in that API level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void refreshAddToCart() {
        viewHolderHeader.buttonCheckout.setVisibility(View.VISIBLE);

        viewHolderHeader.buttonAddCart.setClickable(false);
        viewHolderHeader.buttonAddCart.setText(mContext.getString(R.string.item_has_been_added_to_cart));
        viewHolderHeader.buttonAddCart.setTextColor(mContext.getResources().getColor(R.color.red_challenge));
        viewHolderHeader.buttonAddCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_white_stroke_light_gray));
    }

    /**
     * Holds the header's views, found once by id in the product base info layout.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        protected TextView textViewProductName;
        protected ImageView imageView;
        protected TextView textViewPrice;
        protected LinearLayout layoutQuestion;
        protected LinearLayout layoutSize;
        protected LinearLayout layoutQuantity;
        protected Spinner spinnerSize;
        protected Spinner spinnerQuantity;
        protected RatingBar ratingBar;
        protected TextView textViewRating;
        protected Button buttonAddCart;
        protected Button buttonCheckout;
        protected TextView textViewDescription;
        protected LinearLayout layoutRatingFrame;

        public ViewHolderHeader(View itemView) {
            super(itemView);

            textViewProductName = (TextView) itemView.findViewById(R.id.viewMallProductBase_name);
            imageView = (ImageView) itemView.findViewById(R.id.viewMallProductBase_image);
            textViewPrice = (TextView) itemView.findViewById(R.id.viewMallProductBase_price);
            layoutQuestion = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_question);
            layoutSize = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_sizeFrame);
            layoutQuantity = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_quantityFrame);
            spinnerSize = (Spinner) itemView.findViewById(R.id.viewMallProductBase_spinnerSize);
            spinnerQuantity = (Spinner) itemView.findViewById(R.id.viewMallProductBase_spinnerQuantity);
            ratingBar = (RatingBar) itemView.findViewById(R.id.viewMallProductBase_ratingBar);
            textViewRating = (TextView) itemView.findViewById(R.id.viewMallProductBase_ratingValue);
            buttonAddCart = (Button) itemView.findViewById(R.id.viewMallProductBase_addCart);
            buttonCheckout = (Button) itemView.findViewById(R.id.viewMallProductBase_checkout);
            textViewDescription = (TextView) itemView.findViewById(R.id.viewMallProductBase_descriptionShort);
            layoutRatingFrame = (LinearLayout) itemView.findViewById(R.id.viewMallProductBase_ratingFrame);
        }
    }

    /**
     * Holds the text row's single text view.
     */
    public class ViewHolderText extends RecyclerView.ViewHolder {
        protected TextView textView;

        public ViewHolderText(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.itemRecyclerProductDesText_content);
        }
    }

    /**
     * Holds the image row's view and the frame whose height onBindViewHolder sets.
     */
    public class ViewHolderImage extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected RelativeLayout layoutFrame;

        public ViewHolderImage(View itemView) {
            super(itemView);
            layoutFrame = (RelativeLayout)itemView.findViewById(R.id.itemRecyclerProductDesImage_frame);
            imageView = (ImageView) itemView.findViewById(R.id.itemRecyclerProductDesImage_content);
        }
    }

    /**
     * Holds the web row's WebView, its loading spinner and the frame that WebViewResizer resizes.
     */
    public class ViewHolderWebView extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected WebView webView;
        protected ProgressBar progressBar;

        public ViewHolderWebView(View itemView) {
            super(itemView);
            layoutFrame = (RelativeLayout) itemView.findViewById(R.id.itemRecyclerProductDesWeb_frame);
            webView = (WebView) itemView.findViewById(R.id.itemRecyclerProductDesWeb_content);
            progressBar = (ProgressBar) itemView.findViewById(R.id.itemRecyclerProductDesWeb_progress);
        }
    }

    /**
     * Holds the return-policy row's clickable layout.
     */
    public class ViewHolderLayout extends RecyclerView.ViewHolder {
        protected LinearLayout layoutReturn;

        public ViewHolderLayout(View itemView) {
            super(itemView);
            layoutReturn = (LinearLayout) itemView.findViewById(R.id.itemRecyclerProductReturn);
        }
    }

    /**
     * Registered on the WebView, so the page's script can call processHeight with the body height
     * in CSS pixels.
     */
    private class WebViewResizer {
        @JavascriptInterface
        public void processHeight(final int height) {
            ((MWMainActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewHolderWebView != null) {
                        // The CSS height is scaled by screen density: 800 at density 3 gives a
                        // 2400 px frame, as wide as the screen.
                        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, (int) (height * mContext.getResources().getDisplayMetrics().density));
                        viewHolderWebView.layoutFrame.setLayoutParams(params);
                    }
                }
            });
        }
    }
}
