/*
 * Registers a new member in three server steps. The name, e-mail and mobile fields are read first,
 * and a registration request is sent. The reply is parsed for a reference number and a control
 * number, which are stored. A code dialog then asks the user to type the control number back. If
 * it matches, the subscription list for the mobile number is fetched. A member is then created
 * with the control number as password and every returned subscription selected, after which the
 * hosting activity is closed and a login activity is started.
 */
package com.seldalia.pronet.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.activities.RegisterActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.SubscriptionShort;
import com.seldalia.pronet.network.request.MemberRegistrationRequest;
import com.seldalia.pronet.network.request.NewOIMMemberRequest;
import com.seldalia.pronet.network.request.RegistrationSubscriptionRequest;
import com.seldalia.pronet.network.response.BaseResponse;
import com.seldalia.pronet.network.response.RegistrationSubscriptionResponse;
import com.seldalia.pronet.network.retrofit.CallServiceMethod;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.ServiceResultCode;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterFragment extends BaseFragment {
  private RegisterActivity registerActivity;
  private View rootView;
  private RelativeLayout pinEnterRL;
  private EditText usernameET, emailET, gsmET;
  private Button registerBtn;
  /**
   * Filled only by parsing the first registration reply and never reset, so on a later attempt a
   * key missing from the new reply keeps the value from an earlier one; the empty initial values
   * make the length check after parsing fail when a key never arrived.
   */
  private String controlNumber = "";
  private String refNumber = "";

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public void setRegisterActivity(RegisterActivity registerActivity) {
    this.registerActivity = registerActivity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Passing false keeps the inflated layout detached; the fragment framework attaches the
    // returned view to the container itself.
    rootView = inflater.inflate(R.layout.fragment_register, container, false);

    setUI(rootView);

    return rootView;
  }

  private void setUI(View rootView) {
    // These fields are inherited and not declared in this class; they are only assigned here.
    logOperation = "getRegister";
    logDesc = "Kullanıcı data girişi";
    pinEnterRL = rootView.findViewById(R.id.pinEnterRL);
    usernameET = rootView.findViewById(R.id.usernameET);
    emailET = rootView.findViewById(R.id.emailET);
    gsmET = rootView.findViewById(R.id.gsmET);
    registerBtn = rootView.findViewById(R.id.registerBtn);

    registerBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MemberRegistrationRequest memberRegistrationRequest = new MemberRegistrationRequest();
        // The name must be non-empty and split on a single space into at least two parts. "Ali
        // Veli" gives 2 parts and passes, while "Ali" gives 1 and fails. "Ali " also fails,
        // because String.split drops trailing empty strings. " Ali" passes, since the leading
        // space yields ["", "Ali"].
        if (usernameET.getText().length() > 0 && usernameET.getText().toString().split(" ").length > 1) {
          // Concatenating with "" turns the Editable into a String; e-mail and mobile are sent
          // without any validation here.
          memberRegistrationRequest.setEmail(emailET.getText() + "");
          memberRegistrationRequest.setFullName(usernameET.getText() + "");
          memberRegistrationRequest.setGsmNumber(gsmET.getText() + "");
          callRegisterService(memberRegistrationRequest);
        } else {
          UIInfoViewer.createToast(fActivity, "Lütfen isim ve soyisim alanını kontrol ediniz");
        }
      }
    });
  }

  private void callRegisterService(MemberRegistrationRequest memberRegistrationRequest) {
    // Connectivity is checked before the progress dialog is shown, so an offline device never gets
    // a dialog that no callback would dismiss.
    if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
      UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
      return;
    }
    // Every path out of the request reaches a callback that calls dismissDialog before anything
    // else, so the dialog is hidden on success, server error and transport failure alike.
    fActivity.showDialog();
    AppController.getInstance().service.requestMemberRegistration(memberRegistrationRequest, new
        Callback<BaseResponse>() {
          @Override
          public void success(BaseResponse baseResponse, Response response) {
            fActivity.dismissDialog();
            if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
              // Response data is "Key:Value" pairs separated by '#'
              String[] temp = baseResponse.getData().split("#");
              // A reply without any '#' yields a single element and is rejected. For example,
              // "RefNumber:123#ControlNumber:456" splits into two items and is parsed.
              if (temp.length > 1) {
                for (String data : temp) {
                  // Only the text between the first and second ':' is kept as the value.
                  // "RefNumber:12:34" stores "12", and keys other than the two checked below are
                  // ignored.
                  String[] dataArr = data.split(":");
                  if (dataArr.length > 1) {
                    if (dataArr[0].equals("RefNumber")) {
                      refNumber = dataArr[1];
                      new PronetAppData().storeRefNumber(fContext, dataArr[1]);
                    } else if (dataArr[0].equals("ControlNumber")) {
                      controlNumber = dataArr[1];
                      new PronetAppData().storeControlNumber(fContext, dataArr[1]);
                    }
                  } else {
                    // An item without ':' aborts the whole parse, but values from items before it
                    // have already been assigned and stored.
                    UIInfoViewer.createToast(fActivity,
                        "Kod gönderimi sırasında bir hata oluştu, lütfen daha sonra tekrar deneyiniz...");
                    return;
                  }
                }
              } else {
                UIInfoViewer.createToast(fActivity, "Kod gönderimi sırasında bir hata oluştu, " +
                    "lütfen daha sonra tekrar deneyiniz..");
                return;
              }
              // Both numbers must be non-empty, whether they came from this reply or were left
              // over from an earlier one.
              if (refNumber.length() > 0 && controlNumber.length() > 0) {
                showRegistrationDialog(refNumber, controlNumber);
              } else {
                UIInfoViewer.createToast(fActivity, "Kod gönderimi sırasında bir hata oluştu, " +
                    "lütfen daha sonra tekrar deneyiniz.");
              }
            } else {
              UIInfoViewer.createToast(fActivity, baseResponse.getMessage());
            }
          }

          @Override
          public void failure(RetrofitError error) {
            fActivity.dismissDialog();
            try
            {
              // getBodyAs can throw, for example when there is no body or it does not match
              // BaseResponse. The catch below then repeats the message-based fallback so a toast
              // is still shown.
              BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
              // A body with status 401 shows its data field instead of its message.
              if (baseResponse != null && baseResponse.getStatus() == 401) {
                UIInfoViewer.createToast(fActivity, baseResponse.getData());
              } else {
                // A failure without a message, or one caused by certificate path validation, gets
                // the generic connection toast; any other message is shown as is.
                if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                  UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                } else {
                  UIInfoViewer.createToast(fActivity, error.getMessage());
                }
              }
            } catch (Exception e) {
              // Same fallback as the else branch above, reached when reading the error body itself
              // failed.
              if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
              } else {
                UIInfoViewer.createToast(fActivity, error.getMessage());
              }
            }
          }
        });
  }

  /**
   * Builds the code-entry dialog. contNum is the control number parsed from the registration
   * reply, and the typed code must equal it before the two follow-up requests run.
   */
  private void showRegistrationDialog(String refNumber, final String contNum) {
    final Dialog confirmationDialog = new Dialog(fActivity);
    // Not cancelable, so back or an outside tap does not close it; only the cancel button or a
    // successful subscription reply dismisses it.
    confirmationDialog.setCancelable(false);

    confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    confirmationDialog.setContentView(R.layout.popup_add_code_register);

    AutoResizeTextView titleTV = confirmationDialog.findViewById(R.id.titleTV);
    titleTV.setText("Şifre Giriş");

    final EditText codeET = confirmationDialog.findViewById(R.id.codeET);
    // The mobile number is read from the field at the moment the dialog opens, so edits made after
    // registering are shown here and also sent in the later requests.
    String detailMsg = gsmET.getText()
        + " numaralı cep telefonunuza gönderilmiş olan geçici şifreniz ile giriş " + "" +
        "yapabilirsiniz.";

    AutoResizeTextView detailTV = confirmationDialog.findViewById(R.id.detailTV);
    detailTV.setText(detailMsg);

    Button firstBtn = confirmationDialog.findViewById(R.id.firstBtn);
    firstBtn.setText("Vazgeç");
    firstBtn.setVisibility(View.VISIBLE);
    firstBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        confirmationDialog.dismiss();
      }
    });

    Button secondBtn = confirmationDialog.findViewById(R.id.secondBtn);
    secondBtn.setText("Gönder");
    secondBtn.setVisibility(View.VISIBLE);
    secondBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // The comparison is exact and case-sensitive, with no trimming, so surrounding spaces in
        // the typed code count as a mismatch.
        if (codeET.getText().toString().equals(contNum)) {
          if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
            UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
            return;
          }

          RegistrationSubscriptionRequest registrationSubscriptionRequest = new RegistrationSubscriptionRequest();
          registrationSubscriptionRequest.setGsmNumber(gsmET.getText().toString());

          // This request does not call showDialog first, so the dismissDialog calls in its
          // callbacks have no dialog of their own to hide.
          AppController.getInstance().service.requestMemberRegistrationSubscriptionList
              (registrationSubscriptionRequest,
                  new Callback<RegistrationSubscriptionResponse>() {
                    @Override
                    public void success(RegistrationSubscriptionResponse registrationSubscriptionResponse, Response
                        response) {
                      fActivity.dismissDialog();
                      if (registrationSubscriptionResponse.getStatus() == ServiceResultCode.SUCCESS) {
                        // The code dialog is closed only after the subscription list arrives
                        // successfully; on any failure it stays open so the user can retry.
                        confirmationDialog.dismiss();

                        if (!CallServiceMethod.getInstance().isConnected(fActivity)) {
                          UIInfoViewer.createToast(fActivity, "Lütfen internetinizi kontrol ediniz.");
                          return;
                        }

                        fActivity.showDialog();
                        NewOIMMemberRequest newOIMMemberRequest = new NewOIMMemberRequest();
                        newOIMMemberRequest.setGsmNumber(gsmET.getText().toString());
                        newOIMMemberRequest.setEmail(emailET.getText().toString());
                        newOIMMemberRequest.setFullName(usernameET.getText().toString());
                        // The control number doubles as the new member's password, and
                        // startHomeActivity stores the same value as the saved password.
                        newOIMMemberRequest.setPassword(contNum);
                        ArrayList<Long> selectedSubscriptions = new ArrayList<>();
                        // Every subscription returned for the mobile number is selected; an empty
                        // list sends an empty selection.
                        for (SubscriptionShort subscriptionShort : registrationSubscriptionResponse.getData()) {
                          selectedSubscriptions.add(Long.valueOf(subscriptionShort.getSubscriptionID()));
                        }
                        newOIMMemberRequest.setSelectedSubscriptions(selectedSubscriptions);

                        AppController.getInstance().service.setNewOIMMember(newOIMMemberRequest, new
                            Callback<BaseResponse>() {
                              @Override
                              public void success(BaseResponse baseResponse, Response response) {
                                fActivity.dismissDialog();
                                if (baseResponse.getStatus() == ServiceResultCode.SUCCESS) {
                                  // The e-mail is saved here as typed, and startHomeActivity then
                                  // saves it again with all spaces removed.
                                  new PronetAppData().storeUserName(fContext, emailET.getText().toString());
                                  startHomeActivity();
                                } else {
                                  UIInfoViewer.createToast(fActivity, baseResponse.getMessage());
                                }
                              }

                              @Override
                              public void failure(RetrofitError error) {
                                fActivity.dismissDialog();
                                try
                                {
                                  // Error handling mirrors the registration failure path: a 401
                                  // body shows its data, otherwise the error message or the
                                  // generic connection toast is shown.
                                  BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                                  if (baseResponse != null && baseResponse.getStatus() == 401) {
                                    UIInfoViewer.createToast(fActivity, baseResponse.getData());
                                  } else {
                                    if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                      UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                    } else {
                                      UIInfoViewer.createToast(fActivity, error.getMessage());
                                    }
                                  }
                                } catch (Exception e) {
                                  if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                                    UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                                  } else {
                                    UIInfoViewer.createToast(fActivity, error.getMessage());
                                  }
                                }
                              }
                            });
                      } else {
                        // A non-success status shows the server's message and leaves the code
                        // dialog open.
                        UIInfoViewer.createToast(fActivity, registrationSubscriptionResponse.getMessage());
                      }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                      fActivity.dismissDialog();
                      try
                      {
                        // Same failure handling as the other two requests, including the fallback
                        // when the error body cannot be read.
                        BaseResponse baseResponse = (BaseResponse) error.getBodyAs(BaseResponse.class);
                        if (baseResponse != null && baseResponse.getStatus() == 401) {
                          UIInfoViewer.createToast(fActivity, baseResponse.getData());
                        } else {
                          if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                            UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                          } else {
                            UIInfoViewer.createToast(fActivity, error.getMessage());
                          }
                        }
                      } catch (Exception e) {
                        if (error.getMessage() == null || error.getMessage().toLowerCase().contains("certpathvalidatorexception")) {
                          UIInfoViewer.createToast(fActivity, "İnternet bağlantınızı kontrol ediniz.");
                        } else {
                          UIInfoViewer.createToast(fActivity, error.getMessage());
                        }
                      }
                    }
                  });
        } else {
          // A wrong code only shows a toast; no request is sent and the user may try again.
          UIInfoViewer.createToast(fActivity, "Şifre hatalı");
        }
      }
    });

    confirmationDialog.show();
  }

  /**
   * Despite its name, this opens LoginActivity. It persists the e-mail, with every space removed,
   * as the user name and the parsed control number as the password, then ends the current
   * activity.
   */
  private void startHomeActivity() {
    new PronetAppData().storeUserName(fContext, emailET.getText().toString().replace(" ", ""));
    new PronetAppData().storePassword(fContext, controlNumber);

    fActivity.finish();
    Intent loginActivityIntent = new Intent(fActivity, LoginActivity.class);
    fActivity.startActivity(loginActivityIntent);
  }
}
