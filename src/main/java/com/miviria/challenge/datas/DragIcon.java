package com.miviria.challenge.datas;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The floating icon of the home page: an optional text area on top and an animated (GIF) icon
 * below it. A tap sends the action, a full "mwapp:" command. Cached in MwPref through Gson.
 */
public class DragIcon {
    private String action;
    private AreaTop areaTop;
    private AreaIcon areaIcon;

    public String getAction() {
        return action;
    }

    public AreaTop getAreaTop() {
        return areaTop;
    }

    public AreaIcon getAreaIcon() {
        return areaIcon;
    }

    /**
     * The text area: sizes in pixels, a background picture, the text (its first match of
     * textAnimate drawn larger), the text alpha (0 to 1) and colour (ARGB).
     */
    public static class AreaTop {
        private int width;
        private int height;
        private String bgImage;
        private String text;
        private String textAnimate;
        private float textAlpha = 1f;
        private int textColor = Color.BLACK;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getBgImage() {
            return bgImage;
        }

        public String getText() {
            return text;
        }

        public String getTextAnimate() {
            return textAnimate;
        }

        public float getTextAlpha() {
            return textAlpha;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    /**
     * The icon area: sizes in pixels and the GIF's URL.
     */
    public static class AreaIcon {
        private int width;
        private int height;
        private String imageGif;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getImageGif() {
            return imageGif;
        }
    }

    /**
     * Reads the "drag_icons" array of getIndexTopBanner.php (the same reply also holds the online
     * marathon statuses). Never returns null. An icon needs "action"; either area may be absent.
     */
    public static ArrayList<DragIcon> getInstances(String json) {
        ArrayList<DragIcon> icons = new ArrayList<DragIcon>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("drag_icons")) {
                    JSONArray array = object.getJSONArray("drag_icons");
                    for (int i = 0; i < array.length(); i++) {
                        DragIcon icon = newInstance(array.getJSONObject(i));
                        if (icon != null)
                            icons.add(icon);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return icons;
    }

    private static DragIcon newInstance(JSONObject object) {
        DragIcon icon = null;
        try {
            if (!object.isNull("action")) {
                icon = new DragIcon();
                icon.action = object.getString("action");
                if (!object.isNull("area_top")) {
                    JSONObject top = object.getJSONObject("area_top");
                    AreaTop areaTop = new AreaTop();
                    areaTop.width = top.optInt("width", 0);
                    areaTop.height = top.optInt("height", 0);
                    if (!top.isNull("bg_image"))
                        areaTop.bgImage = top.getString("bg_image");
                    // The text is drawn through a SpannableString, which needs a non-null text.
                    areaTop.text = top.optString("text", "");
                    if (!top.isNull("text_animate"))
                        areaTop.textAnimate = top.getString("text_animate");
                    areaTop.textAlpha = (float) top.optDouble("text_alpha", 1.0);
                    if (!top.isNull("text_color")) {
                        // A colour string such as "#FF0000"; an unknown one keeps black.
                        try {
                            areaTop.textColor = Color.parseColor(top.getString("text_color"));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    icon.areaTop = areaTop;
                }
                if (!object.isNull("area_icon")) {
                    JSONObject iconArea = object.getJSONObject("area_icon");
                    AreaIcon areaIcon = new AreaIcon();
                    areaIcon.width = iconArea.optInt("width", 0);
                    areaIcon.height = iconArea.optInt("height", 0);
                    if (!iconArea.isNull("image_gif"))
                        areaIcon.imageGif = iconArea.getString("image_gif");
                    icon.areaIcon = areaIcon;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return icon;
    }
}
