/*
 * Reads every setting from system properties: "data" picks the backend data file, "agreed" marks
 * the privacy terms accepted, "uid" signs in a user from that file, "activity" and "extras" build
 * the launch Intent, "wait" sets how long started services are run, and "shot" names the PNG. The
 * backend and the stored prefs are set up before the activity is built. After the wait, the texts
 * of the decor view and of each showing dialog are printed, and then the activity and its centred
 * dialogs are drawn onto one bitmap.
 */
package com.evnozo.Interlocution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app by hand (see README): the backend replacement with a data file, MyApplication,
 * then the launcher activity or the one named by -Dactivity with -Dextras; prints the texts on
 * screen and writes a screenshot. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        JSONObject data = new JSONObject(BackendServer.readData(System.getProperty("data", BackendServer.DEFAULT_DATA)));
        // The backend gets the same parsed data that signIn searches for users.
        TestBackend.start(data);
        // Boolean.getBoolean is true only for the text "true" in any case; an absent or other
        // value leaves the stored agreement untouched.
        if (Boolean.getBoolean("agreed")) {
            PrefUtils.setPrivacyAgreed(true);
        }
        String uid = System.getProperty("uid", "");
        // An empty uid, the default, launches signed out.
        if (!uid.isEmpty()) {
            signIn(data.optJSONArray("users"), uid);
        }
        String name = System.getProperty("activity", ".MainFrameActivity");
        // A leading dot is resolved against the app package: ".MainFrameActivity" becomes
        // com.evnozo.Interlocution.MainFrameActivity. asSubclass throws ClassCastException for a
        // class that is not an Activity.
        Class<? extends Activity> type = Class.forName(name.startsWith(".") ? "com.evnozo.Interlocution" + name : name)
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Example: "position:int=3,from=push" puts int 3 under "position" and the string "push"
        // under "from". A pair with no "=" or starting with one is skipped, so the default "" adds
        // nothing. Only the first "=" splits, so "a=b=c" gives "a" the value "b=c".
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if (key.endsWith(":int")) {
                    // The 4 drops the ":int" suffix; a non-numeric value throws
                    // NumberFormatException and ends the launch.
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        // runStartedServices runs each time the condition is checked, and the condition turns true
        // only once "wait" milliseconds (3000 by default) have passed, so services started late in
        // that window still run.
        TestBackend.await(() -> {
            runStartedServices();
            return System.currentTimeMillis() > end;
        });

        System.out.println("== " + type.getSimpleName() + " shows:");
        printTexts(activity.getWindow().getDecorView());
        // A dialog that was shown and later dismissed is skipped by the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from a zero size, which it rejects, when the decor
        // view was never laid out.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // ARGB_8888 starts fully transparent, so white is painted first to keep the PNG opaque.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View window = dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (window != null && window.getWidth() > 0) {
                // Each showing dialog first dims everything drawn so far with half-opaque black
                // and is then drawn centred. On the 720x1280 shot these qualifiers give, a 600x400
                // dialog is offset by 60 and 440.
                canvas.drawColor(0x80000000);
                // save and restore undo the translation, so each dialog is centred from the canvas
                // origin.
                canvas.save();
                canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        // The default path is relative to the working directory; FileOutputStream throws when its
        // folder does not exist.
        String file = System.getProperty("shot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /** Runs the services the app asked to start, as the system would (Robolectric only records them). */
    private static void runStartedServices() {
        Intent service;
        // Each pass takes the next recorded start, so a service started during another's
        // startCommand is also run before the loop ends.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Every service gets flags 0 and start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A recorded component whose class can't be loaded ends the launch rather than
                // being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    private static void signIn(JSONArray users, String uid) {
        // A missing users array acts like an empty one and ends in the exception below.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            // uid is compared as text, so a JSON uid given as the number 10001 matches "10001"
            // through optString, while setUid reads the same field as an int.
            if (uid.equals(user.optString("uid"))) {
                Account2 account = new Account2();
                account.setUid(user.optInt("uid"));
                account.setToken(user.optString("token"));
                account.setPhone(user.optString("phone"));
                account.setLoggedIn(true);
                PrefUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
                return;
            }
        }
        throw new IllegalArgumentException("no user " + uid + " in the data file");
    }

    private static void printTexts(View view) {
        // An invisible or gone view ends the walk, so none of its children are printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and line breaks become spaces so each text prints on one
            // line.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
