// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.OnDataPointListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The stand-in's data, shared by all clients of this process. */
final class FitnessStore {
    private static final Map<DataType, List<DataPoint>> POINTS = new HashMap<>();
    private static final Set<DataType> SUBSCRIPTIONS = new HashSet<>();
    private static final List<OnDataPointListener> LISTENERS = new ArrayList<>();

    private FitnessStore() {
    }

    /** The error a client without a signed-in account fails with. */
    static ApiException signInRequired() {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No signed-in account"));
    }

    /** Stored points of one type whose start lies in [startMillis, endMillis), oldest first. */
    static synchronized List<DataPoint> pointsStartingIn(DataType type, long startMillis, long endMillis) {
        List<DataPoint> result = new ArrayList<>();
        List<DataPoint> stored = POINTS.get(type);
        if (stored != null) {
            for (DataPoint point : stored) {
                long start = point.getStartTime(TimeUnit.MILLISECONDS);
                if (start >= startMillis && start < endMillis) {
                    result.add(point);
                }
            }
        }
        return result;
    }

    /** Removes the stored points of the type that lie in the interval, then stores the new ones. */
    static synchronized void replace(DataType type, long startMillis, long endMillis, List<DataPoint> points) {
        List<DataPoint> stored = POINTS.get(type);
        if (stored == null) {
            stored = new ArrayList<>();
            POINTS.put(type, stored);
        }
        for (Iterator<DataPoint> it = stored.iterator(); it.hasNext(); ) {
            DataPoint point = it.next();
            long start = point.getStartTime(TimeUnit.MILLISECONDS);
            long end = point.getEndTime(TimeUnit.MILLISECONDS);
            boolean overlaps = (start < endMillis && end > startMillis)
                    || (start == end && start >= startMillis && start <= endMillis);
            if (overlaps) {
                it.remove();
            }
        }
        stored.addAll(points);
        stored.sort((a, b) -> Long.compare(a.getStartTime(TimeUnit.MILLISECONDS), b.getStartTime(TimeUnit.MILLISECONDS)));
    }

    static synchronized void subscribe(DataType type) {
        SUBSCRIPTIONS.add(type);
    }

    static synchronized void addListener(OnDataPointListener listener) {
        LISTENERS.add(listener);
    }

    static synchronized boolean removeListener(OnDataPointListener listener) {
        return listener != null && LISTENERS.remove(listener);
    }
}
