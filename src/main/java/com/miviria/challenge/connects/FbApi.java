/*
 * Wraps Facebook SDK Graph API calls made with the current access token: fetching the signed-in
 * user's profile, requesting their friends, and posting a training as a run, a ride, a feed link
 * or a photo. getUser is asynchronous and reports back through a RequestUserEvent. A static flag
 * guards it, so overlapping calls from any instance are dropped until the pending one finishes.
 * The publish methods use executeAndWait, so they block the calling thread until the response
 * arrives and then return whether it had no error. Static helpers choose a locale-specific page id
 * and build an intent that opens it.
 */
package com.miviria.challenge.connects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.Training;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FbApi {
    /**
     * This is read from the app_id string resource when the object is constructed.
     */
    private String _FB_APP_ID;
    public static final String EMAIL_PERMISSION = "email";
    public static final String USER_BIRTHDAY_PERMISSION = "user_birthday";
    public static final String PUBLISH_ACTIONS_PERMISSION = "publish_actions";


    private static final List<String> PERMISSIONS = Arrays.asList(EMAIL_PERMISSION, PUBLISH_ACTIONS_PERMISSION);
    public static final int REAUTH_ACTIVITY_CODE = 100;
    private static final String POST_ACTION_PATH = "me/marathonsworld:track";
    private static final String WORKOUT_FORMAT = "http://www.runtracker.example/app/trainingFB.php?rid=%s&fb:app_id=%s" +
            "&og:type=marathonsworld:workout&og:description=\"%s\"&og:url=http://www.runtracker.example/app/trainingFB.php?rid=%s";
    private static final String EN_PAGE_ID = "YOUR_EN_FB_PAGE_ID";
    private static final String JP_PAGE_ID = "YOUR_JP_FB_PAGE_ID";
    private static final String TW_PAGE_ID = "YOUR_TW_FB_PAGE_ID";

    private MwPref _pref;
    private Context _ctx;
    private static final String TAG = "FBAPI";

    // Facebook page id depends on the default locale
    public static String getFBPageId() {
        Locale locale = Locale.getDefault();
        // Locale.equals compares language, country and variant exactly. zh, zh_TW and zh_CN all
        // match here, but zh_HK matches none of them and falls through to the default page.
        if(locale.equals(Locale.CHINESE) || locale.equals(Locale.TAIWAN) || locale.equals(Locale.CHINA)
                || locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.TRADITIONAL_CHINESE)
                || locale.equals(Locale.PRC)) {
            return TW_PAGE_ID;
        }
        else if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
            return JP_PAGE_ID;
        }

        return EN_PAGE_ID;
    }

    public static Intent getOpenFacebookIntent(Context ctx) {

        try {
            // getPackageInfo throws when the Facebook app is not installed, and the catch then
            // falls back to a web URL. Any other exception takes the same fallback.
            ctx.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + FbApi.getFBPageId()));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + FbApi.getFBPageId()));
        }
    }

    /**
     * This is a non-static inner class, so it can only be created through an FbApi instance.
     * getUser never fills _locate or _age_range.
     */
    public class FbUser {
        public String _uid;
        public String _access_token;
        public long _token_expire_date;
        public String _username;
        public String _locate;
        public String _gender;
        public String _age_range;
        public String _user_birthday;
        public String _email;
    }

    /**
     * This flag is static, so it is shared by every FbApi instance. getUser sets it on entry and
     * the request callback clears it.
     */
    private static boolean s_in_get_user = false;

    public interface RequestUserEvent {
        public abstract void userData(FbUser user);
    }
    /**
     * Each getUser call replaces this listener. The callback reads the field, not the evt
     * parameter.
     */
    public RequestUserEvent _user_evt;

    public FbApi(Context ctx, MwPref pref) {
        this._ctx = ctx;
        this._pref = pref;
        this._FB_APP_ID = _ctx.getResources().getString(R.string.app_id);
    }

    public void getUserFriends(String uid) {
        // The uid is inserted as given; for example, "123" becomes "/123/friends".
        String gpath = "/" + uid + "/friends";

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.e(FbApi.TAG, "getUserFriends graphPath: " + gpath
                + ", accessToken: " + accessToken);

        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken,
                gpath,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The response is only logged; the friends list is not parsed or passed
                        // on.
                        Log.e(FbApi.TAG, "getUserFriends onCompleted, response: " + response.toString());
                    }
                });
        request.executeAsync();
    }

    public void getUser(RequestUserEvent evt) {
        // While an earlier request is pending, a new call returns at once and its listener is
        // never invoked.
        if(s_in_get_user)
            return;

        s_in_get_user = true;

        _user_evt = evt;
        // With a null listener, no request is made.
        if(_user_evt != null) {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            // A null object means the request returned no user data. The flag is
                            // still cleared so a later getUser can run, but the listener is not
                            // called.
                            if(object != null) {
                                Log.e(FbApi.TAG, "getUser complete: " + object.toString());

                                String uid = object.optString("id");
                                FbUser user = new FbUser();
                                // The token and its expiry come from the token captured when the
                                // request was built, not from the response.
                                user._access_token = accessToken.getToken();
                                user._token_expire_date = accessToken.getExpires().getTime();
                                user._uid = object.optString("id");
                                user._username = object.optString("name");
                                user._user_birthday = object.optString("birthday");
                                user._gender = object.optString("gender");
                                user._email = object.optString("email");

                                // The flag is cleared before userData runs, so the listener can
                                // call getUser again from inside the callback.
                                s_in_get_user = false;

                                _user_evt.userData(user);

                                // After the listener has run, a friends request is fired for the
                                // same uid.
                                getUserFriends(uid);
                            } else {
                                s_in_get_user = false;
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // These fields are requested, but link is not copied into FbUser.
            parameters.putString("fields", "id,name,link,birthday,gender,email");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Routing order: a share photo takes priority. Otherwise, workout type 6 with a map posts a
     * run and type 7 with a map posts a ride. Everything else posts to the feed; for example, type
     * 6 with getHasMap 0 becomes a feed post.
     */
    public boolean publishTraining(Training tr) {

        if(tr.getFbSharePhoto() != null)
            return this.publishTrainingPhoto(tr);

        if(tr.getWorkoutType() == 6 && tr.getHasMap() == 1)
            return this.publishTrainingRun(tr);
        else if(tr.getWorkoutType() == 7 && tr.getHasMap() == 1)
            return this.publishTrainingBike(tr);

        return this.publishTrainingOther(tr);
    }

    public boolean publishTrainingRun(Training tr) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle postParams = new Bundle();
        // The course is an Open Graph object URL built from the training's rid.
        postParams.putString("course", "http://www.runtracker.example/artapp/fbOpenGraph.php?rid=" + tr.getRid());
        // The message is added only when the share description is non-empty.
        if(!TextUtils.isEmpty(tr.getFBShareDsc()))
            postParams.putString("message", tr.getFBShareDsc());
        postParams.putString("fb:explicitly_shared", "true");

        GraphRequest request = new GraphRequest(accessToken, "me/fitness.runs", postParams, HttpMethod.POST);
        GraphResponse response = request.executeAndWait();
        // This returns true only if the blocking request came back without an error.
        return response.getError() == null;
    }

    public boolean publishTrainingBike(Training tr) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle postParams = new Bundle();
        postParams.putString("course", "http://www.runtracker.example/artapp/fbOpenGraph.php?rid=" + tr.getRid());
        if(!TextUtils.isEmpty(tr.getFBShareDsc()))
            postParams.putString("message", tr.getFBShareDsc());
        postParams.putString("fb:explicitly_shared", "true");

        GraphRequest request = new GraphRequest(accessToken, "me/fitness.bikes", postParams, HttpMethod.POST);
        GraphResponse response = request.executeAndWait();
        return response.getError() == null;
    }

    public boolean publishTrainingOther(Training tr) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle postParams = new Bundle();
        // A feed post carries the training URL as link instead of course.
        postParams.putString("link", "http://www.runtracker.example/artapp/fbOpenGraph.php?rid=" + tr.getRid());
        if(!TextUtils.isEmpty(tr.getFBShareDsc()))
            postParams.putString("message", tr.getFBShareDsc());
        postParams.putString("fb:explicitly_shared", "true");

        GraphRequest request = new GraphRequest(accessToken, "me/feed", postParams, HttpMethod.POST);
        GraphResponse response = request.executeAndWait();
        return response.getError() == null;
    }

    public boolean publishTrainingPhoto(Training tr) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle postParams = new Bundle();
        // Unlike the other publish methods, this one adds the message even when the description is
        // empty or null.
        postParams.putString("message", tr.getFBShareDsc());
        // The photo is sent as raw bytes in the source parameter.
        postParams.putByteArray("source", tr.getFbSharePhoto());

        /* make the API call */
        GraphRequest postRequest = new GraphRequest(accessToken,
                "me/photos",
                postParams,
                HttpMethod.POST,
                null
        );

        GraphResponse response = postRequest.executeAndWait();
        return response.getError() == null;
    }

    public CallbackManager createCallbackManager() {
        // Each call returns a new manager, so the caller must keep the instance it uses for the
        // login flow.
        return CallbackManager.Factory.create();
    }

}
