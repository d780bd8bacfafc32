/*
 * Fills a personal-center screen from four independent network requests: profile, tarot status,
 * followed users and coupons. Each callback first returns early if the host activity is gone or
 * finishing, and otherwise writes straight into the views. Loading runs once after the activity is
 * created and again on every onSelected call, so responses may repeat or overlap and simply
 * overwrite earlier results. Click handlers set up in initViews open other screens, and two of
 * them read state that the loads fill in: drawInfo picks the tarot screen, and newestCouponId is
 * stored when coupons are opened. Badge updates also arrive as ApiResponse events on the default
 * EventBus, which is registered after activity creation and unregistered in onDestroy.
 */
package com.evnozo.Interlocution.fragement

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evnozo.Interlocution.AccompanyHistoryActivity
import com.evnozo.Interlocution.CenterAskOtherActivity
import com.evnozo.Interlocution.HomepageActivity
import com.evnozo.Interlocution.MyApplication
import com.evnozo.Interlocution.MySettingActivity
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.TarotDetailActivity
import com.evnozo.Interlocution.TarotGameActivity
import com.evnozo.Interlocution.TaskCouponsActivity
import com.evnozo.Interlocution.WalletActivity
import com.evnozo.Interlocution.manager.CallbackManager
import com.evnozo.Interlocution.adapter.FollowAdapter
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.api.FollowListResponse
import com.evnozo.Interlocution.api.LiveUser
import com.evnozo.Interlocution.api.TarotDrawStatus
import com.evnozo.Interlocution.api.model.CouponList
import com.evnozo.Interlocution.entity.ChannelEvent
import com.evnozo.Interlocution.entity.EventChecker
import com.evnozo.Interlocution.utils.DensityUtils
import com.evnozo.Interlocution.utils.text.HtmlFormatter
import com.evnozo.Interlocution.utils.PrefUtils
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class CenterFragment : BaseHomeFragment() {
    /**
     * Assigned only by getDrawStatus on a successful response and not cleared in this class, so
     * once set the tarot entry keeps opening the detail screen instead of the game.
     */
    private var drawInfo: TarotDrawStatus? = null
    /** The id of the newest coupon loadCoupon found; stored as seen when the coupons are opened. */
    private var newestCouponId = 0

    /**
     * A REDDOT_MYCONSULT response sets askDot from the stored notice count for 13, hidden at zero
     * and shown otherwise. A response that EventChecker.matches accepts as BE_ANSWERED shows both
     * askDot and v_ask. Other events leave the badges alone.
     */
    @Subscribe
    fun onEvent(response: ApiResponse?) {
        if (response != null && response.type == "REDDOT_MYCONSULT") {
            var count = MyApplication.getInstance().getNoticeCount(13)
            requireView().findViewById<View>(R.id.askDot).visibility = if (count == 0) View.GONE else View.VISIBLE
        } else if (EventChecker.matches(response, "BE_ANSWERED")) {
            requireView().findViewById<View>(R.id.askDot).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.v_ask).visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout_ attributes on the root of fragment_center are not
        // applied; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_center, null, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // EventBus throws if this object is already registered; the empty catch swallows that and
        // any other failure so that view setup and loading still run.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }

        // initViews must run first because it gives listFollow its layout manager before
        // loadFollowList can attach an adapter.
        initViews()
        loadAllData()
    }

    override fun onSelected() {
        super.onSelected()
        // Each selection sends all four requests again, so returning to this tab refreshes badges,
        // profile and lists.
        loadAllData()
    }

    fun initViews() {
        // Both activity!! here and the finishing check require the fragment to be attached; a
        // detached fragment throws instead of returning.
        if (activity!!.isFinishing) {
            return
        }

        val linearLayoutManager = LinearLayoutManager(activity!!)
        // Followed users scroll sideways in a single row.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.listFollow).layoutManager = linearLayoutManager

        requireView().findViewById<LinearLayout>(R.id.myAskLayout).setOnClickListener {
            // The notice is cleared and both ask badges are hidden at click time; only a later
            // onEvent can show them again.
            MyApplication.getInstance().clearNotice(13)
            val intent = Intent(activity!!, CenterAskOtherActivity::class.java)
            activity!!.startActivity(intent)
            requireView().findViewById<View>(R.id.askDot).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.v_ask).visibility = View.GONE

        }

        requireView().findViewById<LinearLayout>(R.id.tarotItemLayout).setOnClickListener {
            // drawInfo is null until a draw status has loaded, so an unloaded or undrawn state
            // opens the game screen.
            if (drawInfo == null) {
                activity!!.startActivity<TarotGameActivity>()
            } else {
                activity!!.startActivity<TarotDetailActivity>()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.walletLayout).setOnClickListener {
            if (activity != null && activity!!.isFinishing) {
                return@setOnClickListener
            }
            // The country code "-1" is treated as a failed lookup: the user gets a toast and
            // nothing opens.
            if (PrefUtils.getCountryCode() == "-1") {
                showToast("信息获取失败，请重启APP")
                return@setOnClickListener
            }
            // "CN" or an empty code opens the wallet plainly; any other code, for example "US",
            // adds type=paypal to the intent.
            if (PrefUtils.getCountryCode() == "CN" || PrefUtils.getCountryCode() == "") {
                activity!!.startActivity<WalletActivity>()
            } else {
                val intent = Intent(activity, WalletActivity::class.java)
                intent.putExtra("type", "paypal")
                activity?.startActivity(intent)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.lmHistoryLayout).setOnClickListener {
            activity!!.startActivity<AccompanyHistoryActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.settingLayout).setOnClickListener {
            activity!!.startActivity<MySettingActivity>()
        }

        requireView().findViewById<CircleImageView>(R.id.avatars).setOnClickListener {
            activity!!.startActivity<HomepageActivity>()
        }

        requireView().findViewById<RelativeLayout>(R.id.ll_coupon).setOnClickListener {
            if (!activity!!.isFinishing) {
                startActivity(Intent(activity!!, TaskCouponsActivity::class.java))
                // Stores the id that loadCoupon last found, so the next loadCoupon sees it as
                // already seen and shows text instead of the red dot. If no coupon load has
                // succeeded yet, 0 is stored.
                PrefUtils.setLastCouponId(newestCouponId)
                // These four steps put v_coupon back into its text form, the same state the
                // no-new-coupon branch of loadCoupon produces.
                requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                requireView().findViewById<TextView>(R.id.v_coupon).text = HtmlFormatter.format("来抢免费提问券")
                requireView().findViewById<TextView>(R.id.v_coupon).setBackgroundResource(0)

                requireView().findViewById<View>(R.id.couponDot).visibility = View.GONE
                // Persisting this keeps couponDot hidden on later initViews calls.
                PrefUtils.markCouponShown()
            }
        }

        // couponDot is shown only here, from the stored flag, and not by any coupon response.
        if (!PrefUtils.isCouponShown()) {
            requireView().findViewById<View>(R.id.couponDot).visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.testLayout).setOnClickListener(EmptyClickListener)
    }

    fun loadAllData() {
        // The four requests run concurrently with no ordering between their responses; each
        // touches its own views, except that loadTarotStatus may chain into getDrawStatus.
        loadProfile()
        loadTarotStatus()
        loadFollowList()
        loadCoupon()
    }

    private fun loadCoupon() {
        ApiClient.getCouponList(0, 1, 0, "", object : ApiCallback<CouponList> {
            override fun onSuccess(status: Int, couponList: CouponList?) {
                // Checked first so a response arriving while the activity finishes, or after this
                // fragment has left it, leaves the views untouched.
                if (activity == null || activity!!.isFinishing || couponList == null || couponList.items == null) {
                    return
                }
                // An empty item list leaves 0, so opening coupons afterwards stores 0 as the last
                // seen id.
                newestCouponId = couponList.items.firstOrNull()?.id ?: 0
                // Example: if the first item's id is 57 and the stored last id is 42, v_coupon
                // shrinks to a 10dp red dot with no text. After the coupons are opened, 57 is
                // stored and the next load takes the else branch and shows the text.
                if (couponList.items.size > 0 && couponList.items.get(0) != null && couponList.items.get(0).id != PrefUtils.getLastCouponId()) {
                    requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.width = DensityUtils.dp2px(activity!!, 10f)
                    requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.height = DensityUtils.dp2px(activity!!, 10f)
                    requireView().findViewById<TextView>(R.id.v_coupon).text = ""
                    requireView().findViewById<TextView>(R.id.v_coupon).background = ContextCompat.getDrawable(activity!!, R.drawable.circle_red_dot)
                } else {
                    requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    requireView().findViewById<TextView>(R.id.v_coupon).text = HtmlFormatter.format("来抢免费提问券")
                    requireView().findViewById<TextView>(R.id.v_coupon).setBackgroundResource(0)
                }
            }

            override fun onError(apiException: ApiException?) {
                // A failed request falls back to the text form, so an error never leaves the red
                // dot showing.
                if (activity == null || activity!!.isFinishing) {
                    return
                }
                requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                requireView().findViewById<TextView>(R.id.v_coupon).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                requireView().findViewById<TextView>(R.id.v_coupon).text = HtmlFormatter.format("来抢免费提问券")
                requireView().findViewById<TextView>(R.id.v_coupon).setBackgroundResource(0)
            }

            override fun onStart() {}
        })
    }

    fun loadProfile() {
        // Errors are ignored, so the previously shown profile stays on screen.
        ApiClient.getLiveUser(0, "", object : ApiCallback<LiveUser> {
            override fun onSuccess(status: Int, liveUser: LiveUser?) {
                if (activity == null || activity!!.isFinishing || liveUser == null) {
                    return
                } else {
                    showProfile(liveUser)
                }
            }

            override fun onError(apiException: ApiException?) {

            }

            override fun onStart() {}
        })
    }

    fun showProfile(value: LiveUser) {
        requireView().findViewById<TextView>(R.id.tvName).text = HtmlFormatter.format(value.nickname.toString())
        requireView().findViewById<TextView>(R.id.tvConstellation).text = HtmlFormatter.format(value.constellation.toString())
        // Glide bound to the activity ties these loads to the activity's lifecycle; dontAnimate
        // swaps images in without a transition.
        Glide.with(activity!!).load(value.avatar.toString()).dontAnimate().into(requireView().findViewById<CircleImageView>(R.id.avatars))
        Glide.with(activity!!).load(value.levelIcon.toString()).dontAnimate().into(requireView().findViewById<ImageView>(R.id.ivLevel))
    }

    private fun loadTarotStatus() {
        // Works in two steps: CallbackManager supplies a ChannelEvent, and its id and type are
        // then used to ask the channel status before any draw data is fetched.
        CallbackManager.getInstance().request(object : CallbackManager.CallbackListener {
            override fun onStart() {}

            override fun onSuccess(channelEvent: ChannelEvent?) {
                if (activity == null || activity!!.isFinishing || channelEvent == null) {
                    return
                }

                ApiClient.getChannelStatus(channelEvent.id, channelEvent.type, object : ApiCallback<ApiResponse> {
                    override fun onSuccess(status: Int, response: ApiResponse?) {
                        if (activity == null || activity!!.isFinishing || response == null) {
                            return
                        } else {
                            // tvTarot becomes visible on any successful response. A status other
                            // than "0" or "1" therefore shows whatever text it already had.
                            requireView().findViewById<TextView>(R.id.tvTarot).visibility = View.VISIBLE
                            if ("0" == response.getString("status")) {
                                requireView().findViewById<TextView>(R.id.tvTarot).text = HtmlFormatter.format("抽塔罗日签")
                            } else if ("1" == response.getString("status")) {
                                // Only status "1" leads to a draw request, and that request fills
                                // in the count text and drawInfo.
                                getDrawStatus(channelEvent)
                            }
                        }
                    }

                    override fun onError(apiException: ApiException) {

                    }

                    override fun onStart() {
                    }
                })
            }

            override fun onError(apiException: ApiException) {
            }
        })
    }

    private fun getDrawStatus(channelEvent: ChannelEvent) {
        ApiClient.drawTarot(channelEvent.id, channelEvent.type, null, object : ApiCallback<TarotDrawStatus> {
            override fun onSuccess(status: Int, tarotDrawStatus: TarotDrawStatus?) {
                if (activity == null || activity!!.isFinishing || tarotDrawStatus == null) {
                    return
                }
                drawInfo = tarotDrawStatus;
                // Example: count 2 and total 5 display as "2/5".
                requireView().findViewById<TextView>(R.id.tvTarot).text = tarotDrawStatus.count.toString() + "/" + tarotDrawStatus.total.toString()
            }

            override fun onError(apiException: ApiException) {
            }

            override fun onStart() {}
        })
    }

    private fun loadFollowList() {
        ApiClient.getFollowList("", 0, 10, object : ApiCallback<FollowListResponse> {
            override fun onSuccess(status: Int, followListResponse: FollowListResponse?) {
                if (activity == null || activity!!.isFinishing || followListResponse == null) {
                    return
                } else {
                    // A null or empty list hides the list and shows the empty placeholder instead.
                    if (followListResponse.items == null || followListResponse.items!!.size <= 0) {
                        requireView().findViewById<RecyclerView>(R.id.listFollow).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.emptyFollowLayout).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.listFollow).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.emptyFollowLayout).visibility = View.GONE
                        // Every successful load builds a new adapter that replaces the previous
                        // one rather than updating it.
                        requireView().findViewById<RecyclerView>(R.id.listFollow).adapter = FollowAdapter(activity!!, followListResponse.items!!)
                    }
                }
            }

            override fun onError(apiException: ApiException) {

            }

            override fun onStart() {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering happens in onDestroy to match the registration in onActivityCreated; any
        // exception, such as one for an object that was never registered, is swallowed.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Exposed as a static method so Java callers can create the fragment without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): CenterFragment {
            return CenterFragment()
        }
    }
}
