// Stand-in of the app's server, written for this project's tests and start: small JSON helpers over Gson.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Builders and lenient readers for Gson's JsonObject / JsonArray. */
public final class J {

    private J() {
    }

    public static JsonObject parse(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** An object from key, value pairs: obj("id", 3, "name", "x"). Null values are left out. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add(String.valueOf(kv[i]), v(kv[i + 1]));
        }
        return o;
    }

    public static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(v(item));
        return a;
    }

    public static JsonArray arrOf(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(v(item));
        return a;
    }

    /** A Java value as a JSON value (numbers, strings, booleans, lists, maps, JSON values). */
    public static JsonElement v(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        if (o instanceof Number) return new JsonPrimitive((Number) o);
        if (o instanceof Boolean) return new JsonPrimitive((Boolean) o);
        if (o instanceof Character) return new JsonPrimitive((Character) o);
        if (o instanceof Collection) return arrOf((Collection<?>) o);
        if (o instanceof Map) {
            JsonObject m = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.add(String.valueOf(e.getKey()), v(e.getValue()));
            return m;
        }
        return new JsonPrimitive(String.valueOf(o));
    }

    private static JsonPrimitive prim(JsonObject o, String k) {
        if (o == null) return null;
        JsonElement e = o.get(k);
        return (e != null && e.isJsonPrimitive()) ? e.getAsJsonPrimitive() : null;
    }

    public static String s(JsonObject o, String k) {
        return s(o, k, null);
    }

    public static String s(JsonObject o, String k, String def) {
        JsonPrimitive p = prim(o, k);
        if (p == null) return def;
        if (p.isNumber()) {
            double d = p.getAsDouble();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
        }
        return p.getAsString();
    }

    public static long l(JsonObject o, String k) {
        return l(o, k, 0);
    }

    public static long l(JsonObject o, String k, long def) {
        JsonPrimitive p = prim(o, k);
        if (p == null) return def;
        try {
            if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
            return (long) Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int i(JsonObject o, String k) {
        return (int) l(o, k, 0);
    }

    public static int i(JsonObject o, String k, int def) {
        return (int) l(o, k, def);
    }

    public static double d(JsonObject o, String k) {
        return d(o, k, 0);
    }

    public static double d(JsonObject o, String k, double def) {
        JsonPrimitive p = prim(o, k);
        if (p == null) return def;
        try {
            return Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean b(JsonObject o, String k) {
        JsonPrimitive p = prim(o, k);
        if (p == null) return false;
        if (p.isBoolean()) return p.getAsBoolean();
        String t = p.getAsString().trim();
        return t.equals("1") || t.equalsIgnoreCase("true");
    }

    /** The sub-object under k, or null. */
    public static JsonObject o(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return (e != null && e.isJsonObject()) ? e.getAsJsonObject() : null;
    }

    /** The array under k; a new array is stored there when it is absent. */
    public static JsonArray a(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        o.add(k, a);
        return a;
    }

    /** The objects of an array (other elements skipped). */
    public static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The texts of an array of primitives. */
    public static List<String> strs(JsonArray a) {
        List<String> list = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                if (e.isJsonPrimitive()) {
                    JsonObject tmp = new JsonObject();
                    tmp.add("v", e);
                    list.add(s(tmp, "v"));
                }
            }
        }
        return list;
    }

    /** A new object holding copies of these keys of src (absent keys left out). */
    public static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) o.add(k, src.get(k).deepCopy());
        }
        return o;
    }

    /** True when the value under k, taken as text, equals id's text. */
    public static boolean is(JsonObject o, String k, Object id) {
        String v = s(o, k);
        return v != null && id != null && v.equals(String.valueOf(id).trim());
    }

    /** Removes from the array every element that is the given object (by identity). */
    public static boolean remove(JsonArray a, JsonObject item) {
        for (int n = 0; n < a.size(); n++) {
            if (a.get(n) == item) {
                a.remove(n);
                return true;
            }
        }
        return false;
    }
}
