/*
 * Profile screen tests, each signed in against the seeded backend and driving
 * NewPerfectUserActivity. They check that the form loads the stored profile, refuses a future
 * birthday and a taken nickname, uploads a picked avatar and saves. A new user, opened with
 * fromStart, must go on to the main screen. The last test loses the network to show the form still
 * works when loading fails.
 */
package com.evnozo.Interlocution.account;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RadioButton;

import com.evnozo.Interlocution.NewPerfectUserActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

/** The profile screen: loading, avatar, birthday, nickname check and save. */
public class ProfileTest extends AccountTestBase {

    /**
     * fromStart is passed as an extra because it selects the new-user path. The wait ends when
     * etName shows name, which marks the loaded profile.
     */
    NewPerfectUserActivity openProfile(int uid, boolean fromStart, String name) {
        signIn(null, uid);
        Intent intent = new Intent(ctx, NewPerfectUserActivity.class).putExtra("fromStart", fromStart);
        NewPerfectUserActivity profile = Robolectric.buildActivity(NewPerfectUserActivity.class, intent).setup().get();
        await(() -> text(profile, R.id.etName).equals(name));
        return profile;
    }

    @Test
    public void theProfileLoadsTakesAnAvatarAndAPastBirthdayAndSavesTheNickname() throws Exception {
        NewPerfectUserActivity profile = openProfile(20001, false, "小塔");
        assertTrue(((RadioButton) profile.findViewById(R.id.female)).isChecked());
        String birth = text(profile, R.id.tvBirth);
        click(profile, R.id.tvBirth);
        // January 1 of next year is in the future, so the pick is refused and the birthday text
        // stays as it was.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
        assertEquals(birth, text(profile, R.id.tvBirth));
        click(profile, R.id.tvBirth);
        pickDate(1996, 3, 4);
        assertNotEquals(birth, text(profile, R.id.tvBirth));
        // another user's nickname: the screen stays and nothing is saved
        type(profile, R.id.etName, "月亮");
        click(profile, R.id.tv_save);
        awaitToast("该昵称已被使用");
        assertFalse(profile.isFinishing());
        // The refused save stored nothing: the backend still holds year 1995, not the 1996 just
        // picked.
        assertEquals(1995, record("users", "uid", 20001).optJSONObject("birthday").optInt("year"));

        click(profile, R.id.avatar);
        // The empty-message alert is the avatar chooser; its item 0 starts an activity for a
        // result.
        alert("").getListView().performItemClick(null, 0, 0);
        File picture = new File(ctx.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 500 by 600 PNG to the cache, which becomes the picked picture.
            Bitmap.createBitmap(500, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // Delivers the picked file's URI as if a picker had answered the request.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        type(profile, R.id.etName, "塔塔罗");
        click(profile, R.id.tv_save);
        await(() -> profile.isFinishing() && "塔塔罗".equals(record("users", "uid", 20001).optString("nickname")));
        JSONObject user = record("users", "uid", 20001);
        // the avatar was uploaded: the server holds the address its upload returned, with the picture's bytes
        String avatar = user.optString("avatar");
        assertEquals(avatar, record("live_uploads", "url", avatar).optString("url"));
        File local = new File(Uri.parse(PrefUtils.getUserInfo(ctx).getAvatar()).getPath());
        // The file the app saved locally as the avatar and the file behind the uploaded address
        // must have the same bytes.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(Paths.get(URI.create(avatar))));
        assertEquals(1996, user.optJSONObject("birthday").optInt("year"));
    }

    @Test
    public void aNewUserGoesOnToTheMainScreenOnlyWithAFreeNickname() {
        // User 20002 loads with this nickname, and fromStart true takes the new-user path.
        NewPerfectUserActivity profile = openProfile(20002, true, "月亮");
        type(profile, R.id.etName, "小塔");
        click(profile, R.id.tvBirth);
        pickDate(1990, 1, 2);
        click(profile, R.id.tv_save);
        // The first save only shows a confirmation, and cancelling it saves nothing. The second
        // save's confirmation shows the picked year 1990.
        alert("").cancel();
        click(profile, R.id.tv_save);
        press(alert("1990"), BUTTON_POSITIVE);
        awaitToast("该昵称已被使用");
        // A taken nickname starts no next screen.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());

        type(profile, R.id.etName, "星月");
        click(profile, R.id.tv_save);
        await(() -> ".MainFrameActivity".equals(nextStarted(profile)));
        JSONObject user = record("users", "uid", 20002);
        assertEquals("星月", user.optString("nickname"));
        assertEquals(1990, user.optJSONObject("birthday").optInt("year"));
    }

    @Test
    public void aProfileOrHomepageThatFailsToLoadLeavesAWorkingForm() {
        signIn(null, 20002);
        // Going offline before opening makes the profile load fail with a toast. Reconnecting
        // afterwards lets the form save.
        offline(true);
        NewPerfectUserActivity profile = open(NewPerfectUserActivity.class);
        awaitToast("网络连接失败，请稍后重试");
        offline(false);
        type(profile, R.id.etName, "星月");
        click(profile, R.id.female);
        click(profile, R.id.tvBirth);
        pickDate(1990, 1, 2);
        click(profile, R.id.tv_save);
        // Choosing female is stored as gender 0.
        await(() -> profile.isFinishing() && record("users", "uid", 20002).optInt("gender") == 0);
        assertEquals("星月", record("users", "uid", 20002).optString("nickname"));

        // the profile comes, the homepage after it does not
        NewPerfectUserActivity again = openThenGoOffline(NewPerfectUserActivity.class);
        // The profile arrives before the network is lost, so its nickname and gender still fill
        // the form even though the homepage request fails.
        await(() -> text(again, R.id.etName).equals("星月"));
        assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
    }
}
