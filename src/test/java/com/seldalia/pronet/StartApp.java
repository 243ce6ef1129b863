package com.seldalia.pronet;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.seldalia.pronet.activities.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host does it (README: "Start the app"): the stand-in server up, the app
 * pointed at it by the base-URL setting, the launcher activity run until the splash gives way to
 * the login screen, and a picture of that screen written to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.baseUrl());
        LoginActivity activity = startApp();
        waitUntil(() -> app.tokenId != null && app.tokenId.length() > 0);
        System.out.println("Device id: " + app.deviceId + ", service token: " + app.tokenId);

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Login screen: " + file);
    }
}
