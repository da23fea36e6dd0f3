package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The training effects of one record (getGomoreData.php), each on the 0.0 to 5.9 scale.
 */
public class GomoreData {
    private double training_effect_stamina;
    private double training_effect_aerobic;
    private double training_effect_anaerobic;

    public double getTraining_effect_stamina() {
        return training_effect_stamina;
    }

    public double getTraining_effect_aerobic() {
        return training_effect_aerobic;
    }

    public double getTraining_effect_anaerobic() {
        return training_effect_anaerobic;
    }

    /**
     * Reads the "data" object. Returns null for empty input, invalid JSON or a missing object;
     * missing effects read as 0.
     */
    public static GomoreData getInstance(String json) {
        GomoreData result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("data")) {
                    JSONObject data = object.getJSONObject("data");
                    result = new GomoreData();
                    result.training_effect_stamina = data.optDouble("training_effect_stamina", 0);
                    result.training_effect_aerobic = data.optDouble("training_effect_aerobic", 0);
                    result.training_effect_anaerobic = data.optDouble("training_effect_anaerobic", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
