/*
 * Exercises screens that need little or no backend: the birth tools reached from the divine tab
 * and from the tools screen, the anniversary type picker, the picture viewer, the decoy page, the
 * voice blessing hand-off and the new-year luck reading. Each screen is built with Robolectric and
 * driven with Misc.tap, whose looper pass after each tap lets the ButterKnife click handlers run.
 * Started intents are checked and consumed with Misc.started, and backend answers or background
 * saves are waited for with TestBackend.await.
 */
package com.evnozo.Interlocution;

import static com.evnozo.Interlocution.Misc.started;
import static com.evnozo.Interlocution.Misc.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.utils.FileUtils;
import com.evnozo.Interlocution.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The tools screen, the birth tools, anniversary type, big pictures, the decoy page and the voice blessing. */
@RunWith(AppTestRunner.class)
public class ToolsTest {

    @Test
    public void divineTabAndToolsScreenOpenTheBirthTools() {
        TestBackend.start(TestBackend.seed());
        // Agreeing to the privacy policy first keeps the fresh-install dialog from showing, so the
        // taps below reach the divine tab.
        PrefUtils.setPrivacyAgreed(true);
        MainFrameActivity frame = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        tap(frame, R.id.bottom_divine_layout);
        tap(frame, R.id.divine_bazi);
        Intent bazi = started(frame, DivinerActivity.class);

        // The diviner is built from the intent the tab started, so any extras that intent carries
        // reach the screen.
        DivinerActivity diviner = Robolectric.buildActivity(DivinerActivity.class, bazi).setup().get();
        ((DatePicker) diviner.findViewById(R.id.date_picker)).updateDate(2000, 0, 1);
        ((NumberPicker) diviner.findViewById(R.id.hour_picker)).setValue(12);
        tap(diviner, R.id.btn_query);
        // The result is checked right after the tap's looper pass, with no await.
        assertTrue(Misc.texts(diviner).contains("八字：己卯 丙子 戊午 戊午"));

        FateTestActivity tools = Robolectric.buildActivity(FateTestActivity.class).setup().get();
        tap(tools, R.id.bazi);
        started(tools, DivinerActivity.class);
        tap(tools, R.id.xingzuo);
        started(tools, XingZuoActivity.class);
        tap(tools, R.id.shengxiao);
        started(tools, ShengxiaoActivity.class);
        tap(tools, R.id.chaxun);
        started(tools, SeeZodiacActivity.class);
    }

    @Test
    public void anniversaryTypeNeedsANameOnlyWhenCustom() {
        UserInfo data = new UserInfo();
        // Type 0 with a name is the custom case, so the input starts out filled with that name.
        data.setType(0);
        data.setName("第一次见面");
        ChooseAnniversaryTypeActivity choose = Robolectric.buildActivity(ChooseAnniversaryTypeActivity.class,
                new Intent().putExtra("data", data)).setup().get();
        TextView input = choose.findViewById(R.id.inputEt);
        assertEquals("第一次见面", input.getText().toString());
        // a listed type (1, 2, 5, 6, 7, 8) carries its own name and empties the input
        ListView list = choose.findViewById(R.id.listView);
        assertEquals(6, list.getAdapter().getCount());
        // getView builds row 2 afresh; the listed types run 1, 2, 5, 6, 7, 8, so position 2 picks
        // type 5 with its fixed name.
        list.getAdapter().getView(2, null, list).findViewById(R.id.systemTypeLayout).performClick();
        assertEquals(5, choose.anniversary.getType());
        assertEquals("相识纪念日", choose.anniversary.getName());
        assertEquals("", input.getText().toString());
        // touching the input makes the type custom, which needs a name
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1,1) on the input switches the choice to custom, which leaves the
        // name empty and blocks the save.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap(choose, R.id.save);
        assertEquals("请输入纪念日名称", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        // The name is saved trimmed, with the spaces on both sides dropped.
        input.setText(" 第一次旅行 ");
        tap(choose, R.id.save);
        // The chosen record comes back as a Serializable extra under data, together with
        // RESULT_OK.
        UserInfo chosen = (UserInfo) shadowOf(choose).getResultIntent().getSerializableExtra("data");
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(0, chosen.getType());
        assertEquals("第一次旅行", chosen.getName());
    }

    @Test
    public void bigPicturesOpenAtTheTappedOneAndALongPressSavesIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Saving a 40x30 bitmap gives a real file path, and listing that path twice makes two
        // pages.
        String path = FileUtils.saveBitmap(ctx, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "big.png");
        ArrayList<String> imgs = new ArrayList<>(Arrays.asList(path, path));
        FactImgViewActivity view = Robolectric.buildActivity(FactImgViewActivity.class,
                new Intent().putStringArrayListExtra("imgs", imgs).putExtra("position", 1)).setup().get();
        ViewPager pager = view.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The long press on the second page's image starts a save whose toast appears later, so
        // the toast is awaited before its text is checked.
        pager.getChildAt(1).findViewById(R.id.img).performLongClick();
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The saved picture is reported as a content URI.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成功保存到了content://"));
    }

    @Test
    public void decoyPageClosesOnlyByItsButton() {
        FakeActivity fake = Robolectric.buildActivity(FakeActivity.class,
                new Intent().putExtra("type", 0).putExtra("fromMain", true)).setup().get();
        assertEquals(View.VISIBLE, fake.findViewById(R.id.pic).getVisibility());
        // Back is ignored on this page, and only the left button closes it.
        fake.onBackPressed();
        assertFalse(fake.isFinishing());
        tap(fake, R.id.leftButton);
        assertTrue(fake.isFinishing());
    }

    @Test
    public void voiceBlessingHandsTheRecordingUp() {
        MindvoiceActivity voice = Robolectric.buildActivity(MindvoiceActivity.class).setup().get();
        tap(voice, R.id.btn_enterVoice);
        // The recording screen is started for a result, so the request is taken from the
        // for-result record.
        Intent record = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(RecordedMindvoiceActivity.class.getName(), record.getComponent().getClassName());
        Intent result = new Intent().putExtra("MindVoiceInfo", record.getSerializableExtra("MindVoiceInfo"));
        // Replying with the same MindVoiceInfo and RESULT_OK makes the voice screen pass OK up to
        // its caller and finish.
        shadowOf(voice).receiveResult(record, Activity.RESULT_OK, result);
        assertTrue(voice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
    }

    @Test
    public void newYearLuckShowsTheReadingAndSharesItAsAPicture() {
        TestBackend.start(TestBackend.seed());
        Misc.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewYearLuckyDetailActivity luck = Robolectric.buildActivity(NewYearLuckyDetailActivity.class,
                Misc.openRow(main, R.id.tabc, 2, NewYearLuckyDetailActivity.class)).setup().get();
        RecyclerView hours = luck.findViewById(R.id.list_time);
        // The hour list gets its adapter only once the backend answer arrives, so its rows are
        // counted after the wait.
        TestBackend.await(() -> hours.getAdapter() != null);
        assertEquals("晴天", ((TextView) luck.findViewById(R.id.name)).getText().toString());
        assertEquals(3, hours.getAdapter().getItemCount());
        tap(luck, R.id.iv_share);
        Intent share = shadowOf(luck).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The picture is shared as a stream URI through the app's file provider authority.
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evnozo.Interlocution.fileprovider", picture.getAuthority());
    }
}
