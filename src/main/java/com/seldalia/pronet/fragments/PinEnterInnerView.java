/*
 * Drives a four-slot PIN keypad. It either checks a typed PIN against the one held in LoginUser
 * or, when none is held, has the user type a new PIN twice and stores it. Each digit or clear
 * press goes through editTextView, which fills or empties one EditText slot, appends to or trims
 * the pin or pinAgain buffer, and re-arms a one-second delayed call to askPinAgainView. That call
 * decides the outcome from the two buffers and the stored PIN. The host is either a LoginFragment
 * or a BaseActivity, and whichever reference is non-null reacts to the result.
 */
package com.seldalia.pronet.fragments;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.activities.LoginActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.utilityclasses.PronetAppData;
import com.seldalia.pronet.network.utilityclasses.UIInfoViewer;

public class PinEnterInnerView {

    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button clearBtn;
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    private View view;
    /**
     * Digits typed in the first entry step, at most four. In check mode this is compared with the
     * stored PIN; in create mode it is the new PIN.
     */
    private String pin = "";
    /**
     * Digits typed for the repeat step in create mode, at most four. It only starts filling once
     * pin holds four digits.
     */
    private String pinAgain = "";

    /**
     * Set only by the first constructor. askPinAgainView tests it before baseActivity, so when it
     * is set, the fragment's panels react to the outcome.
     */
    private LoginFragment loginFragment;
    /**
     * Set only by the second constructor, for a keypad that sits directly in an activity layout.
     */
    private BaseActivity baseActivity;
    /**
     * Used only as the context for toasts on the fragment path.
     */
    private LoginActivity loginActivity;

    /**
     * Supplies colors and drawables to the slot watchers and the storage context when a new PIN is
     * saved.
     */
    private Context context;

    private AutoResizeTextView titleTV;

    private final Handler handler = new Handler();

    /**
     * Binds the keypad under the given root view, for the login screen, where the fragment's
     * splash, enter and PIN panels are switched once the PIN is accepted.
     */
    public PinEnterInnerView(View v, LoginActivity _loginActivity, LoginFragment _loginFragment, Context context) {
        view = v;
        loginActivity = _loginActivity;
        loginFragment = _loginFragment;
        this.context = context;

        // Looked up here so askPinAgainView can switch the title between the first and repeat
        // entry steps.
        titleTV = v.findViewById(R.id.titleTV);

        enterPinView(view);
    }

    /**
     * Binds the keypad from the activity's own view tree and leaves loginFragment and
     * loginActivity null, so every outcome goes through baseActivity.
     */
    public PinEnterInnerView(BaseActivity _baseActivity, Context context) {
        baseActivity = _baseActivity;
        this.context = context;

        titleTV = _baseActivity.findViewById(R.id.titleTV);

        enterPinView();
    }

    /**
     * Looks up the four slots, ten digit buttons, clear button and logout row under v, then
     * attaches the watchers and click handlers.
     */
    private void enterPinView(View v) {

        et1 = v.findViewById(R.id.enterCh1ET);
        et2 = v.findViewById(R.id.enterCh2ET);
        et3 = v.findViewById(R.id.enterCh3ET);
        et4 = v.findViewById(R.id.enterCh4ET);

        editTextChangeListener();

        btn1 = v.findViewById(R.id.btn1);
        btn2 = v.findViewById(R.id.btn2);
        btn3 = v.findViewById(R.id.btn3);
        btn4 = v.findViewById(R.id.btn4);
        btn5 = v.findViewById(R.id.btn5);
        btn6 = v.findViewById(R.id.btn6);
        btn7 = v.findViewById(R.id.btn7);
        btn8 = v.findViewById(R.id.btn8);
        btn9 = v.findViewById(R.id.btn9);
        btn0 = v.findViewById(R.id.btn0);
        clearBtn = v.findViewById(R.id.btnClear);

        RelativeLayout logoutRL = v.findViewById(R.id.logoutRL);

        // The logout row only shows a warning popup through AppController; nothing here clears the
        // PIN buffers or the stored PIN.
        logoutRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().showPopupWarning("Uyarı", "Çıkış yaparsanız, tekrar giriş yapmanız gerekmektedir.", 0);
            }
        });

        setOnClickListener();

    }

    /**
     * Same binding as enterPinView(View), with every lookup done on baseActivity instead of a
     * passed view.
     */
    private void enterPinView() {

        et1 = baseActivity.findViewById(R.id.enterCh1ET);
        et2 = baseActivity.findViewById(R.id.enterCh2ET);
        et3 = baseActivity.findViewById(R.id.enterCh3ET);
        et4 = baseActivity.findViewById(R.id.enterCh4ET);

        editTextChangeListener();

        btn1 = baseActivity.findViewById(R.id.btn1);
        btn2 = baseActivity.findViewById(R.id.btn2);
        btn3 = baseActivity.findViewById(R.id.btn3);
        btn4 = baseActivity.findViewById(R.id.btn4);
        btn5 = baseActivity.findViewById(R.id.btn5);
        btn6 = baseActivity.findViewById(R.id.btn6);
        btn7 = baseActivity.findViewById(R.id.btn7);
        btn8 = baseActivity.findViewById(R.id.btn8);
        btn9 = baseActivity.findViewById(R.id.btn9);
        btn0 = baseActivity.findViewById(R.id.btn0);
        clearBtn = baseActivity.findViewById(R.id.btnClear);

        RelativeLayout logoutRL = baseActivity.findViewById(R.id.logoutRL);

        logoutRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().showPopupWarning("Uyarı", "Çıkış yaparsanız, tekrar giriş yapmanız gerekmektedir.", 0);
            }
        });

        setOnClickListener();

    }

    /**
     * Gives each slot a look based on its own text length, so every setText, with a digit or
     * empty, recolors that slot. Non-empty gets white text on the dark circle; empty gets
     * primary-colored text on the outlined circle. The four watchers differ only in the slot they
     * read.
     */
    private void editTextChangeListener() {

        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et1.getText().length() > 0) {
                    et1.setTextColor(context.getResources().getColor(R.color.white));
                    et1.setBackground(context.getResources().getDrawable(R.drawable.dark_blue_circle_view));
                } else {
                    et1.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    et1.setBackground(context.getResources().getDrawable(R.drawable.blue_white_circle));
                }
            }
        });

        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et2.getText().length() > 0) {
                    et2.setTextColor(context.getResources().getColor(R.color.white));
                    et2.setBackground(context.getResources().getDrawable(R.drawable.dark_blue_circle_view));
                } else {
                    et2.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    et2.setBackground(context.getResources().getDrawable(R.drawable.blue_white_circle));
                }
            }
        });

        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et3.getText().length() > 0) {
                    et3.setTextColor(context.getResources().getColor(R.color.white));
                    et3.setBackground(context.getResources().getDrawable(R.drawable.dark_blue_circle_view));
                } else {
                    et3.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    et3.setBackground(context.getResources().getDrawable(R.drawable.blue_white_circle));
                }
            }
        });

        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (et4.getText().length() > 0) {
                    et4.setTextColor(context.getResources().getColor(R.color.white));
                    et4.setBackground(context.getResources().getDrawable(R.drawable.dark_blue_circle_view));
                } else {
                    et4.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    et4.setBackground(context.getResources().getDrawable(R.drawable.blue_white_circle));
                }
            }
        });

    }

    /**
     * Wires each digit button to editTextView with its own value, and the clear button with -1,
     * which editTextView treats as delete-last.
     */
    private void setOnClickListener() {

        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(0);
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(1);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(2);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(3);
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(4);
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(5);
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(6);
            }
        });

        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(7);
            }
        });

        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(8);
            }
        });

        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(9);
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextView(-1);
            }
        });
    }

    /**
     * Handles one key press, where val 0 to 9 adds a digit and -1 removes the last one. A digit
     * goes into pin until it holds four, then into pinAgain until that holds four, and later
     * digits are ignored. The slot written is the one at the buffer's current length, so the
     * repeat entry refills the slots from the first one after askPinAgainView has emptied them.
     */
    private void editTextView(int val) {

        // The val >= 0 test keeps a clear press from being taken as a digit in either branch.
        if (getPin().length() < 4 && val >= 0) {

            switch (getPin().length()) {
                case 0:
                    et1.setText("" + val);
                    break;
                case 1:
                    et2.setText("" + val);
                    break;
                case 2:
                    et3.setText("" + val);
                    break;
                case 3:
                    et4.setText("" + val);
                    break;
            }

            // For example, with pin "12" a press of 7 writes 7 into the third slot and makes pin
            // "127".
            setPin(getPin() + val);

        } else {

            if (getPinAgain().length() < 4 && val >= 0) {

                switch (getPinAgain().length()) {
                    case 0:
                        et1.setText("" + val);
                        break;
                    case 1:
                        et2.setText("" + val);
                        break;
                    case 2:
                        et3.setText("" + val);
                        break;
                    case 3:
                        et4.setText("" + val);
                        break;
                }

                setPinAgain(getPinAgain() + val);
            }
        }

        // Delete works on pinAgain first and only falls back to pin when pinAgain is empty, so no
        // first-step digit is removed while repeat digits remain.
        if (val == -1) {

            if (getPinAgain().length() > 0) {

                // The slot emptied is the one at index length minus one. With pinAgain "58", the
                // second slot is emptied and pinAgain becomes "5".
                switch (getPinAgain().length()) {
                    case 1:
                        et1.setText("");
                        break;
                    case 2:
                        et2.setText("");
                        break;
                    case 3:
                        et3.setText("");
                        break;
                    case 4:
                        et4.setText("");
                        break;
                }

                // A one-digit buffer becomes the empty string, and an empty buffer is left alone.
                if (getPinAgain().length() > 1)
                    setPinAgain(getPinAgain().substring(0, getPinAgain().length() - 1));
                else if (getPinAgain().length() == 1)
                    setPinAgain("");

            } else if (getPin().length() > 0) {

                // Same removal for pin, reached only while pinAgain is empty.
                switch (getPin().length()) {
                    case 1:
                        et1.setText("");
                        break;
                    case 2:
                        et2.setText("");
                        break;
                    case 3:
                        et3.setText("");
                        break;
                    case 4:
                        et4.setText("");
                        break;
                }

                if (getPin().length() > 1)
                    setPin(getPin().substring(0, getPin().length() - 1));
                else if (getPin().length() == 1)
                    setPin("");
            }
        }

        // The Handler is created with the view on the main thread, so the check runs there. Each
        // press drops the check still pending from the press before and posts its own, so four
        // quick digits lead to one check, which reads the state as it stands when it runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                askPinAgainView();
            }
        }, 1000);
    }

    /**
     * Decides the outcome once input has paused. A non-empty stored PIN on LoginUser means check
     * mode and an empty one means create mode. In check mode nothing happens until pin holds four
     * digits; then a match hides the keypad or moves on, and a mismatch empties pin and shows a
     * toast. In create mode both buffers must hold four digits before they are compared. Every
     * path that does not return early ends by emptying all four slots.
     */
    private void askPinAgainView() {

        LoginUser userData = LoginUser.getInstance();

        // userData.pin is read fresh on each call, so a PIN saved by the create path below
        // switches later calls into check mode.
        if (userData.pin.length() > 0) {
            // Returning here leaves the typed digits in their slots for the user to finish or
            // delete.
            if (getPin().length() != 4)
                return;

            if (userData.pin.equals(getPin())) {

                // With session data present, the fragment path calls pushHomeActivity. Without it,
                // the fragment only shows the splash and also hides pinEnterRL, and no navigation
                // happens.
                if (LoginUser.getInstance().data != null) {

                    if (loginFragment != null) {

                        loginFragment.splashRL.setVisibility(View.VISIBLE);
                        loginFragment.enterRL.setVisibility(View.GONE);

                        loginFragment.pushHomeActivity(loginFragment.autoOrManuel, false);

                    } else if (baseActivity != null) {

                        baseActivity.setVisibiltyEnterPin(false);

                    }
                } else {

                    if (loginFragment != null) {

                        loginFragment.splashRL.setVisibility(View.VISIBLE);
                        loginFragment.enterRL.setVisibility(View.GONE);
                        loginFragment.pinEnterRL.setVisibility(View.GONE);

                    } else if (baseActivity != null) {

                        baseActivity.setVisibiltyEnterPin(false);
                    }
                }
            } else {

                // Only pin is emptied on a mismatch. The slots are emptied at the end of this
                // method, so the next digit lands in the first slot again.
                if (loginFragment != null) {

                    titleTV.setText("Pin giriniz");
                    setPin("");

                    UIInfoViewer.createToast(loginActivity, "Pin hatalı. Tekrar deneyiniz");

                } else if (baseActivity != null) {

                    setPin("");

                    UIInfoViewer.createToast(baseActivity, "Pin hatalı. Tekrar deneyiniz");
                }
            }

        } else {

            // Partial buffers skip the comparison. With pin "1234" and pinAgain "12" nothing is
            // compared, and the early return below keeps the two repeat digits in their slots.
            if (getPin().length() == 4 && getPinAgain().length() == 4) {
                if (getPin().equals(getPinAgain())) {

                    if (loginFragment != null) {

                        // On a match, the PIN is stored through PronetAppData, pinAccess is set on
                        // AppController, and the PIN is copied into LoginUser.pin, which puts
                        // later calls of this method in check mode.
                        UIInfoViewer.createToast(loginActivity, "Pin oluşturuldu.");

                        PronetAppData pronetAppData = new PronetAppData();
                        pronetAppData.storePin(context, getPin());

                        loginFragment.splashRL.setVisibility(View.VISIBLE);
                        loginFragment.enterRL.setVisibility(View.GONE);
                        loginFragment.pinEnterRL.setVisibility(View.GONE);

                        loginFragment.pushHomeActivity(loginFragment.autoOrManuel, false);

                        AppController.getInstance().pinAccess = true;

                        userData.pin = getPin();

                    } else if (baseActivity != null) {

                        UIInfoViewer.createToast(baseActivity, "Pin oluşturuldu.");

                        PronetAppData pronetAppData = new PronetAppData();
                        pronetAppData.storePin(context, getPin());

                        baseActivity.setVisibiltyEnterPin(false);

                        AppController.getInstance().pinAccess = true;

                        userData.pin = getPin();
                    }
                } else {

                    // A mismatch empties both buffers and all slots and restores the first-step
                    // title, so the new PIN is typed again from its first digit.
                    if (loginFragment != null) {

                        UIInfoViewer.createToast(loginActivity, "Pinler uyuşmuyor. Tekrar deneyiniz");

                        titleTV.setText("Pin giriniz");

                        et1.setText("");
                        et2.setText("");
                        et3.setText("");
                        et4.setText("");

                        setPin("");
                        setPinAgain("");

                    } else if (baseActivity != null) {

                        UIInfoViewer.createToast(baseActivity, "Pinler uyuşmuyor. Tekrar deneyiniz");

                        titleTV.setText("Pin giriniz");

                        et1.setText("");
                        et2.setText("");
                        et3.setText("");
                        et4.setText("");

                        setPin("");
                        setPinAgain("");
                    }
                }
            }

            // Fields are only cleared once the first pin is complete and the repeat has not started
            if (getPin().length() < 4 || getPinAgain().length() > 0)
                return;

            // Reached only with pin complete and pinAgain empty, such as one second after the
            // fourth first-step digit. The title switches to the repeat prompt before the slots
            // below are emptied.
            titleTV.setText("Tekrar pin giriniz");
        }

        // Reached after any check-mode outcome with four digits, or at the start of the repeat
        // step. Emptying the slots also resets their look through the watchers.
        et1.setText("");
        et2.setText("");
        et3.setText("");
        et4.setText("");
    }

    public String getPin() {
        return pin;
    }

    /**
     * The public setters replace a buffer without touching the slots, so a caller has to keep the
     * slot texts in step itself.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinAgain() {
        return pinAgain;
    }

    public void setPinAgain(String pinAgain) {
        this.pinAgain = pinAgain;
    }
}
