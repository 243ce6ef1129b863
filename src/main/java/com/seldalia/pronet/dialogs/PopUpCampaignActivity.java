/*
 * Shows a full-screen campaign popup with an image from the "urlText" extra and HTML text from
 * "text". As soon as it is created, it reports the view to the server without acting on the
 * result. The close button reports a negative answer and the continue button a positive one. Each
 * then sets the AppController flags and finishes right away. Both requests share campId, userID
 * (read from LoginUser on each call), and mContext/mActivity, which point at this activity for the
 * connectivity check and toasts. Only the answer request uses the progress dialog, and onPause
 * dismisses it along with finishing the popup.
 */
package com.seldalia.pronet.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.common.DownloadImageTask;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.request.PositiveCampaignRequest;
import com.seldalia.pronet.network.request.ViewedCampaignRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import dmax.dialog.SpotsDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PopUpCampaignActivity extends Activity {
   /**
    * Passed with the ImageView to DownloadImageTask as the image source.
    */
   private String urlText;
   private String text;
   private String title;
   /**
    * Sent in both requests. It is 0 when the extra is absent.
    */
   private long campId;

   private Context mContext;
   private PopUpCampaignActivity mActivity;
   private SpotsDialog progressDialog;
   /**
    * Reassigned from the login singleton each time a request is built.
    */
   private Long userID;

   @Override
   protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      final Bundle extras = getIntent().getExtras();
      if (extras != null) {
         campId = extras.getLong("campId");
         urlText = extras.getString("urlText");
         // The "" default covers a missing key. With no extras bundle at all, text stays null when
         // it reaches Html.fromHtml.
         text = extras.getString("text", "");
         title = extras.getString("title");
      }

      mActivity = this;
      progressDialog = new SpotsDialog(this, R.style.Custom);
      progressDialog.setCancelable(false);


      mContext = this;
      setContentView(R.layout.popup_campaign);

      final AutoResizeTextView infoTV = findViewById(R.id.infoTV);
      final Button closeBtn = findViewById(R.id.closeBtn);
      final Button contBtn = findViewById(R.id.contBtn);
      final ImageView campIV = findViewById(R.id.campIV);

      new DownloadImageTask(campIV, urlText);

      // Fires before the buttons are wired. It needs mContext and mActivity, which are assigned
      // above.
      setShowed();
      infoTV.setText(Html.fromHtml(text));

      // finish runs right after setInteresting starts its request, without waiting for the
      // callback. That finish triggers onPause, which dismisses the progress dialog.
      closeBtn.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            setInteresting(false);
            AppController.backPressed = true;
            AppController.shouldCheckCredentials = false;
            PopUpCampaignActivity.this.finish();
         }
      });

      contBtn.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            setInteresting(true);
            AppController.backPressed = true;
            AppController.shouldCheckCredentials = false;
            PopUpCampaignActivity.this.finish();
         }
      });

      final Window window = getWindow();
      window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
   }

   public void showDialog() {
      progressDialog.show();
   }

   public void dismissDialog() {
      progressDialog.dismiss();
   }

   @Override
   public void onBackPressed() {
      AppController.shouldCheckCredentials = false;
      AppController.backPressed = true;

      super.onBackPressed();
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Also reached from both button handlers through finish, so the request's dialog is
      // dismissed here as well as in its callbacks.
      AppController.backPressed = true;
      AppController.shouldCheckCredentials = false;
      dismissDialog();
      PopUpCampaignActivity.this.finish();
   }

   /**
    * Reports that the campaign was viewed. When offline it only shows a toast and sends nothing.
    */
   private void setShowed() {
      if (!CallServiceMethod.getInstance().isConnected(mContext)) {
         UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");

         return;
      }

      userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
      final ViewedCampaignRequest model = new ViewedCampaignRequest();
      model.setCampaignId(campId);
      model.setUserId(userID);
      model.setViewed(true);

      AppController.getInstance()
          .service.addCampaignViewCount(model, new Callback<BaseResponse>() {
             // Both outcomes are ignored, so a failed view report is invisible to the user.
             @Override
             public void failure(RetrofitError error) {
             }

             @Override
             public void success(final BaseResponse baseResponse, final Response response) {

             }
          });
   }

   /**
    * Sends the user's yes/no answer for the campaign. The offline check returns before the dialog
    * is shown, so there is nothing to dismiss on that path.
    */
   private void setInteresting(Boolean interesting) {
      if (!CallServiceMethod.getInstance().isConnected(mContext)) {
         UIInfoViewer.createToast(mActivity, "Lütfen internetinizi kontrol ediniz.");

         return;
      }

      // Shown before the request and dismissed in both callbacks.
      mActivity.showDialog();
      userID = LoginUser.getInstance().data.getCustomerInfo().getCustomerID();
      final PositiveCampaignRequest model = new PositiveCampaignRequest();
      model.setCampaignId(campId);
      model.setUserId(userID);
      model.setPossitive(interesting);
      AppController.getInstance()
          .service.setCampaignResult(model, new Callback<BaseResponse>() {
             @Override
             public void failure(RetrofitError error) {
                mActivity.dismissDialog();
                // Same handling as the other popups: status 401 shows the server data text, and
                // "certpathvalidatorexception" becomes a connection hint. Other messages are shown
                // raw, and a null message throws into the catch, which handles it.
                try {
                   final BaseResponse response = (BaseResponse) error.getBodyAs(
                       BaseResponse.class);
                   if (response != null && response.getStatus() == 401) {
                      UIInfoViewer.createToast(mActivity, response.getData());
                   } else {
                      if (error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                         UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                      } else {
                         UIInfoViewer.createToast(mActivity, error.getMessage());
                      }
                   }
                } catch (final Exception ex) {
                   if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                      UIInfoViewer.createToast(mActivity, "İnternet bağlantınızı kontrol ediniz.");
                   } else {
                      UIInfoViewer.createToast(mActivity, error.getMessage());
                   }
                }
             }

             @Override
             public void success(final BaseResponse baseResponse, final Response response) {
                mActivity.dismissDialog();
                UIInfoViewer.createToast(mActivity, baseResponse.getMessage());
                // The message toast is shown for every status, but only SUCCESS finishes the popup
                // from here.
                if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                   mActivity.finish();
                }
             }
          });
   }
}
