/*
 * Wraps the store server's endpoints for the Android client: categories, product lists and search,
 * cart and coupons, checkout, and orders. Each request method first checks the signature, uid and
 * password held in _mw_pref. If any of them is missing, it returns a FAIL RetVal without any
 * network call. Otherwise it starts from the AuthPairs list, appends its own parameters, and hands
 * the list to runCommandNew with SERVER_API_STORE and one endpoint file name. No state is kept
 * between calls, so the methods can be called in any order. updateCartItems and createOrder do
 * some work before the credential check.
 */
package com.miviria.challenge.connects.mwapiv1;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miviria.challenge.datas.MallCategory;
import com.miviria.challenge.datas.MallOrderInfo;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MwMall extends MwBase {

    private static final String SERVER_URL_STORE = "https://www.shop-service.example/challenge/";
    /**
     * Public base URL. Every request method in this class passes it to runCommandNew as the first
     * argument, ahead of one of the endpoint names below.
     */
    public static final String SERVER_API_STORE = "https://www.shop-service.example/api/store_challenge/";

    private static final String MALL_API_PATH = "https://www.shop-service.example/api/wc_v1/";

    /**
     * Endpoint file names. Each one is used by exactly one request method and is passed to
     * runCommandNew after SERVER_API_STORE.
     */
    private static final String GET_STORE_CATEGORIES = "getStoreCategories.php";
    private static final String GET_STORE_INDEX_GROUPS = "getStoreIndexGroups.php";
    private static final String GET_STORE_PRODUCT_LIST = "getStoreProductsList.php";
    private static final String GET_STORE_PRODUCT_DETAIL = "getStoreProductDetail.php";
    private static final String SET_PRODUCT_ITEM_IN_CART = "setProductItemInCart.php";
    private static final String GET_STORE_ORDER_LIST = "getStoreOrdersList.php";
    private static final String GET_CART_ITEMS_COUNT = "getCartItemsCount.php";
    private static final String GET_CART_ITEMS = "getCartItems.php";
    private static final String GET_MY_COUPONS = "getCouponByUid.php";
    private static final String SET_COUPON_IN_CART = "setCouponInCart.php";
    private static final String DELETE_COUPON_IN_CART = "deleteCouponInCart.php";
    private static final String DELETE_CART_ITEM = "deleteCartItem.php";
    private static final String UPDATE_CART_ITEMS = "updateCartItems.php";
    private static final String GET_CHECKOUT_FIELDS = "getCheckoutFields.php";
    private static final String CREATE_ORDER = "createOrder.php";
    private static final String GET_STORE_ORDER_DETAIL = "getStoreOrderDetail.php";
    private static final String GET_PRODUCT_RATING = "getProductRatings.php";
    private static final String SEARCH_PRODUCT = "searchProduct.php";
    private static final String CANCEL_ORDER = "cancelOrder.php";


    /**
     * Shipping method value that switches createOrder onto the convenience-store branch. It is
     * compared with equals, so the match is exact and case-sensitive.
     */
    public static final String ECPAY_SHIPPING = "ecpay_shipping";

    public MwMall(MwPref pref) {

        super(pref);
    }

    public RetVal getStoreCategories() {
        RetVal ret;
        // This guard is repeated in every method. If any of the three credentials is null, a fresh
        // RetVal with err_type FAIL is returned and no request is sent, so callers must check for
        // FAIL before reading response data.
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        // Categories need nothing beyond the shared authentication parameters from AuthPairs.
        List<NameValuePair> pairs = AuthPairs();

        return runCommandNew(SERVER_API_STORE, GET_STORE_CATEGORIES, pairs);

    }

    public RetVal getStoreIndexGroups() {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        return runCommandNew(SERVER_API_STORE, GET_STORE_INDEX_GROUPS, pairs);

    }

    /**
     * Calls getType and getId on category, so category must not be null. page is sent as decimal
     * text, for example page 2 is sent as "2".
     */
    public RetVal getStoreProductsList(MallCategory category,int page) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("type", category.getType()));
        pairs.add(new BasicNameValuePair("id", String.valueOf(category.getId())));
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));

        return runCommandNew(SERVER_API_STORE, GET_STORE_PRODUCT_LIST, pairs);

    }

    /**
     * Sends only product_id as decimal text; getProductRatings sends the identical parameter to a
     * different endpoint.
     */
    public RetVal getStoreProductDetail(int product_id) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));

        return runCommandNew(SERVER_API_STORE, GET_STORE_PRODUCT_DETAIL, pairs);

    }

    /**
     * Both product_id and quantity go out as decimal strings, for example product 15 with quantity
     * 2 sends "15" and "2".
     */
    public RetVal setProductItemInCart(int product_id,int quantity) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
        pairs.add(new BasicNameValuePair("quantity", String.valueOf(quantity)));

        return runCommandNew(SERVER_API_STORE, SET_PRODUCT_ITEM_IN_CART, pairs);

    }

    public RetVal getStoreOrderList() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        return runCommandNew(SERVER_API_STORE, GET_STORE_ORDER_LIST, pairs);

    }


    public RetVal getCartItemsCount() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        return runCommandNew(SERVER_API_STORE, GET_CART_ITEMS_COUNT, pairs);

    }

    public RetVal getMyCoupons() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        return runCommandNew(SERVER_API_STORE, GET_MY_COUPONS, pairs);

    }

    public RetVal getCartItems() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        return runCommandNew(SERVER_API_STORE, GET_CART_ITEMS, pairs);

    }

    /**
     * String.valueOf turns a null coupon_code into the text "null", so a null code is still sent
     * as a value rather than omitted.
     */
    public RetVal setCouponInCart(String coupon_code) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("coupon_code", String.valueOf(coupon_code)));

        return runCommandNew(SERVER_API_STORE, SET_COUPON_IN_CART, pairs);

    }

    /**
     * Sends the same coupon_code parameter as setCouponInCart; only the endpoint differs.
     */
    public RetVal deleteCouponInCart(String coupon_code) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("coupon_code", String.valueOf(coupon_code)));

        return runCommandNew(SERVER_API_STORE, DELETE_COUPON_IN_CART, pairs);

    }

    /**
     * item_key is passed through as is, without String.valueOf, unlike the coupon methods.
     */
    public RetVal deleteCartItem(String item_key) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("item_key", item_key));

        return runCommandNew(SERVER_API_STORE, DELETE_CART_ITEM, pairs);

    }

    /**
     * Wraps a single cart line in the JSON that the cart_items parameter carries: the item key
     * maps to an object holding qty. For example, number 3 with key "abc" yields
     * {"abc":{"qty":3}}. Only one item can be updated per call, and the JSON is built before the
     * credential guard runs.
     */
    public RetVal updateCartItems(int number ,String item_key) {
        RetVal ret;

        String result_json = "";
        try {
            JSONObject inner_num_json = new JSONObject();
            inner_num_json.put("qty",number);
            JSONObject json = new JSONObject();
            json.put(item_key,inner_num_json);

            result_json = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("cart_items", result_json));

        return runCommandNew(SERVER_API_STORE, UPDATE_CART_ITEMS, pairs);
    }


    public RetVal getCheckoutFields() {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();


        // Sends a fixed version value of "5". createOrder sends its own fixed "2", so the two
        // values are independent and must be changed separately.
        pairs.add(new BasicNameValuePair("version",String.valueOf(5)));

        return runCommandNew(SERVER_API_STORE, GET_CHECKOUT_FIELDS, pairs);

    }

    /**
     * Flattens a MallOrderInfo into form fields. Convenience-store fields and a LINE Pay confirm
     * URL are added only for their matching shipping or payment method.
     */
    public RetVal createOrder(MallOrderInfo info) {
        RetVal ret;

        // Serialises the whole order with Gson only when Consts.showDebug(2) returns true. Because
        // this runs before the credential guard, the order is logged even when the call then
        // returns FAIL.
        if (Consts.showDebug(2)){
            Gson gson = new Gson();

            Log.e(TAG, "createOrder>> "+gson.toJson(info));
        }

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        // shipping_method is dereferenced by equals below, so MallOrderInfo must carry a non-null
        // shipping method.
        String shipping_method = info.getShipping_method();

        // country is held in a local so the ECPay branch can replace it before it is added as
        // billing_country later; adding it earlier would send the unmodified value.
        String country=info.getBilling_country();
        pairs.add(new BasicNameValuePair("shipping_method",shipping_method));
        if(shipping_method.equals(ECPAY_SHIPPING)){
            // convenience-store pickup is only offered in Taiwan
            country="TW";
            // These five cvs_* fields are sent only for ECPAY_SHIPPING; any other shipping method
            // omits them entirely instead of sending empty values.
            pairs.add(new BasicNameValuePair("cvs_store_id", info.getCvs_store_id()));
            pairs.add(new BasicNameValuePair("cvs_store_name", info.getCvs_store_name()));
            pairs.add(new BasicNameValuePair("cvs_store_phone", info.getCvs_store_phone()));
            pairs.add(new BasicNameValuePair("cvs_store_addr", info.getCvs_store_addr()));
            pairs.add(new BasicNameValuePair("cvs_subtype", info.getCvs_subtype()));
         }
        pairs.add(new BasicNameValuePair("payment_method", info.getPayment_method()));
        pairs.add(new BasicNameValuePair("payment_sub_method", info.getPayment_sub_method()));
        pairs.add(new BasicNameValuePair("billing_name", info.getBilling_name()));
        pairs.add(new BasicNameValuePair("billing_phone", info.getBilling_phone()));
        pairs.add(new BasicNameValuePair("billing_country", country));
        pairs.add(new BasicNameValuePair("billing_address_1", info.getBilling_address_1()));
        pairs.add(new BasicNameValuePair("order_comments", info.getOrder_comments()));

        // Fixed version value for order creation, separate from the "5" used by getCheckoutFields.
        pairs.add(new BasicNameValuePair("version","2"));

        // Only for the linepay payment method, a confirm URL is added that carries uid, token and
        // auth as query parameters, built from the same getToken and getAuth inputs as the request
        // itself. Its path is the wc_v1 API, not SERVER_API_STORE. TextUtils.equals returns false
        // rather than throwing when the payment method is null.
        if(TextUtils.equals(info.getPayment_method(), "linepay")){
            pairs.add(new BasicNameValuePair("linepay_confirm_url",
                    "https://www.shop-service.example/api/wc_v1/linePayConfirm.php?"+
                            "uid="+ _mw_pref.getUid()+
                            "&token="+getToken(_mw_pref.getSignature(), _mw_pref.getPassword())+
                            "&auth="+getAuth()));

        }

        return runCommandNew(SERVER_API_STORE, CREATE_ORDER, pairs);

    }

    public RetVal getProductRatings(int product_id) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));

        return runCommandNew(SERVER_API_STORE, GET_PRODUCT_RATING, pairs);

    }

    /**
     * search_key is passed through unchanged and page is sent as decimal text, in the same way as
     * getStoreProductsList.
     */
    public RetVal searchProduct(String search_key, int page) {
        RetVal ret;

        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("search_key", search_key));
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));

        return runCommandNew(SERVER_API_STORE, SEARCH_PRODUCT, pairs);

    }

    /**
     * order_id is a String here, while cancelOrder takes a long and converts it; both are sent
     * under the same order_id name.
     */
    public RetVal getStoreOrderDetail(String order_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("order_id", order_id));

        return runCommandNew(SERVER_API_STORE, GET_STORE_ORDER_DETAIL, pairs);

    }

    /**
     * The reason parameter is added only when TextUtils.isEmpty is false, so null and "" both
     * leave it out; order_id is always sent.
     */
    public RetVal cancelOrder(long orderId, String reason){
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();

        pairs.add(new BasicNameValuePair("order_id", String.valueOf(orderId)));

        if(!TextUtils.isEmpty(reason)){
            pairs.add(new BasicNameValuePair("reason", reason));
        }

        return runCommandNew(SERVER_API_STORE, CANCEL_ORDER, pairs);
    }
}
