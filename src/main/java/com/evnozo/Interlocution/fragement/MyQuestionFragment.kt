/*
 * Shows the signed-in user's own questions as a paged list with pull-to-refresh and a load-more
 * footer. After the view exists, onActivityCreated sets up the list and then fetches the first
 * page. A refresh sets page back to 0 and fetches again, while load-more fetches the next page
 * only when the footer allows it. The page counter is shared state: loadQuestions sends it, and
 * onSuccess uses it to choose between replacing and appending, then increments it. The footer
 * status goes to LOADING for each request, then to GONE, THE_END or ERROR; an empty first page
 * swaps the list for the empty layout.
 */
package com.evnozo.Interlocution.fragement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.evnozo.Interlocution.MainFrameActivity
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.adapter.QuestionAdapter
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.QuestionListResponse
import com.evnozo.Interlocution.utils.DensityUtils
import com.evnozo.Interlocution.view.FavouriteLoadFooterView
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView

import kotlinx.android.synthetic.main.activity_my_question.*
import org.jetbrains.anko.startActivity

class MyQuestionFragment : CenterListFragment(), OnLoadMoreListener, OnRefreshListener {

    private var loadFooterView: FavouriteLoadFooterView? = null
    private var questionAdapter: QuestionAdapter? = null
    // 下一次请求的页码
    private var page = 0
    /**
     * Sent as a string with every request, next to the page counter.
     */
    private val pageSize = 10


    /**
     * The synthetic views listQuestion, tvAsk and emptyLayout are looked up in this inflated view,
     * so they are only usable after this returns; that is why setup waits for onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.activity_my_question, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initList()

        // Runs with page still 0, so its result replaces the adapter data.
        loadQuestions()
    }

    fun initList() {
        val activity = activity
        // The layout manager, header and adapter all need the activity as their context, so setup
        // stops without one.
        if (activity == null || activity.isFinishing) {
            return
        }
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        listQuestion.layoutManager = layoutManager
        val headerView = FavouriteRefreshHeaderView(activity)
        // The header spans the list width, and its height is 80 converted by DensityUtils.dp2px.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(
                activity, 80f
            )
        )
        headerView.layoutParams = layoutParams
        listQuestion.setRefreshHeaderView(headerView)

        // The cast requires the list's load-more footer to be a FavouriteLoadFooterView, or setup
        // throws a ClassCastException. It is kept so request callbacks can set its status.
        loadFooterView = listQuestion.loadMoreFooterView as FavouriteLoadFooterView

        // The fragment receives these callbacks itself, in onRefresh and onLoadMore below.
        listQuestion.setOnRefreshListener(this)

        listQuestion.setOnLoadMoreListener(this)

        questionAdapter = QuestionAdapter(activity)
        listQuestion.iAdapter = questionAdapter

        tvAsk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Opens MainFrameActivity with position 0 and subPosition 0. The !! throws if the
                // fragment has been detached by the time of the tap.
                this@MyQuestionFragment.activity!!.startActivity<MainFrameActivity>(
                    "position" to 0, "subPosition" to 0
                )

            }
        })



    }

    /**
     * The page value is read when the call is made, so a refresh that sets page to 0 first asks
     * for the first page again.
     */
    fun loadQuestions() {
        ApiClient.getMyQuestions(null, pageSize.toString(), page.toString(), object :
            ApiCallback<QuestionListResponse> {
            override fun onStart() {
                showLoading("")
                loadFooterView?.status = FavouriteLoadFooterView.LoadStatus.LOADING
            }

            override fun onSuccess(code: Int, value: QuestionListResponse) {
                hideLoading()
                val activity = activity
                // A response with null items returns before page is incremented, so the next
                // request asks for the same page.
                if (activity == null || activity.isFinishing || value.items == null) {
                    return
                }
                listQuestion.isRefreshing = false
                // A non-empty page hides the footer and an empty one marks the end. For example, a
                // refresh that returns 0 items at page 0 shows the empty layout and sets THE_END.
                if (value.items!!.size > 0) {
                    loadFooterView?.status = FavouriteLoadFooterView.LoadStatus.GONE
                } else {
                    if (page == 0) {
                        showEmptyLayout()
                    }
                    loadFooterView?.status = FavouriteLoadFooterView.LoadStatus.THE_END
                }
                // Page 0 comes from the first load or a refresh, so it replaces the data. Every
                // later page is appended.
                if (page == 0) {
                    questionAdapter?.setData(value.items)
                } else {
                        questionAdapter?.addData(value.items)
                }
                // Incremented after each accepted response, empty ones included. After the first
                // load page is 1, so load-more sends "1".
                page ++
            }


            override fun onError(e: ApiException) {
                hideLoading()
                // As in onSuccess: once the screen has gone, the list's views are gone too.
                val activity = activity
                if (activity == null || activity.isFinishing) {
                    return
                }
                // Page stays unchanged on error, so a retry asks for the same page.
                showError(e.message)
                listQuestion.isRefreshing = false
                loadFooterView?.status = FavouriteLoadFooterView.LoadStatus.ERROR
            }
        })
    }
    private fun showEmptyLayout() {
        listQuestion.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
    }

    override fun onRefresh() {
        // Resetting before the request makes onSuccess replace the list instead of appending to
        // it.
        page = 0
        loadQuestions()
    }

    override fun onLoadMore() {
        // The !! relies on initList having set the footer. Without the canLoadMore check, each
        // scroll to the bottom would send a request.
        if (loadFooterView!!.canLoadMore()) {
            loadQuestions()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
