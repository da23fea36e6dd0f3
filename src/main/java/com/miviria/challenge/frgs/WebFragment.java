/*
 * Hosts a WebView that loads either a given URL or a route detail page built from a RecordTrack,
 * and steers certain page loads back into the app. shouldOverrideUrlLoading passes app-command
 * URLs to UtilsMgr and replaces store links with the mall fragment. It also opens PDFs through the
 * Google Docs viewer, with a reload-and-retry loop in onPageFinished. After particular pages
 * finish, injected JavaScript hands page content to InJavaScriptLocalObj, which acts only while
 * loadedUrl still matches that page; it then broadcasts the CVS store inputs or reports the
 * payment result and closes the fragment. For routes, a text link downloads the track file and
 * opens the GPS watch screen.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RecordTrack;
import com.miviria.challenge.frgs.utils.AlertCaller;
import com.miviria.challenge.frgs.utils.DownloadFIleTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.UtilsMgr;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebFragment extends MWFragment {
	private static final String TAG = "WebFragment";
	private Context mContext;
	
	private WebView	webView;
	private TextView textView;
	private LinearLayout layoutBack;
	private ProgressDialog progressDialog;
	/**
	 * Set only by the RecordTrack form of newInstance and kept as a plain field, not in the
	 * arguments bundle.
	 */
	private RecordTrack recordTrack;
	/**
	 * Written on the UI thread by onPageStarted and onPageFinished, and read by the JavaScript
	 * bridge methods, which WebView calls on another thread; this is why it is volatile.
	 */
	private volatile String loadedUrl;
	
	@Override
	public void msgDispatch(Message msg) {

	}

	@Override
	public int msgId() {
		return 0;
	}

	public static WebFragment newInstance(String url) {
		Log.e(TAG,"WebFragment>> "+url);
		WebFragment frag = new WebFragment();
		
		Bundle args = new Bundle();
		args.putString("url", url);
		frag.setArguments(args);

		return frag;
	}

	public static WebFragment newInstance(RecordTrack recordTrack) {

		WebFragment frag = new WebFragment();

		Bundle args = new Bundle();
		if (recordTrack != null) {
			// The track's target id goes into the route detail URL. With a null track the bundle
			// gets no "url" entry.
			frag.recordTrack = recordTrack;
			args.putString("url", "https://www.runner-site.example/artapp/route_detail_app.php?routeId="+recordTrack.getTargetId());
		}
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (Context) activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View frg = inflater.inflate(R.layout.frag_web, container, false);
		return frg;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The URL is rebuilt from recordTrack when one is present, so the arguments bundle is read
		// only for the plain URL form.
		String url = recordTrack != null ? "https://www.runner-site.example/artapp/route_detail_app.php?routeId="+recordTrack.getTargetId() : getArguments().getString("url");
		
		webView = (WebView) view.findViewById(R.id.webFrag_web);
		textView = (TextView) view.findViewById(R.id.webFrag_webText);
		textView.setVisibility(View.GONE);
		layoutBack = (LinearLayout) view.findViewById(R.id.webFrag_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// The download link appears only for route detail pages opened with a track, because
		// prepareDownloadTrack needs that track's zip path.
		if(url.startsWith("https://www.runner-site.example/artapp/route_detail_app.php") && recordTrack != null){
			textView.setVisibility(View.VISIBLE);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					prepareDownloadTrack(recordTrack);
				}
			});
		}
		
		// Created and dismissed at once so the PDF branch below can later show and dismiss this
		// same dialog instance.
		progressDialog = ProgressDialog.show(mContext, "", "Loading...", true);
		progressDialog.dismiss();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// Two separate bridge objects, registered under the names the injected scripts in
		// onPageFinished call: window.cvs_return and window.linepay_confirm.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "cvs_return");
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "linepay_confirm");

		webView.setWebViewClient(new WebViewClient() {
			// Per-client state for PDF loads: startLoad marks the first finish after a PDF link
			// was followed, and retryCnt counts the finishes after that.
			boolean startLoad = false;
			int retryCnt = 0;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading url>> " + url);

				// Returning true stops the WebView from loading the URL itself, because each
				// branch either handles it in the app or loads a replacement.
				if (UtilsMgr.isMwAppCmd(url)) {
					UtilsMgr.sendMwAppCmd(mContext, url);
					return true;
				} else if (url != null) {
					if (url.equals("https://www.runner-site.example/store/checkout")) {
						view.loadUrl(url + "-app");
						return true;
					} else if (url.equals("https://www.runner-site.example/store/")) {
						((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
						return true;
					} else if (url.startsWith("https://www.runner-site.example/challenge/my-account?view-order=")) {
						((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
						return true;
					} else if (url.startsWith("https://files-bucket.example/Challenge/")) {
						Log.d(TAG, "CHALLENGE_MANUAL_PDF startLoad");
						startLoad = true;
						retryCnt = 0;
						// The PDF address is appended to the viewer URL, so the finished page's
						// URL still contains the bucket prefix and onPageFinished recognizes it.
						progressDialog.show();
						// PDFs are shown through the Google Docs viewer
						view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
						return true;
					}
				}

				// false lets the WebView load any other URL, including a null one, as usual.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadedUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				loadedUrl = url;
				Log.d(TAG, "onPageFinished url>> " + url);
				if (url.equals("https://www.runner-site.example/api/wc_v1/chooseCVSStoreReturn.php")) {
					// Wraps the page's html innerHTML in a head tag string and passes it to
					// showSource for parsing.
					view.loadUrl("javascript:window.cvs_return.showSource('<head>'+" +
							"document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				}

				if (url.contains("https://www.runner-site.example/api/wc_v1/linePayConfirm.php")) {
					view.loadUrl("javascript:window.linepay_confirm.linePayConfirm(" +
							"document.getElementsByTagName('body')[0].innerHTML);");
				}

				if (url.contains("https://files-bucket.example/Challenge/")) {
					Log.d(TAG, "CHALLENGE_MANUAL_PDF: " + startLoad);

					// The first finish after a PDF link only closes the dialog. Each later finish
					// schedules a reload one second on, and each reload finishes again. This
					// repeats until the eleventh such finish (retryCnt 11 > 10) shows the failure
					// toast and stops.
					if (startLoad) {
						startLoad = false;
						progressDialog.dismiss();
					} else {
						if (++retryCnt > 10) {
							Toast.makeText(mContext, "Load url failed!", Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							return;
						}

						view.postDelayed(new Runnable() {
							@Override
							public void run() {
								view.reload();
							}
						}, 1000L);
					}
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						refreshWebView();
					}
				});
				builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				// Not cancelable, so the JsResult is always settled by OK or Cancel. OK also
				// reloads the page 500 ms later.
				builder.setCancelable(false);
				builder.create();
				builder.show();
				// true tells the WebView that this client shows the dialog itself.
				return true;
			}
		});
		
		webView.loadUrl(url);
	}

	private void prepareDownloadTrack(final RecordTrack recordTrack) {
		if (recordTrack != null) {
			// The AsyncTask runs the download while a separate thread blocks on get(), so the UI
			// thread never waits. Results are posted back through a main-looper Handler.
			final DownloadFIleTask task = new DownloadFIleTask(recordTrack.getBinZipPath());
			task.execute();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Handler mainHandler = new Handler(Looper.getMainLooper());
					try {
						final boolean ok = task.get();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A successful download opens the GPSWATCH fragment with the same
								// track; false shows a toast with the route id.
								if(ok) {
									Log.e(TAG, "Download gpx ok!");
									((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GPSWATCH, false, true, recordTrack);
								}else {
									Toast.makeText(mContext, "Download failed! routeId: "+ recordTrack.getTargetId(), Toast.LENGTH_LONG).show();
								}
							}
						});
					} catch (InterruptedException | ExecutionException e) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// An interruption or a failure inside the task ends in the general
								// failure toast instead.
								Toast.makeText(mContext, mContext.getString(R.string.training_plan_error_general_failed), Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void refreshWebView() {
		// The Handler binds to the calling thread's looper. This method is called only from the
		// confirm dialog's OK button, on the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.reload();
				
			}
		}, 500);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}
	
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			// Ignored unless the last page started or finished in the WebView is the CVS return
			// page, so the callback acts only for the page the injection targets.
			if (!isLoadedFrom("https://www.runner-site.example/api/wc_v1/chooseCVSStoreReturn.php")) {
				return;
			}
			Log.d(TAG, "showSource>> " + html);
			Document document = Jsoup.parse(html);
			Elements elements = document.select("input");

			// Each input's id becomes a key and its value the value; repeated ids keep the last
			// value because put replaces. With no inputs, nothing is broadcast and the fragment
			// stays open.
			if (elements != null && elements.size() > 0) {
				JSONObject json = new JSONObject();
				for (Iterator<Element> iterator = elements.iterator(); iterator.hasNext(); ) {
					Element element = iterator.next();
					Log.d(TAG, "id: " + element.attr("id") + ", value: " + element.attr("value"));

					String key = element.attr("id");
					String val = element.attr("value");
					try {
						json.put(key, val);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				broadcastCvsReturn(json);
			}
		}

		@JavascriptInterface
		public void linePayConfirm(String data) {
			if (!isLoadedFrom("https://www.runner-site.example/api/wc_v1/linePayConfirm.php")) {
				return;
			}
			// Only the exact string "0" counts as success. Anything else, including null, shows
			// the failure alert, and the fragment is closed either way.
			if (data == null || !TextUtils.equals(data, "0")) {
				showAlert(mContext.getString(R.string.line_pay_payment_was_unsuccessful));
			}
			getFragmentManager().popBackStack();
		}
	}

	private boolean isLoadedFrom(String prefix) {
		// Read once into a local, so the null check and startsWith see the same value even if a
		// page load updates the field in between.
		String current = loadedUrl;
		return current != null && current.startsWith(prefix);
	}

	private void broadcastCvsReturn(JSONObject json) {
		Intent intent = new Intent();
		intent.setAction("PREF_CVS_RETURN");
		// The JSON is serialized with Gson under the same key as the action, and then the fragment
		// leaves the back stack.
		intent.putExtra("PREF_CVS_RETURN", new Gson().toJson(json));
		mContext.sendBroadcast(intent);

		getFragmentManager().popBackStack();
	}

	private void showAlert(final String msg) {
		// Posted to the main looper because the bridge methods that call this run off the UI
		// thread. The OK button does nothing beyond closing the dialog.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertCaller.showOkDialog(mContext, "", msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				});
			}
		});
	}
}
