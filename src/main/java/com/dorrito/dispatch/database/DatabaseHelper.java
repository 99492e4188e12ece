/*
 * Keeps a conductor's passenger manifest in a single on-device SQLite table and tracks boarding
 * there. Ticket rows are inserted from server JSON with the is_schedule flag set to "false".
 * validateTicket and updateCheckInCheckOutStatus set check-in or check-out and turn that flag to
 * "true", marking the row as changed on the device. getLocallyUpdatedTicket exports the flagged
 * rows as JSON. updateOfflineStatusForTicket resets the flag so that deleteConditional can later
 * clear rows that have nothing pending. Most methods open the helper's database, do one job and
 * close it again before returning.
 */
package com.dorrito.dispatch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrito.dispatch.model.PassengerManifest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this from 1 to 2 makes SQLiteOpenHelper call onUpgrade with oldVersion 1 on devices
     * that already hold the old database.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "v_dispatch.db";

    public static final String TABLE_PASSENGER_BOOKING_HISTORY = "passenger_booking_table";

    public static final String KEY_ID = "id";
    public static final String KEY_CONDUCTOR_ID = "conductor_id";
    public static final String KEY_TRIP_ID = "trip_id";
    public static final String KEY_BOOKING_REFERENCE = "booking_reference";
    public static final String KEY_BOOKING_DATE = "booking_date";
    public static final String KEY_TRAVEL_DATE = "travel_date";
    public static final String KEY_TICKET_NUMBER = "ticket_number";
    public static final String KEY_BUS_NUMBER = "bus_number";
    public static final String KEY_PASSENGER_NAME = "passenger_name";
    public static final String KEY_CONTACT_NUMBER = "contact_number";
    public static final String KEY_VOUCHER_AMOUNT = "voucher_amount";
    public static final String KEY_TRIP_CODE = "trip_code";
    public static final String KEY_BOARDING_POINT = "boarding_point";
    public static final String KEY_DROPPING_POINT = "dropping_point";
    public static final String KEY_PICK_UP_TIME = "pick_up_time";
    public static final String KEY_DROP_TIME = "drop_time";
    public static final String KEY_SEAT_NAME = "seat_name";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_DESTINATION = "destination";
    public static final String KEY_SUB_TOTAL = "sub_total";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_DISCOUNT = "discount";
    public static final String KEY_CURRENCY_ID = "currency_id";
    public static final String KEY_CURRENCY_NAME = "currency_name";
    public static final String KEY_PRINT_COUNT = "print_count";
    public static final String KEY_CHECK_IN = "check_in";
    public static final String KEY_CHECK_OUT = "check_out";
    /**
     * The column is named is_schedule but holds the text "true" or "false" made by String.valueOf;
     * every query on it compares against those exact literal strings.
     */
    public static final String KEY_LOCALLY_UPDATED = "is_schedule";
    public static final String KEY_STAFF_SEAT = "staff_seat";
    public static final String KEY_LOCAL_LAT_LNG = "local_lat_lng";
    public static final String KEY_BOOKING_TIME = "booking_time";
    public static final String KEY_LUGGAGE_TOTAL = "luggage_total";

    /**
     * staff_seat is part of this statement, so a fresh install at version 2 gets it here, while a
     * version 1 database only gets it through onUpgrade. Check-in and check-out are INTEGER 0/1
     * flags, and money amounts are stored as text.
     */
    public static final String CREATE_TABLE_PASSENGER_BOOKING_HISTORY = "CREATE TABLE IF NOT EXISTS " + TABLE_PASSENGER_BOOKING_HISTORY + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_CONDUCTOR_ID + " INTEGER,"
            + KEY_TRIP_ID + " INTEGER," + KEY_BOOKING_REFERENCE + " VARCHAR(20),"
            + KEY_BOOKING_DATE + " VARCHAR(60)," + KEY_TRAVEL_DATE + " VARCHAR(60),"
            + KEY_TICKET_NUMBER + " VARCHAR(15)," + KEY_BUS_NUMBER + " VARCHAR(25),"
            + KEY_PASSENGER_NAME + " VARCHAR(30)," + KEY_CONTACT_NUMBER + " VARCHAR(20),"
            + KEY_VOUCHER_AMOUNT + " VARCHAR(20)," + KEY_TRIP_CODE + " VARCHAR(80),"
            + KEY_BOARDING_POINT + " VARCHAR(30)," + KEY_DROPPING_POINT + " VARCHAR(30),"
            + KEY_PICK_UP_TIME + " VARCHAR(20)," + KEY_DROP_TIME + " VARCHAR(20),"
            + KEY_SEAT_NAME + " VARCHAR(10)," + KEY_SOURCE + " VARCHAR(30),"
            + KEY_DESTINATION + " VARCHAR(30)," + KEY_SUB_TOTAL + " VARCHAR(15),"
            + KEY_TOTAL + " VARCHAR(15)," + KEY_DISCOUNT + " VARCHAR(15),"
            + KEY_CURRENCY_ID + " INTEGER," + KEY_CURRENCY_NAME + " VARCHAR(10),"
            + KEY_PRINT_COUNT + " INTEGER," + KEY_CHECK_IN + " INTEGER," + KEY_CHECK_OUT + " INTEGER,"
            + KEY_BOOKING_TIME + " VARCHAR(25)," + KEY_LOCALLY_UPDATED + " VARCHAR(15),"
            + KEY_LOCAL_LAT_LNG + " VARCHAR(60)," + KEY_LUGGAGE_TOTAL + " VARCHAR(25),"
            + KEY_STAFF_SEAT + " VARCHAR(10)" + ")";

    public DatabaseHelper(Context context) {
        // The null argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("Final 1==>" + CREATE_TABLE_PASSENGER_BOOKING_HISTORY);
        // IF NOT EXISTS makes this statement harmless if the table is already there.
        db.execSQL(CREATE_TABLE_PASSENGER_BOOKING_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 does anything, and it adds staff_seat. Existing rows get
        // NULL in that column, which Boolean.parseBoolean in getPassengerManifestOrBookingHistory
        // reads as false.
        if (oldVersion == 1) {
            String query = "ALTER TABLE " + TABLE_PASSENGER_BOOKING_HISTORY + " ADD COLUMN " + KEY_STAFF_SEAT + " VARCHAR(10)";
            System.out.println("Final Query=>" + query);
            db.execSQL(query);
        }
    }

    /**
     * Inserts one row per element of objJsonArray. Trip code, departure time and arrival time come
     * from objBusObject and are copied onto every row. A missing key or a bad number throws and is
     * caught below; there is no transaction, so rows inserted before the failure stay and the rest
     * are skipped.
     */
    public void insertPassengerManifestOrBookingHistory(int intConductorId, int intTripId, JSONArray objJsonArray, JSONObject objBusObject) {
        SQLiteDatabase objSqLiteDatabase = this.getWritableDatabase();
        try {
            for (int i = 0; i < objJsonArray.length(); i++) {
                JSONObject jsonObject = objJsonArray.getJSONObject(i);
                ContentValues objContentValues = new ContentValues();
                objContentValues.put(KEY_CONDUCTOR_ID, intConductorId);
                objContentValues.put(KEY_BOOKING_REFERENCE, jsonObject.getString("booking_reference"));
                objContentValues.put(KEY_BOOKING_DATE, jsonObject.getString("booking_datetime"));
                // The travel date is filled from booking_datetime, the same value as the booking
                // date.
                objContentValues.put(KEY_TRAVEL_DATE, jsonObject.getString("booking_datetime"));
                objContentValues.put(KEY_BOOKING_TIME, jsonObject.getString("booking_time"));
                objContentValues.put(KEY_BUS_NUMBER, "");
                objContentValues.put(KEY_LUGGAGE_TOTAL, jsonObject.getString("luggage_subtotal"));
                objContentValues.put(KEY_TICKET_NUMBER, jsonObject.getString("ticketId"));
                objContentValues.put(KEY_PASSENGER_NAME, jsonObject.getString("name"));
                objContentValues.put(KEY_CONTACT_NUMBER, jsonObject.getString("mobile"));
                objContentValues.put(KEY_TRIP_ID, intTripId);
                objContentValues.put(KEY_TRIP_CODE, objBusObject.getString("tripcode"));
                objContentValues.put(KEY_BOARDING_POINT, jsonObject.getString("boardingPoint"));
                objContentValues.put(KEY_DROPPING_POINT, jsonObject.getString("to_location"));
                objContentValues.put(KEY_PICK_UP_TIME, objBusObject.getString("departure_time"));
                objContentValues.put(KEY_DROP_TIME, objBusObject.getString("arrival_time"));
                // seat_id arrives as a string. "12" stores the seat name, while "0" or a negative
                // value stores "ST". A non-numeric value throws NumberFormatException, which ends
                // the whole loop.
                if (Integer.parseInt(objJsonArray.getJSONObject(i).getString("seat_id")) > 0) {
                    objContentValues.put(KEY_SEAT_NAME, jsonObject.getString("seat"));
                } else {
                    objContentValues.put(KEY_SEAT_NAME, "ST");
                }
                objContentValues.put(KEY_SOURCE, jsonObject.getString("from_location"));
                objContentValues.put(KEY_DESTINATION, jsonObject.getString("to_location"));
                objContentValues.put(KEY_SUB_TOTAL, jsonObject.getString("sub_total"));
                objContentValues.put(KEY_TOTAL, jsonObject.getString("total"));
                objContentValues.put(KEY_DISCOUNT, jsonObject.getString("discount_amount"));
                objContentValues.put(KEY_VOUCHER_AMOUNT, "");
                // org.json's getInt also accepts a numeric string such as "3" and throws if the
                // value cannot be read as a number.
                objContentValues.put(KEY_CURRENCY_ID, jsonObject.getInt("currencyId"));
                objContentValues.put(KEY_CURRENCY_NAME, jsonObject.getString("code"));
                // New rows start as "false", so they are not exported by getLocallyUpdatedTicket
                // and can be removed by deleteConditional.
                objContentValues.put(KEY_LOCALLY_UPDATED, "false");
                objContentValues.put(KEY_LOCAL_LAT_LNG, "");

                objContentValues.put(KEY_PRINT_COUNT, jsonObject.getInt("print_count"));
                objContentValues.put(KEY_CHECK_IN, jsonObject.getInt("checkIn"));
                objContentValues.put(KEY_CHECK_OUT, jsonObject.getInt("checkOut"));

                // Only the presence of the staff key matters; its value is ignored. The result is
                // stored as "true" or "false".
                if (jsonObject.has("staff")) {
                    objContentValues.put(KEY_STAFF_SEAT, String.valueOf(true));
                } else {
                    objContentValues.put(KEY_STAFF_SEAT, String.valueOf(false));
                }

                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a rejected
                // row is only visible in this log line.
                long lngResult = objSqLiteDatabase.insert(TABLE_PASSENGER_BOOKING_HISTORY, null, objContentValues);
                System.out.println("Final Row Insert=>" + lngResult);
            }
            objSqLiteDatabase.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            objSqLiteDatabase.close();
        }
    }

    /**
     * Returns true when at least one row matches both the ticket number and the conductor. The
     * ticket number is bound as a parameter, while the int conductor id is concatenated into the
     * SQL.
     */
    public boolean checkTicket(String strTicketNo, int intConductorId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " WHERE " + KEY_TICKET_NUMBER + "=?"
                + " AND " + KEY_CONDUCTOR_ID + "=" + intConductorId;
        Cursor objCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(strTicketNo)});
        boolean boolFound = objCursor.moveToFirst();
        objCursor.close();
        db.close();
        return boolFound;
    }

    /**
     * Returns a user message and only writes when the check-in/check-out sequence allows it. A
     * ticket is either not found, checked in, or checked in and then checked out. The cursor and
     * database are closed before updateCheckInCheckOutStatus runs, because that method opens the
     * database again itself. The update it triggers matches by ticket number alone, not by
     * conductor.
     */
    public String validateTicket(String strTicketNo, int intConductorId, boolean boolIn, String latLng) {
        String msg;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " WHERE " + KEY_TICKET_NUMBER + "=?"
                + " AND " + KEY_CONDUCTOR_ID + "=" + intConductorId;
        Cursor objCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(strTicketNo)});
        if (objCursor.moveToFirst()) {
            if (boolIn) {
                // Example: with check_in 0, a check-in request sets check_in to 1, flags the row
                // "true" and stores latLng. With check_in 1, only the "already" message comes back
                // and nothing is written.
                if (objCursor.getInt(objCursor.getColumnIndex(KEY_CHECK_IN)) == 0) {
                    objCursor.close();
                    db.close();
                    updateCheckInCheckOutStatus(strTicketNo, boolIn, true, latLng);
                    msg = "Passenger checked in";
                } else {
                    objCursor.close();
                    db.close();
                    msg = "Passenger has already been checked in";
                }
            } else {
                // A check-out is refused while check_in is still 0, so a passenger can never be
                // checked out without first being checked in.
                if (objCursor.getInt(objCursor.getColumnIndex(KEY_CHECK_IN)) == 0) {
                    objCursor.close();
                    db.close();
                    msg = "Passenger is yet to check in";
                } else {
                    if (objCursor.getInt(objCursor.getColumnIndex(KEY_CHECK_OUT)) == 0) {
                        objCursor.close();
                        db.close();
                        // boolIn is false here, so the update sets check_out and leaves check_in
                        // as it is.
                        updateCheckInCheckOutStatus(strTicketNo, boolIn, true, latLng);
                        msg = "Passenger checked out";
                    } else {
                        objCursor.close();
                        db.close();
                        msg = "Passenger has been already checked out";
                    }
                }
            }
        } else {
            objCursor.close();
            db.close();
            msg = "Invalid ticket number";
        }
        return msg;
    }

    /**
     * Maps every row for the conductor to a PassengerManifest in table order. If any row throws
     * while being read, the loop stops and the caller gets the list as filled up to that point.
     */
    public ArrayList<PassengerManifest> getPassengerManifestOrBookingHistory(int intConductorId) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ArrayList<PassengerManifest> arrobjPassengerManifests = new ArrayList<>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " WHERE " + KEY_CONDUCTOR_ID + "=" + intConductorId;
            Cursor objCursor = sqLiteDatabase.rawQuery(selectQuery, null);
            System.out.println("Final History size=>" + objCursor.getCount());
            if (objCursor.moveToFirst()) {
                do {
                    PassengerManifest objPassengerManifests = new PassengerManifest();
                    objPassengerManifests.setStrTicketId(objCursor.getString(objCursor.getColumnIndex(KEY_TICKET_NUMBER)));
                    objPassengerManifests.setStrPassengerName(objCursor.getString(objCursor.getColumnIndex(KEY_PASSENGER_NAME)));
                    objPassengerManifests.setStrContactNumber(objCursor.getString(objCursor.getColumnIndex(KEY_CONTACT_NUMBER)));
                    objPassengerManifests.setStrTripCode(objCursor.getString(objCursor.getColumnIndex(KEY_TRIP_CODE)));
                    objPassengerManifests.setStrBusTitle(objCursor.getString(objCursor.getColumnIndex(KEY_BUS_NUMBER)));
                    objPassengerManifests.setStrBoardingPoint(objCursor.getString(objCursor.getColumnIndex(KEY_BOARDING_POINT)));
                    objPassengerManifests.setStrDroppingPoint(objCursor.getString(objCursor.getColumnIndex(KEY_DROPPING_POINT)));
                    objPassengerManifests.setStrPickUpTime(objCursor.getString(objCursor.getColumnIndex(KEY_PICK_UP_TIME)));
                    objPassengerManifests.setStrDropTime(objCursor.getString(objCursor.getColumnIndex(KEY_DROP_TIME)));
                    objPassengerManifests.setStrSeatNumber(objCursor.getString(objCursor.getColumnIndex(KEY_SEAT_NAME)));
                    objPassengerManifests.setIntTripId(objCursor.getInt(objCursor.getColumnIndex(KEY_TRIP_ID)));
                    objPassengerManifests.setIntCheckIn(objCursor.getInt(objCursor.getColumnIndex(KEY_CHECK_IN)));
                    objPassengerManifests.setIntCheckOut(objCursor.getInt(objCursor.getColumnIndex(KEY_CHECK_OUT)));
                    objPassengerManifests.setStrSource(objCursor.getString(objCursor.getColumnIndex(KEY_SOURCE)));
                    objPassengerManifests.setStrDestination(objCursor.getString(objCursor.getColumnIndex(KEY_DESTINATION)));
                    objPassengerManifests.setStrBookingReference(objCursor.getString(objCursor.getColumnIndex(KEY_BOOKING_REFERENCE)));
                    objPassengerManifests.setStrBookingDateTime(objCursor.getString(objCursor.getColumnIndex(KEY_BOOKING_DATE)));
                    objPassengerManifests.setStrBookingTime(objCursor.getString(objCursor.getColumnIndex(KEY_BOOKING_TIME)));
                    // luggage_total is text. An empty or null value makes Float.parseFloat throw,
                    // which ends the loop through the catch below.
                    objPassengerManifests.setFltLuggageTotal(Float.parseFloat(objCursor.getString(objCursor.getColumnIndex(KEY_LUGGAGE_TOTAL))));
                    objPassengerManifests.setStrSubTotal(objCursor.getString(objCursor.getColumnIndex(KEY_SUB_TOTAL)));
                    objPassengerManifests.setStrTotal(objCursor.getString(objCursor.getColumnIndex(KEY_TOTAL)));
                    objPassengerManifests.setStrDiscount(objCursor.getString(objCursor.getColumnIndex(KEY_DISCOUNT)));
                    objPassengerManifests.setStrCurrencyTitle(objCursor.getString(objCursor.getColumnIndex(KEY_CURRENCY_NAME)));
                    objPassengerManifests.setIntCurrencyId(objCursor.getInt(objCursor.getColumnIndex(KEY_CURRENCY_ID)));
                    objPassengerManifests.setIntPrintCount(objCursor.getInt(objCursor.getColumnIndex(KEY_PRINT_COUNT)));
                    // Boolean.parseBoolean is true only for "true" (ignoring case); NULL or any
                    // other text gives false.
                    objPassengerManifests.setLocallyUpdated(Boolean.parseBoolean(objCursor.getString(objCursor.getColumnIndex(KEY_LOCALLY_UPDATED))));
                    objPassengerManifests.setBoolStaffSeat(Boolean.parseBoolean(objCursor.getString(objCursor.getColumnIndex(KEY_STAFF_SEAT))));

                    arrobjPassengerManifests.add(objPassengerManifests);
                } while (objCursor.moveToNext());
            }
            objCursor.close();
            sqLiteDatabase.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            sqLiteDatabase.close();
        }
        return arrobjPassengerManifests;
    }

    /**
     * boolFlag chooses which column is set to 1: check_in when true, check_out when false. The
     * other column is left untouched. boolStatus becomes the "true"/"false" sync flag and
     * strLatLong replaces the stored location. Every row with this ticket number is updated,
     * whatever its conductor.
     */
    public void updateCheckInCheckOutStatus(String strTicketNo, boolean boolFlag, boolean boolStatus, String strLatLong) {
        SQLiteDatabase objSqLiteDatabase = this.getWritableDatabase();
        try {
            ContentValues objContentValues = new ContentValues();
            if (boolFlag) {
                objContentValues.put(KEY_CHECK_IN, 1);
            } else {
                objContentValues.put(KEY_CHECK_OUT, 1);
            }
            objContentValues.put(KEY_LOCALLY_UPDATED, String.valueOf(boolStatus));
            objContentValues.put(KEY_LOCAL_LAT_LNG, strLatLong);

            int result = objSqLiteDatabase.update(TABLE_PASSENGER_BOOKING_HISTORY, objContentValues,
                    KEY_TICKET_NUMBER + "=?", new String[]{String.valueOf(strTicketNo)});
            System.out.println("Final Update=>" + result);
            objSqLiteDatabase.close();
        } catch (Exception ex) {
            objSqLiteDatabase.close();
            ex.printStackTrace();
        }
    }

    /**
     * Deletes rows whose flag is "false". Rows still flagged "true", meaning changes made on the
     * device that have not been cleared, survive the delete.
     */
    public void deleteConditional() {
        SQLiteDatabase objSqLiteDatabase = this.getWritableDatabase();
        String strFalse = String.valueOf(false);
        int row = objSqLiteDatabase.delete(TABLE_PASSENGER_BOOKING_HISTORY, KEY_LOCALLY_UPDATED + "='" + strFalse + "'", null);
        System.out.println("Final Row affected=>" + row);
        objSqLiteDatabase.close();
    }

    /**
     * Checks all conductors' rows and returns true as soon as one flagged "true" exists.
     */
    public boolean checkLocallyUpdatedTickets() {
        SQLiteDatabase db = this.getReadableDatabase();
        String strTrue = String.valueOf(true);
        String selectQuery = "SELECT * FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " WHERE " + KEY_LOCALLY_UPDATED + "='" + strTrue + "'";
        Cursor objCursor = db.rawQuery(selectQuery, null);
        boolean boolFound = objCursor.moveToFirst();
        objCursor.close();
        db.close();
        return boolFound;
    }

    /**
     * COUNT with no GROUP BY always yields exactly one row, so the else branch only guards the
     * close calls and 0 is returned from the initial value.
     */
    public int getCheckInCount(int intConductorId) {
        int intCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(" + KEY_ID + ") FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " Where " + KEY_CHECK_IN + "=" + 1
                + " AND " + KEY_CONDUCTOR_ID + "=" + intConductorId;
        Cursor objCursor = db.rawQuery(selectQuery, null);
        if (objCursor.moveToFirst()) {
            intCount = objCursor.getInt(0);
            objCursor.close();
            db.close();
            System.out.println("Final Check In Count=>" + intCount);
        } else {
            objCursor.close();
            db.close();
        }
        return intCount;
    }

    /**
     * Counts every row stored for the conductor, whether or not the passenger has boarded.
     */
    public int getTotalCount(int intConductorId) {
        int intCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(" + KEY_ID + ") FROM " + TABLE_PASSENGER_BOOKING_HISTORY
                + " Where " + KEY_CONDUCTOR_ID + "=" + intConductorId;
        Cursor objCursor = db.rawQuery(selectQuery, null);
        if (objCursor.moveToFirst()) {
            intCount = objCursor.getInt(0);
            objCursor.close();
            db.close();
            System.out.println("Final Total Count=>" + intCount);
        } else {
            objCursor.close();
            db.close();
        }
        return intCount;
    }

    /**
     * Counts rows whose check_out is 1 for the conductor; these are a subset of the checked-in
     * rows because validateTicket requires check-in first.
     */
    public int getCheckOutCount(int intConductorId) {
        int intCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT COUNT(" + KEY_ID + ") FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " Where " + KEY_CHECK_OUT + "=" + 1
                + " AND " + KEY_CONDUCTOR_ID + "=" + intConductorId;
        Cursor objCursor = db.rawQuery(selectQuery, null);
        if (objCursor.moveToFirst()) {
            intCount = objCursor.getInt(0);
            objCursor.close();
            db.close();
            System.out.println("Final Check Out Count=>" + intCount);
        } else {
            objCursor.close();
            db.close();
        }
        return intCount;
    }

    /**
     * Builds one JSON object per row flagged "true", across all conductors, with keys tripId,
     * ticketId, latitude_longitude and usually checkInOutStatus. The trip id is read as a string
     * even though the column is INTEGER.
     */
    public JSONArray getLocallyUpdatedTicket() {
        SQLiteDatabase objSQLiteDatabase = this.getReadableDatabase();
        JSONArray objJsonArray = new JSONArray();
        try {
            String strTrue = String.valueOf(true);
            String selectQuery = "SELECT * FROM " + TABLE_PASSENGER_BOOKING_HISTORY + " WHERE " + KEY_LOCALLY_UPDATED + "='" + strTrue + "'";
            Cursor objCursor = objSQLiteDatabase.rawQuery(selectQuery, null);
            if (objCursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tripId", objCursor.getString(objCursor.getColumnIndex(KEY_TRIP_ID)));
                    jsonObject.put("ticketId", objCursor.getString(objCursor.getColumnIndex(KEY_TICKET_NUMBER)));
                    jsonObject.put("latitude_longitude", objCursor.getString(objCursor.getColumnIndex(KEY_LOCAL_LAT_LNG)));
                    // A checked-out ticket reports false, a checked-in one true
                    if (objCursor.getInt(objCursor.getColumnIndex(KEY_CHECK_OUT)) > 0) {
                        jsonObject.put("checkInOutStatus", false);
                    } else if (objCursor.getInt(objCursor.getColumnIndex(KEY_CHECK_IN)) > 0) {
                        jsonObject.put("checkInOutStatus", true);
                    }

                    objJsonArray.put(jsonObject);
                } while (objCursor.moveToNext());
            }
            objCursor.close();
            objSQLiteDatabase.close();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        System.out.println("Final Locally=>" + objJsonArray.toString());
        return objJsonArray;
    }

    /**
     * Expects an array of plain ticket-number strings. Each one is reset to "false", which stops
     * it from being exported and lets deleteConditional remove it. An element that cannot be read
     * as a string is logged and skipped, and the remaining elements are still processed.
     */
    public void updateOfflineStatusForTicket(JSONArray objJsonArray) {
        SQLiteDatabase objSQLiteDatabase = this.getWritableDatabase();
        for (int i = 0; i < objJsonArray.length(); i++) {
            ContentValues objContentValues = new ContentValues();
            objContentValues.put(KEY_LOCALLY_UPDATED, String.valueOf(false));
            try {
                long lngResult = objSQLiteDatabase.update(TABLE_PASSENGER_BOOKING_HISTORY, objContentValues,
                        KEY_TICKET_NUMBER + "=?", new String[]{objJsonArray.getString(i)});
                System.out.println("Final updated=>" + lngResult);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        objSQLiteDatabase.close();
    }

    /**
     * Resets the sync flag of every row carrying this one ticket number.
     */
    public void updateOfflineStatusForATicket(String strTicket) {
        SQLiteDatabase objSQLiteDatabase = this.getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put(KEY_LOCALLY_UPDATED, String.valueOf(false));
        long lngResult = objSQLiteDatabase.update(TABLE_PASSENGER_BOOKING_HISTORY, objContentValues,
                KEY_TICKET_NUMBER + "=?", new String[]{String.valueOf(strTicket)});
        System.out.println("Final updated=>" + lngResult);
    }

    /**
     * The table name is concatenated straight into the SQL, so the caller must pass a real table
     * name such as TABLE_PASSENGER_BOOKING_HISTORY. Every row in that table is deleted, whatever
     * its sync flag.
     */
    public void deleteAllRecords(String TABLE_NAME) {
        SQLiteDatabase objSqLiteDatabase = this.getWritableDatabase();
        try {
            objSqLiteDatabase.execSQL("delete from " + TABLE_NAME);
        } catch (Exception ex) {
            objSqLiteDatabase.close();
            ex.printStackTrace();
        }
        objSqLiteDatabase.close();
    }

    /**
     * Each element needs a boolean flag and a ticketId: true sets check_in to 1, false sets
     * check_out to 1. The sync flag is not touched, so these changes are not marked for export. A
     * missing or bad flag throws out of the method, and updates already made for earlier elements
     * stay applied.
     */
    public void updateLocalStatusWithNew(JSONArray objStatusArray) throws JSONException {
        SQLiteDatabase objSQLiteDatabase = this.getWritableDatabase();
        for (int i = 0; i < objStatusArray.length(); i++) {
            ContentValues objContentValues = new ContentValues();
            if (objStatusArray.getJSONObject(i).getBoolean("flag")) {
                objContentValues.put(KEY_CHECK_IN, 1);
            } else {
                objContentValues.put(KEY_CHECK_OUT, 1);
            }
            try {
                // A missing ticketId is caught here, so only that element is skipped.
                long lngResult = objSQLiteDatabase.update(TABLE_PASSENGER_BOOKING_HISTORY, objContentValues,
                        KEY_TICKET_NUMBER + "=?", new String[]{objStatusArray.getJSONObject(i).getString("ticketId")});
                System.out.println("Final updated=>" + lngResult);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        objSQLiteDatabase.close();
    }
}
