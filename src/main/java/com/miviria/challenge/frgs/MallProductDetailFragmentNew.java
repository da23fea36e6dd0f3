/*
 * Shows a store product's detail screen. The name and image come straight from the product handed
 * to newInstance, then a background task fetches the full details and fills a recycler list with
 * one header row and two content rows. The adapter's listener sends user actions back here: a
 * question opens a message screen carrying the product, add-to-cart runs a cart task and refreshes
 * the adapter on success, and checkout replaces this screen with the cart. While resumed, the
 * fragment registers itself with the hosting MWMainActivity, which it casts to directly, so it
 * only works inside that activity.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterMallDescription;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.datas.MallProductDescription;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetStoreProductDetailTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SetProductItemInCartTask;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallProductDetailFragmentNew extends MWFragment {

    /**
     * Set in onAttach and used for image loading, the tasks and navigation; navigation casts it to
     * MWMainActivity.
     */
    private Context mContext;
    /**
     * Null when newInstance got null; refreshDetailInfo replaces it with the fetched product, so
     * later question messages carry the detailed copy.
     */
    private MallProduct mallProduct;

    private LinearLayout layoutBack;

    private RecyclerView recyclerList;

    private LinearLayout layoutLoading;

    private TextView textViewName;

    private ImageView imageView;

    private AdapterMallDescription adapterMallDescription;

    /**
     * The product is kept only as a field; a null product leaves it null, so initViews skips the
     * name and image but still starts the detail task with null.
     */
    public static MallProductDetailFragmentNew newInstance(MallProduct mallProduct) {
        MallProductDetailFragmentNew mallProductDetailFragmentNew = new MallProductDetailFragmentNew();

        if (mallProduct != null){
            mallProductDetailFragmentNew.mallProduct = mallProduct;
        }

        return mallProductDetailFragmentNew;
    }

    /**
     * Registration lasts only while the screen is in the foreground; onPause undoes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_mall_product_detail_new, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must come first because initViews uses every view field it fills.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragMallProductDetailNew_back);
        recyclerList = (RecyclerView) view.findViewById(R.id.fragMallProductDetailNew_list);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragMallProductDetailNew_loading);
        textViewName = (TextView) view.findViewById(R.id.fragMallProductDetailNew_name);
        imageView = (ImageView) view.findViewById(R.id.fragMallProductDetailNew_image);
    }

    private void initViews() {

        //先設定商品資訊
        if (mallProduct != null){
            //名稱
            String name = mallProduct.getName();
            // An empty or missing name leaves whatever text the layout defines.
            if (name != null){
                if (!TextUtils.isEmpty(name)){
                    textViewName.setText(name);
                }
            }

            //圖片
            String imagePath = mallProduct.getImagePath();
            if (imagePath != null){
                if (!TextUtils.isEmpty(imagePath)){
                    // Loads the image asynchronously with the small-image loader and options, with
                    // no loading listener.
                    UtilsMgr.getImageLoaderSmall(mContext)
                            .displayImage(imagePath, imageView, UtilsMgr.getDisplayOptionsSmall(), null);
                }
            }
        }

        //RECYCLE
        recyclerList.setHasFixedSize(true);
        // The adapter starts empty; rows appear only after the detail task succeeds.
        adapterMallDescription = new AdapterMallDescription(mContext, new ArrayList<MallProductDescription>());
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerList.setAdapter(adapterMallDescription);
        adapterMallDescription.setupAdapterListener(new AdapterMallDescription.AdapterDescriptionListener() {
            @Override
            public void productQuestion() {
                questionMwService();
            }

            @Override
            public void addToCart(int amount, int itemId) {
                // Amount and item id come from the adapter unchanged and go straight to the cart
                // task.
                prepareAddToCart(amount, itemId);
            }

            // Checkout navigates to the cart fragment through the host activity, keeping this
            // screen on the back stack per the host's flags.
            @Override
            public void checkOut() {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_CART, false, true, null);
            }
        });

        //取得商品詳細資料
        getProductDetail();

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous screen by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * 跳轉複數客服
     */
    private void questionMwService() {
        // Builds a channel with a fixed id, the app name and type 0, and attaches the current
        // product before opening the message screen with it.
        MyMessageChannel myMessageChannel = new MyMessageChannel(490373L);
        myMessageChannel.setChannelName(mContext.getString(R.string.app_name));
        myMessageChannel.setChannelType(0L);
        myMessageChannel.setMallProduct(mallProduct);
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, myMessageChannel);
    }

    private void getProductDetail(){
        GetStoreProductDetailTask getStoreProductDetailTask = new GetStoreProductDetailTask(mContext, mallProduct);
        getStoreProductDetailTask.setTaskCallback(new GetStoreProductDetailTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, MallProduct thisMallProduct) {
                // On failure the list stays empty; no error is shown.
                if (success){
                    refreshDetailInfo(thisMallProduct);
                }

                // Hidden on success and failure alike, so the loading overlay never stays up after
                // the task ends.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        getStoreProductDetailTask.execute();
    }

    private void refreshDetailInfo(MallProduct thisMallProduct) {

        // A successful result with a null product adds no rows and keeps the old product.
        if (thisMallProduct != null){
            //products info
            this.mallProduct = thisMallProduct;
            MallProductDescription mallProductDescriptionHead = new MallProductDescription();
            // Only the type-2 header row is given the product; the type-3 and type-4 rows are
            // added as content with no product set.
            mallProductDescriptionHead.setType(2);
            mallProductDescriptionHead.setProduct(thisMallProduct);
            adapterMallDescription.addHeader(mallProductDescriptionHead);

            MallProductDescription ratingDescription = new MallProductDescription();
            ratingDescription.setType(3);
            adapterMallDescription.addContent(ratingDescription);

            MallProductDescription alsoLikeDescription = new MallProductDescription();
            alsoLikeDescription.setType(4);
            adapterMallDescription.addContent(alsoLikeDescription);
        }
    }

    /**
     * Wraps a webview command (cmd, auth flag and cart URL) in a JSON object, prefixes it with
     * "mwapp:" and passes the string to UtilsMgr.sendMwAppCmd.
     */
    private void prepareCheckOut(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "1");
            jsonObject.put("url", "https://www.shop-host.example/store/cart-app");

            String sendString = "mwapp:" + jsonObject.toString();

            UtilsMgr.sendMwAppCmd(mContext, sendString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen amount for an item to the cart in the background; only success triggers the
     * adapter's add-to-cart refresh, and failure is silent.
     */
    private void prepareAddToCart(int amount, int itemId){
        SetProductItemInCartTask setProductItemInCartTask = new SetProductItemInCartTask(mContext, amount, itemId);
        setProductItemInCartTask.setTaskCallback(new SetProductItemInCartTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success){
                    if (adapterMallDescription != null){
                        adapterMallDescription.refreshAddToCart();
                    }
                }
            }
        });
        setProductItemInCartTask.execute();
    }

    @Override
    public int msgId() {
        // Fixed message id for this screen, different from the ids returned by the rating and
        // search fragments.
        return 598054;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
