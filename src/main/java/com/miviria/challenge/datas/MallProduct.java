package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store, or an entry of a product group that opens a list (type other than
 * "product"). List replies carry the card fields; updateDetail adds the detail fields from
 * getStoreProductDetail.php to an existing product.
 */
public class MallProduct {
    private int id;
    private String name;
    private String type;
    /**
     * Kept as the server's text; it must parse as a float where a discount is computed.
     */
    private String price;
    private float regular_price;
    /**
     * 1 marks a product on sale, whose regular price is shown struck through.
     */
    private int on_sale;
    private String imagePath;
    private ArrayList<MallProductImage> images = new ArrayList<MallProductImage>();
    /**
     * Never null, so callers can read its size without a check.
     */
    private ArrayList<MallProductSize> sizes = new ArrayList<MallProductSize>();
    private ArrayList<ProductTag> tags = new ArrayList<ProductTag>();
    private float ratingAverage;
    private int ratingCount;
    private int stockQuantity;
    private String descriptionShort;
    private int vipLevel;
    private String vipMsg;
    /**
     * A drawable id shown instead of the remote image. Placeholder cards set it; parsed products
     * leave it 0.
     */
    private int loadingImage;
    private int displayMore;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public float getRegular_price() {
        return regular_price;
    }

    public int getOn_sale() {
        return on_sale;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ArrayList<MallProductImage> getImages() {
        return images;
    }

    public ArrayList<MallProductSize> getSizes() {
        return sizes;
    }

    public ArrayList<ProductTag> getTags() {
        return tags;
    }

    public float getRatingAverage() {
        return ratingAverage;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public int getStockQuantity() {
        return stockQuantity;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getVipMsg() {
        return vipMsg;
    }

    public void setLoadingImage(int loadingImage) {
        this.loadingImage = loadingImage;
    }

    public int getLoadingImage() {
        return loadingImage;
    }

    public void setDisplayMore(int displayMore) {
        this.displayMore = displayMore;
    }

    /**
     * Reads the "products" array of getStoreProductsList.php and searchProduct.php. Never returns
     * null: empty input, invalid JSON or a missing array give an empty list.
     */
    public static ArrayList<MallProduct> getInstances(String json) {
        ArrayList<MallProduct> instances = new ArrayList<MallProduct>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("products")) {
                    instances = getInstances(object.getJSONArray("products"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instances;
    }

    /**
     * Never returns null. Entries without id or name are skipped; an exception keeps the products
     * parsed before it.
     */
    public static ArrayList<MallProduct> getInstances(JSONArray array) {
        ArrayList<MallProduct> instances = new ArrayList<MallProduct>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    MallProduct instance = newInstance(array.getJSONObject(i));
                    if (instance != null)
                        instances.add(instance);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instances;
    }

    /**
     * Fills product from the "product" object of a detail reply and returns it. A top-level
     * "vip_level" replaces the product's VIP level. A null product is replaced by a new one. When
     * the reply has no "product" object, or is not JSON, the product comes back unchanged; a type
     * error part way keeps the fields read before it.
     */
    public static MallProduct updateDetail(MallProduct product, String json) {
        MallProduct result = (product != null) ? product : new MallProduct();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("product")) {
                    fill(result, object.getJSONObject("product"));
                    if (!object.isNull("vip_level"))
                        result.setVipLevel(object.getInt("vip_level"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * "id" and "name" are required, or null is returned.
     */
    private static MallProduct newInstance(JSONObject object) {
        MallProduct result = null;
        try {
            if (!object.isNull("id") && !object.isNull("name")) {
                result = new MallProduct();
                fill(result, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies every key present in object into product; absent keys leave the product's value.
     */
    private static void fill(MallProduct product, JSONObject object) throws JSONException {
        // org.json getInt also accepts numeric strings, so "3303" reads as 3303.
        if (!object.isNull("id"))
            product.setId(object.getInt("id"));
        if (!object.isNull("name"))
            product.setName(object.getString("name"));
        if (!object.isNull("type"))
            product.setType(object.getString("type"));
        // getString turns a number into its text, so 720 and "720" both give "720".
        if (!object.isNull("price"))
            product.price = object.getString("price");
        if (!object.isNull("regular_price"))
            product.regular_price = (float) object.getDouble("regular_price");
        if (!object.isNull("on_sale"))
            product.on_sale = object.getInt("on_sale");
        if (!object.isNull("image_path"))
            product.imagePath = object.getString("image_path");
        if (!object.isNull("images"))
            product.images = MallProductImage.getInstances(object.getJSONArray("images"));
        if (!object.isNull("sizes"))
            product.sizes = MallProductSize.getInstances(object.getJSONArray("sizes"));
        if (!object.isNull("tags"))
            product.tags = ProductTag.getInstances(object.getJSONArray("tags"));
        if (!object.isNull("rating_average"))
            product.ratingAverage = (float) object.getDouble("rating_average");
        if (!object.isNull("rating_count"))
            product.ratingCount = object.getInt("rating_count");
        if (!object.isNull("stock_quantity"))
            product.stockQuantity = object.getInt("stock_quantity");
        if (!object.isNull("description_short"))
            product.descriptionShort = object.getString("description_short");
        if (!object.isNull("vip_msg"))
            product.vipMsg = object.getString("vip_msg");
    }
}
