/*
 * Lists a partition's opening and closing hours with one row per WorkingHour, showing the day
 * name, opening time, closing time, early-open minutes and late-close minutes. Each row's delete
 * button sends that single entry back through setWorkingHours with its times set to "-". The
 * request shows the fragment's progress dialog, and the dialog is dismissed in both callbacks.
 * After a successful delete, the fragment's report is fetched again so the list reflects the
 * server.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.fragments.OpenCloseHoursReportFragment;
import com.seldalia.pronet.network.model.WorkingHour;
import com.seldalia.pronet.network.request.WorkingHourRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OpenCloseHoursReportListAdapter extends ArrayAdapter<WorkingHour> {
    private final Context context;
    private final WorkingHour[] values;
    private OpenCloseHoursReportFragment openCloseHoursReportFragment;

    public OpenCloseHoursReportListAdapter(Context context, WorkingHour[] workingHours, OpenCloseHoursReportFragment openCloseHoursReportFragment) {
        super(context, -1, workingHours);
        this.context = context;
        values = workingHours;
        this.openCloseHoursReportFragment = openCloseHoursReportFragment;
    }

    /**
     * A new row is inflated on every call, so each row's delete listener captures its own
     * WorkingHour.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final WorkingHour workingHour = values[position];

        convertView = inflater.inflate(R.layout.row_open_close_hours_report, parent, false);

        AutoResizeTextView mainTV = convertView.findViewById(R.id.mainTV);
        mainTV.setText(getDay(workingHour.getDay()));

        AutoResizeTextView openDetailTV = convertView.findViewById(R.id.openDetailTV);
        // Embedded "<br/>" tags are stripped from the open and close texts, and these getters must
        // return non-null.
        openDetailTV.setText(workingHour.getOpen().replace("<br/>",""));

        AutoResizeTextView closeDetailTV = convertView.findViewById(R.id.closeDetailTV);
        closeDetailTV.setText(workingHour.getClose().replace("<br/>",""));

        AutoResizeTextView earlyopenDetailTV = convertView.findViewById(R.id.earlyopenDetailTV);
        // Colons are also removed and " dk" is appended, so an early-open value of "00:15" is
        // shown as "0015 dk".
        earlyopenDetailTV.setText(workingHour.getEarlyOpen().replace("<br/>","").replace(":","") + " dk");

        AutoResizeTextView latecloseDetailTV = convertView.findViewById(R.id.latecloseDetailTV);
        latecloseDetailTV.setText(workingHour.getLateClose().replace("<br/>","").replace(":","") + " dk");


        Button deleteHoursBtn = convertView.findViewById(R.id.deleteHoursBtn);
        deleteHoursBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItem(workingHour);
            }
        });

        return convertView;
    }

    /**
     * The shown WorkingHour is changed in place to "-" for both open and close before sending, so
     * the row object keeps those values even if the request fails.
     */
    private void deleteItem(WorkingHour workingHour) {
        ArrayList<WorkingHour> workingHours = new ArrayList<>();
        workingHour.setClose("-");
        workingHour.setOpen("-");
        workingHours.add(workingHour);

        WorkingHourRequest request = new WorkingHourRequest();
        request.setPartitionId(openCloseHoursReportFragment.partitionId);
        request.setTimes(workingHours);
        // The user ID is sent as text, and the partition comes from the fragment, so both must be
        // set on the fragment before a delete.
        request.setUserId(openCloseHoursReportFragment.userID + "");

        openCloseHoursReportFragment.getfActivity().showDialog();

        AppController.getInstance().service.setWorkingHours(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                openCloseHoursReportFragment.getfActivity().dismissDialog();

                // Only ServiceResultCode.SUCCESS triggers a refresh through getOCSystemReports,
                // and either status shows the server's message as a toast.
                if(baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                    if(openCloseHoursReportFragment!= null) {
                        UIInfoViewer.createToast(openCloseHoursReportFragment.getfActivity(),baseResponse.getMessage());
                        openCloseHoursReportFragment.getOCSystemReports();
                    }
                } else {
                    UIInfoViewer.createToast(openCloseHoursReportFragment.getfActivity(),baseResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                openCloseHoursReportFragment.getfActivity().dismissDialog();

                try{
                    // The error body is parsed as a BaseResponse. A 401 status shows the
                    // response's data text instead of its message.
                    BaseResponse baseResponse = ((BaseResponse) error.getBodyAs(BaseResponse.class));
                    if (baseResponse != null && baseResponse.getStatus() == 401) {
                        UIInfoViewer.createToast(openCloseHoursReportFragment.getfActivity(), baseResponse.getData());
                    } else {
                        // A certificate-path validation failure is shown as the fixed
                        // connection-check message, and any other failure shows the raw error
                        // message.
                        if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(openCloseHoursReportFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                            UIInfoViewer.createToast(openCloseHoursReportFragment.getfActivity(), error.getMessage());
                        }
                    }
                }catch (Exception ex){
                    // This runs when parsing the body or reading the message throws. A null
                    // message is treated like a certificate failure and gets the connection-check
                    // message.
                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                        UIInfoViewer.createToast(openCloseHoursReportFragment.getfActivity(), "İnternet bağlantınızı kontrol ediniz.");
                    } else {
                        UIInfoViewer.createToast(openCloseHoursReportFragment.getfActivity(), error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Maps 1 to 7 onto Monday through Sunday in Turkish, and any other value to an empty string.
     */
    private String getDay(int day) {
        switch (day) {
            case 1:
                return "Pazartesi";
            case 2:
                return "Salı";
            case 3:
                return "Çarşamba";
            case 4:
                return "Perşembe";
            case 5:
                return "Cuma";
            case 6:
                return "Cumartesi";
            case 7:
                return "Pazar";
            default:
                return "";
        }
    }
}
