/*
 * Counts, lists, inserts and deletes training plan session rows for one user through the
 * ContentResolver of the stored context. Every query and delete filters on USERID with a bound "?"
 * argument built by userArgs. Read rows become TrainingPlan objects in createTrainingPlan, which
 * looks up each column by name and skips NULL values. The two read methods catch RuntimeException,
 * log a warning and fall back to 0 or a list, closing any non-null cursor in finally.
 * insertSession and deleteByUserId catch nothing, so resolver failures reach the caller.
 */
package com.miviria.challenge.contents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

/**
 * Client-side access to the trainingplans table of the tracks provider, going through the
 * ContentResolver of the given context.
 */
public class MyTrainingPlanProviderUtilsImpl implements MyTrainingPlanProviderUtils
{
    /**
     * Tag for the warnings logged by both read methods.
     */
    private static final String TAG = "MyTrainingPlanProvider";

    /**
     * Every method gets its ContentResolver from this context, so it must stay usable for as long
     * as this object is used.
     */
    private final Context _context;

    public MyTrainingPlanProviderUtilsImpl(Context context)
    {
        _context = context;
    }

    /**
     * Builds the single selection argument for USERID=?. A null uid is sent as the empty string,
     * so the array never holds null and a null uid matches rows whose USERID is the empty string.
     */
    private static String[] userArgs(String uid)
    {
        return new String[] { uid != null ? uid : "" };
    }

    @Override
    public int getCountByUserId(String uid)
    {
        // Declared outside the try so the finally block can close it.
        Cursor cursor = null;
        try {
            // Only _ID is projected because just the row count is used.
            cursor = _context.getContentResolver().query(TrainingPlansColumns.CONTENT_URI,
                    new String[] { TrainingPlansColumns._ID }, TrainingPlansColumns.USERID + "=?",
                    userArgs(uid), null);
            // A null cursor from the resolver counts as zero rows.
            return (cursor != null) ? cursor.getCount() : 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "getCountByUserId failed", e);
            // A failed query also reads as zero, the same result as a user with no sessions.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ArrayList<TrainingPlan> getArrayListByUserId(String uid)
    {
        // Created before the try so a failed query still returns a list, never null. Rows added
        // before an exception stay in it.
        ArrayList<TrainingPlan> plans = new ArrayList<TrainingPlan>();
        Cursor cursor = null;
        try {
            // A null projection returns all columns, which createTrainingPlan needs because it
            // looks up each column by name and throws if one is absent.
            cursor = _context.getContentResolver().query(TrainingPlansColumns.CONTENT_URI, null,
                    TrainingPlansColumns.USERID + "=?", userArgs(uid), TrainingPlansColumns.DEFAULT_SORT_ORDER);
            // moveToFirst is false on an empty cursor, so the do-while body only runs on a current
            // row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    plans.add(createTrainingPlan(cursor));
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            // An IllegalArgumentException from getColumnIndexOrThrow is a RuntimeException and
            // also ends here, leaving the rows read so far.
            Log.w(TAG, "getArrayListByUserId failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return plans;
    }

    @Override
    public void insertSession(TrainingPlan plan)
    {
        // Twelve fields are copied; _id is not put, so the inserted values carry no row id.
        ContentValues values = new ContentValues();
        values.put(TrainingPlansColumns.USERID,    plan._user_id);
        values.put(TrainingPlansColumns.SESSIONID, plan._session_id);
        values.put(TrainingPlansColumns.DATE,      plan._date);
        values.put(TrainingPlansColumns.WEEK,      plan._week);
        values.put(TrainingPlansColumns.DAY,       plan._day);
        values.put(TrainingPlansColumns.TYPE,      plan._type);
        values.put(TrainingPlansColumns.TITLE,     plan._title);
        values.put(TrainingPlansColumns.CONTENT,   plan._content);
        values.put(TrainingPlansColumns.DISTANCE,  plan._distance);
        values.put(TrainingPlansColumns.DURATION,  plan._duration);
        values.put(TrainingPlansColumns.PACE,      plan._pace);
        values.put(TrainingPlansColumns.STATUS,    plan._status);
        // The Uri returned by insert is ignored.
        _context.getContentResolver().insert(TrainingPlansColumns.CONTENT_URI, values);
    }

    @Override
    public void deleteByUserId(String uid)
    {
        // Removes every row of that user; the returned row count is ignored.
        _context.getContentResolver().delete(TrainingPlansColumns.CONTENT_URI,
                TrainingPlansColumns.USERID + "=?", userArgs(uid));
    }

    /**
     * A NULL column leaves the TrainingPlan default.
     */
    private static TrainingPlan createTrainingPlan(Cursor cursor)
    {
        // Column indexes are resolved again for each row passed in.
        int iId        = cursor.getColumnIndexOrThrow(TrainingPlansColumns._ID);
        int iUserId    = cursor.getColumnIndexOrThrow(TrainingPlansColumns.USERID);
        int iSessionId = cursor.getColumnIndexOrThrow(TrainingPlansColumns.SESSIONID);
        int iDate      = cursor.getColumnIndexOrThrow(TrainingPlansColumns.DATE);
        int iWeek      = cursor.getColumnIndexOrThrow(TrainingPlansColumns.WEEK);
        int iDay       = cursor.getColumnIndexOrThrow(TrainingPlansColumns.DAY);
        int iType      = cursor.getColumnIndexOrThrow(TrainingPlansColumns.TYPE);
        int iTitle     = cursor.getColumnIndexOrThrow(TrainingPlansColumns.TITLE);
        int iContent   = cursor.getColumnIndexOrThrow(TrainingPlansColumns.CONTENT);
        int iDistance  = cursor.getColumnIndexOrThrow(TrainingPlansColumns.DISTANCE);
        int iDuration  = cursor.getColumnIndexOrThrow(TrainingPlansColumns.DURATION);
        int iPace      = cursor.getColumnIndexOrThrow(TrainingPlansColumns.PACE);
        int iStatus    = cursor.getColumnIndexOrThrow(TrainingPlansColumns.STATUS);

        // Each field whose column is NULL keeps the value the TrainingPlan constructor gave it.
        TrainingPlan plan = new TrainingPlan();
        if (!cursor.isNull(iId))        plan._id = cursor.getLong(iId);
        if (!cursor.isNull(iUserId))    plan._user_id = cursor.getString(iUserId);
        if (!cursor.isNull(iSessionId)) plan._session_id = cursor.getLong(iSessionId);
        if (!cursor.isNull(iDate))      plan._date = cursor.getString(iDate);
        if (!cursor.isNull(iWeek))      plan._week = cursor.getInt(iWeek);
        if (!cursor.isNull(iDay))       plan._day = cursor.getInt(iDay);
        if (!cursor.isNull(iType))      plan._type = cursor.getInt(iType);
        if (!cursor.isNull(iTitle))     plan._title = cursor.getString(iTitle);
        if (!cursor.isNull(iContent))   plan._content = cursor.getString(iContent);
        if (!cursor.isNull(iDistance))  plan._distance = cursor.getDouble(iDistance);
        if (!cursor.isNull(iDuration))  plan._duration = cursor.getInt(iDuration);
        if (!cursor.isNull(iPace))      plan._pace = cursor.getString(iPace);
        if (!cursor.isNull(iStatus))    plan._status = cursor.getInt(iStatus);
        return plan;
    }
}
