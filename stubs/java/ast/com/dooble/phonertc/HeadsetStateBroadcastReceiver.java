// Stand-in for ast.com.dooble.phonertc.HeadsetStateBroadcastReceiver (from the call library that
// com.peltaro.assistbox builds on, not served by any registry): on headset plug events it routes
// call audio through the AudioManager, to the headset (speakerphone off) when one is plugged in
// and to the speakerphone when it is unplugged.
package ast.com.dooble.phonertc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetStateBroadcastReceiver extends BroadcastReceiver {

    private AudioManager audioManager;

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || audioManager == null) {
            return;
        }
        // The "state" extra is 1 when a headset is plugged in and 0 when it is unplugged.
        int state = intent.getIntExtra("state", -1);
        if (state == 1) {
            audioManager.setSpeakerphoneOn(false);
        } else if (state == 0) {
            audioManager.setSpeakerphoneOn(true);
        }
    }
}
