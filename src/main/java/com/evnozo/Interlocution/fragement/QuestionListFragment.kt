/*
 * Shows a paged feed of questions under a header with two game entries, a banner carousel and a
 * daily sign or notification prompt, and it trickles newly posted questions onto the top of the
 * list. A refresh fetches the first page and starts a poll timer. Each poll asks for questions
 * newer than the newest known one and puts them in a pending queue. A second timer moves queued
 * questions into the adapter one at a time while the list is near the top; otherwise a count label
 * offers them. Both timers only post work to a main-thread handler, resume starts them and pause
 * stops them, and broadcasts for login, coupons and tarot updates reload the matching parts.
 */
package com.evnozo.Interlocution.fragement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.IViewHolder
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.bumptech.glide.Glide
import com.noober.background.drawable.DrawableCreator
import com.evnozo.Interlocution.DiceGameActivity
import com.evnozo.Interlocution.QuestionDetailActivity
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.TarotDisabuseActivity
import com.evnozo.Interlocution.TarotSignActivity
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.api.BannerListResponse
import com.evnozo.Interlocution.api.QuestionListResponse
import com.evnozo.Interlocution.banner.BannerFactory
import com.evnozo.Interlocution.calendar.BirthDate
import com.evnozo.Interlocution.entity.ChannelEvent
import com.evnozo.Interlocution.entity.Question
import com.evnozo.Interlocution.manager.CallbackManager
import com.evnozo.Interlocution.utils.BannerHelper
import com.evnozo.Interlocution.utils.DensityUtils
import com.evnozo.Interlocution.utils.PrefUtils
import com.evnozo.Interlocution.utils.text.HtmlFormatter
import com.evnozo.Interlocution.view.FavouriteLoadFooterView
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView
import com.evnozo.Interlocution.view.MyAutoSwitchPager
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * Acts as its own list's pull-to-refresh and load-more listener, so onRefresh and onLoadMore below
 * are driven by the list widget.
 */
class QuestionListFragment : BaseHomeFragment(), OnLoadMoreListener, OnRefreshListener {

    private var headerView: View? = null
    private var bannerLayout: RelativeLayout? = null
    private var bannerPager: MyAutoSwitchPager? = null
    private var indicatorLayout: LinearLayout? = null
    private var diceImage: ImageView? = null
    private var tarotImage: ImageView? = null
    private var signLayout: RelativeLayout? = null
    private var signCloseButton: ImageView? = null
    private var noticeText: TextView? = null

    /**
     * Last sign response kept for the prompt: status "0" lets the sign prompt show, and on tap
     * status "1" sets the isSign extra.
     */
    private var signInfo: ApiResponse? = null

    private var bannerHelper: BannerHelper? = null

    /**
     * Request modes for loadQuestions: refresh replaces the list and restarts polling, load more
     * appends the page that follows the last post id.
     */
    private val modeRefresh = 1
    private val modeLoadMore = 2
    private val modeAppend = 3
    /**
     * Questions asked for per request, for both pages and polls.
     */
    private val pageSize = 10
    /**
     * Row count the list is trimmed back to each time the pending queue drains.
     */
    private val maxItems = 20

    private var adapter: QuestionAdapter? = null

    /**
     * Newer questions fetched by polling but not yet shown; getFirstPostId reads the head as the
     * next poll's cursor, while the queue timer drains from the tail.
     */
    private val pendingQuestions = LinkedList<Question>()
    private var pollTimer: Timer? = null
    /**
     * Guards startPolling so a second call keeps the running schedule instead of starting another
     * timer.
     */
    private var pollScheduled = false
    /**
     * Poll period in ms, replaced on refresh by the server's interval in seconds, e.g. 30 becomes
     * 30000.
     */
    private var queueIntervalMs = 60000
    private var queueTimer: Timer? = null
    /**
     * True while the queue timer is inserting; stopQueueTimer and a drained queue clear it.
     */
    private var queueRunning = false

    private var loadMoreFooter: FavouriteLoadFooterView? = null
    private var handler: Handler? = null
    /**
     * Running sum of vertical scroll deltas, used as the distance from the top; it is reset to 0
     * when the count label is tapped.
     */
    private var scrollY = 0

    /**
     * Binds the inherited date and tarot views; the list itself is looked up from the fragment's
     * view at each use.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_question_list, null, false)
        if (view != null) {
            dateLayout = view.findViewById(R.id.dateLayout)
            dateText = view.findViewById(R.id.tvDate)
            dayText = view.findViewById(R.id.tvDay)
            tarotLayout = view.findViewById(R.id.tarotLayout)
            tarotDateText = view.findViewById(R.id.tvTarotDate)
            tarotNameText = view.findViewById(R.id.tvTarotName)
            tarotIconView = view.findViewById(R.id.ivTarot)
        }
        return view
    }

    /**
     * Registers for the three broadcasts before building the list, then loads the header and the
     * first page; onDestroy unregisters.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val filter = IntentFilter()
        filter.addAction("com.free.coupon")
        filter.addAction("com.octinn.updatetarotgame")
        filter.addAction("com.octinn.login")
        activity!!.registerReceiver(receiver, filter)
        setupListView()
        refreshHeader()
        loadQuestions(modeRefresh)
    }

    /**
     * startPollingAfter(0) schedules the first poll a full interval out; since startPolling
     * ignores calls while scheduled, a later refresh success asking for 1 s does not move it.
     */
    override fun onResume() {
        super.onResume()
        startQueueTimer()
        startPollingAfter(0)
    }

    /**
     * Stopping both timers means no poll or insertion runs while paused; a queued backlog stays
     * and stopQueueTimer shows its count.
     */
    override fun onPause() {
        super.onPause()
        stopQueueTimer()
        stopPolling()
    }

    /**
     * On login with a signed-in user, the header container is emptied and a fresh adapter set, so
     * bindHeaderViews re-adds the header and the list reloads; coupon broadcasts reload only
     * banners and tarot updates only the tarot game.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.octinn.login" && isLoggedIn()) {
                view?.findViewById<IRecyclerView>(R.id.listQuestion)?.headerContainer?.removeAllViews()
                adapter = QuestionAdapter()
                view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setIAdapter(adapter)
                refreshHeader()
                loadQuestions(modeRefresh)
                loadTarotGame()
            } else if (intent.action == "com.free.coupon") {
                loadBanners()
            } else if (intent.action == "com.octinn.updatetarotgame") {
                loadTarotGame()
            }
        }
    }

    /**
     * Builds the list once: layout manager, refresh header, load-more footer, adapter, and the
     * scroll listener that drives the queue timer.
     */
    private fun setupListView() {
        view?.findViewById<TextView>(R.id.tvTitle)?.text = HtmlFormatter.format("快问")
        view?.findViewById<TextView>(R.id.tvDesc)?.text = HtmlFormatter.format("真人私密语音解答")
        // Timer callbacks run on timer threads, so they post their work to this main-looper
        // handler before touching the queue or adapter.
        handler = Handler(Looper.getMainLooper())
        val layoutManager = LinearLayoutManager(context)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setLayoutManager(layoutManager)
        // Turning off change animations stops rows from cross-fading when they are redrawn.
        val itemAnimator = view?.findViewById<IRecyclerView>(R.id.listQuestion)?.itemAnimator as SimpleItemAnimator
        itemAnimator.setSupportsChangeAnimations(false)
        val refreshHeaderView = FavouriteRefreshHeaderView(context)
        refreshHeaderView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 80.0f))
        view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setRefreshHeaderView(refreshHeaderView)
        // The footer is the list's own load-more view, cast so onLoadMore and loadQuestions can
        // read and set its status.
        loadMoreFooter = view?.findViewById<IRecyclerView>(R.id.listQuestion)?.loadMoreFooterView as FavouriteLoadFooterView
        view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setOnRefreshListener(this)
        view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setOnLoadMoreListener(this)
        adapter = QuestionAdapter()
        view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setIAdapter(adapter)
        // Tapping the new-question count jumps to the top and resets scrollY to match, so the 220
        // dp check passes again on the next scroll.
        view?.findViewById<TextView>(R.id.tvCount)?.setOnClickListener {
            scrollY = 0
            view?.findViewById<TextView>(R.id.tvCount)?.visibility = View.GONE
            view?.findViewById<IRecyclerView>(R.id.listQuestion)?.scrollToPosition(0)
        }
        view?.findViewById<IRecyclerView>(R.id.listQuestion)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollY += dy
                // Within 220 dp of the top the queue timer runs, and startQueueTimer ignores the
                // call if it already is; beyond that, insertion stops and the pending count shows.
                // Scrolling down 150 dp then 100 dp crosses the line at 250 dp.
                if (scrollY <= DensityUtils.dp2px(context, 220.0f)) {
                    startQueueTimer()
                } else {
                    stopQueueTimer()
                }
            }
        })
    }

    /**
     * Rebuilds or reattaches the header, then asks the base class for sign info.
     */
    private fun refreshHeader() {
        bindHeaderViews()
        loadSignInfo()
    }

    /**
     * Keeps the delivered sign info and recomputes which prompt to show.
     */
    override fun onSignInfoLoaded(info: ApiResponse?) {
        super.onSignInfoLoaded(info)
        signInfo = info
        updateSignBanner()
    }

    /**
     * Shows at most one prompt: the sign prompt when status is "0" and it wasn't closed today,
     * else the notification prompt when notifications are off and it wasn't closed today, else
     * none. Dates compare as strings, so a close lasts for that day only.
     */
    private fun updateSignBanner() {
        signLayout?.visibility = View.GONE
        val date = BirthDate.today()
        if (signInfo?.let { "0" == it.getString("status") } == true && date.dateString != PrefUtils.getSignTipClosedDate()) {
            showSignBanner()
            return
        }
        if (!DensityUtils.isNotificationEnabled(context) && date.dateString != PrefUtils.getNotifyTipClosedDate()) {
            showPermissionBanner()
            return
        }
    }

    private fun showSignBanner() {
        signLayout?.visibility = View.VISIBLE
        noticeText?.text = HtmlFormatter.format("您今天还未日签，连续7天送提问券，点击日签")
        // Closing stores today's date and re-evaluates, so the notification prompt may take the
        // slot on the same day.
        signCloseButton?.setOnClickListener {
            val date = BirthDate.today()
            PrefUtils.setSignTipClosedDate(date.dateString)
            signLayout?.visibility = View.GONE
            updateSignBanner()
        }
        signLayout?.setOnClickListener {
            val intent = Intent(requireActivity(), TarotSignActivity::class.java)
            intent.putExtra("isSign", "1" == signInfo?.getString("status"))
            // A missing or non-numeric continuous_days throws here, and the extra is simply left
            // out.
            try {
                intent.putExtra("signDay", signInfo?.getString("continuous_days")!!.toInt())
            } catch (e: Exception) {
            }
            startActivity(intent)
        }
    }

    private fun showPermissionBanner() {
        signLayout?.visibility = View.VISIBLE
        noticeText?.text = HtmlFormatter.format("点击授予通知权限，接收日签通知")
        signCloseButton?.setOnClickListener {
            val date = BirthDate.today()
            PrefUtils.setNotifyTipClosedDate(date.dateString)
            signLayout?.visibility = View.GONE
            updateSignBanner()
        }
        signLayout?.setOnClickListener {
            signLayout?.visibility = View.GONE
            // From API 9 the app-details settings screen is addressed by a package URI; the other
            // branch names the settings activity directly and passes the package as an extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                startActivity(intent)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "android.intent.action.VIEW"
                intent.setClassName(
                    "com.android.settings",
                    "com.android.settings.InstalledAppDetails"
                )
                intent.putExtra("com.android.settings.ApplicationPkgName", requireActivity().packageName)
                startActivity(intent)
            }
        }
    }

    /**
     * Two chained calls: first a channel event from CallbackManager, then the banner list for that
     * channel's id and type under "ask". Each step checks that the activity is still alive, and
     * errors are dropped, so the banner area keeps its last state.
     */
    private fun loadBanners() {
        CallbackManager.getInstance().request(object : CallbackManager.CallbackListener {
            override fun onStart() {
            }

            override fun onError(e: ApiException) {
            }

            override fun onSuccess(event: ChannelEvent?) {
                if (activity != null && !requireActivity().isFinishing && event != null) {
                    ApiClient.getBannerList(
                        event.id, event.type, "ask",
                        object : ApiCallback<BannerListResponse> {
                            override fun onSuccess(code: Int, value: BannerListResponse?) {
                                if (activity != null && !requireActivity().isFinishing && value != null) {
                                    renderBanners(value)
                                }
                            }

                            override fun onError(e: ApiException) {
                            }

                            override fun onStart() {
                            }
                        }
                    )
                }
            }
        })
    }

    /**
     * No response or an empty banner list hides the whole banner area.
     */
    private fun renderBanners(response: BannerListResponse?) {
        if (response == null || response.banners.size <= 0) {
            bannerLayout?.visibility = View.GONE
            return
        }
        bannerLayout?.visibility = View.VISIBLE
        val bannerFactory = BannerFactory()
        val pageBuilder = bannerFactory.BannerPageBuilder()
        // Screen width left after removing 40 dp of margin, in px.
        val diff = getScreenWidth() - bannerPager?.context!!.dip(40)
        // The banner height is the remaining width times response.ratio, in dp. For example, 1000 px
        // remaining with a ratio of 0.4 gives 400 px.
        pageBuilder.setHeight(DensityUtils.px2dip(requireActivity(), (diff * response.ratio).toFloat()))
        pageBuilder.setBanners(response.banners)
        // A new BannerHelper is made on each render and shows from page 0.
        bannerHelper = BannerHelper(requireActivity(), false)
        bannerHelper?.showBanner(0, bannerLayout, bannerPager, indicatorLayout, pageBuilder)
    }


    private fun openDiceGame() {
        startActivity(Intent(requireActivity(), DiceGameActivity::class.java))
    }

    private fun openTarotDisabuse() {
        startActivity(Intent(requireActivity(), TarotDisabuseActivity::class.java))
    }

    /**
     * Refresh clears the pending queue and sends an empty cursor for the first page; load more
     * sends the last shown post id as the cursor. Results are dropped if the activity has gone.
     */
    private fun loadQuestions(mode: Int) {
        var midPostId = ""
        if (adapter != null) {
            if (mode == modeRefresh) {
                pendingQuestions.clear()
            } else if (mode == modeLoadMore) {
                midPostId = adapter?.getLastPostId() ?: ""
            }
        }
        ApiClient.getQuestionList(pageSize, midPostId, object : ApiCallback<QuestionListResponse> {
            override fun onSuccess(code: Int, value: QuestionListResponse?) {
                if (activity != null && !requireActivity().isFinishing && value != null) {
                    // The refresh spinner stops on any accepted reply; for load more the footer is
                    // hidden before the page is appended.
                    view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setRefreshing(false)
                    if (mode == modeRefresh) {
                        adapter?.setItems(value.items)
                        // A zero or negative interval keeps the previous poll period.
                        if (value.interval > 0) {
                            queueIntervalMs = value.interval * 1000
                        }
                        // Polling begins 1 s out only if no schedule exists yet; an existing timer
                        // keeps its old period.
                        startPolling(1000)
                    } else if (mode == modeLoadMore) {
                        loadMoreFooter?.setStatus(FavouriteLoadFooterView.LoadStatus.GONE)
                        adapter?.appendItems(value.items)
                    }
                } else if (value == null && mode == modeLoadMore) {
                    // A reply with no body leaves the page retryable, as a failed one does.
                    loadMoreFooter?.setStatus(FavouriteLoadFooterView.LoadStatus.ERROR)
                }
            }

            // Errors end the spinner, and a failed page is marked in the footer so it can be
            // retried.
            override fun onError(e: ApiException) {
                view?.findViewById<IRecyclerView>(R.id.listQuestion)?.setRefreshing(false)
                if (mode == modeLoadMore) {
                    loadMoreFooter?.setStatus(FavouriteLoadFooterView.LoadStatus.ERROR)
                }
            }

            override fun onStart() {
            }
        })
    }

    /**
     * With no known post id (empty list and empty queue) there is nothing to ask newer than, so no
     * call is made. New items go to the front of the queue, so the next poll's cursor comes from
     * this batch, and the queue timer is started if the list is near the top. A failure stops
     * polling until the next resume or refresh.
     */
    private fun loadNewerQuestions() {
        val firstPostId = adapter?.getFirstPostId()
        if (!TextUtils.isEmpty(firstPostId)) {
            ApiClient.getNewQuestions(pageSize, firstPostId, object : ApiCallback<QuestionListResponse> {
                override fun onSuccess(code: Int, value: QuestionListResponse?) {
                    if (activity != null && !requireActivity().isFinishing && value != null) {
                        pendingQuestions.addAll(0, value.items)
                        startQueueTimer()
                    }
                }

                override fun onError(e: ApiException) {
                    stopPolling()
                }

                override fun onStart() {
                }
            })
        }
    }

    /**
     * Schedules loadNewerQuestions after delay ms and then every queueIntervalMs, read at schedule
     * time. A new Timer is made each time because a cancelled java.util.Timer cannot take new
     * tasks.
     */
    private fun startPolling(delay: Int) {
        if (!pollScheduled) {
            pollTimer?.cancel()
            pollTimer = Timer()
            pollTimer?.schedule(object : TimerTask() {
                override fun run() {
                    postToHandler(Runnable {
                        loadNewerQuestions()
                    })
                }
            }, delay.toLong(), queueIntervalMs.toLong())
            pollScheduled = true
        }
    }

    /**
     * Cancels the poll timer and lets the next startPolling schedule again.
     */
    private fun stopPolling() {
        if (pollTimer != null) {
            pollTimer?.cancel()
            pollScheduled = false
        }
    }

    // Reveals queued questions one at a time while the list is scrolled near the top
    private fun startQueueTimer() {
        // Acts only with something queued and the list within 220 dp of the top; further down it
        // falls through to stopQueueTimer, which shows the pending count.
        if (pendingQuestions.size > 0) {
            if (scrollY <= DensityUtils.dp2px(requireActivity(), 220.0f)) {
                // A running timer is left alone, so repeated calls from scrolling don't restart
                // its delay.
                if (!queueRunning) {
                    view?.findViewById<TextView>(R.id.tvCount)?.visibility = View.GONE
                    queueTimer?.cancel()
                    queueTimer = Timer()
                    // First insert after 1 s, then one every 1.5 s, each taking the queue's tail
                    // to row 0. Three queued items land at 1, 2.5 and 4 s, and at 5.5 s the empty
                    // queue cancels the timer and trims the list to maxItems.
                    queueTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            postToHandler(Runnable {
                                if (pendingQuestions.size > 0) {
                                    adapter?.insertItem(0, pendingQuestions.removeLast())
                                } else {
                                    queueTimer!!.cancel()
                                    adapter?.trimItems()
                                    queueRunning = false
                                }
                            })
                        }
                    }, 1000L, 1500L)
                    queueRunning = true
                    return
                }
                return
            }
            stopQueueTimer()
        }
    }

    /**
     * The delay is the poll interval minus 1.5 s per index, floored at 0: with 60000 ms, index 10
     * gives 45000 and index 50 gives 0.
     */
    private fun startPollingAfter(index: Int) {
        val delay = queueIntervalMs - 1500 * index
        startPolling(if (delay < 0) 0 else delay)
    }

    /**
     * Halts insertion and shows the count of queued items if any remain, else hides the label.
     */
    private fun stopQueueTimer() {
        queueTimer?.cancel()
        queueRunning = false
        if (pendingQuestions.size > 0) {
            view?.findViewById<TextView>(R.id.tvCount)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tvCount)?.text =
                HtmlFormatter.format("有${pendingQuestions.size}条新提问")
        } else {
            view?.findViewById<TextView>(R.id.tvCount)?.visibility = View.GONE
        }
    }

    /**
     * Runs the work on the main thread; before setupListView sets the handler, the work is
     * skipped.
     */
    private fun postToHandler(runnable: Runnable) {
        handler?.post(runnable)
    }

    /**
     * Pull-to-refresh reloads the header and the first page, which also clears the pending queue.
     */
    override fun onRefresh() {
        refreshHeader()
        loadQuestions(modeRefresh)
    }

    /**
     * The footer's status gates repeats: it is set to LOADING here and back to GONE or ERROR when
     * loadQuestions answers.
     */
    override fun onLoadMore() {
        if (loadMoreFooter!!.canLoadMore()) {
            loadMoreFooter?.setStatus(FavouriteLoadFooterView.LoadStatus.LOADING)
            loadQuestions(modeLoadMore)
        }
    }

    /**
     * Both timers are cancelled so no posted work outlives the fragment; unregisterReceiver throws
     * if the receiver isn't registered, hence the catch.
     */
    override fun onDestroy() {
        super.onDestroy()
        queueTimer?.cancel()
        pollTimer?.cancel()
        try {
            activity?.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Inflates and wires the header once and reuses it afterwards; every call still re-evaluates
     * the prompt and reloads banners.
     */
    private fun bindHeaderViews() {
        if (headerView == null) {
            headerView = View.inflate(context, R.layout.header_interlocution_normal, null)
            diceImage = headerView?.findViewById(R.id.diceImg)
            tarotImage = headerView?.findViewById(R.id.tarotImg)
            bannerLayout = headerView?.findViewById(R.id.bannerLayout)
            bannerPager = headerView?.findViewById(R.id.banner)
            indicatorLayout = headerView?.findViewById(R.id.indicator)
            signLayout = headerView?.findViewById(R.id.headNotificationAlert)
            signCloseButton = headerView?.findViewById(R.id.notificationClose)
            noticeText = headerView?.findViewById(R.id.tvNotice)

            diceImage?.setOnClickListener {
                DensityUtils.onEvent(context, "ask_shaizi_enter", "normal")
                openDiceGame()
            }
            tarotImage?.setOnClickListener {
                DensityUtils.onEvent(context, "ask_taro_enter", "normal")
                openTarotDisabuse()
            }
            if (DensityUtils.isTriStyle()) {
                diceImage?.setImageResource(R.drawable.icon_dice_game_tri)
                tarotImage?.setImageResource(R.drawable.icon_tarot_game_tri)
            }
        }
        updateSignBanner()
        loadBanners()
        // The header is added only when the list's container is empty, as after login replaces the
        // adapter. A view can have only one parent, so it is first detached from any earlier
        // container.
        if (view?.findViewById<IRecyclerView>(R.id.listQuestion)?.headerContainer?.childCount == 0) {
            if (headerView?.parent != null) {
                ((headerView?.parent) as LinearLayout).removeAllViews()
            }
            view?.findViewById<IRecyclerView>(R.id.listQuestion)?.headerContainer?.removeAllViews()
            view?.findViewById<IRecyclerView>(R.id.listQuestion)?.addHeaderView(headerView)
        }
    }

    companion object {
        /**
         * Factory for new instances of this fragment.
         */
        @JvmStatic
        fun create(): QuestionListFragment = QuestionListFragment()
    }

    /**
     * Inner, so it can read the pending queue, maxItems and the fragment's view.
     */
    inner class QuestionAdapter : RecyclerView.Adapter<QuestionViewHolder>() {
        private var items: ArrayList<Question> = ArrayList()

        override fun getItemCount(): Int = items.size

        /**
         * Cursor for newer questions: the queue head if anything is queued, else the top row, else
         * empty, which makes loadNewerQuestions skip.
         */
        fun getFirstPostId(): String {
            return if (pendingQuestions.size > 0) {
                pendingQuestions[0].postId
            } else if (itemCount > 0) {
                items[0].postId
            } else ""
        }

        /**
         * Cursor for the next page; empty on an empty list, which asks from the start.
         */
        fun getLastPostId(): String {
            return if (itemCount > 0) items[items.size - 1].postId else ""
        }

        /**
         * Holds the given list itself as its rows, then redraws all of them.
         */
        fun setItems(newItems: ArrayList<Question>) {
            items = newItems
            notifyDataSetChanged()
        }

        /**
         * An out-of-range index is swallowed; on success the list scrolls to the new row so it
         * comes into view.
         */
        fun insertItem(index: Int, entity: Question) {
            try {
                items.add(index, entity)
                notifyItemInserted(index)
                view?.findViewById<IRecyclerView>(R.id.listQuestion)?.scrollToPosition(index)
            } catch (e: Exception) {
            }
        }

        fun appendItems(newItems: ArrayList<Question>) {
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        fun trimItems() {
            // Removes rows from the end until maxItems remain: with 23 rows, i runs 23, 22, 21 and
            // removes indexes 22, 21 and 20.
            if (items.size > maxItems && items.size >= maxItems + 1) {
                for (i in items.size downTo maxItems + 1) {
                    items.removeAt(i - 1)
                }
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
            val view = View.inflate(context, R.layout.item_question_list, null)
            return QuestionViewHolder(view)
        }

        /**
         * The price is divided by 100 before formatting, so 990 formats from 9.9.
         */
        override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
            holder.extraText.visibility = View.VISIBLE
            val entity = items[position]
            holder.dateText.text = entity.date.toString()
            holder.extraText.text = entity.label.toString()
            holder.questionText.text = entity.content.toString()
            holder.answerCountText.text = "${entity.answerCount}解答"
            holder.priceText.text = DensityUtils.formatPrice(entity.price / 100.0)

            Glide.with(context).load(entity.avatar).dontAnimate().into(holder.icon)

            // Answered questions get a gradient badge and unanswered ones a translucent solid
            // badge; both use the same 10 dp radius with one corner left square.
            val background = if (entity.answerCount > 0) {
                val cornerRadius = holder.dateText.context.dip(10).toFloat()
                DrawableCreator.Builder().setCornersRadius(cornerRadius, 0.0f, cornerRadius, cornerRadius).setGradientAngle(0)
                    .setGradientColor(Color.parseColor("#9262F2"), Color.parseColor("#5933E0")).build()
            } else {
                val cornerRadius = holder.dateText.context.dip(10).toFloat()
                DrawableCreator.Builder().setCornersRadius(cornerRadius, 0.0f, cornerRadius, cornerRadius)
                    .setSolidColor(Color.parseColor("#34000000")).build()
            }
            holder.answerCountText.background = background

            holder.itemView.setOnClickListener {
                openDetail(entity.postId)
            }
        }

        /**
         * Opens the detail screen for this post and slides it in from the right.
         */
        private fun openDetail(postId: String) {
            requireContext().startActivity<QuestionDetailActivity>("postId" to postId)
            activity!!.overridePendingTransition(R.anim.anim_right_in, 0)
        }
    }

    /**
     * Looks up each row view once per holder, so binding doesn't search the view tree again.
     */
    class QuestionViewHolder(itemView: View) : IViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val dateText: TextView = itemView.findViewById(R.id.tvDate)
        val questionText: TextView = itemView.findViewById(R.id.tvQuestion)
        val answerCountText: TextView = itemView.findViewById(R.id.tvAnswerCnt)
        val priceText: TextView = itemView.findViewById(R.id.tvPrice)
        val extraText: TextView = itemView.findViewById(R.id.tvExtra)
    }
}
