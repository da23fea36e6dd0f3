/*
 * Parses a binary activity log and writes it out as GPX 1.1 XML with extra summary and per-point
 * extension elements. The file holds a 32-byte header, five 96-byte summary slots and, from offset
 * 512, a stream of records that each begin with a one-byte type code. readSummay or readFile fill
 * the shared summary array; readFile also fills the record list, using nested factory classes that
 * decode each record's little-endian fields through byte2Int and byte2Long. writeGPx then walks
 * that list in file order, carrying lap and position state from one record to the next. Call
 * setContext before writeGPx if the app version should appear in the metadata; reset clears the
 * state between files.
 */
package com.miviria.challenge.datas.converts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the state of one parse: the error flag, summary slots and records that the read methods
 * fill and writeGPx reads back. readFile only appends to _logs, so records from an earlier file
 * stay until reset is called.
 */
public class MwBinReader {

    /**
     * Byte counts of each region and record kind in the file. Each record size includes its
     * leading type byte, which readFile reads on its own, so each payload read asks for the size
     * minus one.
     */
    public static final int MW_HEADER_SIZE = 32;
    /**
     * Five summary slots of this size follow the header, which is how the record area begins at 32
     * + 5 * 96 = 512.
     */
    public static final int MW_SAVING_SUMMARY_SIZE = 96;
    public static final int MW_SAVING_LAP_SIZE = 36;
    public static final int MW_SAVING_LOG_RUN_SIZE = 19;
    public static final int MW_SAVING_LOG_BIKE_SIZE = 23;
    public static final int MW_SAVING_LOG_SWIM_POOL_SIZE = 9;
    public static final int MW_SAVING_LOG_SWIM_OUTDOOR_SIZE = 17;
    /**
     * readFile reads a literal 4 payload bytes for pause and continue records, which equals this
     * size minus the type byte.
     */
    public static final int MW_SAVING_LOG_PAUSE_SIZE = 5;
    public static final int MW_SAVING_LOG_CONTINUE_SIZE = 5;
    public static final int MW_SAVING_LOG_T = 14;
    public static final int MW_DATA_SYNC_ADDR = 512; // MW_HEADER_SIZE + MW_SAVING_SUMMARY_SIZE * 5
    public static final int MW_SAVING_LOG_INDOOR = 11;
    public static final int MW_SAVING_LOG_INDOOR_BIKE = 13;

    /**
     * Type codes found in the first byte of each record. Each instance factory below writes the
     * same literal into type, and both readFile and writeGPx switch on these names, so a change
     * here must be matched in the factories.
     */
    public static final int MW_TYPE_LOG_RUN = 1;
    public static final int MW_TYPE_LOG_BIKE = 2;
    public static final int MW_TYPE_LOG_SWIM_POOL = 3;
    public static final int MW_TYPE_LOG_SWIM_OUTDOOR = 4;
    public static final int MW_TYPE_LOG_T = 5;
    public static final int MW_TYPE_LOG_INDOOR = 6;
    public static final int MW_TYPE_LOG_INDOOR_BIKE = 7;
    public static final int MW_TYPE_LAP = 11;
    public static final int MW_TYPE_LOG_PAUSE = 10;
    public static final int MW_TYPE_LOG_CONTINUE = 13;

    /**
     * Used only by writeGPx to look up the app version; when it is null the lookup throws inside a
     * try and the metadata falls back to the bare platform name.
     */
    Context context;
    /**
     * Number of summary slots whose first byte is non-zero; all five slots are parsed and stored
     * whatever this count is.
     */
    int _summary_num = 0;
    /**
     * Slot 0 feeds the GPX metadata; in a multi-sport export, slot n feeds the extensions of the
     * n-th track.
     */
    MwSavingSummary[] _summary = new MwSavingSummary[5];
    /**
     * Records kept by readFile in file order, with position records lacking coordinates already
     * dropped.
     */
    ArrayList<MwSavingObj> _logs = new ArrayList<MwSavingObj>();
    /**
     * Set after a failed read; writeGPx refuses to write while it is true.
     */
    boolean _err = false;
    /**
     * Assigned by writeGPx from main_sport of slot 0, so isMultiSport reflects it only after an
     * export; main_sport values outside 0..5 leave the previous value in place.
     */
    boolean bIsMultiSport = false;

    /**
     * One formatter shared by every reader; the quoted 'Z' is literal text, so the times are only
     * correct because the constructor sets the zone to UTC.
     */
    static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Sets the zone on the shared static formatter, so every reader prints UTC regardless of the
     * device zone.
     */
    public MwBinReader() {
        MwBinReader.TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Counts only slots with a non-zero first byte, so a single-sport file typically reports fewer
     * than five.
     */
    public int getSummaryNum() {
        return _summary_num;
    }

    /**
     * Returns slot 0 only; on a reader that has not read a summary yet, the slot is null.
     */
    public MwSavingSummary getSummary() {
        return _summary[0];
    }

    /**
     * Reads only the five summary slots, not the records. Returns true on failure and false on
     * success: a file of 512 bytes or fewer, or any exception while opening or reading, sets _err.
     * Each slot read overwrites the same buffer, and MwSavingSummary.instance copies the fields
     * out before the next read.
     */
    public boolean readSummay(String file) {

        _err = false;
        try {
            RandomAccessFile binraf = new RandomAccessFile(file, "r");

            byte[] dbuf = new byte[MW_DATA_SYNC_ADDR];
            long len = binraf.length();
            _summary_num = 0;
            // The file must extend past the summary area; a file of exactly 512 bytes holds no
            // records and counts as an error here.
            if (len > MW_DATA_SYNC_ADDR) {
                // summary
                binraf.seek(MW_HEADER_SIZE);
                for (int i = 0; i < 5; i++) {
                    binraf.read(dbuf, 0, MW_SAVING_SUMMARY_SIZE);
                    // A zero first byte marks an empty slot; it is still parsed and stored, so
                    // _summary holds five entries after every successful pass.
                    if (dbuf[0] != 0) {
                        _summary_num++;
                    }

                    _summary[i] = MwSavingSummary.instance(dbuf);
                }
            } else {
                _err = true;
            }
            binraf.close();

        } catch (Exception e) {
            _err = true;
        }
        return _err;
    }


    /**
     * Reads the summary slots and then every record after offset 512 into _logs. Like readSummay
     * it returns true on failure, but a short file is not an error here: with 512 bytes or fewer
     * it reads nothing and returns false. Records are appended to whatever _logs already holds.
     */
    public boolean readFile(String file) {

        long remain = 0;
        _err = false;
        RandomAccessFile binraf = null;
        try {
            binraf = new RandomAccessFile(file, "r");

            // One 512-byte buffer serves the summary slots and every record payload; the largest
            // payload, a lap, is 35 bytes.
            byte[] dbuf = new byte[MW_DATA_SYNC_ADDR];
            long len = binraf.length();
            _summary_num = 0;
            // The summary pass mirrors readSummay, including counting non-empty slots in
            // _summary_num.
            if (len > MW_DATA_SYNC_ADDR) {
                // summary
                binraf.seek(MW_HEADER_SIZE);
                for (int i = 0; i < 5; i++) {
                    binraf.read(dbuf, 0, MW_SAVING_SUMMARY_SIZE);
                    if (dbuf[0] != 0) {
                        _summary_num++;
                    }

                    _summary[i] = MwSavingSummary.instance(dbuf);
                }
            }

            if (len > MW_DATA_SYNC_ADDR) {
                // save data
                remain = len - MW_DATA_SYNC_ADDR;
                binraf.seek(MW_DATA_SYNC_ADDR);

                while (remain > 0) {
                    // Each record starts with one type byte. byte2Int with size 1 keeps the sign,
                    // so a byte of 0x80 or above gives a negative code and falls to default.
                    remain -= binraf.read(dbuf, 0, 1);
                    int obj_type = MwBinReader.byte2Int(dbuf, 0, 1);
                    // Each case reads the payload that follows the type byte into dbuf from index
                    // 0, so each factory sees offset 0 as the first field after the type.
                    switch (obj_type) {
                        case MwBinReader.MW_TYPE_LOG_RUN:
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LOG_RUN_SIZE - 1);
                            MwSavingRun msr = MwSavingRun.instance(dbuf);

                            // Run, bike and outdoor swim points are dropped only when lat and lon
                            // are both zero; a point with one zero coordinate is kept.
                            if (msr != null && (msr.lat != 0 || msr.lon != 0))
                                _logs.add(msr);

                            break;

                        case MwBinReader.MW_TYPE_LOG_BIKE:
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LOG_BIKE_SIZE - 1);
                            MwSavingBike msb = MwSavingBike.instance(dbuf);

                            if (msb != null && (msb.lat != 0 || msb.lon != 0))
                                _logs.add(msb);
                            break;

                        case MwBinReader.MW_TYPE_LOG_SWIM_POOL:
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LOG_SWIM_POOL_SIZE - 1);
                            MwSavingSwimPool mssp = MwSavingSwimPool.instance(dbuf);
                            if (mssp != null)
                                _logs.add(mssp);
                            break;

                        case MwBinReader.MW_TYPE_LOG_SWIM_OUTDOOR:
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LOG_SWIM_OUTDOOR_SIZE - 1);
                            MwSavingSwimOutdoor msso = MwSavingSwimOutdoor.instance(dbuf);
                            if (msso != null && (msso.lat != 0 || msso.lon != 0)) {
                                _logs.add(msso);
                            }
                            break;

                        // Transition, indoor and indoor bike records are kept without any filter.
                        case MwBinReader.MW_TYPE_LOG_T:
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LOG_T - 1);
                            MwSavingLogT mslt = MwSavingLogT.instance(dbuf);
                            _logs.add(mslt);
                            break;

                        case MwBinReader.MW_TYPE_LOG_INDOOR:
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LOG_INDOOR - 1);
                            MwSavingLogIndoor mslin = MwSavingLogIndoor.instance(dbuf);
                            _logs.add(mslin);
                            break;

                        case MwBinReader.MW_TYPE_LOG_INDOOR_BIKE:
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LOG_INDOOR_BIKE - 1);
                            MwSavingLogIndoorBike mslib = MwSavingLogIndoorBike.instance(dbuf);
                            _logs.add(mslib);
                            break;

                        case MwBinReader.MW_TYPE_LAP:
                            // The lap payload is 35 bytes, and MwSavingLap starts parsing at
                            // offset 1, skipping the first payload byte.
                            remain -= binraf.read(dbuf, 0, MwBinReader.MW_SAVING_LAP_SIZE - 1);
                            MwSavingLap mslap = MwSavingLap.instance(dbuf);
                            if (mslap != null)
                                _logs.add(mslap);
                            break;

                        case MwBinReader.MW_TYPE_LOG_PAUSE:
                            remain -= binraf.read(dbuf, 0, 4);
                            MwSavingPause mspause = MwSavingPause.instance(dbuf);
                            if (mspause != null)
                                _logs.add(mspause);
                            break;

                        case MwBinReader.MW_TYPE_LOG_CONTINUE:
                            remain -= binraf.read(dbuf, 0, 4);
                            MwSavingContinue mscon = MwSavingContinue.instance(dbuf);
                            if (mscon != null)
                                _logs.add(mscon);
                            break;

                        // An unknown type code consumes only its own byte, so scanning resumes at
                        // the next byte and reads it as a new type code.
                        default:
                            break;
                    }

                }

            }
            binraf.close();

        } catch (Exception e) {
            _err = true;
        } finally {
            if (binraf != null) {
                try {
                    binraf.close();
                } catch (Exception e) {
                }
            }
        }
        return _err;
    }


    /**
     * Builds the extensions block that opens each track of a multi-sport export from summary slot
     * track_index. Indexes 1 and 3 are labelled transition_area; others map sport_mode 0, 1 and 2
     * to running, cycling and swimming, with swimming also writing the stroke style. Totals are
     * written only when positive, except that a transition record type (5) forces all three, zeros
     * included. Returns an empty string for index 5 or above or when the summary array is null.
     */
    private String generateTrackSummary
            (int track_index, int obj_type) {
        String ext_str = "";
        // Only five summary slots exist, so the sixth and later tracks get no extensions at all.
        if (track_index >= 5)
            return ext_str;

        if (_summary != null) {
            ext_str = ext_str + "<extensions>";
            // The transition label depends only on the track index, not on the slot's sport_mode.
            if (track_index == 1 || track_index == 3) {
                // transition area
                ext_str = ext_str + "<sportmode>transition_area</sportmode>";
            } else {
                switch (_summary[track_index].sport_mode) {
                    case 0:
                        ext_str = ext_str + "<sportmode>running</sportmode>";
                        break;
                    case 1:
                        ext_str = ext_str + "<sportmode>cycling</sportmode>";
                        break;
                    // Case 2 has no break and falls into default, which only breaks, so the output
                    // is unchanged.
                    case 2:
                        ext_str = ext_str + "<sportmode>swimming</sportmode>";
                        ext_str = ext_str + "<strokestyle>" + _summary[track_index].stroke_style + "</strokestyle>";
                    default:
                        break;
                }
            }

            // Distance is divided by 10 and then by 1000: a stored 52345 prints as 5.2345.
            if (_summary[track_index].total_dist > 0 || obj_type == MW_TYPE_LOG_T) {
                ext_str = ext_str + "<total_dist>"
                        + _summary[track_index].total_dist / 10.0f / 1000.0f
                        + "</total_dist>";
            }
            if (_summary[track_index].total_cal > 0 || obj_type == MW_TYPE_LOG_T) {
                ext_str = ext_str + "<kcal>"
                        + _summary[track_index].total_cal
                        + "</kcal>";
            }
            if (_summary[track_index].total_asc > 0 || obj_type == MW_TYPE_LOG_T) {
                ext_str = ext_str + "<total_asc>"
                        + _summary[track_index].total_asc
                        + "</total_asc>";
            }

            // Only pool swim and indoor record types set the indoor flag here; the metadata check
            // in writeGPx also counts indoor bike.
            if (obj_type == MW_TYPE_LOG_SWIM_POOL || obj_type == MW_TYPE_LOG_INDOOR) {
                ext_str = ext_str + "<indoor>1</indoor>";
            }

            ext_str = ext_str + "</extensions>";
        }

        return ext_str;
    }


    public boolean isMultiSport() {
        return bIsMultiSport;
    }


    /**
     * Exports the records as GPX 1.1. Returns false without writing after a failed read, after
     * reset(), or when fewer than two records were kept. Otherwise it returns true once the file
     * could be opened. At least two records are needed, because the second one decides the indoor
     * flag and the first track's summary.
     */
    public boolean writeGPx(String file) {
        MwSavingObj mso;
        int track_index = 0;
        int last_swim_pool_dist = 0;
        int last_obj_type = -1;

        if (_err || _summary == null || _logs.size() < 2) {
            return false;
        }

        FileOutputStream oStream = null;
        try {
            File myFile = new File(file);
            oStream = new FileOutputStream(myFile);
            // PrintWriter does not throw on write errors, so only a failure to open the file
            // reaches the catch below.
            PrintWriter out = new PrintWriter(oStream);

            // ++++++++++++++ GPX file prolog ++++++++++++++
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<gpx");
            out.println(" version=\"1.1\"");

            out.println(" creator=\"sportlog.example utc\"");
            // The gpxtpx prefix declared below qualifies every per-point extension element the
            // loop writes.
            out.println(
                    " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 "
                            + "http://www.topografix.com/GPX/1/1/gpx.xsd "
                            + "http://www.garmin.com/xmlschemas/GpxExtensions/v3 "
                            + "http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd "
                            + "http://www.garmin.com/xmlschemas/TrackPointExtension/v1 "
                            + "http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\"");

            out.println(" xmlns=\"http://www.topografix.com/GPX/1/1\"");
            out.println(" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\"");
            out.println(" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\"");
            out.println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");

            // Falls back to the bare platform name when the package lookup fails or context was
            // never set, because the catch takes any exception.
            String app_ver = "Android";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                app_ver = "Android App " + pInfo.versionName;
            } catch (Exception e) {
            }

            out.println("<metadata>");
            out.println("<reader>" + app_ver + "</reader>");
            out.println("<apver>" + _summary[0].ap_ver + "</apver>");
            // setting packs two flags, bit 0 for autopause and bit 1 for power save: 2 gives
            // autopause OFF and power save ON. Values outside 0..3 write neither element.
            switch (_summary[0].setting) {
                case 0:
                    out.println("<autopause>OFF</autopause>");
                    out.println("<powersave>OFF</powersave>");
                    break;
                case 1:
                    out.println("<autopause>ON</autopause>");
                    out.println("<powersave>OFF</powersave>");
                    break;
                case 2:
                    out.println("<autopause>OFF</autopause>");
                    out.println("<powersave>ON</powersave>");
                    break;
                case 3:
                    out.println("<autopause>ON</autopause>");
                    out.println("<powersave>ON</powersave>");
                    break;
                default:
                    break;
            }

            // start_time holds seconds; multiplying by 1000L as a long turns it into milliseconds
            // without int overflow.
            Date curDate = new Date(_summary[0].start_time * 1000L);
            out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
            // Only main_sport 3 marks a multi-sport export, which moves sport mode and totals out
            // of the metadata into per-track extensions.
            switch (_summary[0].main_sport) {
                case 0:
                    out.println("<mainsport>running</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 1:
                    out.println("<mainsport>cycling</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 2:
                    out.println("<mainsport>swimming</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 3:
                    out.println("<mainsport>multi-sport</mainsport>");
                    bIsMultiSport = true;
                    break;
                case 4:
                    out.println("<mainsport>hiking</mainsport>");
                    bIsMultiSport = false;
                    break;
                case 5:
                    out.println("<mainsport>weight-training</mainsport>");
                    bIsMultiSport = false;
                    break;
                default:
                    break;
            }

            // Single-sport exports put the slot 0 sport mode and totals in the metadata, with the
            // same scaling and positive-only rules as generateTrackSummary.
            if (!bIsMultiSport) {
                // This mapping has hiking and weight-training at 3 and 4, while main_sport uses 4
                // and 5 for them.
                switch (_summary[0].sport_mode) {
                    case 0:
                        out.println("<sportmode>running</sportmode>");
                        break;
                    case 1:
                        out.println("<sportmode>cycling</sportmode>");
                        break;
                    case 2:
                        out.println("<sportmode>swimming</sportmode>");
                        out.println("<strokestyle>" + _summary[0].stroke_style + "</strokestyle>");
                        break;
                    case 3:
                        out.println("<sportmode>hiking</sportmode>");
                        break;
                    case 4:
                        out.println("<sportmode>weight-training</sportmode>");
                        break;
                    default:
                        break;
                }

                if (_summary[0].total_dist > 0) {
                    out.println("<total_dist>"
                            + _summary[0].total_dist / 10.0f / 1000.0f
                            + "</total_dist>");
                }
                if (_summary[0].total_cal > 0) {
                    out.println("<kcal>"
                            + _summary[0].total_cal
                            + "</kcal>");
                }
                if (_summary[0].total_asc > 0) {
                    out.println("<total_asc>"
                            + _summary[0].total_asc
                            + "</total_asc>");
                }

                // The indoor flag depends on the second record; the size check at the start
                // guarantees index 1 exists.
                if (_logs.get(1).type == MW_TYPE_LOG_SWIM_POOL ||
                        _logs.get(1).type == MW_TYPE_LOG_INDOOR ||
                        _logs.get(1).type == MW_TYPE_LOG_INDOOR_BIKE) {
                    out.println("<indoor>1</indoor>");
                }
            }


            out.println("</metadata>");

            // The second record's type also chooses the first track's details, such as the indoor
            // flag or forced totals for a transition.
            mso = _logs.get(1);

            out.println("<trk>");
            if (bIsMultiSport) {
                // Single-sport exports put no extensions on the track, since the metadata already
                // carries the totals.
                out.println(generateTrackSummary(track_index, mso.type));
            }

            out.println("<trkseg>");

            // Lap state carried between records: a lap record loads these values and sets
            // lap_serial to 1, and the next point that prints lap details clears it to 0.
            // lap_serial starts at 1, so the first point carries a lap marker with zero time and
            // distance, whose elements are omitted, except lap_steps, which run and indoor points
            // always print.
            int cnt = 0;
            int lap_serial = 1;
            float lap_dist = 0.0f;
            long lap_time = 0;
            int lap_stroke_count = 0;
            int lap_steps = 0;
            // Last coordinates seen on a run, bike or outdoor swim point, reused by pause and
            // continue points, which carry no position of their own.
            int pause_lat = 0, pause_lon = 0;

            while (cnt < _logs.size()) {
                mso = _logs.get(cnt);

                // In a multi-sport export a new track starts whenever a point record's type
                // differs from the previous point type; lap, pause and continue records never
                // trigger it, and the first two records are exempt. For example run, run,
                // transition, bike opens track 1 at the transition, labelled transition_area, and
                // track 2 at the bike record.
                if (bIsMultiSport && cnt > 1 &&
                        mso.type != MW_TYPE_LAP &&
                        mso.type != MW_TYPE_LOG_PAUSE &&
                        mso.type != MW_TYPE_LOG_CONTINUE &&
                        _summary[0].main_sport == 3 &&
                        last_obj_type != mso.type &&
                        last_obj_type != -1) {
                    // track_index also selects the summary slot whose stroke style the swim cases
                    // below read.
                    track_index++;
                    out.println("</trkseg>");
                    out.println("</trk>");

                    out.println("<trk>");
                    out.println(generateTrackSummary(track_index, mso.type));
                    out.println("<trkseg>");

                }
                switch (mso.type) {
                    case MW_TYPE_LOG_RUN:
                        MwSavingRun msr = (MwSavingRun) mso;
                        pause_lat = msr.lat;
                        pause_lon = msr.lon;
                        // Coordinates are written only when both are non-zero; they are stored as
                        // degrees times one million, so 25033964 prints as 25.033964.
                        if (msr.lat != 0 && msr.lon != 0) {
                            out.println("<trkpt lat=\"" + (double) msr.lat / (double) 1e6 + "\" lon=\"" + (double) msr.lon / (double) 1e6 + "\">");
                        } else {
                            out.println("<trkpt>");
                        }

                        // The extension block appears only for a positive heart rate or a pending
                        // lap marker.
                        if (lap_serial == 1 || msr.hr > 0) {
                            out.println("<extensions><gpxtpx:TrackPointExtension>");
                            if (msr.hr > 0) {
                                out.println("<gpxtpx:hr>" + msr.hr + "</gpxtpx:hr>");
                            }

                            if (lap_serial == 1) {
                                out.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if (lap_time > 0) {
                                    out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
                                }
                                if (lap_dist > 0) {
                                    out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
                                }
                                // lap_steps is printed even when zero, unlike lap time and
                                // distance.
                                out.println("<gpxtpx:lap_steps>" + lap_steps + "</gpxtpx:lap_steps>");
                                lap_serial = 0;
                            }
                            out.println("</gpxtpx:TrackPointExtension></extensions>");
                        }

                        curDate = new Date(msr.utc * 1000L);
                        // Elevation is stored in tenths: 125 prints as 12.5.
                        out.println("<ele>" + (float) msr.elev / 10.0 + "</ele>");
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;

                    case MW_TYPE_LOG_BIKE:
                        MwSavingBike msb = (MwSavingBike) mso;
                        pause_lat = msb.lat;
                        pause_lon = msb.lon;
                        if (msb.lat != 0 && msb.lon != 0) {
                            out.println("<trkpt lat=\"" + (double) msb.lat / (double) 1e6 + "\" lon=\"" + (double) msb.lon / (double) 1e6 + "\">");
                        } else {
                            out.println("<trkpt>");
                        }

                        // Bike points also open the extension block for a positive cadence,
                        // written as rpm; unlike run points they omit lap_steps.
                        if (lap_serial == 1 || msb.hr > 0 || msb.cad > 0) {
                            out.println("<extensions><gpxtpx:TrackPointExtension>");
                            if (msb.hr > 0) {
                                out.println("<gpxtpx:hr>" + msb.hr + "</gpxtpx:hr>");
                            }

                            if (msb.cad > 0) {
                                out.println("<gpxtpx:rpm>" + msb.cad + "</gpxtpx:rpm>");
                            }

                            if (lap_serial == 1) {
                                out.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if (lap_time > 0) {
                                    out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
                                }
                                if (lap_dist > 0) {
                                    out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
                                }
                                lap_serial = 0;
                            }
                            out.println("</gpxtpx:TrackPointExtension></extensions>");
                        }

                        curDate = new Date(msb.utc * 1000L);
                        out.println("<ele>" + (float) msb.elev / 10.0 + "</ele>");
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;

                    case MW_TYPE_LOG_SWIM_POOL:
                        MwSavingSwimPool mssp = (MwSavingSwimPool) mso;
                        // A pool point is written only for a pending lap with a non-zero distance
                        // whose record distance differs from the last pool point written, so
                        // repeated samples in a lap produce no output. Before the first lap
                        // record, lap_dist is 0 and every pool record is skipped.
                        if (mssp.dist == last_swim_pool_dist || lap_serial == 0 || lap_dist == 0.0f) {
                            break;
                        }

                        out.println("<trkpt>");

                        out.println("<extensions><gpxtpx:TrackPointExtension>");
                        out.println("<gpxtpx:lap>1</gpxtpx:lap>");
                        if (lap_time > 0) {
                            out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
                        }
                        if (lap_dist > 0) {
                            out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
                        }
                        if (lap_stroke_count > 0) {
                            // With stroke_style 0 the stored count is doubled, so 14 prints as 28;
                            // the style comes from the current track's summary slot.
                            if (_summary[track_index].stroke_style == 0) {
                                out.println("<gpxtpx:stroke>" + lap_stroke_count * 2 + "</gpxtpx:stroke>");
                            } else {
                                out.println("<gpxtpx:stroke>" + lap_stroke_count + "</gpxtpx:stroke>");
                            }
                        }
                        out.println("</gpxtpx:TrackPointExtension></extensions>");

                        curDate = new Date(mssp.utc * 1000L);
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        // Remembering the distance and clearing the lap marker makes later samples
                        // of the same lap skip at the check above.
                        last_swim_pool_dist = mssp.dist;
                        lap_serial = 0;
                        break;


                    case MW_TYPE_LOG_SWIM_OUTDOOR:
                        MwSavingSwimOutdoor msso = (MwSavingSwimOutdoor) mso;
                        pause_lat = msso.lat;
                        pause_lon = msso.lon;
                        if (msso.lat != 0 && msso.lon != 0) {
                            out.println("<trkpt lat=\"" + (double) msso.lat / (double) 1e6 + "\" lon=\"" + (double) msso.lon / (double) 1e6 + "\">");
                        } else {
                            out.println("<trkpt>");
                        }

                        // Outdoor swim points always open the extension block, even when a
                        // non-pending lap leaves it empty.
                        out.println("<extensions><gpxtpx:TrackPointExtension>");

                        if (lap_serial == 1) {
                            out.println("<gpxtpx:lap>1</gpxtpx:lap>");
                            if (lap_time > 0) {
                                out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
                            }
                            if (lap_dist > 0) {
                                out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
                            }
                            // Strokes use the same doubling rule as pool points.
                            if (lap_stroke_count > 0) {
                                if (_summary[track_index].stroke_style == 0) {
                                    out.println("<gpxtpx:stroke>" + lap_stroke_count * 2 + "</gpxtpx:stroke>");
                                } else {
                                    out.println("<gpxtpx:stroke>" + lap_stroke_count + "</gpxtpx:stroke>");
                                }
                            }
                            lap_serial = 0;
                        }
                        out.println("</gpxtpx:TrackPointExtension></extensions>");

                        curDate = new Date(msso.utc * 1000L);
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;

                    // Transition points never carry coordinates and open an extension block only
                    // for a pending lap.
                    case MW_TYPE_LOG_T:
                        MwSavingLogT mslt = (MwSavingLogT) mso;
                        out.println("<trkpt>");

                        if (lap_serial == 1) {
                            out.println("<extensions><gpxtpx:TrackPointExtension>");
                            out.println("<gpxtpx:lap>1</gpxtpx:lap>");
                            if (lap_time > 0) {
                                out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
                            }
                            if (lap_dist > 0) {
                                out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
                            }
                            out.println("</gpxtpx:TrackPointExtension></extensions>");
                            lap_serial = 0;
                        }

                        curDate = new Date(mslt.utc * 1000L);

                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;

                    case MW_TYPE_LOG_PAUSE:
                        MwSavingPause mspause = (MwSavingPause) mso;
                        // The position is omitted only when both remembered coordinates are zero,
                        // while point records need both non-zero to write one.
                        if (pause_lat == 0 && pause_lon == 0) {
                            out.println("<trkpt>");
                        } else {
                            out.println("<trkpt lat=\"" + (double) pause_lat / (double) 1e6 + "\" lon=\"" + (double) pause_lon / (double) 1e6 + "\">");
                        }
                        out.println("<extensions><gpxtpx:TrackPointExtension>");
                        out.println("<gpxtpx:pause>1</gpxtpx:pause>");
                        out.println("</gpxtpx:TrackPointExtension></extensions>");

                        // A pause point is marked by the pause element and its own timestamp.
                        curDate = new Date(mspause.utc * 1000L);
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;

                    // Continue points repeat the remembered position with a time but no extension
                    // block.
                    case MW_TYPE_LOG_CONTINUE:
                        MwSavingContinue mscon = (MwSavingContinue) mso;
                        if (pause_lat == 0 && pause_lon == 0) {
                            out.println("<trkpt>");
                        } else {
                            out.println("<trkpt lat=\"" + (double) pause_lat / (double) 1e6 + "\" lon=\"" + (double) pause_lon / (double) 1e6 + "\">");
                        }
                        curDate = new Date(mscon.utc * 1000L);
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;

                    // Lap records write nothing themselves; they only load the state that the next
                    // point prints. Distance uses the same scaling as the totals, so a stored 4000
                    // becomes 0.4.
                    case MW_TYPE_LAP:
                        MwSavingLap mslap = (MwSavingLap) mso;
                        lap_dist = (float) mslap.lap_dist / 10.0f / 1000.0f;
                        lap_time = mslap.lap_time;
                        lap_stroke_count = mslap.lap_stroke;
                        lap_steps = mslap.lap_steps;
                        lap_serial = 1;
                        break;

                    // Indoor points carry no position; for heart rate, lap details and lap_steps
                    // they follow the run case.
                    case MW_TYPE_LOG_INDOOR:
                        MwSavingLogIndoor mslin = (MwSavingLogIndoor) mso;
                        out.println("<trkpt>");

                        if (lap_serial == 1 || mslin.hr > 0) {
                            out.println("<extensions><gpxtpx:TrackPointExtension>");
                            if (mslin.hr > 0) {
                                out.println("<gpxtpx:hr>" + mslin.hr + "</gpxtpx:hr>");
                            }

                            if (lap_serial == 1) {
                                out.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if (lap_time > 0) {
                                    out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
                                }
                                if (lap_dist > 0) {
                                    out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
                                }
                                out.println("<gpxtpx:lap_steps>" + lap_steps + "</gpxtpx:lap_steps>");
                                lap_serial = 0;
                            }
                            out.println("</gpxtpx:TrackPointExtension></extensions>");
                        }

                        curDate = new Date(mslin.utc * 1000L);
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;


                    // Indoor bike points carry no position; for heart rate, cadence and lap
                    // details they follow the bike case.
                    case MW_TYPE_LOG_INDOOR_BIKE:
                        MwSavingLogIndoorBike mslib = (MwSavingLogIndoorBike) mso;
                        out.println("<trkpt>");

                        if (lap_serial == 1 || mslib.hr > 0 || mslib.cad > 0) {
                            out.println("<extensions><gpxtpx:TrackPointExtension>");
                            if (mslib.hr > 0) {
                                out.println("<gpxtpx:hr>" + mslib.hr + "</gpxtpx:hr>");
                            }

                            if (mslib.cad > 0) {
                                out.println("<gpxtpx:rpm>" + mslib.cad + "</gpxtpx:rpm>");
                            }

                            if (lap_serial == 1) {
                                out.println("<gpxtpx:lap>1</gpxtpx:lap>");
                                if (lap_time > 0) {
                                    out.println("<gpxtpx:lap_elapsed>" + lap_time + "</gpxtpx:lap_elapsed>");
                                }
                                if (lap_dist > 0) {
                                    out.println("<gpxtpx:lap_dist>" + lap_dist + "</gpxtpx:lap_dist>");
                                }
                                lap_serial = 0;
                            }
                            out.println("</gpxtpx:TrackPointExtension></extensions>");
                        }

                        curDate = new Date(mslib.utc * 1000L);
                        out.println("<time>" + TIMESTAMP_FORMAT.format(curDate) + "</time>");
                        out.println("</trkpt>");
                        break;

                    default:
                        break;
                }

                // Only point types update last_obj_type, so a lap, pause or continue between two
                // runs does not start a new track.
                if (mso.type != MW_TYPE_LAP &&
                        mso.type != MW_TYPE_LOG_PAUSE &&
                        mso.type != MW_TYPE_LOG_CONTINUE) {
                    last_obj_type = mso.type;
                }

                cnt++;
            }

            out.println("</trkseg>");
            out.println("</trk>");
            out.println("</gpx>");
            // Closing the PrintWriter flushes the buffered text and closes oStream as well.
            out.close();

        } catch (FileNotFoundException e) {
            Log.e("MyTracks", "Failed to open output file.", e);
            return false;
        } finally {
            // oStream was already closed through out, and closing a FileOutputStream again has no
            // effect.
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Clears the error flag and every kept record and sets the summary array to null, which
     * writeGPx checks before anything else.
     */
    public void reset() {
        _err = false;
        _summary = null;
        _logs.clear();
    }

    /**
     * Base of every record kept in _logs; type holds the code that writeGPx switches on before
     * casting to the concrete class.
     */
    public static class MwSavingObj {
        public int type;
    }

    /**
     * One 96-byte summary slot; only the first 55 bytes are decoded and the rest of the slot is
     * ignored.
     */
    public static class MwSavingSummary {
        public long start_time;
        public int total_laps;
        public long total_dist;
        public long total_time;
        public int avg_pace;
        public int avg_speed;
        public int total_cal;
        public int avg_hr;
        public int total_asc;
        public int avg_stroke;
        public int avg_swolf;
        public int time_zone;
        public byte day_light_saving;
        public byte main_sport;
        public byte salve_sport;
        public byte sport_mode;
        public int spval_0;
        public int spval_1;
        public int spval_2;
        public int spval_3;
        public byte setting;
        public byte tsi_ver_0;
        public byte tsi_ver_1;
        public byte tsi_ver_2;
        public int ap_ver;
        public byte stroke_style;

        /**
         * Decodes fields in file order from offset 0, each little-endian; pos advances by each
         * field's width and must stay in step with the layout. Single-byte fields are copied as
         * signed bytes, so values of 0x80 and above come out negative.
         */
        public static MwSavingSummary instance(byte[] rbuf) {
            MwSavingSummary mwSavingSummary = new MwSavingSummary();
            int pos = 0;
            mwSavingSummary.start_time = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingSummary.total_laps = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.total_dist = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingSummary.total_time = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingSummary.avg_pace = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingSummary.avg_speed = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingSummary.total_cal = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.avg_hr = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.total_asc = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.avg_stroke = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.avg_swolf = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            // Two-byte fields read through byte2Int keep the sign of their top byte.
            mwSavingSummary.time_zone = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.day_light_saving = rbuf[pos];
            pos += 1;
            mwSavingSummary.main_sport = rbuf[pos];
            pos += 1;
            mwSavingSummary.salve_sport = rbuf[pos];
            pos += 1;
            mwSavingSummary.sport_mode = rbuf[pos];
            pos += 1;
            mwSavingSummary.spval_0 = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.spval_1 = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.spval_2 = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.spval_3 = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingSummary.setting = rbuf[pos];
            pos += 1;
            mwSavingSummary.tsi_ver_0 = rbuf[pos];
            pos += 1;
            mwSavingSummary.tsi_ver_1 = rbuf[pos];
            pos += 1;
            mwSavingSummary.tsi_ver_2 = rbuf[pos];
            pos += 1;
            mwSavingSummary.ap_ver = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingSummary.stroke_style = rbuf[pos];

            return mwSavingSummary;
        }

    }

    /**
     * Lap record; writeGPx uses its distance, time, stroke and step counts.
     */
    public static class MwSavingLap extends MwSavingObj {
        public int lap_serial;
        public int lap_dist;
        public long lap_time;
        public int lap_pace_speed;
        public int lap_steps;
        public int lap_stroke;
        public int lap_turntime;
        public int start_addr;
        public int end_addr;

        /**
         * Reads the 35-byte payload that follows the type byte, starting at offset 1 so the first
         * payload byte is skipped; the 34 bytes of fields end exactly at the payload's end.
         */
        public static MwSavingLap instance(byte[] rbuf) {

            MwSavingLap mwSavingLap = new MwSavingLap();
            mwSavingLap.type = 11;
            int pos = 1; /* fields start after the first byte */
            mwSavingLap.lap_serial = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingLap.lap_dist = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLap.lap_time = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLap.lap_pace_speed = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLap.lap_steps = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLap.lap_stroke = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLap.lap_turntime = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLap.start_addr = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLap.end_addr = MwBinReader.byte2Int(rbuf, pos, 4);

            return mwSavingLap;
        }

    }

    public static class MwSavingRun extends MwSavingObj {
        public int lat;
        public int lon;
        public long utc;
        public int elev;
        public int hr;
        public int pace;


        /**
         * Decodes the 18-byte run payload: lat, lon and utc take 4 bytes each, then elevation,
         * heart rate and pace 2 bytes each. byte2Int keeps the sign of lat and lon, so negative
         * coordinates survive.
         */
        public static MwSavingRun instance(byte[] rbuf) {
            int pos = 0;

            MwSavingRun mwSavingLogRun = new MwSavingRun();
            mwSavingLogRun.type = 1;
            mwSavingLogRun.lat = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogRun.lon = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogRun.utc = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLogRun.elev = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingLogRun.hr = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingLogRun.pace = MwBinReader.byte2Int(rbuf, pos, 2);

            return mwSavingLogRun;
        }

    }

    public static class MwSavingBike extends MwSavingObj {
        public int lat;
        public int lon;
        public long utc;
        public int dist;
        public int elev;
        public int hr;
        public int cad;

        /**
         * Decodes the 22-byte bike payload: lat, lon, utc and distance take 4 bytes each, then
         * elevation, heart rate and cadence 2 bytes each.
         */
        public static MwSavingBike instance(byte[] rbuf) {
            int pos = 0;

            MwSavingBike mwSavingLogBike = new MwSavingBike();
            mwSavingLogBike.type = 2;
            mwSavingLogBike.lat = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogBike.lon = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogBike.utc = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLogBike.dist = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogBike.elev = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingLogBike.hr = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingLogBike.cad = MwBinReader.byte2Int(rbuf, pos, 2);

            return mwSavingLogBike;
        }

    }

    public static class MwSavingSwimPool extends MwSavingObj {
        public long utc;
        public int dist;

        /**
         * Decodes the 8-byte pool payload: utc and distance, 4 bytes each; writeGPx compares
         * distance to detect a new pool point.
         */
        public static MwSavingSwimPool instance(byte[] rbuf) {
            int pos = 0;

            MwSavingSwimPool mwSavingLogSwimPool = new MwSavingSwimPool();
            mwSavingLogSwimPool.type = 3;
            mwSavingLogSwimPool.utc = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLogSwimPool.dist = MwBinReader.byte2Int(rbuf, pos, 4);

            return mwSavingLogSwimPool;
        }

    }

    public static class MwSavingSwimOutdoor extends MwSavingObj {
        public int lat;
        public int lon;
        public long utc;
        public int dist;

        /**
         * Decodes the 16-byte outdoor swim payload: lat, lon, utc and distance, 4 bytes each.
         */
        public static MwSavingSwimOutdoor instance(byte[] rbuf) {
            int pos = 0;

            MwSavingSwimOutdoor mwSavingLogSwimOutdoor = new MwSavingSwimOutdoor();
            mwSavingLogSwimOutdoor.type = 4;
            mwSavingLogSwimOutdoor.lat = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogSwimOutdoor.lon = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogSwimOutdoor.utc = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLogSwimOutdoor.dist = MwBinReader.byte2Int(rbuf, pos, 4);

            return mwSavingLogSwimOutdoor;
        }
    }

    public static class MwSavingLogT extends MwSavingObj {
        public int dist;
        public byte trans_type;
        public long utc;
        public int trans_time;

        /**
         * Decodes the 13-byte transition payload: one signed type byte, then utc, distance and
         * transition time, 4 bytes each.
         */
        public static MwSavingLogT instance(byte[] rbuf) {
            int pos = 0;

            MwSavingLogT mwSavingLogT = new MwSavingLogT();
            mwSavingLogT.type = 5;
            mwSavingLogT.trans_type = (byte) rbuf[pos];
            pos += 1;
            mwSavingLogT.utc = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLogT.dist = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogT.trans_time = MwBinReader.byte2Int(rbuf, pos, 4);

            return mwSavingLogT;
        }
    }

    public static class MwSavingLogIndoor extends MwSavingObj {
        public long utc;
        public int dist;
        public int hr;

        /**
         * Decodes the 10-byte indoor payload: utc and distance in 4 bytes each, then heart rate in
         * 2.
         */
        public static MwSavingLogIndoor instance(byte[] rbuf) {
            int pos = 0;

            MwSavingLogIndoor mwSavingLogIndoor = new MwSavingLogIndoor();
            mwSavingLogIndoor.type = 6;
            mwSavingLogIndoor.utc = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLogIndoor.dist = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogIndoor.hr = MwBinReader.byte2Int(rbuf, pos, 2);

            return mwSavingLogIndoor;
        }
    }

    public static class MwSavingLogIndoorBike extends MwSavingObj {
        public long utc;
        public int dist;
        public int hr;
        public int cad;

        /**
         * Decodes the 12-byte indoor bike payload: utc and distance in 4 bytes each, then heart
         * rate and cadence in 2 each.
         */
        public static MwSavingLogIndoorBike instance(byte[] rbuf) {
            int pos = 0;

            MwSavingLogIndoorBike mwSavingLogIndoorBike = new MwSavingLogIndoorBike();
            mwSavingLogIndoorBike.type = 7;
            mwSavingLogIndoorBike.utc = MwBinReader.byte2Long(rbuf, pos, 4);
            pos += 4;
            mwSavingLogIndoorBike.dist = MwBinReader.byte2Int(rbuf, pos, 4);
            pos += 4;
            mwSavingLogIndoorBike.hr = MwBinReader.byte2Int(rbuf, pos, 2);
            pos += 2;
            mwSavingLogIndoorBike.cad = MwBinReader.byte2Int(rbuf, pos, 2);

            return mwSavingLogIndoorBike;
        }
    }

    public static class MwSavingPause
            extends MwSavingObj {
        public long utc;

        /**
         * Decodes the 4-byte pause payload, which holds only the time.
         */
        public static MwSavingPause instance(byte[] rbuf) {
            int pos = 0;

            MwSavingPause mwSavingLogPause = new MwSavingPause();
            mwSavingLogPause.type = 10;
            mwSavingLogPause.utc = MwBinReader.byte2Long(rbuf, pos, 4);

            return mwSavingLogPause;
        }
    }

    public static class MwSavingContinue
            extends MwSavingObj {
        public long utc;

        /**
         * Decodes the 4-byte continue payload, which holds only the time.
         */
        public static MwSavingContinue instance(byte[] rbuf) {
            int pos = 0;

            MwSavingContinue mwSavingLogContinue = new MwSavingContinue();
            mwSavingLogContinue.type = 13;
            mwSavingLogContinue.utc = MwBinReader.byte2Long(rbuf, pos, 4);

            return mwSavingLogContinue;
        }
    }

    /**
     * Assembles size bytes little-endian into a signed int. Every byte but the last is masked to
     * 0..255, while the last keeps its sign, giving the two's complement value of that width.
     * Bytes FF FF with size 2 give 255 + (-1 << 8) = -1, and 10 27 give 16 + 39 * 256 = 10000;
     * with size 1 the single byte comes back signed.
     */
    public static int byte2Int(byte[] buffer, int offset, int size) {
        int value = 0;

        for (int i = 0; i < size; i++) {
            int shift = i * 8;
            value += (i < size - 1 ? buffer[offset + i] & 0x000000FF : buffer[offset + i]) << shift;
        }
        return value;
    }

    /**
     * Assembles size bytes little-endian, each masked to 0..255 and multiplied by 256 raised to
     * its position. Bytes 10 27 00 00 give 16 + 39 * 256 = 10000.
     */
    public static long byte2Long(byte[] buffer, int offset, int size) {
        long value = 0;
        int shift = 1;

        for (int i = 0; i < size; i++) {
            value += (buffer[offset + i] & 0x000000FF) * shift;
            shift *= 256;
        }

        return value;
    }
}
