/*
 * Mutable holder for one passenger booking row, filled through setters and read back by the check
 * in/out and printing code. Only some fields have getters; the rest can be set but not read back
 * through this class. Money values are kept as text while the luggage total is a float, so callers
 * parse or format amounts themselves. Every field starts at the Java default: null for strings, 0
 * for numbers and false for flags, until a setter runs.
 */
package com.dorrito.dispatch.model;

public class PassengerManifest {
    /**
     * Ticket id is text, so leading zeros or letters survive unchanged.
     */
    private String strTicketId;
    private String strPassengerName;
    private String strContactNumber;
    private String strTripCode;
    private String strBusTitle;
    private String strBoardingPoint;
    private String strDroppingPoint;
    private String strPickUpTime;
    private String strDropTime;
    private String strSeatNumber;
    /**
     * Trip id has a setter only; the trip code string is the readable form.
     */
    private int intTripId;
    /**
     * Check-in and check-out are ints rather than booleans, so whatever values the store writes
     * pass through unchanged; both are 0 until set.
     */
    private int intCheckIn;
    private int intCheckOut;
    private String strSource;
    private String strDestination;
    private String strBookingReference;
    /**
     * Booking date-time and booking time are separate strings with no parsing here; any conversion
     * happens where they are read.
     */
    private String strBookingDateTime;
    private String strBookingTime;
    /**
     * A float, unlike the other amounts, so it carries binary rounding; format it before display.
     */
    private float fltLuggageTotal;
    /**
     * Subtotal, total and discount stay as strings; to show one, Constant.getFormattedAmount turns
     * "12.5" into "12.50".
     */
    private String strSubTotal;
    private String strTotal;
    private String strDiscount;
    private String strCurrencyTitle;
    /**
     * The numeric currency id sits beside the printable currency title, and nothing here keeps the
     * two in step.
     */
    private int intCurrencyId;
    /**
     * Defaults to 0 until set.
     */
    private int intPrintCount;
    /**
     * Defaults to false; set true once the row has been changed on the device.
     */
    private boolean locallyUpdated;
    /**
     * A staff seat flag, false unless set.
     */
    private boolean boolStaffSeat;

    public String getStrTicketId() {
        return strTicketId;
    }

    public void setStrTicketId(String strTicketId) {
        this.strTicketId = strTicketId;
    }

    public String getStrPassengerName() {
        return strPassengerName;
    }

    public void setStrPassengerName(String strPassengerName) {
        this.strPassengerName = strPassengerName;
    }

    public String getStrContactNumber() {
        return strContactNumber;
    }

    public void setStrContactNumber(String strContactNumber) {
        this.strContactNumber = strContactNumber;
    }

    public String getStrTripCode() {
        return strTripCode;
    }

    public void setStrTripCode(String strTripCode) {
        this.strTripCode = strTripCode;
    }

    public void setStrBusTitle(String strBusTitle) {
        this.strBusTitle = strBusTitle;
    }

    public String getStrBoardingPoint() {
        return strBoardingPoint;
    }

    public void setStrBoardingPoint(String strBoardingPoint) {
        this.strBoardingPoint = strBoardingPoint;
    }

    public String getStrDroppingPoint() {
        return strDroppingPoint;
    }

    public void setStrDroppingPoint(String strDroppingPoint) {
        this.strDroppingPoint = strDroppingPoint;
    }

    public String getStrPickUpTime() {
        return strPickUpTime;
    }

    public void setStrPickUpTime(String strPickUpTime) {
        this.strPickUpTime = strPickUpTime;
    }

    public String getStrDropTime() {
        return strDropTime;
    }

    public void setStrDropTime(String strDropTime) {
        this.strDropTime = strDropTime;
    }

    public String getStrSeatNumber() {
        return strSeatNumber;
    }

    public void setStrSeatNumber(String strSeatNumber) {
        this.strSeatNumber = strSeatNumber;
    }

    public void setIntTripId(int intTripId) {
        this.intTripId = intTripId;
    }

    public int getIntCheckIn() {
        return intCheckIn;
    }

    public void setIntCheckIn(int intCheckIn) {
        this.intCheckIn = intCheckIn;
    }

    public int getIntCheckOut() {
        return intCheckOut;
    }

    public void setIntCheckOut(int intCheckOut) {
        this.intCheckOut = intCheckOut;
    }

    public String getStrSource() {
        return strSource;
    }

    public void setStrSource(String strSource) {
        this.strSource = strSource;
    }

    public String getStrDestination() {
        return strDestination;
    }

    public void setStrDestination(String strDestination) {
        this.strDestination = strDestination;
    }

    public void setStrBookingReference(String strBookingReference) {
        this.strBookingReference = strBookingReference;
    }

    public void setStrBookingDateTime(String strBookingDateTime) {
        this.strBookingDateTime = strBookingDateTime;
    }

    public void setStrBookingTime(String strBookingTime) {
        this.strBookingTime = strBookingTime;
    }

    public void setFltLuggageTotal(float fltLuggageTotal) {
        this.fltLuggageTotal = fltLuggageTotal;
    }

    public void setStrSubTotal(String strSubTotal) {
        this.strSubTotal = strSubTotal;
    }

    public String getStrTotal() {
        return strTotal;
    }

    public void setStrTotal(String strTotal) {
        this.strTotal = strTotal;
    }

    public void setStrDiscount(String strDiscount) {
        this.strDiscount = strDiscount;
    }

    public String getStrCurrencyTitle() {
        return strCurrencyTitle;
    }

    public void setStrCurrencyTitle(String strCurrencyTitle) {
        this.strCurrencyTitle = strCurrencyTitle;
    }

    public void setIntCurrencyId(int intCurrencyId) {
        this.intCurrencyId = intCurrencyId;
    }

    public void setIntPrintCount(int intPrintCount) {
        this.intPrintCount = intPrintCount;
    }

    public void setLocallyUpdated(boolean locallyUpdated) {
        this.locallyUpdated = locallyUpdated;
    }

    public boolean isBoolStaffSeat() {
        return boolStaffSeat;
    }

    public void setBoolStaffSeat(boolean boolStaffSeat) {
        this.boolStaffSeat = boolStaffSeat;
    }
}
