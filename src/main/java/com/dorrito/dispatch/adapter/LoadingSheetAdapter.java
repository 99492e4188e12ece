/*
 * Shows loading sheet items as list rows and lets the user approve or reject one item through two
 * dialogs, then posts that choice to the server. A row click opens a detail dialog
 * (openAcceptOrRejectDialog). Its approve or reject button opens a yes/no confirm
 * (openConfirmDialog), and "Yes" goes through makeApiCall to updateLoadingAction. On success that
 * call marks the item accepted or removes it, then refreshes the list. Accepting needs the
 * location held in OffLoadingActivity's dblLat and dblLng, and every path casts the context to
 * that activity, so the adapter must be built with that activity as its context.
 */
package com.dorrito.dispatch.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.main.OffLoadingActivity;
import com.dorrito.dispatch.model.LoadingSheet;
import com.dorrito.dispatch.util.Constant;
import com.dorrito.dispatch.util.RetrofitClient;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Array adapter over LoadingSheet items that also owns the approve/reject dialogs and the network
 * call for them.
 */
public class LoadingSheetAdapter extends ArrayAdapter<LoadingSheet> {

    private Context objContext;
    /**
     * Same list reference passed to super; getCount reads it and updateLoadingAction removes
     * rejected items from it, so the row count follows those removals.
     */
    private List<LoadingSheet> arrobjLoadingSheets;
    private SharedPreferences objSharedPreferences;

    public LoadingSheetAdapter(@NonNull Context context, int resource, @NonNull List<LoadingSheet> objects) {
        super(context, resource, objects);
        objContext = context;
        arrobjLoadingSheets = objects;
        objSharedPreferences = context.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Counted from the held list so a removal in updateLoadingAction shows up after
        // notifyDataSetChanged.
        return arrobjLoadingSheets.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Every call inflates a fresh row and a new holder; any recycled convertView passed in is
        // overwritten.
        ViewHolder objViewHolder = new ViewHolder();
        convertView = ((LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_sheet_item, null);
        objViewHolder.txtDropLocation = convertView.findViewById(R.id.txt_drop_location);
        objViewHolder.txtPickUpLocation = convertView.findViewById(R.id.txt_pick_up_location);
        objViewHolder.txtLoadedBy = convertView.findViewById(R.id.txt_loaded_by);
        objViewHolder.txtItemNumber = convertView.findViewById(R.id.txt_item_number);
        convertView.setTag(objViewHolder);
        LoadingSheet objLoadingSheet = arrobjLoadingSheets.get(position);
        objViewHolder.txtDropLocation.setText(objLoadingSheet.getStrDestination());
        objViewHolder.txtPickUpLocation.setText(objLoadingSheet.getStrSource());
        // The loaded-by getter must not return null because length() is called on it; an empty
        // value shows "----" instead.
        if (objLoadingSheet.getStrLoadedBy().length()>0) {
            objViewHolder.txtLoadedBy.setText(objLoadingSheet.getStrLoadedBy());
        } else {
            objViewHolder.txtLoadedBy.setText("----");
        }
        objViewHolder.txtItemNumber.setText(String.valueOf(objLoadingSheet.getIntItemNumber()));
        // The listener captures this row's position, which is read again from the list when the
        // dialog opens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAcceptOrRejectDialog(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the four row text views found in loading_sheet_item.
     */
    private static class ViewHolder {
        private TextView txtLoadedBy;
        private TextView txtDropLocation;
        private TextView txtPickUpLocation;
        private TextView txtItemNumber;
    }

    /**
     * Builds the detail dialog for the item at intPosition, filling it from that item, and wires
     * approve, reject and cancel; approve and reject pass the item number, not the position, as
     * the id sent to the server.
     */
    private void openAcceptOrRejectDialog(final int intPosition) {
        final LoadingSheet objLoadingSheet = arrobjLoadingSheets.get(intPosition);
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(objContext);
        // Not cancelable, so back or an outside tap does not close it; only the three buttons do.
        objBuilder.setCancelable(false);
        LayoutInflater objLayoutInflater = ((LayoutInflater) objContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialogView = objLayoutInflater.inflate(R.layout.loading_sheet_action_dialog, null);
        TextView txtParcelNumber = dialogView.findViewById(R.id.txt_parcel_number);
        TextView txtItemNumber = dialogView.findViewById(R.id.txt_item_number);
        TextView txtItemName = dialogView.findViewById(R.id.txt_item_name);
        TextView txtItemCost = dialogView.findViewById(R.id.txt_item_cost);
        TextView txtSenderName = dialogView.findViewById(R.id.txt_sender_name);
        TextView txtSenderPhone = dialogView.findViewById(R.id.txt_sender_phone);
        TextView txtLoadedBy = dialogView.findViewById(R.id.txt_loaded_by);
        TextView txtDispatchDate = dialogView.findViewById(R.id.txt_dispatch_date);
        TextView txtSource = dialogView.findViewById(R.id.txt_source);
        TextView txtDestination = dialogView.findViewById(R.id.txt_destination);
        Button btnApprove = dialogView.findViewById(R.id.btn_approve);
        Button btnReject = dialogView.findViewById(R.id.btn_reject);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        objBuilder.setView(dialogView);
        txtParcelNumber.setText(objLoadingSheet.getStrParcelId());
        txtItemNumber.setText(String.valueOf(objLoadingSheet.getIntItemNumber()));
        txtItemName.setText(objLoadingSheet.getStrItemName());
        // Cost and currency name joined by a space, e.g. "250" and "INR" give "250 INR".
        txtItemCost.setText(objLoadingSheet.getStrItemCost() + " " + objLoadingSheet.getStrCurrencyName());
        txtSenderName.setText(objLoadingSheet.getStrSenderName());
        txtSenderPhone.setText(objLoadingSheet.getStrSenderPhone());
        if (objLoadingSheet.getStrLoadedBy().length()>0) {
            txtLoadedBy.setText(objLoadingSheet.getStrLoadedBy());
        } else {
            txtLoadedBy.setText("----");
        }
        // Pick-up location first, then source, separated by a comma with no space; the destination
        // line below follows the same pattern.
        txtSource.setText(objLoadingSheet.getStrPickUpLocation() + "," + objLoadingSheet.getStrSource());
        txtDestination.setText(objLoadingSheet.getStrDropLocation() + "," + objLoadingSheet.getStrDestination());
        txtDispatchDate.setText(Constant.getAppFormatDate("yyyy-MM-dd", objLoadingSheet.getStrDispatchedDate()));
        // An item already accepted hides approve (INVISIBLE keeps its space) and relabels cancel
        // as OK; reject stays visible in both cases.
        if (objLoadingSheet.isBoolStatus()) {
            btnApprove.setVisibility(View.INVISIBLE);
            btnCancel.setText("OK");
        } else {
            btnApprove.setVisibility(View.VISIBLE);
            btnCancel.setText("Cancel");
        }

        // Created before the listeners are set so each listener can close this same dialog.
        final AlertDialog objDialog = objBuilder.create();
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the detail dialog first so only the confirm dialog remains on screen.
                objDialog.cancel();
                openConfirmDialog(objLoadingSheet.getIntItemNumber(), "accepted", intPosition);
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objDialog.cancel();
                openConfirmDialog(objLoadingSheet.getIntItemNumber(), "rejected", intPosition);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objDialog.cancel();
            }
        });
        objDialog.show();
    }

    /**
     * Asks for confirmation; strStatus must be exactly "accepted" or "rejected", since it picks
     * the message here and is sent to the server unchanged.
     */
    private void openConfirmDialog(final int intId, final String strStatus, final int intPosition) {
        AlertDialog.Builder objBuilder = new AlertDialog.Builder(objContext);
        objBuilder.setTitle("Warning");
        if (strStatus.equals("accepted")) {
            objBuilder.setMessage("Are you sure,want to accept loading request?");
        } else {
            objBuilder.setMessage("Are you sure,want to reject loading request?");
        }
        objBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (strStatus.equals("accepted")) {
                    // A coordinate of exactly 0 counts as no fix, so an accept is sent only when
                    // both latitude and longitude are nonzero.
                    if (((OffLoadingActivity) objContext).dblLat != 0 && ((OffLoadingActivity) objContext).dblLng != 0) {
                        makeApiCall(intId, strStatus, intPosition);
                    } else {
                        ((OffLoadingActivity) objContext).boolBtnClicked = true;
                        ((OffLoadingActivity) objContext).intItemNumber = intId;
                        ((OffLoadingActivity) objContext).intPosition = intPosition;
                        ((OffLoadingActivity) objContext).showProgressBar();
                        // In this branch the adapter sends nothing; it leaves the item number,
                        // position and a flag on the activity, shows progress and asks the
                        // activity for the current location.
                        Toast.makeText(objContext, "Fetching Location...", Toast.LENGTH_SHORT).show();
                        ((OffLoadingActivity) objContext).getCurrentLocation(true);
                    }
                } else {
                    // Rejecting skips the location check and sends whatever coordinates the
                    // activity holds, which may be 0,0.
                    makeApiCall(intId, strStatus, intPosition);
                }


            }
        });
        objBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = objBuilder.create();
        alert.show();
    }

    /**
     * Checks connectivity before sending; without a network only a toast appears and nothing
     * changes.
     */
    public void makeApiCall(int intId, String strStatus, int intPosition) {
        if (Constant.isNetworkAvailable(objContext)) {
            updateLoadingAction(intId, strStatus, intPosition);
        } else {
            Toast.makeText(objContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows progress, then posts id, status and the activity's "lat,lng" with the stored
     * api_token; every response or failure path in the callback hides the progress bar.
     */
    public void updateLoadingAction(int id, final String status, final int intPosition) {
        ((OffLoadingActivity) objContext).showProgressBar();
        SharedPreferences objSharedPreferences = objContext.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        try {
            // For id 12, status "accepted", lat 1.5 and lng 2.25 the body is
            // {"id":12,"status":"accepted","latitude_longitude":"1.5,2.25"}.
            JSONObject objJsonObject = new JSONObject()
                    .put("id", id)
                    .put("status", status)
                    .put("latitude_longitude", ((OffLoadingActivity) objContext).dblLat + "," + ((OffLoadingActivity) objContext).dblLng);
            System.out.println("Final Param=>" + objJsonObject.toString());
            CallApi objCallApi = RetrofitClient.getClient().create(CallApi.class);
            RequestBody objRequestBody = RequestBody.create(MediaType.parse("application/json"), objJsonObject.toString());
            // The token comes from the "dispatch_preference" store; if it is absent, an empty
            // string is sent.
            Call<ResponseBody> objResponseBodyCall = objCallApi.acceptOrRejectConsignment(objSharedPreferences.getString("api_token", ""), objRequestBody);
            // The item itself, as an earlier answer may have moved it in the list by then
            final LoadingSheet objLoadingSheet = arrobjLoadingSheets.get(intPosition);
            // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main
            // thread, so the toasts and list updates below touch views safely.
            objResponseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String strResult = Constant.getParseResponse(objContext, response);
                        System.out.println("Final Response==>" + strResult);
                        JSONObject objJsonObject = new JSONObject(strResult);
                        // A body missing isSuccess or message throws JSONException and ends in the
                        // generic error toast below.
                        if (objJsonObject.getBoolean("isSuccess")) {
                            Toast.makeText(objContext, objJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (status.equals("accepted")) {
                                // Marking the item accepted makes its next detail dialog hide
                                // approve and show OK.
                                objLoadingSheet.setBoolStatus(true);
                            } else {
                                // Removal is by object, so it still works if the item's index
                                // changed while the request was in flight.
                                arrobjLoadingSheets.remove(objLoadingSheet);
                            }
                            // Refreshes the rows after either change; on a server-reported failure
                            // the list is left as it was.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(objContext, objJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        ((OffLoadingActivity) objContext).hideProgressBar();
                    } catch (JSONException e) {
                        // A malformed response is treated like a failed call: progress hidden and
                        // a retry message shown.
                        e.printStackTrace();
                        ((OffLoadingActivity) objContext).hideProgressBar();
                        Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((OffLoadingActivity) objContext).hideProgressBar();
                    // Network or transport failure leaves the item unchanged, so the user can
                    // repeat the action.
                    Toast.makeText(objContext, "Something went wrong!\nPlease try again", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            // If building the body fails, nothing is sent and the error is only printed.
            e.printStackTrace();
        }

    }
}
