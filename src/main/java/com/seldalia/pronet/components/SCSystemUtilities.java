/*
 * Stateless helpers used across screens: icon tables for subscriptions, lookups into the city list
 * MainActivity holds, half-up rounding, a readable device name, opening the dialer, normalizing
 * phone numbers and sending usage log entries in the background. The city helpers read
 * MainActivity.cities at each call, so they reflect whatever list is loaded at that moment.
 */
package com.seldalia.pronet.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.network.model.City;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.LogRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;

import java.math.BigDecimal;
import java.math.RoundingMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Small helpers shared by the screens: system icons, the city list, rounding, the device name, the
 * call-centre call and the usage log.
 */
public class SCSystemUtilities {

    /**
     * A subscription's icon (Subscription.getIconId) is an index into these arrays. The white set
     * is drawn on a coloured circle (home favourites, the nickname icon grid), the blue set on a
     * white background (system detail). Both arrays have the same order and length: the building
     * types of the nickname screen, Ev, Gökdelen, Market, Ofis, AVM.
     */
    public static int[] iconWhite = {
            R.drawable.system_ev_white,
            R.drawable.system_gokdelen_white,
            R.drawable.system_market_white,
            R.drawable.system_ofis_white,
            R.drawable.system_avm_white
    };

    public static int[] iconBlue = {
            R.drawable.system_ev_blue,
            R.drawable.system_gokdelen_blue,
            R.drawable.system_market_blue,
            R.drawable.system_ofis_blue,
            R.drawable.system_avm_blue
    };

    /**
     * City names of the list MainActivity loaded, in list order. Empty while the list has not been
     * loaded.
     */
    public static String[] citys() {
        // A new array is built on each call, so changing it does not touch the loaded list.
        if (MainActivity.cities == null) {
            return new String[0];
        }
        String[] names = new String[MainActivity.cities.size()];
        for (int i = 0; i < MainActivity.cities.size(); i++) {
            names[i] = MainActivity.cities.get(i).getCityName();
        }
        return names;
    }

    /**
     * Id of the city with this name, or 0 when no loaded city has it (for example the "0" a form
     * starts with before a city is chosen).
     */
    public static long getCity(String cityName) {
        if (MainActivity.cities == null || cityName == null) {
            return 0;
        }
        for (City city : MainActivity.cities) {
            // A matching city with a null id is skipped and the search goes on; the first match
            // with an id wins.
            if (cityName.equals(city.getCityName()) && city.getCityID() != null) {
                return city.getCityID();
            }
        }
        return 0;
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. round(12.345, 2) gives 12.35.
     */
    public static double round(double value, int places) {
        // Going through Double.toString rounds the decimal as printed: new BigDecimal(12.345)
        // would hold 12.3449999… and round down to 12.34.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G960F". A model that already starts with the
     * manufacturer is returned alone.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        // Case is ignored in this check; an empty manufacturer is a prefix of every model, so the
        // model is returned alone.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        // Only the manufacturer is capitalised; the model keeps its own case.
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        // Only the first character changes, e.g. "abc" gives "Abc".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Opens the phone's dialer with the call-centre number filled in; the user starts the call.
     */
    public static void callCenter(Context context, BaseActivity baseActivity) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The context supplies only the number string; the activity starts the dialer.
        intent.setData(Uri.parse("tel:" + context.getString(R.string.call_center_phone)));
        baseActivity.startActivity(intent);
    }

    /**
     * Brings a typed or address-book number to the 11-digit 05XXXXXXXXX form: everything but digits
     * is dropped, a leading country code 90 is removed and a missing leading 0 is added. Example:
     * "+90 532 123 45 67" gives "05321234567". Numbers that do not fit the form come back with only
     * the non-digits removed, so the caller's length check rejects them.
     */
    public String editPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        // Only a 12-digit number loses the 90, e.g. "905321234567" gives "5321234567";
        // "00905321234567" keeps all 14 digits.
        if (digits.startsWith("90") && digits.length() == 12) {
            digits = digits.substring(2);
        }
        // A 10-digit number without a leading 0, from the step above or typed that way, gets the 0
        // and becomes 11 digits.
        if (digits.length() == 10 && !digits.startsWith("0")) {
            digits = "0" + digits;
        }
        return digits;
    }

    /**
     * Sends one usage or error entry to the service log: which operation, what it was about (often
     * the request JSON), the outcome (e.g. "12 sn durdu" or an error message) and the company,
     * partition and subscription it concerned ("0" when none). It runs in the background: nothing
     * is shown to the user, offline calls are dropped, and the reply is ignored.
     */
    public void callLog(String operation, String description, String result, String companyId,
                        String partitionId, String subscriptionId) {
        // The application object serves as the context, so the check works without an activity.
        if (!CallServiceMethod.getInstance().isConnected(AppController.getInstance())) {
            return;
        }

        // 0 is sent when no customer is logged in.
        long userId = 0;
        if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getCustomerInfo() != null) {
            userId = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
        }

        LogRequest request = new LogRequest();
        request.setUserId(userId);
        request.setOperation(operation);
        request.setDescription(description);
        request.setResult(result);
        request.setCompanyId(companyId);
        request.setPartitionId(partitionId);
        request.setSubscriptionId(subscriptionId);

        // Both callbacks are empty, so neither the reply nor a failure has any effect.
        AppController.getInstance().service.addLog(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
