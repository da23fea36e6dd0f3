/*
 * Static Android helpers that convert dp and sp to pixels, build and cache Universal Image Loader
 * instances and display options, load asset typefaces, read streams into bytes, log the
 * signing-key hash, parse delimited parameter strings, add auth query parameters to URLs, format
 * elapsed time, and check or request runtime permissions by request code. The cached values live
 * in static fields that start as null and are filled on the first call that gets a non-null
 * context. getImageLoaderBitmap and getImageLoaderFilePath read only the loader stored by
 * getImageLoader, so getImageLoader must have run first. checkPermissions and requestPermissions
 * share getPermissions to turn a request code into a permission array.
 */
package com.miviria.challenge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UtilsMgr {
  private static final String TAG = "UtilsMgr";

  // _USE_FONT
  private static Typeface avenirTf = null;
  /**
   * Typefaces are created once from assets and then reused; each stays null until a getter is
   * called with a non-null context.
   */
  private static Typeface dinTf = null;

  // IMAGE LOADER
  private static ImageLoader imageLoader = null;
  /**
   * Both loader fields end up holding the library's shared ImageLoader.getInstance() object, each
   * initialised with its own configuration.
   */
  private static ImageLoader imageLoaderSmall = null;

  // DISPLAY OPTIONS
  private static DisplayImageOptions displayOptions = null;

  /**
   * Converts with the screen density and truncates toward zero, so 15dp at density 1.5 gives 22.5
   * and returns 22; a null context returns 0.
   */
  public static int dpToPixel(Context mContext, int dp) {
    int px = 0;
    if (mContext != null) {
      Resources r = mContext.getResources();
      px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
    return px;
  }

  /**
   * Same as dpToPixel but also applies the user's font scale; a null context returns 0.
   */
  public static int spToPixel(Context mContext, int sp) {
    int px = 0;
    if (mContext != null) {
      Resources r = mContext.getResources();
      px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }
    return px;
  }

  /**
   * Lazily initialises the loader with a 2 MB LRU memory cache; with a null context and no prior
   * init it returns null.
   */
  public static ImageLoader getImageLoader(Context mContext) {
    if (imageLoader == null && mContext != null) {
      ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(mContext)
          .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
          .memoryCacheSize(2 * 1024 * 1024)
          .build();
      imageLoader = ImageLoader.getInstance();
      imageLoader.init(imageLoaderConfig);
    }
    return imageLoader;
  }

  /**
   * Adds to the base setup a single cached size per image in memory, a 50 MB disk cache capped at
   * 100 files, and a 480x800 bound on images saved to disk.
   */
  public static ImageLoader getImageLoaderSmall(Context mContext) {
    if (imageLoaderSmall == null && mContext != null) {
      ImageLoaderConfiguration imageLoaderConfigSmall = new ImageLoaderConfiguration.Builder(mContext)
          .denyCacheImageMultipleSizesInMemory()
          .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
          .memoryCacheSize(2 * 1024 * 1024)
          .diskCacheSize(50 * 1024 * 1024)
          .diskCacheFileCount(100)
          .diskCacheExtraOptions(480, 800, null)
          .build();
      imageLoaderSmall = ImageLoader.getInstance();
      imageLoaderSmall.init(imageLoaderConfigSmall);
    }
    return imageLoaderSmall;
  }

  /**
   * Looks in the memory cache first, then decodes the disk-cache file. The decoded image is
   * returned as an immutable RGB_565 copy. Returns null if the loader was never initialised or
   * neither cache has the key.
   */
  public static Bitmap getImageLoaderBitmap(String bitmapKey) {
    // gen bitmap key = ImageLoader.generateKey(url, mDisplayImageOptions);
    Bitmap bitmap = null;
    if (imageLoader != null) {
      bitmap = imageLoader.getMemoryCache().get(bitmapKey);
      if (bitmap == null) {
        File cahceFile = imageLoader.getDiskCache().get(bitmapKey);
        Bitmap sourceBitmap = cahceFile == null ? null : BitmapFactory.decodeFile(cahceFile.getAbsolutePath());
        if (sourceBitmap != null) bitmap = sourceBitmap.copy(Bitmap.Config.RGB_565, false);
      }
    }
    return bitmap;
  }

  /**
   * Returns the absolute path of the disk-cache file stored for the url.
   */
  public static String getImageLoaderFilePath(String url) {
    File file = imageLoader.getDiskCache().get(url);
    String filePath = file.getAbsolutePath();
    Log.d(TAG, "getImageLoaderFilePath file path>> " + filePath);
    return filePath;
  }

  /**
   * Built fresh on every call so each caller gets its own corner radius for the rounded displayer;
   * empty and failed loads show the user menu drawable.
   */
  public static DisplayImageOptions getDisplayOptionsNew(int imageRadius) {
    DisplayImageOptions displayOptionsNew = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.index_menu_user)
        .showImageOnFail(R.drawable.index_menu_user)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .resetViewBeforeLoading(true)
        .displayer(new RoundedBitmapDisplayer(imageRadius))
        .build();
    return displayOptionsNew;
  }

  /**
   * Built once and shared by every caller; unlike getDisplayOptionsNew it has no rounded
   * displayer.
   */
  public static DisplayImageOptions getDisplayOptions() {
    if (displayOptions == null) {
      displayOptions = new DisplayImageOptions.Builder()
          .showImageForEmptyUri(R.drawable.index_menu_user)
          .showImageOnFail(R.drawable.index_menu_user)
          .cacheInMemory(true)
          .cacheOnDisk(true)
          .considerExifParams(true)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
          .resetViewBeforeLoading(true)
          .build();
    }
    return displayOptions;
  }

  /**
   * Built fresh on every call, so the id passed is always used for empty and failed images.
   */
  public static DisplayImageOptions getDisplayOptionsWithImgId(int id) {
    DisplayImageOptions displayOptionsWithImg = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(id)
        .showImageOnFail(id)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .resetViewBeforeLoading(true)
        .build();
    return displayOptionsWithImg;
  }

  // small pic
  public static DisplayImageOptions getDisplayOptionsSmall() {
    // Uses one drawable for an empty URI and a different one for a failed load, and samples down
    // by powers of two.
    DisplayImageOptions displayOptionsSmall = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.group_empty_image)
        .showImageOnFail(R.drawable.ic_loading_product)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .resetViewBeforeLoading(true)
        .build();
    return displayOptionsSmall;
  }

  // -----------------------------------------------------------------------------------------------------------------
  public static Typeface getAvenirTf(Context context) {
    if (avenirTf == null && context != null) {
      avenirTf = Typeface.createFromAsset(context.getAssets(), "AvenirNextCondensed-DemiBold.ttf");
    }
    return avenirTf;
  }

  public static Typeface getDinTf(Context context) {
    if (dinTf == null && context != null) {
      dinTf = Typeface.createFromAsset(context.getAssets(), "DIN Condensed Bold.ttf");
    }
    return dinTf;
  }

  // -----------------------------------------------------------------------------------------------------------------

  public static byte[] getFile(InputStream input) throws IOException {
    // A null stream gives an empty array instead of an exception.
    if (null == input) return new byte[0];
    byte[] buffer = new byte[1024];
    int n = 0;
    boolean exception = false;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      // Copies in 1024-byte chunks until read returns -1 at end of stream.
      while (-1 != (n = input.read(buffer))) {
        output.write(buffer, 0, n);
      }
    } catch (IOException e) {
      exception = true;
      throw e;
    } catch (RuntimeException e) {
      exception = true;
      throw e;
    } finally {
      // The stream is always closed; a close failure is rethrown only when reading succeeded, so
      // it never hides the exception from the read loop.
      try {
        input.close();
      } catch (IOException e) {
        if (!exception) {
          throw e;
        }
      }
    }
    output.flush();
    return output.toByteArray();
  }

  // -----------------------------------------------------------------------------------------------------------------

  public static void getKeyHash(Context context) {
    // Logs, at error level, a Base64 SHA digest of each certificate the package is signed with.
    // Nothing is returned, and lookup or digest failures only print a stack trace.
    if (context == null) return;
    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : packageInfo.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        Log.e(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
  }

  /**
   * False for a null context, otherwise whether the device reports Bluetooth Low Energy.
   */
  public static boolean isSupportBle(Context context) {
    boolean isSupportBle = false;
    if (context != null) {
      isSupportBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
    return isSupportBle;
  }

  /**
   * Pairs are split on "&&&" and key from value on "===", so "a===1&&&b===2" gives {a=1, b=2}. A
   * repeated key keeps the last value, and a pair with no "===" throws
   * ArrayIndexOutOfBoundsException.
   */
  public static Map<String, String> getParams(String para) {
    String[] keyAndValue = para.split("&&&");
    String[] key;
    String[] value;
    Map<String, String> params = new HashMap<String, String>();
    for (int i = 0; i < keyAndValue.length; i++) {
      key = keyAndValue[i].split("===");
      value = keyAndValue[i].split("===");
      params.put(key[0], value[1]);
    }
    return params;
  }

  /**
   * Returns null for a null url. Otherwise it appends auth, a token made from the stored signature
   * and password, and uid, which the builder encodes as query parameters.
   */
  public static String genUrlWithAuth(String url, MwPref mMwPref) {
    String urlString = null;
    if (url != null) {
      Set<String> querySet = UtilsMgr.getQueryParameterNames(url);
      // The builder adds the query separator itself when the auth parameters are appended.
      Uri.Builder builder = Uri.parse(url).buildUpon();
      builder.appendQueryParameter("auth", MwBase.getAuth());
      builder.appendQueryParameter("token", MwBase.getToken(mMwPref.getSignature(), mMwPref.getPassword()));
      builder.appendQueryParameter("uid", mMwPref.getUid());
      urlString = builder.build().toString();
    }
    return urlString;
  }

  /**
   * Opaque URIs such as "mailto:x" throw, and a URL with no query gives an empty set.
   */
  public static Set<String> getQueryParameterNames(String url) {
    Uri uri = Uri.parse(url);
    if (uri.isOpaque()) {
      throw new UnsupportedOperationException("UnsupportedOperationException");
    }
    String query = uri.getEncodedQuery();
    if (query == null) {
      return Collections.emptySet();
    }
    // A LinkedHashSet keeps first-seen order and collapses repeated names.
    Set<String> names = new LinkedHashSet<String>();
    int start = 0;
    // Walks the raw query one '&'-delimited pair at a time. For "a=1&b&c=3" it takes "a" (end 3,
    // '=' at 1), then "b" (the next '=' at 8 lies past end 5, so the name runs to 5), then "c",
    // stopping when start 10 passes length 9.
    do {
      int next = query.indexOf('&', start);
      int end = (next == -1) ? query.length() : next;
      int separator = query.indexOf('=', start);
      if (separator > end || separator == -1) {
        separator = end;
      }
      String name = query.substring(start, separator);
      names.add(Uri.decode(name));
      start = end + 1;
    } while (start < query.length());
    return Collections.unmodifiableSet(names);
  }

  /**
   * True only when the URL begins with the "mwapp:" scheme prefix.
   */
  public static boolean isMwAppCmd(String url) {
    if (url.startsWith("mwapp:")) return true;
    return false;
  }

  /**
   * Broadcasts the whole URL under the "cmd_info" extra with action "do_cmd".
   */
  public static void sendMwAppCmd(Context context, String sourceUrl) {
    Intent intent = new Intent();
    intent.setAction("do_cmd");
    intent.putExtra("cmd_info", sourceUrl);
    context.sendBroadcast(intent);
  }

  public static final long MINUTE_SEC = 60; // 1 * 60
  public static final long HOUR_SEC = 3600; // 1 * 60 * 60
  public static final long DAY_SEC = 86400; // 1 * 60 * 60 * 24
  public static final long MONTH_SEC = 2592000; // 30 * 60 * 60 * 24
  public static final long YEAR_SEC = 31104000; // 360 * 60 * 60 * 24

  /**
   * inputTime is in epoch seconds. Five seconds are added to the current time, and negative gaps
   * are clamped to 0. A post made 7200 s ago gives 7205, which is at least HOUR_SEC, so the result
   * is 7205/3600 = 2 followed by the hours-ago string. Months count as 30 days and years as 360
   * days.
   */
  public static String getUploadTimeString(Context context, long inputTime) {
    Time time = new Time();
    time.setToNow();
    long diffTime = (time.toMillis(false) / 1000 + 5) - inputTime;
    if (diffTime < 0) diffTime = 0;

    String timeString = "";
    if (diffTime >= YEAR_SEC) {
      timeString = String.valueOf(diffTime / YEAR_SEC) + context.getString(R.string.years_ago);
    } else if (diffTime >= MONTH_SEC) {
      timeString = String.valueOf(diffTime / MONTH_SEC) + context.getString(R.string.months_ago);
    } else if (diffTime >= DAY_SEC) {
      timeString = String.valueOf(diffTime / DAY_SEC) + context.getString(R.string.days_ago);
    } else if (diffTime >= HOUR_SEC) {
      timeString = String.valueOf(diffTime / HOUR_SEC) + context.getString(R.string.hours_ago);
    } else if (diffTime >= MINUTE_SEC) {
      timeString = String.valueOf(diffTime / MINUTE_SEC) + context.getString(R.string.minutes_ago);
    } else {
      timeString = String.valueOf(diffTime) + context.getString(R.string.seconds_ago);
    }
    return timeString;
  }

  // --------------------------------------------------------------------------------------------
  // request permission
  // --------------------------------------------------------------------------------------------

  public static boolean checkPermissions(final Context context, int requestCode) {
    // Below Android 6.0 permissions are granted at install time, so this returns true without
    // checking. An unmapped request code returns false.
    boolean isGranted = true;
    // check build version
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String permissions[] = getPermissions(requestCode);
      if (permissions != null) {
        for (String uri : permissions) {
          int permission = ActivityCompat.checkSelfPermission(context, uri);
          if (permission != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
          }
        }
      } else {
        // unknown request code
        isGranted = false;
      }
    }
    return isGranted;
  }

  /**
   * Maps each supported request code to a permission array from Consts; any other code returns
   * null, which both callers treat as unknown.
   */
  private static String[] getPermissions(int requestCode) {
    String permissions[] = null;
    switch (requestCode) {
      case 102:
        permissions = Consts.PERMISSIONS_LOCATION;
        break;
      case 106:
        permissions = Consts.PERMISSIONS_LOCATION_COARSE;
        break;
      case 105:
        permissions = Consts.PERMISSIONS_LOCATION_FINE;
        break;
      case 103:
        permissions = Consts.PERMISSIONS_STORAGE;
        break;
      case 104:
        permissions = Consts.PERMISSIONS_CAMERA;
        break;
      case 101:
        permissions = Consts.PERMISSIONS_BLE;
        break;
      case 1:
        permissions = Consts.getPermissionAllArray();
        break;
      default:
        break;
    }
    return permissions;
  }


  /**
   * Requests only the permissions not yet granted, each listed once. The context must be an
   * Activity because of the cast below, and the result comes back to that Activity with the same
   * requestCode. An unknown code does nothing.
   */
  public static void requestPermissions(final Context context, int requestCode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String permissions[] = getPermissions(requestCode);
      if (permissions != null) {
        List<String> permissionsList = new ArrayList<String>();
        for (String uri : permissions) {
          int permission = ActivityCompat.checkSelfPermission(context, uri);
          if (permission != PackageManager.PERMISSION_GRANTED) {
            if (!permissionsList.contains(uri)) {
              permissionsList.add(uri);
            }
          }
        }
        ActivityCompat.requestPermissions((Activity) context, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
      }
    }
  }
}
