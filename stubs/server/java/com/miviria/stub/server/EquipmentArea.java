// Stand-in of the app's server, written for this project's tests and start: shoes and bikes.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shoes and bikes (MwEquipment). Their distance is the starting distance plus the distances of the
 * owner's records that name them (shoes_id, bike_id).
 *
 * "shoes": {id, uid, brand_name, model_name, init_dist, own_date "yyyy-MM-dd", is_duty 1/0, is_default,
 * description, img (path), rating}. "bikes": {id, uid, brand_name, type, init_distance, is_duty,
 * buy_date (s), is_default, photo (path)}.
 */
final class EquipmentArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.main("getOwnerShoes.php", this::shoesList);
        reg.main("addOwnerShoes.php", req -> saveShoes(req, null));
        reg.main("editOwnerShoes.php", req -> saveShoes(req, ownShoes(req, req.need("shoes_id"))));
        reg.main("delOwnerShoes.php", this::deleteShoes);
        reg.main("setDefaultShoes.php", this::defaultShoes);
        reg.main("getOwnerBikes.php", this::bikesList);
        reg.main("addOwnerBikes.php", this::saveBike);
        reg.main("setDefaultBike.php", this::defaultBike);
    }

    static double shoesDistance(State st, JsonObject shoes) {
        return Records.round(J.d(shoes, "init_dist") + recordsDistance(st, shoes, "shoes_id"));
    }

    static double bikeDistance(State st, JsonObject bike) {
        return Records.round(J.d(bike, "init_distance") + recordsDistance(st, bike, "bike_id"));
    }

    private static double recordsDistance(State st, JsonObject equip, String key) {
        double d = 0;
        for (JsonObject r : st.all("records")) {
            if (J.is(r, "uid", J.s(equip, "uid")) && J.is(r, key, J.s(equip, "id"))) d += J.d(r, "distance");
        }
        return d;
    }

    private static List<JsonObject> of(State st, String coll, String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : st.all(coll)) {
            if (J.is(o, "uid", uid)) list.add(o);
        }
        return list;
    }

    // ------------------------------------------------------------------ shoes

    private static JsonObject ownShoes(StubRequest req, String id) {
        JsonObject s = req.state().find("shoes", id);
        if (s == null || !J.is(s, "uid", req.uid())) throw StubError.fail("shoes not found");
        return s;
    }

    /** Shoes.getInstances: "shoes" [{id, brand_name, model_name, dist, init_dist, total_dist, ...}]. */
    private JsonObject shoesList(StubRequest req) {
        State st = req.state();
        JsonArray a = new JsonArray();
        for (JsonObject s : of(st, "shoes", req.queryUid())) {
            double run = Records.round(recordsDistance(st, s, "shoes_id"));
            String img = J.s(s, "img", "");
            a.add(J.obj("id", J.s(s, "id"), "brand_name", J.s(s, "brand_name", ""), "model_name", J.s(s, "model_name", ""),
                    "dist", String.valueOf(run), "init_dist", String.valueOf(J.d(s, "init_dist")),
                    "total_dist", String.valueOf(shoesDistance(st, s)), "own_date", J.s(s, "own_date"),
                    "is_duty", String.valueOf(J.i(s, "is_duty", 1)), "is_default", J.i(s, "is_default"),
                    "description", J.s(s, "description", ""), "img", img.isEmpty() ? null : req.url(img),
                    "thumb_img", img.isEmpty() ? null : req.url(img), "rating", J.i(s, "rating")));
        }
        return J.obj("shoes", a);
    }

    /** addOwnerShoes / editOwnerShoes (multipart, optional "shoes_img"): "shoes_id", "id", "img". */
    private JsonObject saveShoes(StubRequest req, JsonObject s) {
        State st = req.state();
        String brand = req.str("brand_name", s == null ? "" : J.s(s, "brand_name", "")).trim();
        String model = req.str("model_name", s == null ? "" : J.s(s, "model_name", "")).trim();
        if (brand.isEmpty() && model.isEmpty()) throw StubError.fail("brand or model needed");
        String own = req.str("own_date", "");
        if (!own.isEmpty() && Dates.parse(own, "yyyy-MM-dd", Long.MIN_VALUE) == Long.MIN_VALUE) {
            throw StubError.fail("own_date must be yyyy-MM-dd");
        }
        if (s == null) {
            s = st.insert("shoes", J.obj("uid", Long.parseLong(req.uid()), "is_default", 0, "rating", 0, "img", ""));
        }
        s.addProperty("brand_name", brand);
        s.addProperty("model_name", model);
        s.addProperty("init_dist", req.dbl("init_dist", J.d(s, "init_dist")));
        if (!own.isEmpty()) s.addProperty("own_date", own);
        s.addProperty("is_duty", req.integer("is_duty", J.i(s, "is_duty", 1)));
        s.addProperty("description", req.str("description", J.s(s, "description", "")));
        StubRequest.FilePart f = req.file("shoes_img");
        if (f != null && f.bytes.length > 0) s.addProperty("img", st.storeImage(f.bytes, f.filename));
        String img = J.s(s, "img", "");
        return J.obj("shoes_id", J.s(s, "id"), "id", J.s(s, "id"), "img", img.isEmpty() ? "" : req.url(img));
    }

    private JsonObject deleteShoes(StubRequest req) {
        JsonObject s = ownShoes(req, req.need("shoes_id"));
        J.remove(req.state().list("shoes"), s);
        for (JsonObject r : req.state().all("records")) {
            if (J.is(r, "uid", req.uid()) && J.is(r, "shoes_id", J.s(s, "id"))) r.addProperty("shoes_id", "");
        }
        return null;
    }

    /** Makes the shoes the default ("-1": no default shoes). */
    private JsonObject defaultShoes(StubRequest req) {
        String id = req.need("shoes_id");
        JsonObject chosen = id.equals("-1") || id.equals("0") ? null : ownShoes(req, id);
        for (JsonObject s : of(req.state(), "shoes", req.uid())) s.addProperty("is_default", s == chosen ? 1 : 0);
        return null;
    }

    // ------------------------------------------------------------------ bikes

    private static JsonObject ownBike(StubRequest req, String id) {
        JsonObject b = req.state().find("bikes", id);
        if (b == null || !J.is(b, "uid", req.uid())) throw StubError.fail("bike not found");
        return b;
    }

    /** Bike.getInstances: "bikes" [{id, brand_name, type, distance, isDuty, buy_date, photo_link, ...}]. */
    private JsonObject bikesList(StubRequest req) {
        State st = req.state();
        JsonArray a = new JsonArray();
        for (JsonObject b : of(st, "bikes", req.queryUid())) {
            String photo = J.s(b, "photo", "");
            JsonObject o = J.obj("id", J.l(b, "id"), "brand_name", J.s(b, "brand_name", ""), "type", J.l(b, "type"),
                    "distance", bikeDistance(st, b), "isDuty", J.l(b, "is_duty"), "buy_date", J.l(b, "buy_date"),
                    "defaultBike", J.i(b, "is_default"));
            if (!photo.isEmpty()) {
                o.addProperty("photo_link", req.url(photo));
                o.addProperty("thumb_link", req.url(photo));
            }
            a.add(o);
        }
        return J.obj("bikes", a);
    }

    /**
     * A new bike, or the bike "id" edited. The distance sent is the bike's total, so the starting
     * distance becomes that total less what its records add. "defaultBike" 1 makes it the default.
     */
    private JsonObject saveBike(StubRequest req) {
        State st = req.state();
        String name = req.str("brand_name", "").trim();
        JsonObject b = req.has("id") && !req.str("id", "").isEmpty() && !req.str("id").equals("-1")
                ? ownBike(req, req.str("id")) : null;
        if (b == null) {
            if (name.isEmpty()) throw StubError.fail("bike name needed");
            b = st.insert("bikes", J.obj("uid", Long.parseLong(req.uid()), "photo", ""));
        }
        if (!name.isEmpty()) b.addProperty("brand_name", name);
        b.addProperty("type", req.lng("type", J.l(b, "type")));
        double total = req.dbl("distance", bikeDistance(st, b));
        b.addProperty("init_distance", Records.round(Math.max(0, total - recordsDistance(st, b, "bike_id"))));
        b.addProperty("is_duty", req.lng("isDuty", J.l(b, "is_duty")));
        b.addProperty("buy_date", req.lng("buy_date", J.l(b, "buy_date")));
        boolean makeDefault = req.integer("defaultBike", J.i(b, "is_default")) == 1;
        if (makeDefault) {
            for (JsonObject o : of(st, "bikes", req.uid())) o.addProperty("is_default", 0);
        }
        b.addProperty("is_default", makeDefault ? 1 : 0);
        return J.obj("id", J.l(b, "id"));
    }

    /** Makes the bike the default ("-1": no default bike). */
    private JsonObject defaultBike(StubRequest req) {
        String id = req.need("bike_id");
        JsonObject chosen = id.equals("-1") || id.equals("0") ? null : ownBike(req, id);
        for (JsonObject b : of(req.state(), "bikes", req.uid())) b.addProperty("is_default", b == chosen ? 1 : 0);
        return null;
    }
}
