/*
 * Shows the user's own questions in a vertical, paged list with pull-to-refresh and a load-more
 * footer. pageIndex is shared by refresh, load-more and the response handler: refresh resets it to
 * 0, a page-0 result replaces the adapter's data, later pages append, and each non-null response
 * advances it. The footer status set from each response decides whether onLoadMore makes a
 * request. The ask button opens MainFrameActivity and closes this screen.
 */
package com.evnozo.Interlocution

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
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

class MyQuestionActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {

    private var footerView: FavouriteLoadFooterView? = null
    private var questionAdapter: QuestionAdapter? = null
    private var pageIndex: Int = 0
    private val pageSize: Int = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_question)

        initList()
        loadQuestions()
    }

    fun initList() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        listQuestion.setLayoutManager(layoutManager)

        val headerView = FavouriteRefreshHeaderView(this)
        headerView.setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 80f)
            )
        )
        listQuestion.setRefreshHeaderView(headerView)

        // The cast requires the layout to declare a FavouriteLoadFooterView as the footer. The
        // reference is kept so the callbacks can set its status and onLoadMore can check it.
        footerView = listQuestion.getLoadMoreFooterView() as FavouriteLoadFooterView

        listQuestion.setOnRefreshListener(this)
        listQuestion.setOnLoadMoreListener(this)

        questionAdapter = QuestionAdapter(this)
        listQuestion.setIAdapter(questionAdapter)

        tvAsk.setOnClickListener {
            startActivity<MainFrameActivity>("position" to 0, "subPosition" to 0)
            closeScreen()
        }
    }

    fun loadQuestions() {
        // Page size and page index are sent as strings, size first, after a null first argument.
        ApiClient.getMyQuestions(
            null,
            pageSize.toString(),
            pageIndex.toString(),
            object : ApiCallback<QuestionListResponse> {
                override fun onStart() {
                    showLoading("")
                    footerView?.setStatus(FavouriteLoadFooterView.LoadStatus.LOADING)
                }

                override fun onError(e: ApiException) {
                    dismissLoading()
                    showToast(e.message)
                    listQuestion.setRefreshing(false)
                    footerView?.setStatus(FavouriteLoadFooterView.LoadStatus.ERROR)
                }

                override fun onSuccess(statusCode: Int, value: QuestionListResponse) {
                    dismissLoading()
                    if (isFinishing) return
                    // When items is null nothing changes: the refresh indicator keeps spinning,
                    // and pageIndex does not advance.
                    if (value.items != null) {
                        listQuestion.setRefreshing(false)
                        // A non-empty page hides the footer. An empty page sets THE_END, and on
                        // page 0 also swaps the list for the empty layout.
                        if (value.items.size > 0) {
                            footerView?.setStatus(FavouriteLoadFooterView.LoadStatus.GONE)
                        } else {
                            if (pageIndex == 0) {
                                showEmptyState()
                            }
                            footerView?.setStatus(FavouriteLoadFooterView.LoadStatus.THE_END)
                        }
                        if (pageIndex == 0) {
                            questionAdapter?.setData(value.items)
                        } else {
                            questionAdapter?.addData(value.items)
                        }
                        // The index advances even after an empty page. Example: page 0 returns 10
                        // items and the index becomes 1; page 1 returns none, so the footer shows
                        // THE_END and the index becomes 2.
                        pageIndex++
                    }
                }
            })
    }

    private fun showEmptyState() {
        listQuestion.setVisibility(View.GONE)
        emptyLayout.setVisibility(View.VISIBLE)
    }

    override fun onRefresh() {
        pageIndex = 0
        loadQuestions()
    }

    override fun onLoadMore() {
        // Requests are made only when the footer's current status allows it; initList must have
        // set footerView first, or the !! throws.
        if (footerView!!.canLoadMore()) {
            loadQuestions()
        }
    }

    fun closeScreen() {
        finish()
    }

    companion object {
    }
}
