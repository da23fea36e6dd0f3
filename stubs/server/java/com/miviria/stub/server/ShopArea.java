// Stand-in of the app's server, written for this project's tests and start: the shop.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shop (MwMall, under /api/store_challenge/): categories, index groups and sliders, product
 * lists, details, search and ratings, the cart with its coupon, fees and shipping, checkout fields,
 * orders and their cancelling. Prices are whole NT$.
 *
 * Collections: "shop_categories" {id, name, type} (id 1 = the mall home tab); "shop_products" {id,
 * name, categories [ids], price, regular_price, image, images [paths], sizes [{id (variation id, unique
 * over all products), name, stock}], stock (products without sizes), tags [{title, color_front,
 * color_background}], description, preorder 1/0, created}; "shop_groups" {id, title, scroll_way "H"/"G",
 * more "1"/"0", more_title, products [ids], categories [ids]}; "shop_sliders" {id, path, click_action,
 * height}; "shop_ratings" {id, product_id, uid, rating, comment, date}; "shop_customers" {id, uid,
 * vip_level}; "shop_coupons" {id, code, name, kind "fixed"/"percent", amount, min_spend, product_ids,
 * category_ids, start, expiry, owners [uids], used_by [uids], image}; "shop_carts" {id, uid, items [{key,
 * product_id, variation_id, quantity}], coupon}; "shop_orders" {id, uid, status, created, items [{product_id,
 * variation_id, name, quantity, price, image}], subtotal, coupon, discount, fees [{label, amount}],
 * shipping_method, shipping_title, shipping_cost, total, payment_method, payment_sub_method, payment_title,
 * billing_*, order_comments, cvs_*, shipped, tracking_no, linepay_confirm_url, cancel_reason}.
 */
final class ShopArea implements Area {

    static final int PAGE_SIZE = 8;
    static final long FREE_SHIPPING_FROM = 1500;
    static final int MAX_PER_LINE = 10;
    static final String HOME_DELIVERY = "flat_rate";
    static final String CVS_DELIVERY = "ecpay_shipping";
    static final String PAYMENT_COD = "cod";
    static final String PAYMENT_LINEPAY = "linepay";
    /** Title the app looks up for the second convenience-store chain (SpinnerViewCvsType). */
    static final String FAMILY_MART_TITLE = "\u5168\u5bb6";

    @Override
    public void register(Registry reg) {
        reg.shop("getStoreCategories.php", this::categories);
        reg.shop("getStoreIndexGroups.php", this::indexGroups);
        reg.shop("getStoreProductsList.php", this::productsList);
        reg.shop("getStoreProductDetail.php", this::productDetail);
        reg.shop("searchProduct.php", this::search);
        reg.shop("getProductRatings.php", this::ratings);
        reg.shop("setProductItemInCart.php", this::addToCart);
        reg.shop("getCartItemsCount.php", this::cartCount);
        reg.shop("getCartItems.php", this::cartItems);
        reg.shop("updateCartItems.php", this::updateCart);
        reg.shop("deleteCartItem.php", this::deleteCartItem);
        reg.shop("getCouponByUid.php", this::myCoupons);
        reg.shop("setCouponInCart.php", this::setCoupon);
        reg.shop("deleteCouponInCart.php", this::deleteCoupon);
        reg.shop("getCheckoutFields.php", this::checkoutFields);
        reg.shop("createOrder.php", this::createOrder);
        reg.shop("getStoreOrdersList.php", this::ordersList);
        reg.shop("getStoreOrderDetail.php", this::orderDetail);
        reg.shop("cancelOrder.php", this::cancelOrder);
    }

    // ------------------------------------------------------------------ catalogue

    private JsonObject categories(StubRequest req) {
        JsonArray list = new JsonArray();
        for (JsonObject c : req.state().all("shop_categories")) {
            list.add(J.obj("id", J.i(c, "id"), "name", J.s(c, "name"), "type", J.s(c, "type", "category")));
        }
        return J.obj("categories", list);
    }

    /** The home tab: groups of products (or category links) and the sliders above them. */
    private JsonObject indexGroups(StubRequest req) {
        State st = req.state();
        int vip = vipLevel(st, req.uid());
        JsonArray groups = new JsonArray();
        for (JsonObject g : st.all("shop_groups")) {
            JsonArray items = new JsonArray();
            for (String cid : J.strs(J.a(g, "categories"))) {
                JsonObject c = st.find("shop_categories", cid);
                if (c != null) items.add(categoryCard(req, c));
            }
            for (String pid : J.strs(J.a(g, "products"))) {
                JsonObject p = st.find("shop_products", pid);
                if (p != null) items.add(productJson(req, p, vip));
            }
            groups.add(J.obj("id", J.i(g, "id"), "title", J.s(g, "title"), "type", "group",
                    "scroll_way", J.s(g, "scroll_way", "H"), "more", J.s(g, "more", "0"),
                    "more_title", J.s(g, "more_title", J.s(g, "title")), "items", items));
        }
        JsonArray sliders = new JsonArray();
        for (JsonObject s : st.all("shop_sliders")) {
            sliders.add(J.obj("path", req.url(J.s(s, "path")), "click_action", J.s(s, "click_action"),
                    "height", J.i(s, "height", 180)));
        }
        return J.obj("groups", groups, "sliders", sliders);
    }

    /** A category shown as a card: it opens the category's list (type other than "product"). */
    private static JsonObject categoryCard(StubRequest req, JsonObject c) {
        JsonObject o = J.obj("id", J.i(c, "id"), "name", J.s(c, "name"), "type", J.s(c, "type", "category"));
        String img = J.s(c, "image");
        if (img != null) o.addProperty("image_path", req.url(img));
        return o;
    }

    /**
     * One page (from 1) of a category (type "category"), of an index group (type "group") or, for the
     * home category, of every product; the newest first.
     */
    private JsonObject productsList(StubRequest req) {
        State st = req.state();
        String type = req.str("type", "category");
        String id = req.need("id");
        int page = Math.max(1, req.integer("page", 1));
        List<JsonObject> products = new ArrayList<>();
        String title;
        if (type.equals("group")) {
            JsonObject g = st.find("shop_groups", id);
            if (g == null) throw StubError.fail("no such product group");
            title = J.s(g, "more_title", J.s(g, "title"));
            for (String pid : J.strs(J.a(g, "products"))) {
                JsonObject p = st.find("shop_products", pid);
                if (p != null) products.add(p);
            }
        } else {
            JsonObject c = st.find("shop_categories", id);
            if (c == null) throw StubError.fail("no such category");
            title = J.s(c, "name");
            boolean all = J.i(c, "id") == 1;
            for (JsonObject p : st.all("shop_products")) {
                if (all || Shapes.has(J.a(p, "categories"), id)) products.add(p);
            }
            products.sort((a, b) -> Long.compare(J.l(b, "created"), J.l(a, "created")));
        }
        int vip = vipLevel(st, req.uid());
        JsonArray list = new JsonArray();
        for (JsonObject p : Shapes.page(products, (page - 1) * PAGE_SIZE, PAGE_SIZE)) list.add(productJson(req, p, vip));
        return J.obj("title", title, "vip_level", vip, "products", list);
    }

    private JsonObject productDetail(StubRequest req) {
        State st = req.state();
        JsonObject p = st.find("shop_products", req.need("product_id"));
        if (p == null) throw StubError.fail("This product is no longer available.");
        int vip = vipLevel(st, req.uid());
        return J.obj("product", productJson(req, p, vip), "vip_level", vip);
    }

    /** Products whose name, description or tags hold the key (any case); pages from 1. */
    private JsonObject search(StubRequest req) {
        State st = req.state();
        String key = req.str("search_key", "").trim().toLowerCase(Locale.ROOT);
        int page = Math.max(1, req.integer("page", 1));
        List<JsonObject> hits = new ArrayList<>();
        if (!key.isEmpty()) {
            for (JsonObject p : st.all("shop_products")) {
                StringBuilder text = new StringBuilder(J.s(p, "name", "")).append(' ').append(J.s(p, "description", ""));
                for (JsonObject t : J.objs(J.a(p, "tags"))) text.append(' ').append(J.s(t, "title", ""));
                if (text.toString().toLowerCase(Locale.ROOT).contains(key)) hits.add(p);
            }
        }
        int vip = vipLevel(st, req.uid());
        JsonArray list = new JsonArray();
        for (JsonObject p : Shapes.page(hits, (page - 1) * PAGE_SIZE, PAGE_SIZE)) list.add(productJson(req, p, vip));
        return J.obj("products", list);
    }

    /** The ratings of a product, newest first. */
    private JsonObject ratings(StubRequest req) {
        State st = req.state();
        String pid = req.need("product_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.all("shop_ratings")) {
            if (J.is(r, "product_id", pid)) list.add(r);
        }
        list.sort((a, b) -> Long.compare(J.l(b, "date"), J.l(a, "date")));
        JsonArray out = new JsonArray();
        for (JsonObject r : list) {
            JsonObject u = Shapes.basic(req, J.s(r, "uid"));
            out.add(J.obj("rating", J.i(r, "rating"), "name", J.s(u, "name"), "icon", J.s(u, "icon"),
                    "comment", J.s(r, "comment", ""), "date", Dates.fmt(J.l(r, "date"), "yyyy-MM-dd")));
        }
        return J.obj("ratings", out);
    }

    /** The product as MallProduct reads it. */
    static JsonObject productJson(StubRequest req, JsonObject p, int vip) {
        State st = req.state();
        long price = J.l(p, "price");
        long regular = J.l(p, "regular_price", price);
        JsonArray images = new JsonArray();
        for (String path : J.strs(J.a(p, "images"))) images.add(J.obj("src", req.url(path)));
        JsonArray sizes = new JsonArray();
        for (JsonObject s : J.objs(J.a(p, "sizes"))) {
            sizes.add(J.obj("id", J.i(s, "id"), "name", J.s(s, "name"), "quantity", J.i(s, "stock")));
        }
        JsonArray tags = new JsonArray();
        for (JsonObject t : J.objs(J.a(p, "tags"))) tags.add(J.pick(t, "title", "color_front", "color_background"));
        int count = 0;
        double sum = 0;
        for (JsonObject r : st.all("shop_ratings")) {
            if (J.is(r, "product_id", J.s(p, "id"))) {
                count++;
                sum += J.d(r, "rating");
            }
        }
        JsonObject o = J.obj("id", J.i(p, "id"), "name", J.s(p, "name"), "type", "product",
                "price", String.valueOf(price), "regular_price", regular, "on_sale", regular > price ? 1 : 0,
                "image_path", req.url(J.s(p, "image", "")), "images", images, "sizes", sizes, "tags", tags,
                "rating_average", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0, "rating_count", count,
                "stock_quantity", stock(p, null), "description_short", J.s(p, "description", ""));
        if (vip > 0) o.addProperty("vip_msg", String.format(Locale.US, " VIP NT$ %d", vipPrice(price, vip)));
        return o;
    }

    // ------------------------------------------------------------------ customers, stock

    /** The shop's VIP level of a user (0 = none). */
    static int vipLevel(State st, String uid) {
        JsonObject c = st.find("shop_customers", "uid", uid);
        return c == null ? 0 : J.i(c, "vip_level");
    }

    /** VIP level 1 takes 5 % off, level 2 and up 10 %. */
    static int vipPercent(int level) {
        return level <= 0 ? 0 : level == 1 ? 5 : 10;
    }

    static long vipPrice(long price, int level) {
        return Math.round(price * (100 - vipPercent(level)) / 100.0);
    }

    /** The stock of a size, of a product without sizes, or (size null) the product's total stock. */
    static int stock(JsonObject p, JsonObject size) {
        if (size != null) return J.i(size, "stock");
        List<JsonObject> sizes = J.objs(J.a(p, "sizes"));
        if (sizes.isEmpty()) return J.i(p, "stock");
        int n = 0;
        for (JsonObject s : sizes) n += J.i(s, "stock");
        return n;
    }

    private static void addStock(JsonObject p, JsonObject size, int delta) {
        JsonObject target = size != null ? size : p;
        target.addProperty("stock", Math.max(0, J.i(target, "stock") + delta));
    }

    /** The product and size (null for products without sizes) of a product id or a variation id. */
    static JsonObject[] item(State st, String id) {
        JsonObject p = st.find("shop_products", id);
        if (p != null && J.objs(J.a(p, "sizes")).isEmpty()) return new JsonObject[]{p, null};
        for (JsonObject prod : st.all("shop_products")) {
            for (JsonObject s : J.objs(J.a(prod, "sizes"))) {
                if (J.is(s, "id", id)) return new JsonObject[]{prod, s};
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ cart

    static JsonObject cart(State st, String uid) {
        JsonObject c = st.find("shop_carts", "uid", uid);
        if (c == null) c = st.insert("shop_carts", J.obj("uid", Long.parseLong(uid), "items", new JsonArray()));
        return c;
    }

    /**
     * Puts quantity of a product (id of a product without sizes, or the variation id of a size) in
     * the cart, adding to what is there, at most the stock.
     */
    private JsonObject addToCart(StubRequest req) {
        State st = req.state();
        String id = req.need("product_id");
        int qty = req.integer("quantity", 1);
        JsonObject[] it = item(st, id);
        if (it == null && st.find("shop_products", id) != null) throw StubError.fail("Please choose a size.");
        if (it == null) throw StubError.fail("This product is no longer available.");
        if (qty <= 0) throw StubError.fail("Please choose a quantity.");
        int stock = stock(it[0], it[1]);
        if (stock <= 0) throw StubError.fail(J.s(it[0], "name") + " is out of stock.");
        JsonObject cart = cart(st, req.uid());
        String variation = it[1] == null ? "0" : J.s(it[1], "id");
        String key = State.md5(J.s(it[0], "id") + "_" + variation);
        JsonObject line = null;
        for (JsonObject l : J.objs(J.a(cart, "items"))) {
            if (J.is(l, "key", key)) line = l;
        }
        if (line == null) {
            line = J.obj("key", key, "product_id", J.i(it[0], "id"), "variation_id", Integer.parseInt(variation), "quantity", 0);
            J.a(cart, "items").add(line);
        }
        int now = J.i(line, "quantity");
        if (now >= Math.min(stock, MAX_PER_LINE)) {
            throw StubError.fail("You cannot add more of " + lineName(it[0], it[1]) + " to the cart.");
        }
        line.addProperty("quantity", Math.min(now + qty, Math.min(stock, MAX_PER_LINE)));
        return null;
    }

    /** The number of lines in the cart (the badge; the cart screen counts lines too). */
    private JsonObject cartCount(StubRequest req) {
        JsonObject cart = req.state().find("shop_carts", "uid", req.uid());
        return J.obj("cart_count", cart == null ? 0 : J.a(cart, "items").size());
    }

    /** The cart; an empty cart answers without "items" (the app then shows its empty notice). */
    private JsonObject cartItems(StubRequest req) {
        State st = req.state();
        JsonObject cart = cart(st, req.uid());
        Totals t = totals(req, cart, HOME_DELIVERY, true);
        if (t.lines.isEmpty()) return t.error == null ? null : J.obj("error", t.error);
        JsonArray items = new JsonArray();
        for (Line l : t.lines) {
            JsonObject o = J.obj("product_id", J.i(l.product, "id"), "product_name", l.name, "product_price", l.price,
                    "quantity_cart", l.quantity, "quantity_max", Math.max(l.quantity, Math.max(1, Math.min(l.stock, MAX_PER_LINE))),
                    "cart_item_key", l.key, "variation_id", l.size == null ? 0 : J.i(l.size, "id"));
            String img = J.s(l.product, "image");
            if (img != null) o.addProperty("thumbnail_url", req.url(img));
            items.add(o);
        }
        JsonObject ship = J.obj("ship_id", HOME_DELIVERY, "ship_label", "Home delivery", "ship_cost", String.valueOf(t.shipping),
                "cost_condition", String.format(Locale.US, "Free shipping on orders of NT$%d or more", FREE_SHIPPING_FROM));
        JsonArray coupon = new JsonArray();
        if (t.coupon != null) coupon.add(J.obj("coupon_code", J.s(t.coupon, "code"), "coupon_discount", t.discount));
        JsonArray fees = new JsonArray();
        for (String[] f : t.fees) fees.add(J.obj("fee_label", f[0], "fee_amount", f[1]));
        JsonObject o = J.obj("items", items, "summary", J.obj("total_price", String.valueOf(t.total)), "ship", ship,
                "coupon", coupon, "fee", fees);
        if (!t.notices.isEmpty()) o.add("notice", J.obj("mw-discount", J.arrOf(t.notices)));
        if (t.error != null) o.add("error", t.error);
        return o;
    }

    /** cart_items = {"<cart_item_key>": {"qty": n}, ...}; qty 0 removes the line. */
    private JsonObject updateCart(StubRequest req) {
        State st = req.state();
        JsonObject changes;
        try {
            changes = J.parse(req.need("cart_items"));
        } catch (RuntimeException e) {
            throw StubError.fail("cart_items is not readable");
        }
        JsonObject cart = cart(st, req.uid());
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            JsonObject line = null;
            for (JsonObject l : J.objs(J.a(cart, "items"))) {
                if (J.is(l, "key", e.getKey())) line = l;
            }
            if (line == null) throw StubError.fail("This item is no longer in your cart.");
            int qty = e.getValue().isJsonObject() ? J.i(e.getValue().getAsJsonObject(), "qty", -1) : -1;
            if (qty < 0) throw StubError.fail("Please choose a quantity.");
            if (qty == 0) {
                J.remove(J.a(cart, "items"), line);
                continue;
            }
            JsonObject[] it = item(st, J.s(line, J.i(line, "variation_id") > 0 ? "variation_id" : "product_id"));
            int stock = it == null ? 0 : stock(it[0], it[1]);
            if (qty > Math.min(stock, MAX_PER_LINE)) {
                throw StubError.fail(String.format(Locale.US, "Only %d of this item can be ordered.", Math.min(stock, MAX_PER_LINE)));
            }
            line.addProperty("quantity", qty);
        }
        return null;
    }

    private JsonObject deleteCartItem(StubRequest req) {
        State st = req.state();
        String key = req.need("item_key");
        JsonObject cart = cart(st, req.uid());
        for (JsonObject l : J.objs(J.a(cart, "items"))) {
            if (J.is(l, "key", key)) {
                J.remove(J.a(cart, "items"), l);
                return null;
            }
        }
        throw StubError.fail("This item is no longer in your cart.");
    }

    // ------------------------------------------------------------------ coupons

    /** The user's coupons not used yet and not expired, and their count. */
    private JsonObject myCoupons(StubRequest req) {
        State st = req.state();
        long now = Dates.now();
        JsonArray list = new JsonArray();
        for (JsonObject c : st.all("shop_coupons")) {
            if (!Shapes.has(J.a(c, "owners"), req.uid()) || Shapes.has(J.a(c, "used_by"), req.uid())) continue;
            if (J.l(c, "expiry") > 0 && J.l(c, "expiry") < now) continue;
            JsonObject o = J.obj("id", J.i(c, "id"), "number", J.s(c, "code"),
                    "start_time", Dates.fmt(J.l(c, "start"), "yyyy-MM-dd HH:mm:ss"),
                    "expiry_time", Dates.fmt(J.l(c, "expiry"), "yyyy-MM-dd HH:mm:ss"),
                    "promo_img_path", req.url(J.s(c, "image", "")),
                    "coupon_url", req.url("/web/coupon/" + J.s(c, "code")), "promo_name", J.s(c, "name", ""));
            list.add(o);
        }
        return J.obj("unused_coupon", list, "coupon_count", list.size());
    }

    static JsonObject coupon(State st, String code) {
        if (code == null) return null;
        for (JsonObject c : st.all("shop_coupons")) {
            if (J.s(c, "code", "").equalsIgnoreCase(code.trim())) return c;
        }
        return null;
    }

    /** Puts a coupon in the cart (in place of the one there); a coupon that does not apply fails. */
    private JsonObject setCoupon(StubRequest req) {
        State st = req.state();
        String code = req.str("coupon_code", "").trim();
        JsonObject c = coupon(st, code);
        if (code.isEmpty() || code.equals("null") || c == null) {
            throw StubError.fail("Coupon \"" + code + "\" does not exist!");
        }
        JsonObject cart = cart(st, req.uid());
        String why = couponProblem(req, c, lines(st, cart));
        if (why != null) throw StubError.fail(why);
        cart.addProperty("coupon", J.s(c, "code"));
        return null;
    }

    private JsonObject deleteCoupon(StubRequest req) {
        State st = req.state();
        String code = req.str("coupon_code", "").trim();
        JsonObject cart = cart(st, req.uid());
        String now = J.s(cart, "coupon");
        if (now == null || !now.equalsIgnoreCase(code)) throw StubError.fail("This coupon is not in your cart.");
        cart.remove("coupon");
        return null;
    }

    /** Why the coupon cannot be used on these cart lines, or null when it can. */
    private static String couponProblem(StubRequest req, JsonObject c, List<Line> lines) {
        long now = Dates.now();
        String code = J.s(c, "code");
        if (J.l(c, "start") > now) return "Coupon \"" + code + "\" cannot be used yet.";
        if (J.l(c, "expiry") > 0 && J.l(c, "expiry") < now) return "Coupon \"" + code + "\" has expired.";
        JsonArray owners = J.a(c, "owners");
        if (owners.size() > 0 && !Shapes.has(owners, req.uid())) return "Coupon \"" + code + "\" is not yours.";
        if (Shapes.has(J.a(c, "used_by"), req.uid())) return "You have already used coupon \"" + code + "\".";
        if (lines.isEmpty()) return "Your cart is empty.";
        long subtotal = 0;
        for (Line l : lines) subtotal += l.price * l.quantity;
        long min = J.l(c, "min_spend");
        if (subtotal < min) return String.format(Locale.US, "The minimum spend for coupon \"%s\" is NT$%d.", code, min);
        if (eligible(c, lines) <= 0) return "Coupon \"" + code + "\" does not apply to the items in your cart.";
        return null;
    }

    /** The subtotal of the lines a coupon applies to (every line when it names no products or categories). */
    private static long eligible(JsonObject c, List<Line> lines) {
        JsonArray pids = J.a(c, "product_ids");
        JsonArray cids = J.a(c, "category_ids");
        long sum = 0;
        for (Line l : lines) {
            boolean ok = pids.size() == 0 && cids.size() == 0;
            if (Shapes.has(pids, J.s(l.product, "id"))) ok = true;
            for (String cid : J.strs(J.a(l.product, "categories"))) {
                if (Shapes.has(cids, cid)) ok = true;
            }
            if (ok) sum += l.price * l.quantity;
        }
        return sum;
    }

    private static long discount(JsonObject c, List<Line> lines) {
        long base = eligible(c, lines);
        if ("percent".equals(J.s(c, "kind"))) return Math.round(base * J.d(c, "amount") / 100.0);
        return Math.min(base, J.l(c, "amount"));
    }

    // ------------------------------------------------------------------ totals

    /** One cart line resolved against the stored products. */
    static final class Line {
        String key;
        JsonObject product;
        JsonObject size;
        String name;
        long price;
        int quantity;
        int stock;
    }

    static String lineName(JsonObject p, JsonObject size) {
        return size == null ? J.s(p, "name") : J.s(p, "name") + " - " + J.s(size, "name");
    }

    /** The cart's lines; lines whose product is gone are dropped from the cart. */
    static List<Line> lines(State st, JsonObject cart) {
        List<Line> lines = new ArrayList<>();
        for (JsonObject l : J.objs(J.a(cart, "items"))) {
            String id = J.i(l, "variation_id") > 0 ? J.s(l, "variation_id") : J.s(l, "product_id");
            JsonObject[] it = item(st, id);
            if (it == null) {
                J.remove(J.a(cart, "items"), l);
                continue;
            }
            Line line = new Line();
            line.key = J.s(l, "key");
            line.product = it[0];
            line.size = it[1];
            line.name = lineName(it[0], it[1]);
            line.price = J.l(it[0], "price");
            line.quantity = J.i(l, "quantity");
            line.stock = stock(it[0], it[1]);
            lines.add(line);
        }
        return lines;
    }

    /** What a cart costs with a shipping method. */
    static final class Totals {
        List<Line> lines;
        JsonObject coupon;
        long subtotal;
        long discount;
        long vipDiscount;
        List<String[]> fees = new ArrayList<>();
        long shipping;
        long total;
        List<String> notices = new ArrayList<>();
        /** {error:1, error_msg, cart_key} of the first problem, or null. */
        JsonObject error;
    }

    static long shippingCost(String method, long goods) {
        if (goods >= FREE_SHIPPING_FROM) return 0;
        return CVS_DELIVERY.equals(method) ? 60 : 100;
    }

    /**
     * The totals of a cart: subtotal, coupon discount, VIP discount (a fee line), shipping and total,
     * with the notices of pre-order items. When fix is true a coupon that no longer applies is taken
     * out of the cart (and named in the error).
     */
    static Totals totals(StubRequest req, JsonObject cart, String shipMethod, boolean fix) {
        State st = req.state();
        Totals t = new Totals();
        t.lines = lines(st, cart);
        for (Line l : t.lines) {
            t.subtotal += l.price * l.quantity;
            if (l.quantity > l.stock && t.error == null) {
                t.error = J.obj("error", 1, "cart_key", l.key, "error_msg", l.stock <= 0
                        ? l.name + " is out of stock. Please remove it from your cart."
                        : String.format(Locale.US, "Only %d of %s are in stock. Please lower the quantity.", l.stock, l.name));
            }
            if (J.b(l.product, "preorder")) t.notices.add(l.name + " is a pre-order item and ships within 14 days.");
        }
        String code = J.s(cart, "coupon");
        if (code != null) {
            JsonObject c = coupon(st, code);
            String why = c == null ? "Coupon \"" + code + "\" does not exist!" : couponProblem(req, c, t.lines);
            if (why == null) {
                t.coupon = c;
                t.discount = discount(c, t.lines);
            } else if (fix) {
                cart.remove("coupon");
                if (t.error == null) t.error = J.obj("error", 1, "error_msg", "The coupon was removed from your cart: " + why);
            }
        }
        int vip = vipLevel(st, req.uid());
        if (vip > 0) {
            t.vipDiscount = Math.round((t.subtotal - t.discount) * vipPercent(vip) / 100.0);
            if (t.vipDiscount > 0) {
                t.fees.add(new String[]{String.format(Locale.US, "VIP %d%% off", vipPercent(vip)), String.valueOf(-t.vipDiscount)});
            }
        }
        long goods = t.subtotal - t.discount - t.vipDiscount;
        t.shipping = t.lines.isEmpty() ? 0 : shippingCost(shipMethod, goods);
        t.total = goods + t.shipping;
        return t;
    }

    // ------------------------------------------------------------------ checkout

    private static final String[][] PAYWAYS = {
            {PAYMENT_COD, "", "Cash on delivery"},
            {"ecpay", "Credit", "Credit card"},
            {"ecpay", "ATM", "ATM transfer"},
            {PAYMENT_LINEPAY, "", "LINE Pay"},
    };

    private static final String[][] COUNTRIES = {{"TW", "Taiwan"}, {"HK", "Hong Kong"}, {"MO", "Macau"}};

    private static String shipTitle(String method, long cost) {
        String name = CVS_DELIVERY.equals(method) ? "Convenience store pickup" : "Home delivery";
        return cost == 0 ? name + " (free)" : String.format(Locale.US, "%s (NT$%d)", name, cost);
    }

    /** The user's latest order, whose billing details fill the form; null when none. */
    private static JsonObject lastOrder(State st, String uid) {
        JsonObject last = null;
        for (JsonObject o : st.all("shop_orders")) {
            if (J.is(o, "uid", uid) && (last == null || J.l(o, "created") > J.l(last, "created"))) last = o;
        }
        return last;
    }

    private JsonObject checkoutFields(StubRequest req) {
        State st = req.state();
        JsonObject u = req.user();
        JsonObject last = lastOrder(st, req.uid());
        String name = last != null ? J.s(last, "billing_name", "") : J.s(u, "name", "");
        String phone = last != null ? J.s(last, "billing_phone", "") : J.s(u, "phone", "");
        String address = last != null ? J.s(last, "billing_address_1", "") : "";
        String country = last != null ? J.s(last, "billing_country", "TW") : "TW";
        JsonObject options = new JsonObject();
        for (String[] c : COUNTRIES) options.addProperty(c[0], c[1]);
        JsonArray fields = J.arr(
                J.obj("key", "billing_name", "type", "text", "label", "Name", "required", 1, "value", name),
                J.obj("key", "billing_phone", "type", "tel", "label", "Phone", "required", 1, "value", phone),
                J.obj("key", "billing_country", "type", "country", "label", "Country", "required", 1,
                        "options", options, "value", country),
                J.obj("key", "billing_address_1", "type", "text", "label", "Address", "required", 1, "value", address),
                J.obj("key", "order_comments", "type", "textarea", "label", "Order notes", "required", 0, "value", ""));
        JsonArray payways = new JsonArray();
        for (String[] p : PAYWAYS) payways.add(J.obj("method", p[0], "sub_method", p[1], "title", p[2]));
        Totals t = totals(req, cart(st, req.uid()), HOME_DELIVERY, false);
        long goods = t.subtotal - t.discount - t.vipDiscount;
        JsonArray shipways = J.arr(
                J.obj("method", HOME_DELIVERY, "title", shipTitle(HOME_DELIVERY, shippingCost(HOME_DELIVERY, goods))),
                J.obj("method", CVS_DELIVERY, "title", shipTitle(CVS_DELIVERY, shippingCost(CVS_DELIVERY, goods))));
        JsonArray cvstype = J.arr(J.obj("method", "UNIMART", "title", "7-11"), J.obj("method", "FAMI", "title", FAMILY_MART_TITLE));
        JsonObject stores = new JsonObject();
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : st.all("shop_orders")) {
            if (J.is(o, "uid", req.uid()) && CVS_DELIVERY.equals(J.s(o, "shipping_method"))) orders.add(o);
        }
        orders.sort((a, b) -> Long.compare(J.l(b, "created"), J.l(a, "created")));
        for (JsonObject o : orders) {
            String id = J.s(o, "cvs_store_id");
            if (id == null || id.isEmpty() || stores.has(id)) continue;
            stores.add(id, J.obj("cvs_store_id", id, "cvs_store_name", J.s(o, "cvs_store_name", ""),
                    "cvs_subtype", J.s(o, "cvs_subtype", "UNIMART"), "cvs_store_addr", J.s(o, "cvs_store_addr", ""),
                    "cvs_store_phone", J.s(o, "cvs_store_phone", "")));
        }
        JsonObject o = J.obj("fields", fields, "payways", payways, "shipways", shipways, "cvstype", cvstype);
        if (stores.size() > 0) o.add("shipping_stores", stores);
        return o;
    }

    /**
     * Makes an order of the cart. A problem answers error_type 0 with "error_msg" and no
     * "payment_url" (CreateOrderTask reads the message only from an OK answer).
     */
    private JsonObject createOrder(StubRequest req) {
        State st = req.state();
        JsonObject cart = cart(st, req.uid());
        String ship = req.str("shipping_method", "");
        String pay = req.str("payment_method", "");
        String paySub = req.str("payment_sub_method", "");
        String name = req.str("billing_name", "").trim();
        String phone = req.str("billing_phone", "").trim();
        String country = req.str("billing_country", "").trim();
        String address = req.str("billing_address_1", "").trim();
        if (!HOME_DELIVERY.equals(ship) && !CVS_DELIVERY.equals(ship)) return problem("Please choose a shipping method.");
        String payTitle = null;
        for (String[] p : PAYWAYS) {
            if (p[0].equals(pay) && (p[1].equals(paySub) || p[1].isEmpty())) payTitle = p[2];
        }
        if (payTitle == null) return problem("Please choose a payment method.");
        if (name.isEmpty()) return problem("Please enter the name.");
        if (phone.isEmpty()) return problem("Please enter the phone number.");
        if (CVS_DELIVERY.equals(ship)) {
            if (req.str("cvs_store_id", "").trim().isEmpty()) return problem("Please choose a convenience store.");
        } else {
            boolean known = false;
            for (String[] c : COUNTRIES) known |= c[0].equals(country);
            if (!known) return problem("We do not ship to this country.");
            if (address.isEmpty()) return problem("Please enter the address.");
        }
        Totals t = totals(req, cart, ship, true);
        if (t.lines.isEmpty()) return problem("Your cart is empty.");
        if (t.error != null) return problem(J.s(t.error, "error_msg"));

        JsonArray items = new JsonArray();
        for (Line l : t.lines) {
            items.add(J.obj("product_id", J.i(l.product, "id"), "variation_id", l.size == null ? 0 : J.i(l.size, "id"),
                    "name", l.name, "quantity", l.quantity, "price", l.price, "image", J.s(l.product, "image", "")));
            addStock(l.product, l.size, -l.quantity);
        }
        JsonArray fees = new JsonArray();
        for (String[] f : t.fees) fees.add(J.obj("label", f[0], "amount", Long.parseLong(f[1])));
        boolean cod = PAYMENT_COD.equals(pay);
        JsonObject order = J.obj("uid", Long.parseLong(req.uid()), "status", cod ? "processing" : "pending",
                "created", Dates.now(), "items", items, "subtotal", t.subtotal,
                "coupon", t.coupon == null ? null : J.s(t.coupon, "code"), "discount", t.discount, "fees", fees,
                "shipping_method", ship, "shipping_title", shipTitle(ship, t.shipping), "shipping_cost", t.shipping,
                "total", t.total, "payment_method", pay, "payment_sub_method", paySub, "payment_title", payTitle,
                "billing_name", name, "billing_phone", phone,
                "billing_country", CVS_DELIVERY.equals(ship) ? "TW" : country,
                "billing_address_1", address, "order_comments", req.str("order_comments", ""), "shipped", 0);
        if (CVS_DELIVERY.equals(ship)) {
            for (String k : new String[]{"cvs_store_id", "cvs_store_name", "cvs_store_phone", "cvs_store_addr", "cvs_subtype"}) {
                order.addProperty(k, req.str(k, ""));
            }
        }
        if (req.has("linepay_confirm_url")) order.addProperty("linepay_confirm_url", req.str("linepay_confirm_url", ""));
        order.addProperty("id", Math.max(1001, st.nextId("shop_orders")));
        st.insert("shop_orders", order);
        if (t.coupon != null) J.a(t.coupon, "used_by").add(Long.parseLong(req.uid()));
        cart.add("items", new JsonArray());
        cart.remove("coupon");

        String url;
        if (cod) {
            url = "";
        } else if (PAYMENT_LINEPAY.equals(pay)) {
            String tx = "2" + st.code(18);
            order.addProperty("linepay_transaction", tx);
            url = "line://pay/payment/" + tx;
        } else {
            url = req.url("/web/pay/" + J.s(order, "id"));
        }
        return J.obj("payment_url", url);
    }

    private static JsonObject problem(String msg) {
        return J.obj("error_msg", msg);
    }

    // ------------------------------------------------------------------ orders

    private static JsonObject ownOrder(StubRequest req, String id) {
        JsonObject o = req.state().find("shop_orders", id);
        if (o == null || !J.is(o, "uid", req.uid())) throw StubError.fail("No such order.");
        return o;
    }

    /** Pending or processing orders that are not shipped yet can be cancelled. */
    static boolean cancelable(JsonObject o) {
        String s = J.s(o, "status", "");
        return (s.equals("pending") || s.equals("processing")) && !J.b(o, "shipped");
    }

    private JsonObject ordersList(StubRequest req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : req.state().all("shop_orders")) {
            if (J.is(o, "uid", req.uid())) list.add(o);
        }
        list.sort((a, b) -> Long.compare(J.l(b, "created"), J.l(a, "created")));
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            JsonArray items = new JsonArray();
            for (JsonObject it : J.objs(J.a(o, "items"))) {
                items.add(J.obj("name", J.s(it, "name"), "sub_total", J.l(it, "price") * J.l(it, "quantity")));
            }
            out.add(J.obj("id", J.l(o, "id"), "status", J.s(o, "status"), "purchase_items", items,
                    "date_create", Dates.fmt(J.l(o, "created"), "yyyy-MM-dd'T'HH:mm:ss"),
                    "payment_total", J.l(o, "total"), "non_cancelable", !cancelable(o)));
        }
        return J.obj("orders", out);
    }

    /**
     * The detail rows (MallOrderDetail): 1 header (a string name: the status), 3 green rows (raw
     * labels), 4 products, 7 the coupon, 2 normal rows (keys with an "item_" string: ship_method,
     * cvs_method, payment, billing_address_1, order_comments), 5 the tracking number, 6 the question
     * row.
     */
    private JsonObject orderDetail(StubRequest req) {
        JsonObject o = ownOrder(req, req.need("order_id"));
        JsonArray rows = new JsonArray();
        rows.add(J.obj("type", 1, "key", "order_status_" + J.s(o, "status", "pending").replace('-', '_')));
        rows.add(J.obj("type", 3, "key", "Order no.", "value", J.s(o, "id")));
        rows.add(J.obj("type", 3, "key", "Date", "value", Dates.fmt(J.l(o, "created"), "yyyy-MM-dd HH:mm")));
        for (JsonObject it : J.objs(J.a(o, "items"))) {
            JsonObject row = J.obj("type", 4, "key", J.s(it, "name"), "value", "x " + J.l(it, "quantity"),
                    "pre_value", money(J.l(it, "price") * J.l(it, "quantity")));
            String img = J.s(it, "image");
            if (img != null && !img.isEmpty()) row.addProperty("url", req.url(img));
            rows.add(row);
        }
        rows.add(J.obj("type", 3, "key", "Subtotal", "value", money(J.l(o, "subtotal"))));
        if (J.s(o, "coupon") != null) {
            rows.add(J.obj("type", 7, "key", "coupons", "value", "- " + money(J.l(o, "discount")), "pre_value", J.s(o, "coupon")));
        }
        for (JsonObject f : J.objs(J.a(o, "fees"))) {
            rows.add(J.obj("type", 3, "key", J.s(f, "label"), "value", money(J.l(f, "amount"))));
        }
        rows.add(J.obj("type", 3, "key", "Shipping", "value", money(J.l(o, "shipping_cost"))));
        rows.add(J.obj("type", 3, "key", "Total", "value", money(J.l(o, "total"))));
        rows.add(J.obj("type", 2, "key", "ship_method", "value", J.s(o, "shipping_title", "")));
        if (CVS_DELIVERY.equals(J.s(o, "shipping_method"))) {
            rows.add(J.obj("type", 2, "key", "cvs_method", "value",
                    J.s(o, "cvs_store_name", "") + ", " + J.s(o, "cvs_store_addr", "")));
        } else {
            rows.add(J.obj("type", 2, "key", "billing_address_1", "value", J.s(o, "billing_address_1", "")));
        }
        rows.add(J.obj("type", 3, "key", "Name", "value", J.s(o, "billing_name", "")));
        rows.add(J.obj("type", 3, "key", "Phone", "value", J.s(o, "billing_phone", "")));
        rows.add(J.obj("type", 2, "key", "payment", "value", J.s(o, "payment_title", "")));
        String notes = J.s(o, "order_comments", "");
        if (!notes.isEmpty()) rows.add(J.obj("type", 2, "key", "order_comments", "value", notes));
        if (J.s(o, "cancel_reason") != null) rows.add(J.obj("type", 3, "key", "Cancel reason", "value", J.s(o, "cancel_reason")));
        String tracking = J.s(o, "tracking_no");
        if (tracking != null && !tracking.isEmpty()) {
            rows.add(J.obj("type", 5, "key", "ship_method", "value", tracking, "url", req.url("/web/track/" + tracking)));
        }
        rows.add(J.obj("type", 6));
        return J.obj("details", rows);
    }

    private static String money(long v) {
        return String.format(Locale.US, "NT$%,d", v);
    }

    /** Cancels an order that can still be cancelled: stock and coupon come back. */
    private JsonObject cancelOrder(StubRequest req) {
        State st = req.state();
        JsonObject o = ownOrder(req, req.need("order_id"));
        if (!cancelable(o)) throw StubError.fail("This order can no longer be cancelled.");
        o.addProperty("status", "cancelled");
        o.addProperty("cancelled_time", Dates.now());
        String reason = req.str("reason");
        if (reason != null && !reason.trim().isEmpty()) o.addProperty("cancel_reason", reason.trim());
        for (JsonObject it : J.objs(J.a(o, "items"))) {
            JsonObject[] p = item(st, J.i(it, "variation_id") > 0 ? J.s(it, "variation_id") : J.s(it, "product_id"));
            if (p != null) addStock(p[0], p[1], J.i(it, "quantity"));
        }
        JsonObject c = coupon(st, J.s(o, "coupon"));
        if (c != null) {
            JsonArray used = J.a(c, "used_by");
            for (int i = 0; i < used.size(); i++) {
                if (used.get(i).getAsString().equals(req.uid())) {
                    used.remove(i);
                    break;
                }
            }
        }
        return null;
    }
}
