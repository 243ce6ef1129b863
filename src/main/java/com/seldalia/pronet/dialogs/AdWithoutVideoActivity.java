/*
 * Shows a full-screen product popup. The integer "VideoID" extra picks the title, the icon and the
 * product key, and a downloaded image and an HTML description fill in the rest. The continue
 * button either opens an external store URL or sends a device purchase request. The purchase
 * request reuses videoID, productKey and subscriptionId from onCreate. A non-cancelable progress
 * dialog covers the request until one of its callbacks dismisses it. Every exit path (close
 * button, back, pause) sets AppController.shouldCheckCredentials to false and backPressed to true.
 * onPause also finishes the activity, so the popup never outlives leaving the screen.
 */
package com.seldalia.pronet.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.common.DownloadImageTask;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.DevicePurchaseRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import dmax.dialog.SpotsDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdWithoutVideoActivity extends Activity {
  private String popupDesc;
  private String popupImage;
  /**
   * Copied into the purchase request. It is 0 when the extra is absent, because getLong falls back
   * to 0.
   */
  private long subscriptionId;
  /**
   * Drives both the title/icon branch in onCreate and the continue-button branch. It stays 0 when
   * there are no extras or no "VideoID" key, which selects the KAMERAM branch.
   */
  private int videoID;

  private ImageView productImageIV;
  /**
   * Holds this activity so the Retrofit callbacks can use it as the Context for toasts.
   */
  private AdWithoutVideoActivity adWithoutVideoActivity;
  /**
   * Set only for videoID 0, 1, 3, 4 and 5. Any other value (for example 2) leaves it null.
   */
  private String productKey;
  private SpotsDialog progressDialog;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      videoID = extras.getInt("VideoID");
      // The "" default covers a missing key. If the extras bundle itself is null, this line never
      // runs and popupDesc stays null when it reaches Html.fromHtml.
      popupDesc = extras.getString("PopupDesc", "");
      popupImage = extras.getString("PopupImage");
      subscriptionId = extras.getLong("SubscriptionId");
    }

    adWithoutVideoActivity = this;
    progressDialog = new SpotsDialog(this, R.style.Custom);
    progressDialog.setCancelable(false);

    setContentView(R.layout.popup_ad_without_video);

    final AutoResizeTextView titleTV = findViewById(R.id.titleTV);
    final AutoResizeTextView infoTV = findViewById(R.id.infoTV);
    final Button closeBtn = findViewById(R.id.closeBtn);
    final Button contBtn = findViewById(R.id.contBtn);
    final ImageView titleIV = findViewById(R.id.titleIV);
    productImageIV = findViewById(R.id.productImageIV);

    infoTV.setText(Html.fromHtml(popupDesc));

    // Example: videoID 3 shows the key icon and sets productKey and the title to "SMARTLOCK".
    // videoID 2 matches no branch, so the layout's own title and icon stay.
    if (videoID == 0) {
      titleIV.setImageDrawable(getResources().getDrawable(R.drawable.cctv_white));
      productKey = "KAMERAM";
      titleTV.setText("KAMERAM");
    } else if (videoID == 1) {
      productKey = "Panik Butonu";
      titleTV.setText("Panik Butonu");
      titleIV.setImageDrawable(getResources().getDrawable(R.drawable.siren_white));
    } else if (videoID == 3) {
      titleIV.setImageDrawable(getResources().getDrawable(R.drawable.key_white));
      productKey = "SMARTLOCK";
      titleTV.setText("SMARTLOCK");
    } else if (videoID == 4) {
      titleIV.setImageDrawable(getResources().getDrawable(R.drawable.thermo_white));
      productKey = "SMARTTHERMO";
      titleTV.setText("SMARTTHERMO");
    } else if (videoID == 5) {
      titleIV.setImageDrawable(getResources().getDrawable(R.drawable.pluscamera_white));
      productKey = "PLUSVIDEO";
      titleTV.setText("PLUSVIDEO");
    }

    new DownloadImageTask(productImageIV, popupImage);

    closeBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Sets the same two flags as onBackPressed and onPause, so every way out leaves
        // AppController in the same state.
        AppController.shouldCheckCredentials = false;
        AppController.backPressed = true;

        AdWithoutVideoActivity.this.finish();
      }
    });

    contBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // videoID 2 only opens the URL. videoID 0 and 5 send a purchase request. For 1, 3 and 4 a
        // tap does nothing.
        if (videoID == 2) {
          final Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pronet.panikbutton"));
          AdWithoutVideoActivity.this.startActivity(intent);

          return;
        } else if (videoID == 0) {
          setDevicePurchase();
        } else if (videoID == 5){
          setDevicePurchase();
        }
      }
    });
    // Runs after setContentView so the dialog-styled window fills the whole screen.
    final Window window = getWindow();
    window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * Builds the request from the fields set in onCreate, checks the logged-in customer, then calls
   * the service with the progress dialog showing.
   */
  private void setDevicePurchase() {
    final DevicePurchaseRequest request = new DevicePurchaseRequest();
    request.setDevice(productKey);
    request.setSubscriptionId(subscriptionId);

    // Only videoID 6 sets the flag to true. The shown callers reach this method with videoID 0 or
    // 5, so they send false.
    if (videoID != 6) {
      request.setPronetPlus(false);
    } else {
      request.setPronetPlus(true);
    }
    // Both null checks run before showDialog, so an early return leaves no dialog open. Customer
    // info is checked separately because getCustomerID is called on it next.
    if (LoginUser.getInstance().data == null) {
      Toast.makeText(adWithoutVideoActivity, "Bir hata ile karşılaşıldı", Toast.LENGTH_LONG).show();

      return;
    }
    if (LoginUser.getInstance().data.getCustomerInfo() == null) {
      Toast.makeText(adWithoutVideoActivity, "Bir hata ile karşılaşıldı", Toast.LENGTH_LONG).show();

      return;
    }

    // The dialog is non-cancelable, so only the two callbacks below (or onPause) close it.
    showDialog();
    request.setUserId(LoginUser.getInstance().data.getCustomerInfo().getCustomerID());

    AppController.getInstance()
        .service.setDevicePurchase(request, new Callback<BaseResponse>() {
          @Override
          public void failure(RetrofitError error) {
            // Dismisses first so every outcome below clears the spinner.
            dismissDialog();

            // If the error body parses with status 401, the server's data text is shown. A message
            // containing "certpathvalidatorexception" becomes a connection hint, and any other
            // message is shown raw. A null message throws in toLowerCase and lands in the catch,
            // which handles null explicitly.
            try {
              final BaseResponse response = (BaseResponse) error.getBodyAs(
                  BaseResponse.class);
              if (response != null && response.getStatus() == 401) {
                Toast.makeText(adWithoutVideoActivity, response.getData(), Toast.LENGTH_LONG).show();
              } else {
                if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                  UIInfoViewer.createToast(adWithoutVideoActivity, "İnternet bağlantınızı kontrol ediniz.");
                } else {
                  UIInfoViewer.createToast(adWithoutVideoActivity, error.getMessage());
                }
              }
            } catch (final Exception ex) {
              if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                UIInfoViewer.createToast(adWithoutVideoActivity, "İnternet bağlantınızı kontrol ediniz.");
              } else {
                UIInfoViewer.createToast(adWithoutVideoActivity, error.getMessage());
              }
            }
          }

          @Override
          public void success(final BaseResponse baseResponse, final Response response) {
            dismissDialog();

            // On SUCCESS the popup finishes and shows the server message. Otherwise only the
            // message is shown and the popup stays open for another try.
            if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
              AdWithoutVideoActivity.this.adWithoutVideoActivity.finish();
              Toast.makeText(adWithoutVideoActivity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(adWithoutVideoActivity, baseResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
          }
        });
  }

  public void showDialog() {
    progressDialog.show();
  }

  public void dismissDialog() {
    progressDialog.dismiss();
  }

  /**
   * Sets the flags before super.onBackPressed finishes the activity.
   */
  @Override
  public void onBackPressed() {
    AppController.shouldCheckCredentials = false;
    AppController.backPressed = true;

    super.onBackPressed();
  }

  /**
   * Dismisses the progress dialog before finishing, so the dialog window does not remain attached
   * to a finishing activity.
   */
  @Override
  protected void onPause() {
    super.onPause();
    AppController.shouldCheckCredentials = false;
    AppController.backPressed = true;
    dismissDialog();
    finish();
  }
}
