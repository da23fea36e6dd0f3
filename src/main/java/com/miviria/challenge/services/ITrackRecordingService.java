/*
 * Defines the track-recording service's remote-call contract as a hand-written Binder interface:
 * Stub is the service-side base that decodes incoming transactions and calls the abstract methods,
 * and Proxy is the client-side implementation that encodes each call into a Parcel and sends it. A
 * client turns an IBinder into this interface with Stub.asInterface, which returns the Stub itself
 * when the binder is local and a Proxy otherwise. Each method has one transaction code shared by
 * both sides, and the order in which Proxy writes values must match the order in which onTransact
 * reads them. Nullable Parcelable arguments are sent as an int presence flag followed by the
 * object's fields.
 */
package com.miviria.challenge.services;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.miviria.challenge.contents.Waypoint;
import com.miviria.challenge.datas.WorkoutPref;

public interface ITrackRecordingService extends IInterface {

    /**
     * Service implementations extend this class and supply the abstract methods; remote calls
     * arrive through onTransact, which unpacks the arguments and invokes them.
     */
    abstract class Stub extends Binder implements ITrackRecordingService {

        /**
         * Written as the interface token by every Proxy call and checked by every Stub case, and
         * also the key under which the Stub registers itself for local lookup, so changing it on
         * one side only makes every call fail the check.
         */
        private static final String DESCRIPTOR = "com.miviria.challenge.services.ITrackRecordingService";
        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION (1), so startNewTrack is 1 and
         * setWorkoutPreference is 1 + 17 = 18; Stub and Proxy both use these constants, so
         * inserting or reordering entries changes the code each method is sent under.
         */
        static final int TRANSACTION_startNewTrack = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isRecording = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_pauseOn = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_pauseOff = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isPause = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_autoPause = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_nowPausing = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getPauseStartTime = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getPauseTotalTime = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getRecordingTrackId = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_insertWaypointMarker = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_insertStatisticsMarker = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_recordLocation = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_endCurrentTrack = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_hasRecorded = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_deleteAllTracks = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_sharedPreferenceChanged = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setWorkoutPreference = (IBinder.FIRST_CALL_TRANSACTION + 17);

        /**
         * attachInterface records this object under DESCRIPTOR so that queryLocalInterface in
         * asInterface can hand it back directly within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null rather than a Proxy. When the binder belongs to this process,
         * the local Stub is returned and calls run as plain method calls without parceling;
         * otherwise every call goes through a new Proxy wrapper.
         */
        public static ITrackRecordingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITrackRecordingService) {
                return (ITrackRecordingService) iin;
            }
            return new Proxy(obj);
        }

        /**
         * The Stub is its own binder, whereas Proxy returns the remote binder it wraps.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each code it recognizes after writing the reply. Every case reads its
         * arguments in exactly the order the matching Proxy method wrote them, so the two must be
         * changed together.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name, with no token
                // check because no token is sent for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_startNewTrack:
                    // enforceInterface consumes the token the Proxy wrote first and throws
                    // SecurityException if it is not DESCRIPTOR, so a call meant for another
                    // interface never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    long trackId = this.startNewTrack();
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before readLong.
                    reply.writeNoException();
                    reply.writeLong(trackId);
                    return true;

                case TRANSACTION_isRecording:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isRecording = this.isRecording();
                    reply.writeNoException();
                    // Booleans travel as an int, true as 1 and false as 0, and the Proxy reads any
                    // non-zero value as true.
                    reply.writeInt(isRecording ? 1 : 0);
                    return true;

                case TRANSACTION_pauseOn:
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseOn();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_pauseOff:
                    data.enforceInterface(DESCRIPTOR);
                    this.pauseOff();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_isPause:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isPaused = this.isPause();
                    reply.writeNoException();
                    reply.writeInt(isPaused ? 1 : 0);
                    return true;

                case TRANSACTION_autoPause:
                    data.enforceInterface(DESCRIPTOR);
                    boolean autoPause = this.autoPause();
                    reply.writeNoException();
                    reply.writeInt(autoPause ? 1 : 0);
                    return true;

                case TRANSACTION_nowPausing:
                    data.enforceInterface(DESCRIPTOR);
                    boolean nowPausing = this.nowPausing();
                    reply.writeNoException();
                    reply.writeInt(nowPausing ? 1 : 0);
                    return true;

                case TRANSACTION_getPauseStartTime:
                    data.enforceInterface(DESCRIPTOR);
                    long pauseStartTime = this.getPauseStartTime();
                    reply.writeNoException();
                    reply.writeLong(pauseStartTime);
                    return true;

                case TRANSACTION_getPauseTotalTime:
                    data.enforceInterface(DESCRIPTOR);
                    long pauseTotalTime = this.getPauseTotalTime();
                    reply.writeNoException();
                    reply.writeLong(pauseTotalTime);
                    return true;

                case TRANSACTION_getRecordingTrackId:
                    data.enforceInterface(DESCRIPTOR);
                    long recordingId = this.getRecordingTrackId();
                    reply.writeNoException();
                    reply.writeLong(recordingId);
                    return true;

                case TRANSACTION_insertWaypointMarker: {
                    data.enforceInterface(DESCRIPTOR);
                    Waypoint waypoint;
                    // The presence flag written by Proxy: 0 means the caller passed null and no
                    // Waypoint fields follow, so nothing more is read; any other value means the
                    // fields come next and CREATOR rebuilds the object.
                    if (data.readInt() != 0) {
                        waypoint = Waypoint.CREATOR.createFromParcel(data);
                    } else {
                        waypoint = null;
                    }
                    long id = this.insertWaypointMarker(waypoint);
                    reply.writeNoException();
                    reply.writeLong(id);
                    return true;
                }

                case TRANSACTION_insertStatisticsMarker: {
                    data.enforceInterface(DESCRIPTOR);
                    Location location;
                    // Same null-flag scheme as the waypoint case, with the platform Location
                    // CREATOR rebuilding the object.
                    if (data.readInt() != 0) {
                        location = Location.CREATOR.createFromParcel(data);
                    } else {
                        location = null;
                    }
                    long id = this.insertStatisticsMarker(location);
                    reply.writeNoException();
                    reply.writeLong(id);
                    return true;
                }

                case TRANSACTION_recordLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    Location location;
                    if (data.readInt() != 0) {
                        location = Location.CREATOR.createFromParcel(data);
                    } else {
                        location = null;
                    }
                    this.recordLocation(location);
                    // Unlike the statistics marker, nothing goes back beyond the exception header,
                    // matching the void Proxy method that only calls readException.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_endCurrentTrack:
                    data.enforceInterface(DESCRIPTOR);
                    this.endCurrentTrack();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_hasRecorded:
                    data.enforceInterface(DESCRIPTOR);
                    boolean hasRecorded = this.hasRecorded();
                    reply.writeNoException();
                    reply.writeInt(hasRecorded ? 1 : 0);
                    return true;

                case TRANSACTION_deleteAllTracks:
                    data.enforceInterface(DESCRIPTOR);
                    this.deleteAllTracks();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_sharedPreferenceChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // The key is read as a plain string with no presence flag, since a Parcel
                    // string can itself carry null.
                    String key = data.readString();
                    this.sharedPreferenceChanged(key);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setWorkoutPreference: {
                    data.enforceInterface(DESCRIPTOR);
                    WorkoutPref workoutPref;
                    if (data.readInt() != 0) {
                        // WorkoutPref's CREATOR must read fields in the same order its
                        // writeToParcel wrote them, or every later value is misread.
                        workoutPref = WorkoutPref.CREATOR.createFromParcel(data);
                    } else {
                        workoutPref = null;
                    }
                    this.setWorkoutPreference(workoutPref);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside this interface are handed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a binder in another process; each method obtains a
         * request and a reply Parcel, writes the token and arguments, makes a blocking transact,
         * then reads the exception header and any result.
         */
        private static class Proxy implements ITrackRecordingService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy itself.
                return this.mRemote;
            }

            /**
             * Not part of the interface; it exposes the same token every call writes.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public long startNewTrack() throws RemoteException {
                // Parcels come from a shared pool and are handed back in finally, so they are
                // recycled even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long trackId;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call: transact blocks until the service has
                    // filled _reply.
                    this.mRemote.transact(TRANSACTION_startNewTrack, _data, _reply, 0);
                    // readException rethrows an exception the service side wrote into the reply in
                    // place of the no-exception header; only after it passes is the long read.
                    _reply.readException();
                    // Kept in a local because the reply Parcel is recycled before the method
                    // returns.
                    trackId = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return trackId;
            }

            @Override
            public boolean isRecording() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isRecording, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the int written by the Stub: any non-zero value is true.
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public void pauseOn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_pauseOn, _data, _reply, 0);
                    // Void calls still wait for the reply and check its header, so a failure on
                    // the service side surfaces here as an exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseOff() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_pauseOff, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isPause, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public boolean autoPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_autoPause, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public boolean nowPausing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_nowPausing, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public long getPauseStartTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long startTime;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getPauseStartTime, _data, _reply, 0);
                    _reply.readException();
                    startTime = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return startTime;
            }

            @Override
            public long getPauseTotalTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long totalTime;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getPauseTotalTime, _data, _reply, 0);
                    _reply.readException();
                    totalTime = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return totalTime;
            }

            @Override
            public long getRecordingTrackId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long recordingId;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getRecordingTrackId, _data, _reply, 0);
                    _reply.readException();
                    recordingId = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return recordingId;
            }

            @Override
            public long insertWaypointMarker(Waypoint wpt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long rowId;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag the Stub reads: 1 followed by the waypoint's own
                    // fields, or 0 alone for null. For a non-null waypoint the request holds the
                    // token, the int 1 and the waypoint data, and the reply holds the header and
                    // one long.
                    if (wpt != null) {
                        _data.writeInt(1);
                        // Flag 0 writes the object as an ordinary argument, with no special write
                        // flags.
                        wpt.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_insertWaypointMarker, _data, _reply, 0);
                    _reply.readException();
                    rowId = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return rowId;
            }

            @Override
            public long insertStatisticsMarker(Location loc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                long rowId;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 presence flag as insertWaypointMarker, using Location's platform
                    // parceling.
                    if (loc != null) {
                        _data.writeInt(1);
                        loc.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_insertStatisticsMarker, _data, _reply, 0);
                    _reply.readException();
                    rowId = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return rowId;
            }

            @Override
            public void recordLocation(Location loc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded like insertStatisticsMarker, but the reply carries no value, only
                    // the header checked below.
                    if (loc != null) {
                        _data.writeInt(1);
                        loc.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_recordLocation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void endCurrentTrack() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_endCurrentTrack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean hasRecorded() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_hasRecorded, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public void deleteAllTracks() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_deleteAllTracks, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sharedPreferenceChanged(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No presence flag: writeString accepts null, and the Stub's readString
                    // returns it as null.
                    _data.writeString(key);
                    this.mRemote.transact(TRANSACTION_sharedPreferenceChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setWorkoutPreference(WorkoutPref workoutPreferences) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The Stub decodes this with WorkoutPref.CREATOR, so writeToParcel and that
                    // CREATOR must agree on field order.
                    if (workoutPreferences != null) {
                        _data.writeInt(1);
                        workoutPreferences.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_setWorkoutPreference, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * The encoding of every method below is fixed by its Stub case and Proxy method: long results
     * go through writeLong and readLong, boolean results as 0 or 1, and any call through a Proxy
     * can throw RemoteException.
     */
    long startNewTrack() throws RemoteException;
    boolean isRecording() throws RemoteException;
    void pauseOn() throws RemoteException;
    void pauseOff() throws RemoteException;
    boolean isPause() throws RemoteException;
    boolean autoPause() throws RemoteException;
    boolean nowPausing() throws RemoteException;
    long getPauseStartTime() throws RemoteException;
    long getPauseTotalTime() throws RemoteException;
    long getRecordingTrackId() throws RemoteException;
    /**
     * Both marker inserts accept null, sent as a 0 flag and passed to the implementation as null,
     * and return the long the implementation produces.
     */
    long insertWaypointMarker(Waypoint waypoint) throws RemoteException;
    long insertStatisticsMarker(Location location) throws RemoteException;
    /**
     * location may be null here as well; through a Proxy the call returns only after the service
     * has handled it, since transact is synchronous.
     */
    void recordLocation(Location location) throws RemoteException;
    void endCurrentTrack() throws RemoteException;
    boolean hasRecorded() throws RemoteException;
    void deleteAllTracks() throws RemoteException;
    /**
     * key may be null; it crosses as a nullable string rather than behind a presence flag.
     */
    void sharedPreferenceChanged(String key) throws RemoteException;
    /**
     * workoutPref may be null; the Stub passes null through after reading a 0 flag.
     */
    void setWorkoutPreference(WorkoutPref workoutPref) throws RemoteException;
}
