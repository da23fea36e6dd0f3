package com.miviria.challenge.datas;

/**
 * Whose summary to show and which period (year, month and the summary type of the row: 0 overall,
 * 1 year, 2 month), handed to the month summary screens.
 */
public class RecordSummaryData {
    public long _personal_id = -1;
    public String _personal_name;
    public boolean _is_personal = true;
    public UserProfile _user_profile;
    public int year;
    public int month;
    public int type;
    public RecordSummaryNew recordSummary;

    public RecordSummaryData() {
    }
}
