// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Reads and writes the fitness history kept by the stand-in. */
public class HistoryClient {
    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * One bucket per time slice of the request (one for the whole range if it is not bucketed). Each
     * bucket holds one data set of the aggregate type, with one point summing the stored points that
     * start in the slice, or no point when none do.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (account == null) {
            return Tasks.forException(FitnessStore.signInRequired());
        }
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long slice = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (slice <= 0) {
            slice = end - start;
        }
        DataType inputType = request.getInputType();
        DataType outputType = request.getAggregateType() != null ? request.getAggregateType() : inputType;

        List<Bucket> buckets = new ArrayList<>();
        for (long bucketStart = start; bucketStart < end; bucketStart += slice) {
            long bucketEnd = Math.min(bucketStart + slice, end);
            DataSet dataSet = DataSet.create(new DataSource.Builder()
                    .setDataType(outputType)
                    .setStreamName("aggregated")
                    .build());
            List<DataPoint> points = FitnessStore.pointsStartingIn(inputType, bucketStart, bucketEnd);
            if (!points.isEmpty()) {
                DataPoint sum = dataSet.createDataPoint()
                        .setTimeInterval(bucketStart, bucketEnd, TimeUnit.MILLISECONDS);
                for (Field field : outputType.getFields()) {
                    int total = 0;
                    for (DataPoint point : points) {
                        try {
                            total += point.getValue(field).asInt();
                        } catch (IllegalArgumentException | IllegalStateException notSet) {
                            // the point has no value for this field
                        }
                    }
                    sum.getValue(field).setInt(total);
                }
                dataSet.add(sum);
            }
            buckets.add(new Bucket(Collections.singletonList(dataSet)));
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }

    /** Replaces the stored points of the data set's type inside the request's interval. */
    public Task<Void> updateData(DataUpdateRequest request) {
        if (account == null) {
            return Tasks.forException(FitnessStore.signInRequired());
        }
        DataSet dataSet = request.getDataSet();
        FitnessStore.replace(dataSet.getDataType(),
                request.getStartTime(TimeUnit.MILLISECONDS),
                request.getEndTime(TimeUnit.MILLISECONDS),
                dataSet.getDataPoints());
        return Tasks.forResult(null);
    }
}
