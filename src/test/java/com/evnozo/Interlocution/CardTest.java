/*
 * Drives the greeting-card screens against the test backend. cards() starts the backend with the
 * given data, builds the main screen, and builds CardActivity from the Intent that opening row 0
 * of the tabc list yields. The server's cards arrive asynchronously, so each test first waits for
 * the pager adapter's count. The first test takes the plain card from the pager through each share
 * button of CardShareActivity; the second replaces the server's card list with an empty one.
 */
package com.evnozo.Interlocution;

import static com.evnozo.Interlocution.Misc.openRow;
import static com.evnozo.Interlocution.Misc.started;
import static com.evnozo.Interlocution.Misc.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evnozo.Interlocution.fragement.HtmlCardFragment;
import com.evnozo.Interlocution.fragement.LocalCardFragment;
import com.evnozo.Interlocution.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Greeting cards: one tab a card of the server, the plain card, and its share screen. */
@RunWith(AppTestRunner.class)
public class CardTest {

    private static CardActivity cards(JSONObject data) {
        TestBackend.start(data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(CardActivity.class, openRow(main, R.id.tabc, 0, CardActivity.class)).setup().get();
    }

    @Test
    public void oneTabACardThenThePlainCardIsSharedBySms() {
        CardActivity cards = cards(TestBackend.seed());
        CustomViewPager pager = cards.findViewById(R.id.vp_cards);
        // Three pages with the seed data: the plain card first, then the two server cards.
        TestBackend.await(() -> pager.getAdapter().getCount() == 3);
        TabLayout tabs = cards.findViewById(R.id.indicator);
        assertEquals(3, tabs.getTabCount());
        assertEquals("生日贺卡", tabs.getTabAt(1).getText().toString());
        assertTrue(cards.getSupportFragmentManager().getFragments().get(0) instanceof LocalCardFragment);
        pager.setCurrentItem(1);
        TestBackend.await(() -> cards.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HtmlCardFragment));

        pager.setCurrentItem(0);
        ((TextView) cards.findViewById(R.id.et_wish)).setText("新年快乐");
        // Making the card must start CardShareActivity with a "pic" extra naming an image file
        // already written to disk.
        tap(cards, R.id.btn_make_card);
        Intent made = started(cards, CardShareActivity.class);
        assertTrue(new File(made.getStringExtra("pic")).exists());
        CardShareActivity share = Robolectric.buildActivity(CardShareActivity.class, made).setup().get();
        tap(share, R.id.card_share_msg);
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An empty smsto: URI leaves the recipient open, and the greeting text goes in sms_body.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("我用塔罗牌情感问答给你制作了一张贺卡"));

        // WeChat: the kind of card is asked first, then WeChat is looked for
        tap(share, R.id.card_share_friend);
        AlertDialog kind = (AlertDialog) ShadowDialog.getLatestDialog();
        kind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so any work the click queued on the main looper runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
        tap(share, R.id.card_down);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("贺卡成功保存到了content://"));

        share.sendBroadcast(new Intent("com.card.finish"));
        // The broadcast is delivered when the main looper is idled, and only then can the share
        // screen be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());
    }

    @Test
    public void withoutCardsOfTheServerOnlyThePlainCardShows() throws Exception {
        JSONObject data = TestBackend.seed();
        // The seed's cards are replaced before the backend starts, so the activity never receives
        // a server card.
        data.put("cards", new JSONArray());
        CardActivity cards = cards(data);
        CustomViewPager pager = cards.findViewById(R.id.vp_cards);
        TestBackend.await(() -> pager.getAdapter().getCount() == 1);
        assertEquals("普通贺卡", pager.getAdapter().getPageTitle(0));
        assertEquals(View.GONE, cards.findViewById(R.id.indicator).getVisibility());
    }
}
