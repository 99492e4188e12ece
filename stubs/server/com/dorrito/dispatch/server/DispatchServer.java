/*
 * Stand-in for the dispatch server that the app's CallApi talks to (the contract is
 * ../shared/API.md). It loads seed.json beside it, keeps its state in memory, checks the token,
 * and computes every answer from its data: check-ins, offline uploads, parcel check-ins and
 * hand-over decisions change what later calls return.
 * Run on its own: main serves on 127.0.0.1:8080 (or the port given).
 */
package com.dorrito.dispatch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispatchServer {
    private static final String[] HAND_OVER_KEYS = {"id", "parcelNo", "itemName", "itemCost", "currency",
            "senderName", "senderPhone", "loadedBy", "dispatchedDate", "pickupLocation", "source",
            "dropLocation", "destination", "status"};
    private static final String[] PARCEL_KEYS = {"parcelNo", "senderName", "pickup_id", "return_id"};

    private final Set<String> setTokens = new HashSet<>();
    private JSONObject objData;
    private HttpServer objHttpServer;

    /** An answer other than 200: the HTTP code and its message */
    private static class Refused extends JSONException {
        final int intCode;

        Refused(int intCode, String strMessage) {
            super(strMessage);
            this.intCode = intCode;
        }
    }

    public static void main(String[] args) throws Exception {
        int intPort = new DispatchServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Dispatch server stand-in on http://127.0.0.1:" + intPort + "/api/");
    }

    /** Serves on 127.0.0.1 (port 0: a free one); returns the port */
    public int start(int intPort) throws IOException, JSONException {
        objData = new JSONObject(new String(getClass().getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8));
        objHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), intPort), 0);
        objHttpServer.createContext("/api/", this::handle);
        objHttpServer.start();
        return objHttpServer.getAddress().getPort();
    }

    public void stop() {
        objHttpServer.stop(0);
    }

    /** The seed data with the server's changes, for a look at its state */
    public synchronized JSONObject getData() {
        return objData;
    }

    private synchronized void handle(HttpExchange objExchange) throws IOException {
        String strCall = objExchange.getRequestURI().getPath().substring("/api/".length());
        String strBody = new String(objExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int intCode = 200;
        Object objAnswer;
        try {
            if (strCall.equals("login")) {
                objAnswer = login(new JSONObject(strBody));
            } else if (!setTokens.contains(objExchange.getRequestHeaders().getFirst("authorization"))) {
                throw new Refused(401, "Unauthorized");
            } else {
                objAnswer = answer(strCall, strBody);
            }
        } catch (JSONException e) {
            intCode = e instanceof Refused ? ((Refused) e).intCode : 400;
            Map<String, Object> mapAnswer = new HashMap<>();
            mapAnswer.put("message", e.getMessage());
            if (intCode != 403) {
                mapAnswer.put("isSuccess", false);
            }
            objAnswer = new JSONObject(mapAnswer);
        }
        byte[] arrBytes = objAnswer.toString().getBytes(StandardCharsets.UTF_8);
        objExchange.getResponseHeaders().set("Content-Type", "application/json");
        objExchange.sendResponseHeaders(intCode, arrBytes.length);
        try (OutputStream objOutputStream = objExchange.getResponseBody()) {
            objOutputStream.write(arrBytes);
        }
    }

    private JSONObject answer(String strCall, String strBody) throws JSONException {
        switch (strCall) {
            case "ConductorList":
                return new JSONObject().put("conductorList", options("conductors", "name", null))
                        .put("vanList", options("vans", "name", null));
            case "BusesVanList":
                JSONArray objList = options("buses", "reg_no", "bus");
                JSONArray objVans = options("vans", "name", "van");
                for (int i = 0; i < objVans.length(); i++) {
                    objList.put(objVans.get(i));
                }
                return new JSONObject().put("busVanList", objList);
            case "OffLinePassengerCheckInOut":
                return offlineCheckInOut(new JSONArray(strBody));
        }
        JSONObject objRequest = new JSONObject(strBody);
        switch (strCall) {
            case "GetConductorAssignedTrip":
                return assignedTrip(objRequest.getString("cId"));
            case "PassengersManifest":
                return manifest(objRequest.getString("tripId"));
            case "PassengerCheckIn":
            case "PassengerCheckOut":
                JSONObject objBooking = find(bookings(objRequest.getString("tripId")), "ticketId", objRequest.getString("ticketId"));
                if (objBooking == null) {
                    throw new Refused(403, "Invalid ticket number");
                }
                return message(checkInOut(objBooking, strCall.equals("PassengerCheckIn"), "Passenger checked in",
                        "Passenger has already been checked in", "Passenger is yet to check in",
                        "Passenger checked out", "Passenger has been already checked out"));
            case "ConsignmentHandOverList":
                JSONArray objSheet = new JSONArray();
                JSONArray objHandOvers = objData.getJSONArray("handovers");
                for (int i = 0; i < objHandOvers.length(); i++) {
                    JSONObject objHandOver = objHandOvers.getJSONObject(i);
                    if (objHandOver.getString("busVanId").equals(objRequest.getString("id"))
                            && objHandOver.getString("type").equals(objRequest.getString("type"))) {
                        objSheet.put(new JSONObject(objHandOver, HAND_OVER_KEYS));
                    }
                }
                return new JSONObject().put("isSuccess", true).put("data", objSheet);
            case "ConsignmentHandOverAccept":
                return handOverDecision(objRequest.getString("id"), objRequest.getString("status"));
            case "ConsignmentItemDetails":
                return new JSONObject().put("isSuccess", true).put("data", new JSONObject(parcel(objRequest), PARCEL_KEYS));
            case "ConsignmentItemCheckIn":
            case "ConsignmentItemCheckOut":
                return message(checkInOut(parcel(objRequest), strCall.equals("ConsignmentItemCheckIn"), "Parcel item checked in",
                        "Parcel item already checked in", "Parcel item is yet to check in",
                        "Parcel item checked out", "Parcel item already checked out"));
        }
        throw new Refused(404, "Unknown call " + strCall);
    }

    private JSONObject login(JSONObject objRequest) throws JSONException {
        JSONArray objUsers = objData.getJSONArray("users");
        for (int i = 0; i < objUsers.length(); i++) {
            JSONObject objUser = objUsers.getJSONObject(i);
            if (objUser.getString("username").equals(objRequest.optString("username"))
                    && objUser.getString("password").equals(objRequest.optString("password"))) {
                String strToken = UUID.randomUUID().toString();
                setTokens.add(strToken);
                return message("Login successful").put("isSuccess", true).put("token", strToken);
            }
        }
        return message("Invalid username or password").put("isSuccess", false);
    }

    /** value/label pairs of a list of the seed, with a type when one is given */
    private JSONArray options(String strList, String strLabelKey, String strType) throws JSONException {
        JSONArray objOptions = new JSONArray();
        JSONArray objList = objData.getJSONArray(strList);
        for (int i = 0; i < objList.length(); i++) {
            JSONObject objItem = objList.getJSONObject(i);
            objOptions.put(new JSONObject().put("value", objItem.getString("id"))
                    .put("label", objItem.getString(strLabelKey)).putOpt("type", strType));
        }
        return objOptions;
    }

    private JSONObject assignedTrip(String strConductorId) throws JSONException {
        JSONObject objTrip = find(objData.getJSONArray("trips"), "conductorId", strConductorId);
        if (objTrip == null) {
            return message("No trip assigned").put("isSuccess", false);
        }
        JSONObject objBus = find(objData.getJSONArray("buses"), "id", objTrip.getString("busId"));
        JSONArray objBookings = objTrip.getJSONArray("bookings");
        int intCheckedIn = 0, intCheckedOut = 0;
        for (int i = 0; i < objBookings.length(); i++) {
            intCheckedIn += objBookings.getJSONObject(i).getInt("checkIn");
            intCheckedOut += objBookings.getJSONObject(i).getInt("checkOut");
        }
        JSONObject objSeats = new JSONObject().put("busCapacity", objBus.getInt("capacity"))
                .put("totalConfirmed", objBookings.length()).put("totalCheckedIn", intCheckedIn)
                .put("totalcheckedOut", intCheckedOut);
        return new JSONObject().put("isSuccess", true).put("tripinfo", new JSONObject()
                .put("tripid", objTrip.getString("tripid")).put("tripcode", objTrip.getString("tripcode"))
                .put("bus_info", new JSONObject().put("id", objBus.getString("id")).put("reg_no", objBus.getString("reg_no")))
                .put("seatsResult", objSeats));
    }

    private JSONObject manifest(String strTripId) throws JSONException {
        JSONObject objTrip = find(objData.getJSONArray("trips"), "tripid", strTripId);
        JSONObject objBus = new JSONObject().put("tripcode", "").put("departure_time", "").put("arrival_time", "");
        if (objTrip == null) {
            return new JSONObject().put("booking_arr", new JSONArray()).put("bus_arr", objBus);
        }
        return new JSONObject().put("booking_arr", objTrip.getJSONArray("bookings"))
                .put("bus_arr", new JSONObject(objTrip, new String[]{"tripcode", "departure_time", "arrival_time"}));
    }

    /** The bookings of a trip; none for an unknown trip */
    private JSONArray bookings(String strTripId) throws JSONException {
        JSONObject objTrip = find(objData.getJSONArray("trips"), "tripid", strTripId);
        return objTrip == null ? new JSONArray() : objTrip.getJSONArray("bookings");
    }

    /** Check-ins and check-outs kept while the app was offline: true checks in, false checks out */
    private JSONObject offlineCheckInOut(JSONArray objRequests) throws JSONException {
        JSONArray objTickets = new JSONArray();
        for (int i = 0; i < objRequests.length(); i++) {
            JSONObject objRequest = objRequests.getJSONObject(i);
            JSONObject objBooking = find(bookings(objRequest.getString("tripId")), "ticketId", objRequest.getString("ticketId"));
            if (objBooking != null) {
                objBooking.put("checkIn", 1);
                if (!objRequest.getBoolean("checkInOutStatus")) {
                    objBooking.put("checkOut", 1);
                }
                objTickets.put(objRequest.getString("ticketId"));
            }
        }
        return new JSONObject().put("isSuccess", true).put("tickets", objTickets);
    }

    /** Marks a booking or parcel checked in or out, and says what happened */
    private String checkInOut(JSONObject objItem, boolean boolCheckIn, String strCheckedIn, String strAlreadyIn,
                              String strNotIn, String strCheckedOut, String strAlreadyOut) throws JSONException {
        if (boolCheckIn) {
            if (objItem.getInt("checkIn") == 1) {
                return strAlreadyIn;
            }
            objItem.put("checkIn", 1);
            return strCheckedIn;
        }
        if (objItem.getInt("checkIn") == 0) {
            return strNotIn;
        }
        if (objItem.getInt("checkOut") == 1) {
            return strAlreadyOut;
        }
        objItem.put("checkOut", 1);
        return strCheckedOut;
    }

    private JSONObject parcel(JSONObject objRequest) throws JSONException {
        JSONObject objParcel = find(objData.getJSONArray("parcels"), "parcelNo", objRequest.getString("parcelItemId"));
        if (objParcel == null) {
            throw new Refused(403, "Invalid parcel number");
        }
        return objParcel;
    }

    private JSONObject handOverDecision(String strId, String strStatus) throws JSONException {
        JSONArray objHandOvers = objData.getJSONArray("handovers");
        for (int i = 0; i < objHandOvers.length(); i++) {
            if (objHandOvers.getJSONObject(i).getString("id").equals(strId)) {
                if (strStatus.equals("accepted")) {
                    objHandOvers.getJSONObject(i).put("status", true);
                    return message("Consignment accepted").put("isSuccess", true);
                }
                objHandOvers.remove(i);
                return message("Consignment rejected").put("isSuccess", true);
            }
        }
        return message("Invalid consignment").put("isSuccess", false);
    }

    private static JSONObject find(JSONArray objList, String strKey, String strValue) throws JSONException {
        for (int i = 0; i < objList.length(); i++) {
            if (objList.getJSONObject(i).getString(strKey).equals(strValue)) {
                return objList.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject message(String strMessage) throws JSONException {
        return new JSONObject().put("message", strMessage);
    }
}
