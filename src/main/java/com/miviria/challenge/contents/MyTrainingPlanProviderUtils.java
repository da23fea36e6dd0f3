package com.miviria.challenge.contents;

import java.util.ArrayList;

/**
 * Access to the training plan sessions kept on the device, per user id.
 */
public interface MyTrainingPlanProviderUtils
{
    public int  getCountByUserId(String uid);

    /**
     * The user's sessions in date order; empty when there is none.
     */
    public ArrayList<TrainingPlan> getArrayListByUserId(String uid);

    /**
     * Stores one session as a new row.
     */
    public void insertSession(TrainingPlan plan);

    public void deleteByUserId(String uid);
}
