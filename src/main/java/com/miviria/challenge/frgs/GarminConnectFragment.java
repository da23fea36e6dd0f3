/*
 * Shows a remote synchronization page in a WebView, authenticated with query parameters built from
 * the stored preferences. On every resume the fragment registers with the main activity and
 * reloads the page. On pause it unregisters. The page's JavaScript confirm prompts are shown as
 * native dialogs, and confirming also schedules a reload of the page shortly afterwards. Links are
 * kept inside the same WebView.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GarminConnectFragment extends MWFragment {

    /**
     * Taken from the activity in onCreate, before the first onResume, and it supplies the
     * credentials and uid read by connectPath.
     */
    MwPref _pref ;
    private WebView webView;
    private Context mContext;

    private static final String TAG = "GarminConnectFragment";
    /**
     * The base address already ends with '?', so connectPath appends the encoded query string
     * directly.
     */
    private static final String URL = "https://www.racetrack.example/api/v1/GarminConnectSynchronize.php?";

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        // The URL is rebuilt on each resume, so returning to the fragment reloads the page with
        // the current stored credentials.
        loadGarminConnectUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pref = ((MWMainActivity)getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_garmin_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        webView = (WebView)view.findViewById(R.id.fragGarminConnect_webView);
    }

    private void initViews() {
        // JavaScript and window opening are enabled for the page. The cache and history are
        // cleared each time the view is built, so it starts from a fresh load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient(){
            // Returning true tells the WebView that this code handles the prompt. The JsResult
            // must then be answered through confirm() or cancel(), or the page's script stays
            // blocked.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                b.setTitle(mContext.getString(R.string.dlg_msg_stop_synchronous_garmin_connect));
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                        refreshWebView();
                    }
                });
                b.setNeutralButton(android.R.string.cancel,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

                // The dialog cannot be dismissed without a button, so every prompt ends in
                // confirm() or cancel().
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            // Every navigation is loaded in this same WebView rather than handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    private void loadGarminConnectUrl() {
        String url = connectPath();
        webView.loadUrl(url);
    }

    private void refreshWebView() {
        // The Handler is created on the thread of the dialog callback, which is the UI thread, so
        // the reload runs there 500 ms after the confirm is answered.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                webView.reload();
            }
        }, 500);
    }

    private String connectPath() {
        // For example, with uid 42 the result ends in "uid=42&version=2". URLEncodedUtils escapes
        // each value as UTF-8 and joins the pairs with '&'.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("auth", MwBase.getAuth()));
        params.add(new BasicNameValuePair("token", MwBase.getToken(_pref.getSignature(), _pref.getPassword())));
        params.add(new BasicNameValuePair("uid", _pref.getUid()));
        params.add(new BasicNameValuePair("version", "2"));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        return URL + paramString;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }
}
