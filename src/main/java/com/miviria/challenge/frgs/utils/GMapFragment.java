/*
 * Wraps a SupportMapFragment's GoogleMap and draws workout data on it: single tracks as polylines
 * with start, end and distance or pace markers, and whole record lists as thin polylines plus dot
 * markers. The constructor asks for the map asynchronously, and onMapReady stores it, applies the
 * saved map type, builds the shared marker template view and, if turnOnZoomListener(true) was
 * called first, installs the camera listeners. The drawing methods return early until googleMap is
 * set, and googleMap is only set after the template exists, so getMarkerV2 can render. Camera fits
 * are often stored in _zoom_bound and applied once the map has loaded. When the camera stops at a
 * close zoom, dot markers inside the view are handed to GMapListener.onZoomChange.
 */
package com.miviria.challenge.frgs.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.datas.CustomerMarker;
import com.miviria.challenge.datas.TrainingRecord;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.locations.MyLocation;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class GMapFragment implements OnMapReadyCallback {
    private static final String TAG = GMapFragment.class.getSimpleName();
    private static final Boolean DEBUG = false;

    /**
     * Null until onMapReady runs; almost every public method checks it before touching the map.
     */
    private GoogleMap googleMap = null;

    Context _ctx;

    SupportMapFragment _gmap_frg;
    View _map_view;

    /**
     * Set by the first global layout pass in onViewCreated; while false, showTrack stores its
     * camera bound and waits for the map-loaded callback instead of moving at once.
     */
    boolean _map_view_created = false;

    Track _track;
    /**
     * Pending bounds update, consumed and nulled by the one-shot map-loaded callbacks, or applied
     * by the first layout pass when _zoom_to is set.
     */
    CameraUpdate _zoom_bound;
    boolean _zoom_to;

    Polyline _track_pl;
    Polyline _track_pl_in, _track_pl_out;
    Marker _start_marker;
    Marker _end_marker;
    /**
     * Only when true do showTrack and showMap add an end marker on the last point.
     */
    boolean _create_end_marker = false;

    static final int MARKER_WIDTH_DIP  = 27;
    static final int POLY_WIDTH_DIP    = 8;
    static final int POLY_IN_WIDTH_DIP  = 3;
    static final int POLY_OUT_WIDTH_DIP = 10;
    /**
     * Defaults hold dp values; the constructor replaces them with pixel values for the current
     * screen.
     */
    int _marker_width  = MARKER_WIDTH_DIP;
    int _poly_width    = POLY_WIDTH_DIP;
    int _poly_in_width = POLY_IN_WIDTH_DIP;
    int _poly_out_width = POLY_OUT_WIDTH_DIP;

    Paint _marker_paint;

    PolylineOptions plo;

    /**
     * Selects which sections of the marker template getMarkerV2 shows; one of the three constants
     * below.
     */
    int markerStyle = MARKER_DISTANCE_ONLY;
    public static final int MARKER_DISTANCE_ONLY = 1;
    public static final int MARKER_SHOW_ALL = 2;
    public static final int MARKER_SHOW_NOTHING = 3;

    /**
     * Counts showMyMap calls made before the map was ready; retries stop once it passes 3, and
     * nothing resets it.
     */
    private int showMapCount = 0;

    /**
     * Polylines drawn by showMyMap, removed together when that method cleans the map.
     */
    private ArrayList<Polyline> polylines = new ArrayList<>();

    /**
     * Record ids already drawn as polylines by showMyMap, so a record passed again is not drawn
     * twice.
     */
    private ArrayList<Long> rids = new ArrayList<>();
    /**
     * Dot markers from showMyMap still waiting to be handed out by markerToTrack; each keeps its
     * record's Map for the bounds check.
     */
    private ArrayList<CustomerMarker> markers = new ArrayList<>();
    /**
     * Collects the markers markerToTrack took out of markers.
     */
    private ArrayList<CustomerMarker> markersTemp = new ArrayList<>();

    private static final int MARKER_GAP = 30000;
    private static final int BOUND_PADDING = 100;
    private float mapZoom = 0;

    /**
     * Highest whole kilometre already marked by showMap when no lap data exists; it is a field, so
     * it carries over between showMap calls.
     */
    private int tempDist = 0;

    RelativeLayout relativeLayoutMarkerPaceItem;
    RelativeLayout relativeLayoutMarkerDistanceItem;
    TextView textViewPace;
    TextView textViewTitle;
    View viewOfMarker;

    private GMapListener listener = null;

    private MwPref mwPref = null;
    private boolean zoomStatus = false;
    private LinearLayout layoutWaiting = null;

    /**
     * ctx is later cast to Activity in initMarkerView, so it must be an Activity; preferences are
     * only read when it is an MWMainActivity.
     */
    public GMapFragment(Context ctx, SupportMapFragment mapFragment) {
        _ctx = ctx;
        if (_ctx instanceof MWMainActivity) {
            mwPref = ((MWMainActivity) _ctx).getPref();
        }
        _gmap_frg = mapFragment;
        // googleMap is always null at this point, so the map is always requested here and arrives
        // later in onMapReady.
        if (googleMap == null) {
            mapFragment.getMapAsync(this);
        }

        // Converts each dp size to pixels once so the drawing code can pass them straight to the
        // map.
        _marker_width  = UtilsMgr.dpToPixel(ctx, MARKER_WIDTH_DIP);
        _poly_width    = UtilsMgr.dpToPixel(ctx, POLY_WIDTH_DIP);
        _poly_in_width = UtilsMgr.dpToPixel(ctx, POLY_IN_WIDTH_DIP);
        _poly_out_width = UtilsMgr.dpToPixel(ctx, POLY_OUT_WIDTH_DIP);

        _marker_paint  = new Paint();
    }

    /**
     * Read only in initMapListener during onMapReady, so it must be set before the map becomes
     * ready to have any effect.
     */
    public void turnOnZoomListener(boolean bol){
        zoomStatus = bol;
    }

    /**
     * Callbacks raised from the camera-idle listener: the record ids picked for the current view,
     * and the zoom level after each camera stop.
     */
    public interface GMapListener {
        void onZoomChange(ArrayList<Long> rids);
        void updateZoomUpdate(Float zoom);
    }

    public void setMapListener(GMapListener listener){
        this.listener = listener;
    }

    /**
     * The layout shown while markerToTrack runs and hidden again by zoomEvent.
     */
    public void keepLayout(LinearLayout layout){
        this.layoutWaiting = layout;
    }

    public void createEndMarker(boolean flag) { _create_end_marker = flag; }

    /**
     * Must be called after the fragment's view exists, since getView() is dereferenced directly.
     */
    public void onViewCreated() {
        View view = _gmap_frg.getView();
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // The layout listener fires on every layout pass and is never removed; this
                    // flag makes only the first pass act.
                    if (_map_view_created) return;
                    else _map_view_created = true;
                    // Applies a bound showTrack stored before the view was laid out.
                    if (_zoom_to && _zoom_bound != null) {
                        googleMap.moveCamera(_zoom_bound);
                    }
                }
            });
        }
    }

    /**
     * Inflates the marker layout once into a detached view and sizes it so getMarkerV2 can reuse
     * it as a bitmap template for every marker.
     */
    private void initMarkerView(){
        if (DEBUG) Log.d(TAG, "+ initMarkerView +");
        LayoutInflater layoutInflater = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewOfMarker = layoutInflater.inflate(R.layout.item_marker, null);

        relativeLayoutMarkerPaceItem = (RelativeLayout) viewOfMarker.findViewById(R.id.markerItem_paceLayout);
        relativeLayoutMarkerDistanceItem = (RelativeLayout) viewOfMarker.findViewById(R.id.markerItem_distanceLayout);
        textViewPace = (TextView) viewOfMarker.findViewById(R.id.markerItem_paceText);
        textViewTitle = (TextView) viewOfMarker.findViewById(R.id.markerItem_titleText);

        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) _ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewOfMarker.setLayoutParams(vlp);
        // Pre-measure the view
        viewOfMarker.measure(metrics.widthPixels, metrics.heightPixels);

        // Assign the size to the view
        viewOfMarker.layout(0, 0, metrics.widthPixels, metrics.heightPixels);

        viewOfMarker.buildDrawingCache();
    }

    public View getView() {
        if (_gmap_frg != null) {
            return _gmap_frg.getView();
        } else {
            return null;
        }
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * With zoom set, location must be non-null; the camera is centred first and then animated to
     * zoom level 14 over 100 ms.
     */
    public void setMyLocation(Location location, boolean zoom) {
        if (_gmap_frg == null || googleMap == null) {
            return;
        }
        if (zoom) {
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                            location.getLongitude()));
            googleMap.moveCamera(center);

            CameraUpdate zoomGo = CameraUpdateFactory.zoomTo(14);
            googleMap.animateCamera(zoomGo, 100, null);
        }

        // Returns before the UI settings below when neither location permission is granted, so
        // those settings only change when one of them is granted.
        if (ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(_ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMyLocationEnabled(false);
        googleMap.setBuildingsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    /**
     * Needs at least two locations and an attached fragment; each call replaces the previous track
     * polylines but keeps an existing start marker.
     */
    public void showTrack(Track t, boolean zoom) {
        if (t == null || t.getLocations().size() < 2) return;
        if (_gmap_frg == null || googleMap == null || !_gmap_frg.isAdded()) return;

        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }

        // Beacon coordinates, like the track bounds below, are stored as integers scaled by 1e6
        // and are divided back into degrees; a zero first latitude means no lap line is drawn.
        if (t.getBeacon1Lat() != 0) {
            //lap line
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(new LatLng(t.getBeacon1Lat() / 1e6, t.getBeacon1Lon() / 1e6));
            points.add(new LatLng(t.getBeacon2Lat() / 1e6, t.getBeacon2Lon() / 1e6));
            _track_pl = googleMap.addPolyline(new PolylineOptions().addAll(points).width(3f).color(Color.YELLOW).geodesic(false));
        }

        ArrayList<MyLocation> locations = t.getLocations();

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        // Null locations are skipped, so they neither add points nor take the start or end marker.
        for (int i = 0; i < locations.size(); i++) {
            MyLocation loc = locations.get(i);
            if (loc != null) {
                // The start marker is only created when none exists yet; clearMap resets it so the
                // next track gets a new one.
                if (i == 0 && _start_marker == null) {
                    _start_marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(loc.getLatitude(), loc.getLongitude()))
                            .title(_gmap_frg.getResources().getString(R.string.start))
                            .icon(getMarkerV2("S", null))
                    );
                }
                if (i == locations.size() - 1 && _create_end_marker && _end_marker == null) {
                    _end_marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(loc.getLatitude(), loc.getLongitude()))
                            .title(_gmap_frg.getResources().getString(R.string.finish))
                            .icon(getMarkerV2("E", null))
                    );
                }


                points.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
            }
        }
        _track_pl_out = googleMap.addPolyline(new PolylineOptions().addAll(points).width(_poly_out_width).color(Color.BLUE).geodesic(true));

        // Before the first layout pass the camera cannot fit bounds yet, so the bound is kept and
        // applied when the map finishes loading.
        if (!_map_view_created) {
            _track = t;
            _zoom_to = zoom;
            if (zoom) {
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(new LatLng(_track.getBottom() / 1E6, _track.getLeft()  / 1E6));
                b.include(new LatLng(_track.getTop()    / 1E6, _track.getRight() / 1E6));
                _zoom_bound = CameraUpdateFactory.newLatLngBounds(b.build(), UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));
            }
            // The callback unregisters itself, so it runs once per registration.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (_zoom_bound != null && _gmap_frg != null && googleMap != null) {
                        googleMap.moveCamera(_zoom_bound);
                        _zoom_bound = null;

                        if (_gmap_frg.getView() != null) {
                            _gmap_frg.getView().postInvalidate();
                        }
                    }

                    // Run only once
                    googleMap.setOnMapLoadedCallback(null);
                }
            });
        } else {
            // After layout the bounds fit can be applied straight away, padded by 100 dp converted
            // to pixels.
            if (zoom) {
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(new LatLng(t.getBottom() / 1E6, t.getLeft()  / 1E6));
                b.include(new LatLng(t.getTop()    / 1E6, t.getRight() / 1E6));
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));
                googleMap.moveCamera(cu);
            }
        }
    }

    /**
     * Draws a batch of records: type 1 entries become dot markers kept for later zoom checks, and
     * other types become polylines drawn once per record id; isClean clears earlier polylines
     * first and resetPage drops the dot marker of each record drawn as a line.
     */
    public void showMyMap(ArrayList<TrainingRecord.Map> maps, boolean isClean, boolean resetPage) {
        if (_gmap_frg == null || googleMap == null) {
            Log.e(TAG, "showMyMap _gmap_frg: " + _gmap_frg + ", googleMap: " + googleMap + ", showMapCount: " + showMapCount);
            showMapCount++;
            // Retries up to three times in total, 100 ms apart on the main thread, while the map
            // is not ready; the lambda captures the same arguments.
            if (showMapCount <= 3)
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMyMap(maps, isClean, resetPage);
                    }
                }, 100);
            return;
        }

        if (maps.size() <= 0) {
            return;
        }

        //Process Time
        long processTime;
        long startTime = System.currentTimeMillis();

        UiSettings uiSetting =  googleMap.getUiSettings();
        uiSetting.setZoomControlsEnabled(false);


        boolean cleanMap = isClean;
        // With nothing drawn yet the call counts as a clean one, which also triggers the camera
        // reset at the end.
        if (polylines.size() == 0 && markers.size() == 0) {
            cleanMap = true;
        }

        // Cleaning removes this method's polylines and their record ids but leaves the dot markers
        // in place.
        if (cleanMap && polylines.size() > 0) {
            for (Polyline line : polylines) {
                line.remove();
            }
            polylines.clear();
            rids.clear();
        }

        for (int i=0; i<maps.size(); i++) {
            TrainingRecord.Map map = maps.get(i);
            int type = map.getType();
            long rid = map.getRecord_id();

            switch (type) {
                case 1:
                    CustomerMarker marker = new CustomerMarker();
                    marker.setRid(rid);
                    marker.setMarker(googleMap.addMarker(new MarkerOptions()
                            .position(map.getLatLngMarker())
                            .anchor(0.5f, 1f)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_red_alpha))
                    ));
                    marker.setMap(map);
                    markers.add(marker);
                    break;
                default:
                    ArrayList<LatLng> coordinates = map._coordinates;
                    // A record already in rids is skipped, so passing the same record id twice
                    // draws one line.
                    if (coordinates != null && coordinates.size() > 0 && !rids.contains(rid)) {
                        polylines.add(googleMap.addPolyline(new PolylineOptions()
                                .addAll(coordinates)
                                .width(20f)
                                .color(_ctx.getResources().getColor(R.color.red_light_alpha))
                                .geodesic(true)));
                        rids.add(rid);

                        if (resetPage) {
                            // The record id is narrowed to int for removeMarker's comparison.
                            removeMarker((int)rid);
                        }

                        // Type -1 records also get a dot marker, but it is not added to markers,
                        // so zoom checks never return it.
                        if (type == -1) {
                            googleMap.addMarker(new MarkerOptions()
                                    .position(map.getLatLngMarker())
                                    .anchor(0.5f, 1f)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dot_red_alpha))
                            );
                        }
                    }
                    break;
            }
        }

        processTime = System.currentTimeMillis() - startTime;
        Log.e(TAG, "showMyMap: " + maps.size() + ", processTime: " + processTime + ", cleanMap: " + cleanMap);

        // Only a clean call moves the camera, to a fixed point at zoom 8 via moveCamera.
        if (cleanMap) {
            LatLng latLng = new LatLng(23.731994, 120.982204);
            moveCamera(latLng);
        }
    }

    /**
     * Removes the first dot marker with this record id from the map and the list; the break stops
     * iteration right after the list is changed, which the for-each iterator would otherwise
     * reject.
     */
    private void removeMarker(int rid) {
        Log.e(TAG, "removeMarker rid: " + rid + ", markers: " + markers.size());
        if (markers.size() > 0) {
            for (CustomerMarker marker : markers) {
                if (marker.getRid() == rid) {
                    marker.getMarker().remove();
                    markers.remove(marker);
                    break;
                }
            }
        }
    }

    /**
     * Centres on latLon and then sets zoom 8 as two separate camera moves; googleMap must be
     * non-null.
     */
    public void moveCamera(LatLng latLon) {
        CameraUpdate center = CameraUpdateFactory.newLatLng(latLon);
        googleMap.moveCamera(center);

        final float DEFAULT_ZOOM = 8;
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(DEFAULT_ZOOM);
        googleMap.moveCamera(zoom);
    }

    /**
     * Draws one record's route in red with start, end and distance markers; trainingRecord must be
     * non-null, and map._ets is indexed for every coordinate, so it needs at least as many entries
     * as _coordinates.
     */
    public void showMap(TrainingRecord.Map map, boolean zoom, TrainingRecord trainingRecord) {
        Log.e(TAG, "showMap map: " + map + ", trainingRecord: " + trainingRecord);
        if (map == null || map._coordinates.size() < 2 || _gmap_frg == null || googleMap == null) {
            Log.e(TAG, "showMap 1 map: " + map);
            if (map != null) Log.e(TAG, "showMap 2 _coordinates.size: " + map._coordinates.size());
            return;
        }

        googleMap.getUiSettings().setZoomControlsEnabled(false);

        Log.e(TAG, "showMap 4");
        double avgSpeed = map.avgSpeed;
        double maxSpeed = map.avgSpeed;
        double maxAlt = map.avgSpeed;
        double minAlt = map.avgSpeed;
        double avgPace = map.avgSpeed;
        double avgCadence = map.avgSpeed;

        if (_track_pl != null) {
            _track_pl.remove();
            _track_pl = null;
        }
        if (_track_pl_in != null) {
            _track_pl_in.remove();
            _track_pl_in = null;
        }
        if (_track_pl_out != null) {
            _track_pl_out.remove();
            _track_pl_out = null;
        }

        // Longer records get a marker every 5 or 10 km instead of every km
        int markerGap = 0;
        // Fewer than 20 laps keeps a gap of 1 km, 20 to 49 laps gives 5 km and 50 or more gives 10
        // km; for example 30 laps makes markerGap 5000 m.
        int kmGap = 1;
        if (trainingRecord._ana != null && trainingRecord._ana.lap_time_km != null){
            if (trainingRecord._ana.lap_time_km.length >= 20){
                if (trainingRecord._ana.lap_time_km.length < 50){
                    kmGap = 5;
                } else {
                    kmGap = 10;
                }
            }
        }

        markerGap = kmGap * 1000;

        ArrayList<LatLng> coordinates = map._coordinates;
        Log.e(TAG, "showMap map._coordinates: " + map._coordinates.size());

        ArrayList<LatLng> points = new ArrayList<>();
        ArrayList<Integer> ets = new ArrayList<>();
        LatLng prev = null;

        float calculateDistance = 0;
        int preCountIndex = 0;
        // Walks the coordinates, summing segment lengths and dropping a marker each time the
        // running distance crosses the gap.
        for (int i = 0; i < coordinates.size(); i++) {
            LatLng current = coordinates.get(i);
            int curEt = map._ets[i];

            if (current != null) {
                // The start and end branches are exclusive with the distance branch, so those
                // points add no distance.
                if (prev == null && _start_marker == null) {
                    if(DEBUG) Log.d(TAG,"addMarker S");
                    int startET = map._ets[i];
                    _start_marker = googleMap.addMarker(new MarkerOptions()
                            .position(current)
                            .anchor(0.5f, 1f)
                            .icon(getMarkerV2("S", null))
                    );
                } else if (i == coordinates.size() - 1 && _create_end_marker && _end_marker == null) {
                    if(DEBUG) Log.d(TAG,"addMarker E");
                    _end_marker = googleMap.addMarker(new MarkerOptions()
                            .position(current)
                            .anchor(0.5f, 1f)
                            .icon(getMarkerV2("E", null))
                    );
                } else if (prev != null) {
                    float[] result = new float[1];
                    Location.distanceBetween(prev.latitude, prev.longitude, current.latitude, current.longitude, result);
                    float distance = result[0];
                    calculateDistance += distance;

                    // Without lap data a marker labelled with the whole kilometre is added each
                    // time the total passes a new km; for example 2100 m gives disKm 2, which
                    // beats tempDist 1 and adds marker "2".
                    if (trainingRecord._ana == null || trainingRecord._ana.lap_time_km == null) {
                        int disKm = (int)(calculateDistance/1000);
                        if (disKm > tempDist) {
                            tempDist = disKm;
                            googleMap.addMarker(new MarkerOptions()
                                    .position(current)
                                    .anchor(0.5f, 1f)
                                    .icon(getMarkerV2(String.valueOf(tempDist), ""))
                            );
                        }

                    } else if (calculateDistance / markerGap >= 1) {
                        // countIndex is the lap number reached; when it would run past the lap
                        // array, the distance is wrapped and the point is skipped without a
                        // marker.
                        int countIndex = preCountIndex + kmGap;
                        if (countIndex >= trainingRecord._ana.lap_time_km.length) {
                            current = prev;
                            calculateDistance %= markerGap;
                            continue;
                        }
                        String content;

                        long totalSec = 0;
                        // Averages the kmGap laps since the last marker; for example laps of 300,
                        // 310, 290, 305 and 295 s sum to 1500, giving avgSec 300 and the label
                        // "5:00".
                        for (int j=preCountIndex; j<countIndex; j++) {
                            totalSec += trainingRecord._ana.lap_time_km[j];
                        }

                        long avgSec = totalSec/kmGap;

                        int mm = (int) (avgSec / 60);
                        int ss = (int) (avgSec % 60);

                        // For workout types 11 and 7 the label is 3600 divided by avgSec with one
                        // decimal instead, so 300 s gives "12.0".
                        if (trainingRecord._workout_type == 11 || trainingRecord._workout_type == 7) {
                            double f = 3600.0 / avgSec;
                            content = String.format("%.1f", f);
                        } else {
                            content = String.format("%1$2d:%2$02d", mm, ss);
                        }

                        if(DEBUG) Log.d(TAG,"addMarker N\n" +
                                "calculateDistance: "+calculateDistance + ", content: " + content);
                        googleMap.addMarker(new MarkerOptions()
                                .position(current)
                                .anchor(0.5f, 1f)
                                .icon(getMarkerV2(String.valueOf(countIndex), content))
                        );

                        // Keeps the overshoot for the next gap; for example 5030 m with a 5000 m
                        // gap carries 30 m forward.
                        calculateDistance %= markerGap;
                        preCountIndex = countIndex;
                    }
                }
            } else {
                // A null point leaves prev unchanged, so the next distance is measured from the
                // last valid point.
                current = prev;
            }

            prev = current;
        }

        // The whole route is drawn from the raw coordinates, null entries included, after the
        // markers.
        _track_pl_out = googleMap.addPolyline(new PolylineOptions().addAll(coordinates).width(_poly_out_width).color(Color.RED).geodesic(true));

        if (zoom) {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            b.include(map._bounds[0]);
            b.include(map._bounds[1]);
            CameraUpdate zu = CameraUpdateFactory.newLatLngBounds(b.build(), UtilsMgr.dpToPixel(_ctx, BOUND_PADDING));
            _zoom_bound = zu;
            _zoom_to = true;
            // The fit to the record's two corner bounds waits until the map has loaded, and the
            // callback removes itself after one run.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (_zoom_bound != null) {
                        googleMap.moveCamera(_zoom_bound);
                        _zoom_bound = null;

                        if (_gmap_frg.getView() != null) {
                            _gmap_frg.getView().postInvalidate();
                        }
                    }
                    // Run only once
                    googleMap.setOnMapLoadedCallback(null);
                }
            });
        }
    }

    /**
     * Renders the shared template view into a new bitmap; it needs initMarkerView to have run,
     * which happens in onMapReady.
     */
    public BitmapDescriptor getMarkerV2 (String text, String content){
        switch (markerStyle) {
            case MARKER_DISTANCE_ONLY:
                relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.VISIBLE);
                break;
            case MARKER_SHOW_ALL:
                relativeLayoutMarkerPaceItem.setVisibility(View.VISIBLE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.VISIBLE);
                break;
            case MARKER_SHOW_NOTHING:
                relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
                relativeLayoutMarkerDistanceItem.setVisibility(View.GONE);
                break;
            default: break;
        }

        if(DEBUG) Log.d(TAG, "getMarkerV2, title: " + text + ", content: " + content);
        // Titles containing S or E never show the pace part, whatever the style; numeric titles
        // keep it.
        if (text.contains("S") || text.contains("E")) {
            relativeLayoutMarkerPaceItem.setVisibility(View.GONE);
        }


        // Null or empty content leaves the pace text from the previous call, since the template
        // views are shared.
        if (content != null && !TextUtils.isEmpty(content)){
            textViewPace.setText(content);
        }
        textViewTitle.setText(text);

        // Uses the size measured in initMarkerView, so the bitmap matches the template's
        // wrap_content size.
        Bitmap bitmap = Bitmap.createBitmap(viewOfMarker.getMeasuredWidth(), viewOfMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewOfMarker.draw(canvas);

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        return descriptor;
    }

    public void setMarkerStyle(int markerStyle) {
        this.markerStyle = markerStyle;
    }

    /**
     * GoogleMap.clear removes every marker and polyline; the references are reset so the next draw
     * creates new start and end markers, and rids is emptied so showMyMap draws records again.
     */
    public void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
            if (_start_marker != null) {
                _start_marker.remove();
                _start_marker = null;
            }
            _end_marker = null;
            rids.clear();
        }
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        Log.d(TAG,"onMapReady map: " + gMap);
        googleMap = gMap;

        // Restores the map type saved by tempMapType when preferences were available.
        if (mwPref != null) {
            int getMapType = mwPref.getMapType();

            googleMap.setMapType(getMapType);
        }
        initMarkerView();
        initMapListener();
    }

    /**
     * Installs the camera listeners only when zoom handling was switched on before the map became
     * ready.
     */
    private void initMapListener() {
        Log.e(TAG, "initMapListener zoomStatus: " +zoomStatus + ", googleMap: " + googleMap);
        if (zoomStatus && googleMap != null) {
            googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // Keeps the current zoom so the idle listener can use it without querying the
                    // camera again.
                    mapZoom = googleMap.getCameraPosition().zoom;
                }
            });

            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    Log.e(TAG, "onCameraIdle mapZoom: " +mapZoom);
                    float distGap = 10000;

                    // Picks the shortest track length worth expanding: zoom 9 or below needs over
                    // 10000 m, then 6000, 3000 and 1000 m, and above 12 any length; for example
                    // zoom 10.5 gives 3000.
                    if (mapZoom > 9) distGap = 6000;
                    if (mapZoom > 10) distGap = 3000;
                    if (mapZoom > 11) distGap = 1000;
                    if (mapZoom > 12) distGap = 0;

                    // At zoom 8.3 or below markers are not checked, but the listener still gets
                    // the zoom level.
                    if (mapZoom > 8.3) {
                        checkMarker(googleMap.getCameraPosition().target, distGap);
                    }

                    if (listener != null) {
                        listener.updateZoomUpdate(mapZoom);
                    }
                }
            });
        }
    }

    /**
     * status true shows the waiting layout; false hides it, at once when execute is set or after
     * 500 ms otherwise.
     */
    private void zoomEvent(boolean status, boolean execute) {
        if (layoutWaiting != null) {
            if (status) {
                layoutWaiting.setVisibility(View.VISIBLE);
            } else {
                if (execute) {
                    layoutWaiting.setVisibility(View.GONE);
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutWaiting.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Shows the waiting layout, then builds a box 0.3 degrees each way around the camera target;
     * for example (10.0, 20.0) gives latitudes 9.7 to 10.3 and longitudes 19.7 to 20.3.
     */
    private void checkMarker (LatLng latLng, float distGap) {
        zoomEvent(true, false);
        double compareDistance = .3;

        double tempLat = latLng.latitude;
        double tempLng = latLng.longitude;
        double boundLatMin = tempLat - compareDistance;
        double boundLatMax = tempLat + compareDistance;
        double boundLngMin = tempLng - compareDistance;
        double boundLngMax = tempLng + compareDistance;
        // Posting the work lets the waiting layout be shown before the marker scan runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                markerToTrack(boundLatMin, boundLatMax, boundLngMin, boundLngMax, distGap);
            }
        });
    }

    /**
     * Picks the dot markers whose record bounds lie inside the box and whose corner-to-corner
     * length exceeds distGap, moves them from markers to markersTemp and reports their record ids
     * to the listener.
     */
    private void markerToTrack(double boundLatMin, double boundLatMax, double boundLngMin, double boundLngMax, float distGap) {
        Log.e(TAG, "markerToTrack markers.size(): "+ markers.size() + ", tempMarkers: " + markersTemp.size());
        if (markers.size() > 0) {
            ArrayList<CustomerMarker> tempMarkers = new ArrayList<>();
            // A local list that shadows the field of the same name.
            ArrayList<Long> rids = new ArrayList<>();
            ArrayList<TrainingRecord.Map> maps = new ArrayList<>();
            // Caps how many markers one pass can collect.
            int limit = 200;
            for (CustomerMarker marker : markers) {

                TrainingRecord.Map map = marker.getMap();
                LatLng start = map._bounds[0];
                LatLng end = map._bounds[1];
                if (start != null && end != null) {
                    float[] result = new float[1];
                    Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, result);
                    float gap = result[0];
                    // Both bound corners must lie inside the box: the south-west corner above the
                    // minimums and the north-east corner below the maximums.
                    if (start.latitude >= boundLatMin && start.longitude >= boundLngMin && end.latitude <= boundLatMax && end.longitude <= boundLngMax && gap > distGap) {
                        limit--;
                        if (limit <= 0) {
                            break;
                        }
                        rids.add(map.getRecord_id());
                        maps.add(map);
                        tempMarkers.add(marker);
                        markersTemp.add(marker);
                    }
                } else {
                    // Markers without bounds are removed from markers as well, but their ids are
                    // not reported.
                    tempMarkers.add(marker);
                    markersTemp.add(marker);
                }
            }

            if (tempMarkers.size() > 0) {
                // The chosen markers stay drawn on the map; only the list no longer holds them, so
                // the next pass skips them.
                markers.removeAll(tempMarkers);
            }
            if (listener != null) {
                listener.onZoomChange(rids);
            }
        }

        zoomEvent(false, true);
    }

    /**
     * Steps the map type from normal to satellite, terrain and back to normal, sets textView to
     * the new type's label and saves the choice; other map types are left unchanged.
     */
    public void changeMapType(TextView textView) {
        if (googleMap != null) {
            int getMapType = googleMap.getMapType();
            Log.e(TAG, "getMapType: " + getMapType);

            // Cycle normal -> satellite -> terrain -> normal
            switch (getMapType) {
                case GoogleMap.MAP_TYPE_NORMAL:
                    textView.setText("衛星");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    tempMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case GoogleMap.MAP_TYPE_SATELLITE:
                    textView.setText("地形");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    tempMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case GoogleMap.MAP_TYPE_TERRAIN:
                    textView.setText("一般");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tempMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        } else {
            Log.e(TAG, "googleMap null");
        }
    }

    /**
     * Saves the type so onMapReady restores it the next time a map is created.
     */
    private void tempMapType(int type) {
        if (mwPref != null) mwPref.setMapType(type);
    }
}
