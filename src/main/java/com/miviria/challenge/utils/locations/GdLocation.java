/*
 * Builds one ProviderListener per PROVIDERS entry in the constructor, each tagged with its index,
 * and reuses them across every resume and pause. onResume registers those listeners, plus a
 * GnssStatus callback on API 24 and later whose four callbacks are turned into the matching
 * GpsStatus event codes. onPause removes what onResume registered. The mListening flag pairs the
 * two, so repeated onResume calls never register twice and onPause does nothing unless a resume
 * succeeded. isGPSEnable and createGpsDisabledAlert need no listening and work on their own.
 */
package com.miviria.challenge.utils.locations;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.miviria.challenge.R;

/**
 * Listens to the GPS and network location providers while its host is resumed and passes what
 * they report to the host's Event. The int each callback gets first tells the provider: 0 for
 * GPS, 1 for network. Without location permission nothing is requested.
 */
public class GdLocation {

    private static final String TAG = "GdLocation";

    /**
     * A provider's index here is the int the Event callbacks get.
     */
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    /**
     * Minimum interval passed to requestLocationUpdates; the minimum distance is 0, so updates are
     * limited only by time.
     */
    private static final long MIN_TIME_MS = 1000;

    public interface Event {
        /**
         * A GPS engine event, with the GpsStatus.GPS_EVENT_* codes: started, stopped, first fix,
         * satellite status.
         */
        void onGPSStatusEvent(int event);

        /**
         * provider is the index into PROVIDERS, never the framework's provider name.
         */
        void onLocationChanged(int provider, Location location);

        void onProviderDisabled(int provider);

        void onProviderEnabled(int provider);

        /**
         * status and extras are passed on unchanged from LocationListener.onStatusChanged.
         */
        void onStatusChanged(int provider, int status, Bundle extras);
    }

    private final Context mContext;
    private final Event mEvent;
    private final LocationManager mLocationManager;
    /**
     * Same order as PROVIDERS, so mListeners[i] is the listener registered for PROVIDERS[i] and
     * the one onPause later removes.
     */
    private final LocationListener[] mListeners = new LocationListener[PROVIDERS.length];
    /**
     * Typed Object and cast back to GnssStatus.Callback only behind the API 24 check; null when
     * nothing is registered.
     */
    private Object mGnssCallback = null;
    /**
     * Set only after onResume gets through its registrations without an exception.
     */
    private boolean mListening = false;

    /**
     * event may be null when the host only checks the GPS setting.
     */
    public GdLocation(Context context, Event event) {
        mContext = context;
        mEvent = event;
        // A null context leaves the manager null, which makes isGPSEnable return false and
        // onResume and onPause do nothing.
        mLocationManager = (context != null)
                ? (LocationManager) context.getSystemService(Context.LOCATION_SERVICE) : null;
        for (int i = 0; i < PROVIDERS.length; i++) {
            mListeners[i] = new ProviderListener(i);
        }
    }

    private class ProviderListener implements LocationListener {
        /**
         * Index into PROVIDERS; the provider string the framework passes to each callback is
         * ignored.
         */
        private final int mProvider;

        ProviderListener(int provider) {
            mProvider = provider;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mEvent != null && location != null) {
                mEvent.onLocationChanged(mProvider, location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (mEvent != null) {
                mEvent.onStatusChanged(mProvider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (mEvent != null) {
                mEvent.onProviderEnabled(mProvider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (mEvent != null) {
                mEvent.onProviderDisabled(mProvider);
            }
        }
    }

    private boolean hasPermission() {
        // Either fine or coarse location permission is enough; a null context counts as no
        // permission.
        return mContext != null
                && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True when the GPS provider is switched on in the device's location settings.
     */
    public boolean isGPSEnable() {
        if (mLocationManager == null) {
            return false;
        }
        // isProviderEnabled can throw; any runtime failure is reported as GPS disabled.
        try {
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Asks the user to switch on GPS; the settings button opens the location settings. Shown only
     * over an activity that is not finishing.
     */
    public void createGpsDisabledAlert() {
        // The dialog needs an activity context, so a plain context or a finishing activity shows
        // nothing.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.gps_disabled_message));
        // Back and outside taps do nothing; the user must choose settings or cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // Started from the same activity context the dialog was built with.
                    mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no location settings screen");
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Starts listening: updates from each provider the device has, once a second at most, and the
     * GPS engine's status.
     */
    public void onResume() {
        if (mLocationManager == null || mListening || !hasPermission()) {
            return;
        }
        try {
            for (int i = 0; i < PROVIDERS.length; i++) {
                // A provider the device lacks is skipped, so a device without GPS still gets
                // network updates.
                if (mLocationManager.getProvider(PROVIDERS[i]) != null) {
                    mLocationManager.requestLocationUpdates(PROVIDERS[i], MIN_TIME_MS, 0, mListeners[i]);
                }
            }
            // GnssStatus.Callback exists only from API 24; older devices get location updates but
            // no engine status events.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                GnssStatus.Callback callback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        gpsStatusEvent(GpsStatus.GPS_EVENT_STARTED);
                    }

                    @Override
                    public void onStopped() {
                        gpsStatusEvent(GpsStatus.GPS_EVENT_STOPPED);
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        gpsStatusEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        gpsStatusEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                    }
                };
                try {
                    // When registration returns false, mGnssCallback stays null, so onPause does
                    // not unregister it; listening still counts as started.
                    if (mLocationManager.registerGnssStatusCallback(callback)) {
                        mGnssCallback = callback;
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "onResume: " + e.toString());
                }
            }
            mListening = true;
        } catch (SecurityException e) {
            Log.e(TAG, "onResume: " + e.toString());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onResume: " + e.toString());
        }
    }

    private void gpsStatusEvent(int event) {
        if (mEvent != null) {
            mEvent.onGPSStatusEvent(event);
        }
    }

    /**
     * Stops every update started by onResume.
     */
    public void onPause() {
        if (mLocationManager == null || !mListening) {
            return;
        }
        // removeUpdates runs for every listener, including any whose provider was skipped; each
        // failure is caught on its own so the rest are still removed.
        for (LocationListener listener : mListeners) {
            try {
                mLocationManager.removeUpdates(listener);
            } catch (RuntimeException e) {
                Log.e(TAG, "onPause: " + e.toString());
            }
        }
        // Unregisters only a callback that registration accepted, then clears it for the next
        // cycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mGnssCallback != null) {
            mLocationManager.unregisterGnssStatusCallback((GnssStatus.Callback) mGnssCallback);
            mGnssCallback = null;
        }
        // Cleared so the next onResume registers again.
        mListening = false;
    }
}
