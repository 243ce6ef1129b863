// Stand-in for ast.org.apache.cordova.cordova.CordovaActivity (the Cordova activity vendored in
// the call library that com.peltaro.assistbox builds on, not served by any registry): an activity
// that shows a WebView and loads the web client into it. launchUrl starts as the bundled web
// client's page; loadUrl shows the WebView and loads the given URL.
package ast.org.apache.cordova.cordova;

import android.app.Activity;
import android.webkit.WebView;

public class CordovaActivity extends Activity {

    /** The page the activity opens: the web client in the app's assets. */
    protected String launchUrl = "file:///android_asset/www/index.html";

    private WebView appView;

    /** Loads the URL into the activity's WebView, creating and showing the view the first time. */
    public void loadUrl(String url) {
        if (appView == null) {
            appView = new WebView(this);
            appView.getSettings().setJavaScriptEnabled(true);
            setContentView(appView);
        }
        appView.loadUrl(url);
    }
}
