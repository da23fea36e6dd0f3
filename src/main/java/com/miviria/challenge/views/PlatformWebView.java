/*
 * Hosts a WebView that shows an ad board page inside a fixed-height frame. Nothing loads until
 * refreshWebView is called with a board. For a missing board or a non-positive height it hides the
 * view; otherwise it stores the board, and initViews configures the WebView, sizes the frame and
 * the WebView to the board height and loads the board URL. hidePlatform collapses both to zero
 * height without changing their visibility.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdsBoard;
import com.miviria.challenge.utils.UtilsMgr;

public class PlatformWebView extends RelativeLayout {
	private static final String TAG = "PlatformWebView";
	
	private Context mContext;
	private RelativeLayout layoutFrame;
	private WebView webView;
	private AdsBoard adsBoard;
	
	public PlatformWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        inflate(context, R.layout.view_platform_webview, this);
		
		mContext = context;
		
		findViews();
	}
	
	private void findViews() {
		layoutFrame = (RelativeLayout)findViewById(R.id.viewPlatformWebView);
		webView     = (WebView)findViewById(R.id.viewPlatformWebView_webView);
	}
	
	private void initViews() {
        String boardUrl     = this.adsBoard.getBoardUrl();
        // Any nonzero flag asks the host activity for an authenticated URL, so the view's context
        // must be an MWMainActivity.
        if (this.adsBoard.getNeedAuth() != 0) {
        	boardUrl = ((MWMainActivity)mContext).getBoardUrlWithAuth(boardUrl);
        }

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Below API 11 no layer type is set; API 11 to 18 uses a software layer, and API 19 and
        // later uses a hardware layer.
        if (Build.VERSION.SDK_INT >= 11) {
            int layer_type = View.LAYER_TYPE_SOFTWARE;
            if (Build.VERSION.SDK_INT >= 19) {
                layer_type = View.LAYER_TYPE_HARDWARE;
            }
            webView.setLayerType(layer_type, null);
        }
        
        // The board height is in dp, and the same params object is given to both the frame and the
        // WebView.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, UtilsMgr.dpToPixel(mContext, this.adsBoard.getBoardHeight()));
        layoutFrame.setLayoutParams(layoutParams);
        webView.setLayoutParams(layoutParams);
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // App command URLs are handled here and consumed; returning false lets the WebView
                // load every other URL itself.
                if(UtilsMgr.isMwAppCmd(url)) {
                    UtilsMgr.sendMwAppCmd(mContext, url);
                    return true;
                }
                return false;
            }
        });
        
        webView.loadUrl(boardUrl);
	}
	
	public void refreshWebView(AdsBoard adsBoard) {
		if (adsBoard == null || adsBoard.getBoardHeight() <= 0) {
			setVisibility(GONE);
			return;
		}
		
		this.adsBoard = adsBoard;
		initViews();
		
		setVisibility(VISIBLE);
	}
	
	public void hidePlatform() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        layoutFrame.setLayoutParams(layoutParams);
        webView.setLayoutParams(layoutParams);
	}
}
