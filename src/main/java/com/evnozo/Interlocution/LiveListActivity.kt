/*
 * Shows a two-column, paged grid of live rooms, with pull-to-refresh and a banner header above the
 * grid. onCreate reads the list type from the route params, wires up the recycler and header, and
 * then requests banners; the list itself is first loaded by onResume through onRefresh. pageIndex
 * is shared by refresh, load-more and the response handler: refresh sets it to 0 and clears the
 * adapter once the call succeeds, and each non-empty page moves it forward. Banners take two
 * steps: CallbackManager supplies a ChannelEvent, and its id and type key the banner request that
 * fills the header views. The back key and the back button both leave through returnToMain.
 */
package com.evnozo.Interlocution

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager

import butterknife.ButterKnife

import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.evnozo.Interlocution.adapter.LiveListAdapter
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.BannerListResponse
import com.evnozo.Interlocution.banner.BannerFactory
import com.evnozo.Interlocution.entity.ChannelEvent
import com.evnozo.Interlocution.entity.LiveListResponse
import com.evnozo.Interlocution.manager.CallbackManager
import com.evnozo.Interlocution.utils.BannerHelper
import com.evnozo.Interlocution.utils.DensityUtils
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView
import com.evnozo.Interlocution.view.MyAutoSwitchPager

import kotlinx.android.synthetic.main.layout_live_list.*

class LiveListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {

    // Inflated once by initHeaderView; the view fields below are looked up from it and stay null
    // until then. The banner callbacks dereference them with !!, so setupRecycler must run before
    // loadBanners.
    private var headerView: View? = null
    private var bannerLayout: LinearLayout? = null
    private var itemLayout: RelativeLayout? = null
    private var banner: MyAutoSwitchPager? = null
    private var indicatorLayout: LinearLayout? = null
    private var divider: View? = null

    // Zero-based page sent to the API; it advances only when a page returns at least one item, so
    // an empty page is requested again on the next load-more.
    private var pageIndex: Int = 0
    private val pageSize: Int = 10
    private var adapter: LiveListAdapter? = null

    // Default list type, replaced by the route parameter "r" when one is given.
    private var listType: String = "livelist"
    private var actionUri: String? = null
    private var bannerHelper: BannerHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_live_list)
        ButterKnife.bind(this)

        readListType()
        setupRecycler()
        loadBanners()
    }

    // Consuming the back key stops the default back handling, so returnToMain alone decides
    // whether the main screen is opened.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Every return to this screen reloads from the first page, and the first load after onCreate
    // also happens here.
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onLoadMore() {
        loadLiveList(true)
    }

    override fun onRefresh() {
        // Reset before the request so that page 0 is fetched; the adapter is cleared only on
        // success, so a failed refresh keeps the old rooms.
        pageIndex = 0
        loadLiveList(false)
    }

    private fun readListType() {
        val data = getRouteParams()
        if (data != null) {
            listType = data.optString("r", listType)
        }
    }

    private fun setupRecycler() {
        adapter = LiveListAdapter(this, ArrayList())
        // Two columns per row.
        val layoutManager = GridLayoutManager(this, 2)
        icv.setLayoutManager(layoutManager)

        icv.setRefreshEnabled(true)
        icv.setLoadMoreEnabled(true)

        val refreshHeaderView = FavouriteRefreshHeaderView(this)
        refreshHeaderView.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 80f)
            )
        )
        icv.setRefreshHeaderView(refreshHeaderView)
        icv.setOnRefreshListener(this)
        icv.setOnLoadMoreListener(this)
        icv.setIAdapter(adapter)

        initHeaderView()
        val headerContainer: LinearLayout = icv.getHeaderContainer()
        // Attach the banner header once, detaching it from any previous parent first
        if (headerContainer.getChildCount() == 0) {
            if (headerView!!.getParent() != null) {
                (headerView!!.getParent() as LinearLayout).removeAllViews()
            }
            icv.getHeaderContainer().removeAllViews()
            icv.addHeaderView(headerView)
        }

        iv_back.setOnClickListener {
            returnToMain()
        }
    }

    private fun initHeaderView() {
        if (headerView == null) {
            // Inflated without a parent so that it can later be added to the recycler's header
            // container.
            headerView = View.inflate(this, R.layout.live_list_head, null)
            headerView!!.apply {
                bannerLayout = findViewById(R.id.bannerLayout)
                itemLayout = findViewById(R.id.itemView)
                banner = findViewById(R.id.banner)
                indicatorLayout = findViewById(R.id.indicator)
                divider = findViewById(R.id.divider)
            }
        }
    }

    // isLoadMore decides whether a successful response replaces or extends the adapter's items.
    // Example: refresh sends page 0, 10 rooms come back, the adapter is cleared and filled, and
    // pageIndex becomes 1. Load-more then sends page 1 and appends. If page 2 comes back empty, a
    // toast is shown because pageIndex is not 0.
    private fun loadLiveList(isLoadMore: Boolean) {
        ApiClient.getLiveList(listType, pageIndex, pageSize, object : ApiCallback<LiveListResponse> {
            override fun onStart() {
                showLoading()
            }

            override fun onSuccess(statusCode: Int, response: LiveListResponse?) {
                if (isFinishing) return
                dismissLoading()
                ll_no_data.visibility = View.GONE
                ll_noInternet.visibility = View.GONE
                icv.setRefreshing(false)

                if (!isLoadMore) {
                    adapter?.clear()
                }

                // The open-action button shows the "name" entry only when it is non-empty,
                // otherwise it keeps its earlier text; the "uri" entry is kept in actionUri.
                if (response?.openAction != null) {
                    tv_action_open.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(response.openAction.get("name"))) {
                        tv_action_open.text = response.openAction.get("name")
                    }
                    actionUri = response.openAction.get("uri")
                } else {
                    tv_action_open.visibility = View.GONE
                }

                // A non-empty list advances the page and appends. An empty or missing list shows a
                // toast on later pages, or the no-data view on the first page, where a refresh has
                // already cleared the adapter.
                if (response?.commonArrayResp != null && response.commonArrayResp.list != null && response.commonArrayResp.list.size >= 1) {
                    pageIndex++
                    adapter!!.addAll(response.commonArrayResp.list)
                } else if (pageIndex != 0) {
                    showToast("没有更多了~")
                } else {
                    ll_no_data.visibility = View.VISIBLE
                }
            }

            override fun onError(e: ApiException) {
                dismissLoading()
                if (isFinishing) return
                icv.setRefreshing(false)
                ll_no_data.visibility = View.GONE
                ll_noInternet.visibility = View.GONE
                // Which empty view is shown depends on connectivity at the time of failure:
                // no-internet when offline, otherwise no-data unless rooms are still listed.
                if (!isNetworkAvailable()) {
                    ll_noInternet.visibility = View.VISIBLE
                } else if (adapter!!.itemCount == 0) {
                    ll_no_data.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun loadBanners() {
        // CallbackManager failures are ignored, and a null event or a finishing activity stops the
        // chain before any banner request, leaving the banner area as the layout declares it.
        CallbackManager.getInstance().request(object : CallbackManager.CallbackListener {
            override fun onSuccess(event: ChannelEvent?) {
                if (isFinishing || event == null) return
                ApiClient.getBannerList(event.id, event.type, "live", object : ApiCallback<BannerListResponse> {
                    override fun onStart() {
                    }

                    override fun onError(e: ApiException) {
                        // A failed banner request hides the whole banner area.
                        bannerLayout!!.visibility = View.GONE
                    }

                    override fun onSuccess(statusCode: Int, bannerResponse: BannerListResponse?) {
                        if (isFinishing) return
                        if (bannerResponse == null) {
                            bannerLayout!!.visibility = View.GONE
                            return
                        }

                        if (bannerResponse.banners.size > 0) {
                            // Created once and reused by later banner loads; its type is set only
                            // at creation.
                            if (bannerHelper == null) {
                                bannerHelper = BannerHelper(this@LiveListActivity, false)
                                bannerHelper!!.setType(1)
                            }

                            bannerLayout!!.visibility = View.VISIBLE
                            itemLayout!!.visibility = View.VISIBLE
                            divider!!.visibility = View.GONE

                            val builder = BannerFactory().BannerPageBuilder()
                            // Banner height follows the response's aspect ratio
                            val bannerWidth =
                                (DensityUtils.getScreenWidth(this@LiveListActivity) - DensityUtils.dp2px(this@LiveListActivity, 40f)).toFloat()
                            // Ratio is height over width. Example: a 1080px screen at density 3
                            // loses 120px (40dp), giving 960px; a ratio of 0.5 gives 480px, which
                            // px2dip turns into 160dp for the builder.
                            val height = bannerWidth * bannerResponse.ratio.toFloat()
                            builder.setHeight(
                                DensityUtils.px2dip(this@LiveListActivity, height)
                            )
                            builder.setBanners(bannerResponse.banners)

                            bannerHelper!!.showBanner(
                                0,
                                itemLayout,
                                banner,
                                indicatorLayout,
                                builder
                            )
                        } else {
                            bannerLayout!!.visibility = View.GONE
                        }
                    }
                })
            }

            override fun onStart() {
            }

            override fun onError(e: ApiException) {
            }
        })
    }

    // MainFrameActivity is started only when notifications are not enabled, with SINGLE_TOP so
    // that an instance already on top is reused. This screen finishes in both cases.
    private fun returnToMain() {
        val app = MyApplication.getInstance()
        if (!app.isNotifyEnabled()) {
            val intent = Intent()
            intent.setClass(this, MainFrameActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            startActivity(intent)
            overridePendingTransition(DensityUtils.getEnterAnimation(this), DensityUtils.getExitAnimation(this))
        }
        finish()
    }
}
