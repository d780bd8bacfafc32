package com.evnozo.Interlocution.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.aspsine.irecyclerview.IRecyclerView;
import com.evnozo.Interlocution.AppTestRunner;
import com.evnozo.Interlocution.LiveListActivity;
import com.evnozo.Interlocution.MainFrameActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.TestBackend;
import com.evnozo.Interlocution.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The live list: pages, refresh, banner, back to the main screen; its empty and offline views. */
@RunWith(AppTestRunner.class)
public class LiveListTest {

    @Test
    public void listPagesRefreshesShowsBannerAndGoesBack() throws Exception {
        JSONObject data = LiveRig.seed();
        JSONArray rooms = data.getJSONArray("live_rooms");
        for (int i = 0; i < 9; i++) {
            rooms.put(new JSONObject(rooms.getJSONObject(1).toString()).put("channel", "more" + i).put("title", "房间" + i));
        }
        LiveRig.start(data, 9403);
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        IRecyclerView icv = list.findViewById(R.id.icv);
        TestBackend.await(() -> icv.getIAdapter().getItemCount() == 10);
        TestBackend.await(() -> list.findViewById(R.id.bannerLayout).isShown());
        list.onLoadMore();
        TestBackend.await(() -> icv.getIAdapter().getItemCount() == 11);
        list.onLoadMore();
        TestBackend.await(() -> "没有更多了~".equals(ShadowToast.getTextOfLatestToast()));
        icv.setRefreshing(true);
        TestBackend.await(() -> icv.getIAdapter().getItemCount() == 10 && !icv.isRefreshing());

        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        assertEquals(MainFrameActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noRoomsShowsNoDataAndAFailureOfflineShowsNoInternet() throws Exception {
        JSONObject data = LiveRig.seed();
        data.put("live_rooms", new JSONArray());
        LiveRig.start(data, 9403);
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        TestBackend.await(() -> list.findViewById(R.id.ll_no_data).isShown());

        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:1/");
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.onRefresh();
        TestBackend.await(() -> list.findViewById(R.id.ll_noInternet).isShown());
        assertTrue(!list.findViewById(R.id.ll_no_data).isShown());
    }
}
