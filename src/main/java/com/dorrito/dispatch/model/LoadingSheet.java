/*
 * Builds one read-only record from a server JSON object and keeps only the delivery status
 * changeable afterwards. The constructor reads every field eagerly, so a bad object fails at once
 * rather than when a getter runs.
 */
package com.dorrito.dispatch.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One consignment handed over to a bus or van (an item of ConsignmentHandOverList)
 */
public class LoadingSheet {
    private int intItemNumber;
    private String strParcelId, strItemName, strItemCost, strCurrencyName, strSenderName, strSenderPhone,
            strLoadedBy, strDispatchedDate, strPickUpLocation, strSource, strDropLocation, strDestination;
    private boolean boolStatus;

    /**
     * Each getX call throws JSONException if its key is missing or cannot be coerced, so one
     * absent field rejects the whole item. Android's getString turns numbers into text, so an
     * itemCost of 12.5 is stored as "12.5".
     */
    public LoadingSheet(JSONObject objJsonObject) throws JSONException {
        // The server's "id" is kept as the item number; the parcel number is a separate string.
        intItemNumber = objJsonObject.getInt("id");
        strParcelId = objJsonObject.getString("parcelNo");
        strItemName = objJsonObject.getString("itemName");
        strItemCost = objJsonObject.getString("itemCost");
        strCurrencyName = objJsonObject.getString("currency");
        strSenderName = objJsonObject.getString("senderName");
        strSenderPhone = objJsonObject.getString("senderPhone");
        strLoadedBy = objJsonObject.getString("loadedBy");
        strDispatchedDate = objJsonObject.getString("dispatchedDate");
        strPickUpLocation = objJsonObject.getString("pickupLocation");
        strSource = objJsonObject.getString("source");
        strDropLocation = objJsonObject.getString("dropLocation");
        strDestination = objJsonObject.getString("destination");
        // getBoolean also accepts the strings "true" and "false"; any other value throws.
        boolStatus = objJsonObject.getBoolean("status");
    }

    public int getIntItemNumber() {
        return intItemNumber;
    }

    public String getStrParcelId() {
        return strParcelId;
    }

    public String getStrItemName() {
        return strItemName;
    }

    public String getStrItemCost() {
        return strItemCost;
    }

    public String getStrCurrencyName() {
        return strCurrencyName;
    }

    public String getStrSenderName() {
        return strSenderName;
    }

    public String getStrSenderPhone() {
        return strSenderPhone;
    }

    public String getStrLoadedBy() {
        return strLoadedBy;
    }

    public String getStrDispatchedDate() {
        return strDispatchedDate;
    }

    public String getStrPickUpLocation() {
        return strPickUpLocation;
    }

    public String getStrSource() {
        return strSource;
    }

    public String getStrDropLocation() {
        return strDropLocation;
    }

    public String getStrDestination() {
        return strDestination;
    }

    public boolean isBoolStatus() {
        return boolStatus;
    }

    /**
     * The one setter in the class, so status is the only field a screen can change after parsing.
     */
    public void setBoolStatus(boolean boolStatus) {
        this.boolStatus = boolStatus;
    }
}
