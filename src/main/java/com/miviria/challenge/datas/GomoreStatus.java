package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's current fitness state for the home page (getGomoreStatus.php): stamina level, VO2max
 * and training status (-1 degrading, 0 unchanged, 1 progressing).
 */
public class GomoreStatus {
    private int staminaLevel;
    private double vo2max;
    private int trainingStatus;

    /**
     * Reads the "data" object. Returns null for empty input, invalid JSON or a missing object;
     * missing values read as 0.
     */
    public static GomoreStatus getInstance(String json) {
        GomoreStatus result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("data")) {
                    JSONObject data = object.getJSONObject("data");
                    result = new GomoreStatus();
                    result.staminaLevel = data.optInt("stamina_level", 0);
                    result.vo2max = data.optDouble("vo2max", 0);
                    result.trainingStatus = data.optInt("training_status", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int getStaminaLevel() {
        return staminaLevel;
    }

    public double getVo2max() {
        return vo2max;
    }

    public int getTrainingStatus() {
        return trainingStatus;
    }
}
