/*
 * Drives the fingerprint sensor and the animated feedback around it. startListening asks
 * FingerprintManager to authenticate with this object as the callback and starts an idle animation
 * that grows the gradient layout and repeats while count is 0. A failed match, a help hint or a
 * non-cancel error turns the views red and shows the text. A success turns them green and calls
 * onAuthenticated after a delay. Both set count to -1, which ends the repeating animation.
 * stopListening cancels the pending request through its CancellationSignal.
 */
package com.seldalia.pronet.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.fragments.LoginFragment;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    /**
     * The interface to be implemented by the fragment which handles fingerprint authentication
     */
    public interface Callback {
        /**
         * Called when fingerprint matches the enrolled finger print
         */
        void onAuthenticated();

        /**
         * Called when fingerprint authentication has failed
         */
        void onError();
    }

    public LoginFragment loginFragment;

    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private final FingerprintManager mFingerprintManager;
    private final LinearLayout gradientLayout;
    private final ImageView circleIV;
    /**
     * Holds whatever view the caller passes; the dialog passes its close button.
     */
    private final TextView mErrorTextView;
    private final View view;
    private final FingerprintUiHelper.Callback mCallback;
    private CancellationSignal mCancellationSignal;

    private boolean mSelfCancelled;
    /**
     * 0 keeps the idle animation repeating. showError and onAuthenticationSucceeded set it to -1
     * and nothing here sets it back to 0, so any later animation runs only once.
     */
    int count = 0;

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    FingerprintUiHelper(FingerprintManager fingerprintManager,
                        LinearLayout gradientLinearLayout, ImageView circleImageView, View view, TextView errorTextView,
                        Callback callback) {
        mFingerprintManager = fingerprintManager;
        gradientLayout = gradientLinearLayout;
        circleIV = circleImageView;
        mErrorTextView = errorTextView;
        this.view = view;
        mCallback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without hardware or an enrolled fingerprint, no request is made and no animation starts.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        // A null handler delivers the callbacks on the main looper, so the view updates in them
        // run on the UI thread.
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        // The idle pulse grows to 400 px over 1000 ms and is restarted by the listener in
        // setAnimation.
        setAnimation(400, 1000);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            // Nulling the signal makes a second stopListening call a no-op.
            mCancellationSignal = null;
        }
    }

    private void showError(CharSequence error) {
        // Ends the idle loop: the 150 ms flash to 100 px below runs once and does not restart.
        count = -1;
        circleIV.setImageDrawable(view.getResources().getDrawable(R.drawable.red_empty_circle));
        RelativeLayout relativeLayout = view.findViewById(R.id.buttonLL);
        LinearLayout linearLayout = view.findViewById(R.id.templl);
        // The close button is looked up as a TextView and receives the message, for example the
        // failed-match text.
        TextView msgTV = view.findViewById(R.id.closeBtn);
        msgTV.setText(error);
        relativeLayout.setBackground(view.getResources().getDrawable(R.drawable.rounded_red_rectange));
        linearLayout.setBackground(view.getResources().getDrawable(R.color.lockRed));
        msgTV.setBackground(view.getResources().getDrawable(R.color.lockRed));
        setAnimation(100, 150);
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Error code 5 is a cancellation; keep the idle animation running
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            setAnimation(400, 1000);
        } else {
            showError(errString);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help hints get the same red display as errors.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError("Parmak Tanımlanamadı. Tekrar deneyiniz");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        count = -1;
        circleIV.setImageDrawable(view.getResources().getDrawable(R.drawable.green_empty_circle));
        RelativeLayout relativeLayout = view.findViewById(R.id.buttonLL);
        LinearLayout linearLayout = view.findViewById(R.id.templl);
        TextView msgTV = view.findViewById(R.id.closeBtn);
        relativeLayout.setBackground(view.getResources().getDrawable(R.drawable.rounded_green_rectange));
        linearLayout.setBackground(view.getResources().getDrawable(R.color.unlockGreen));
        msgTV.setBackground(view.getResources().getDrawable(R.color.unlockGreen));
        // Removes any pending reset of the hint text before the success text is shown.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.success_color, null));
        mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.fingerprint_success));
        // The callback runs after 1300 ms, so the green state stays visible for that long first.
        circleIV.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.fingerprint_hint));
        }
    };

    private void setAnimation(int targetHeight, int duration) {
        // The height is forced to 1 so that every run starts from the same height the animation
        // uses as fromHeight.
        gradientLayout.getLayoutParams().height = 1;
        SlideAnimation animation = new SlideAnimation(gradientLayout, 1, targetHeight);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Repeat the idle animation until a result has been shown
                if (count == 0) {
                    setAnimation(400, 1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        gradientLayout.setAnimation(animation);
        gradientLayout.startAnimation(animation);
    }

    /**
     * Animates a view's layout height linearly in interpolated time. With fromHeight 1, toHeight
     * 400 and interpolatedTime 0.5, it sets 1 + 399 * 0.5 = 200.5, truncated to 200.
     */
    public class SlideAnimation extends Animation {
        int mToHeight;
        int mFromHeight;

        View mView;

        public SlideAnimation(View v, int fromHeight, int toHeight) {
            mView = v;
            mFromHeight = fromHeight;
            mToHeight = toHeight;
        }

        public void setHeight(int fromHeight, int toHeight) {
            mFromHeight = fromHeight;
            mToHeight = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Skips the layout pass once the measured height already equals the target.
            if (mView.getHeight() != mToHeight) {
                mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
                mView.requestLayout();
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Returning true tells the framework that this animation changes the view's bounds.
            return true;
        }
    }

}
