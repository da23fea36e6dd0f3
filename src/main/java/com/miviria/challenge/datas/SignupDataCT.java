/*
 * Turns server JSON into signup records, each holding a list of participant UserInfo entries that
 * may carry a signature image. Array input goes through getInstances and a single response string
 * through getInstancesSingle; both end in the private newInstance, which returns null when a
 * required key is missing or JSON null so that the list builders can drop that entry. A nested
 * user_info array is handed to UserInfo.getInstances, which calls SignImg.newInstance for each
 * sign_img object. JSON errors are printed and swallowed, so callers get partial or empty results
 * instead of exceptions.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupDataCT {

    public static final int TYPE_LITTLE_IRON_MAN = 2;

    public long signupId;
    public long signupUid;
    public long raceId;
    public int userCnt;
    /**
     * Stays 0 unless the response carries isOnlineCheckinEnable.
     */
    public int isOnlineCheckinEnable = 0;
    /**
     * Stays null when user_info is absent, so callers must check it before iterating. When the key
     * is present but no entry is usable, it is an empty list.
     */
    public ArrayList<UserInfo> userInfos;
    public int group_type;
    public long rsuiId;

    //官方出包
    public int isReceivedPackage;

    public int isAllSigned;

    /**
     * Builds one record per array element in array order and leaves out elements that newInstance
     * rejects. A JSONException, such as an element that is not an object, ends the loop, and the
     * records parsed before it are still returned. The result is never null.
     */
    public static ArrayList<SignupDataCT> getInstances(JSONArray jsonArray) {
        ArrayList<SignupDataCT> signupDataCTs = new ArrayList<SignupDataCT>();

        SignupDataCT signupDataCT;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                signupDataCT = newInstance(jsonArray.getJSONObject(i));
                if (signupDataCT != null)
                    signupDataCTs.add(signupDataCT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return signupDataCTs;

    }

    private static SignupDataCT newInstance(JSONObject jsonObject) {
        SignupDataCT signupDataCT = null;
        try {
            // All three keys must be present and non-null. isNull is true both for a missing key
            // and for an explicit JSON null, so either case yields a null record.
            if (!jsonObject.isNull("signup_id") && !jsonObject.isNull("signup_uid") &&
                    !jsonObject.isNull("user_cnt")) {
                signupDataCT = new SignupDataCT();
                signupDataCT.signupId = jsonObject.getLong("signup_id");
                signupDataCT.signupUid = jsonObject.getLong("signup_uid");
                signupDataCT.userCnt = jsonObject.getInt("user_cnt");

                // Each optional key below is read only when it is present and non-null; otherwise
                // the field keeps its declared default. If a conversion fails, the catch below
                // ends parsing, and the record is still returned with the fields set so far.
                if (!jsonObject.isNull("rsui_id"))
                    signupDataCT.rsuiId = jsonObject.getLong("rsui_id");

                if (!jsonObject.isNull("race_id"))
                    signupDataCT.raceId = jsonObject.getLong("race_id");

                if (!jsonObject.isNull("user_info"))
                    signupDataCT.userInfos = UserInfo.getInstances(jsonObject.getJSONArray("user_info"));

                if (!jsonObject.isNull("group_type"))
                    signupDataCT.group_type = jsonObject.getInt("group_type");

                if (!jsonObject.isNull("isReceivedPackage"))
                    signupDataCT.isReceivedPackage = jsonObject.getInt("isReceivedPackage");

                if (!jsonObject.isNull("isAllSigned"))
                    signupDataCT.isAllSigned = jsonObject.getInt("isAllSigned");

                if (!jsonObject.isNull("isOnlineCheckinEnable"))
                    signupDataCT.isOnlineCheckinEnable = jsonObject.getInt("isOnlineCheckinEnable");

                if (!jsonObject.isNull("btn_enable"))
                    signupDataCT.btn_enable = jsonObject.getInt("btn_enable");

                if (!jsonObject.isNull("btn_enable_msg"))
                    signupDataCT.btn_enable_msg = jsonObject.getString("btn_enable_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signupDataCT;
    }

    /**
     * Parses a whole response body as one signup object. Text that is not a JSON object, or an
     * object that lacks a required key, gives null.
     */
    public static SignupDataCT getInstancesSingle(String response) {
        JSONObject jsonObject = null;
        SignupDataCT signupDataCT = null;
        try {
            jsonObject = new JSONObject(response);

            signupDataCT = SignupDataCT.newInstance(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signupDataCT;
    }


    /**
     * The default of 1 is kept when the response omits btn_enable. The message defaults in the
     * same way when btn_enable_msg is absent.
     */
    public int btn_enable = 1;
    public String btn_enable_msg = "";
    /**
     * No parser here touches this flag; it starts false and is left for callers to set.
     */
    public boolean showError = false;


    /**
     * One participant of a signup. Only user_name_chinese is required; every other field is
     * optional.
     */
    public static class UserInfo {

        public String nameChinese;
        public String nameEnglish;
        public String phone;
        public String personalId;
        public String address;
        public String contactName;
        public String contactPhone;
        public String contactRelation;
        public String mail;

        public long signupId;
        public ArrayList<String> items;
        public int isSignedAgreement = 0;
        public int btn_enable = 1;
        public String btn_enable_msg = "";
        public int isReceivedPackage =0;//是否領過package
        public SignImg signImg =null;
        /**
         * Holds the position of the source element within the user_info array, not its position
         * within the returned list.
         */
        public int idx;

        //聲明書
        private String tip;
        /**
         * tip is filled only through this setter; the JSON parsing here never sets it.
         */
        public void setTip(String tip){
            this.tip = tip;
        }
        public String getTip(){
            return tip;
        }

        /**
         * Signature image reference. newInstance returns null unless url, w and h are all present
         * and non-null, so a partial sign_img object leaves UserInfo.signImg null.
         */
        public static class SignImg{
            public String url;
            public int w;
            public int h;

            public static SignImg newInstance(JSONObject jsonObject){
                SignImg signImg = null;
                try {
                    if (!jsonObject.isNull("url") && !jsonObject.isNull("w") &&
                            !jsonObject.isNull("h")) {
                        signImg = new SignImg();
                        signImg.url = jsonObject.getString("url");
                        signImg.w = jsonObject.getInt("w");
                        signImg.h = jsonObject.getInt("h");
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
                return signImg;
            }
        }

        /**
         * Walks the array the same way as the outer getInstances, but stamps each kept entry with
         * its array index i. If element 1 of three is rejected, the list holds two entries with
         * idx 0 and 2.
         */
        public static ArrayList<UserInfo> getInstances(JSONArray jsonArray) {
            ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

            UserInfo userInfo;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    userInfo = newInstance(jsonArray.getJSONObject(i));
                    if (userInfo != null) {
                        userInfo.idx = i;
                        userInfos.add(userInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userInfos;

        }

        private static UserInfo newInstance(JSONObject jsonObject) {
            UserInfo userInfo = null;
            try {
                // Without a Chinese name no UserInfo is created, and getInstances drops the entry.
                if (!jsonObject.isNull("user_name_chinese")) {
                    userInfo = new UserInfo();
                    userInfo.nameChinese = jsonObject.getString("user_name_chinese");

                    if (!jsonObject.isNull("user_name_english"))
                        userInfo.nameEnglish = jsonObject.getString("user_name_english");

                    if (!jsonObject.isNull("user_phone"))
                        userInfo.phone = jsonObject.getString("user_phone");

                    if (!jsonObject.isNull("user_email"))
                        userInfo.mail = jsonObject.getString("user_email");

                    if (!jsonObject.isNull("id_num"))
                        userInfo.personalId = jsonObject.getString("id_num");

                    if (!jsonObject.isNull("user_addr"))
                        userInfo.address = jsonObject.getString("user_addr");

                    if (!jsonObject.isNull("contact_name"))
                        userInfo.contactName = jsonObject.getString("contact_name");

                    if (!jsonObject.isNull("contact_phone"))
                        userInfo.contactPhone = jsonObject.getString("contact_phone");

                    if (!jsonObject.isNull("contact_relation"))
                        userInfo.contactRelation = jsonObject.getString("contact_relation");

                    if (!jsonObject.isNull("isSignedAgreement"))
                        userInfo.isSignedAgreement = jsonObject.getInt("isSignedAgreement");

                    if (!jsonObject.isNull("sign_img"))
                        userInfo.signImg=SignImg.newInstance(jsonObject.getJSONObject("sign_img"));


                    // When the key is present, items becomes a new list even if the array is
                    // empty. When the key is absent, items stays null.
                    if (!jsonObject.isNull("item")) {
                        userInfo.items = new ArrayList<String>();

                        // This inner try keeps a bad item from discarding the whole record. Items
                        // read before the failure stay in the list, and parsing continues with
                        // btn_enable below.
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("item");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                userInfo.items.add(jsonArray.getString(i));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    if (!jsonObject.isNull("btn_enable"))
                        userInfo.btn_enable = jsonObject.getInt("btn_enable");

                    if (!jsonObject.isNull("btn_enable_msg"))
                        userInfo.btn_enable_msg = jsonObject.getString("btn_enable_msg");



                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return userInfo;
        }
    }
}
