/*
 * Lists users who can be given free time for the LiveEntity passed in by start, with
 * pull-to-refresh, paging and a search box. start stores the entity in the intent. onCreate reads
 * it back and, if it is present, builds GiveTimePresenter, connects the list to the presenter's
 * adapter and runs a first refresh. Each fetch asks for ten items for the current page and the
 * current search text. The activity passes itself to the presenter and implements GiveTimeView for
 * the replies.
 */
package com.evnozo.Interlocution.MVP.giveFreeTime.View

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.evnozo.Interlocution.BaseActivity
import com.evnozo.Interlocution.MVP.giveFreeTime.Presenter.GiveTimePresenter
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.entity.LiveEntity
import com.evnozo.Interlocution.utils.DensityUtils
import com.evnozo.Interlocution.view.FavouriteRefreshHeaderView
import java.io.Serializable

/**
 * 赠送免费时长
 */
class GiveTimeUserListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener, GiveTimeView {
    /**
     * Set only in setupViews when an entity arrived and the activity is not finishing. onLoadMore
     * and onRefresh read it, so they must not run before that.
     */
    lateinit var precenter: GiveTimePresenter
    private var preEntity: LiveEntity? = null
    /**
     * Zero-based page sent to fetchList. onRefresh resets it, and onLoadMore advances it before
     * fetching, so the first load-more after a refresh asks for page 1.
     */
    private var pageIndex: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_time_user_list)
        readIntent()
        setupViews()
    }

    override fun showToast(msg: String) {
        showShortToast(msg)
    }

    override fun showSurplusTime(value: ApiResponse) {
        dismissLoading()
        val irv = findViewById<IRecyclerView>(R.id.irv)
        irv.setRefreshing(false)
        // An empty surplus_give_time leaves the hint text unchanged. Otherwise the value is shown
        // as the minutes left to give today.
        if (TextUtils.isEmpty(value.getString("surplus_give_time"))) return
        val tv_hint = findViewById<TextView>(R.id.tv_hint)
        tv_hint?.let { it.text = "免费时长不作为收益结算，您今天还可以赠送${value.getString("surplus_give_time")}分钟" }
    }

    override fun showRefreshError(msg: String) {
        dismissLoading()
        showErrorToast(msg)
        val irv = findViewById<IRecyclerView>(R.id.irv)
        irv.setRefreshing(false)
    }

    override fun refreshList() {
        dismissLoading()
        onRefresh()
    }

    override fun showLoadFailure(msg: String) {
        dismissLoading()
        // An empty message only ends the loading state and shows no toast.
        if (TextUtils.isEmpty(msg)) return
        showErrorToast(msg)
    }

    private fun readIntent() {
        intent?.let {
            // A missing extra leaves preEntity null, and then setupViews wires only the back
            // button.
            preEntity = it.getSerializableExtra("livePreEntity") as LiveEntity?
        }
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View?) {
                VdsAgent.onClick(this, v)
                finish()
            }
        })
        preEntity?.let {
            // This return exits setupViews itself, so a finishing activity gets no presenter and
            // no list setup.
            if (isFinishing) return
            precenter = GiveTimePresenter(this, this, it)
            val layoutManager = LinearLayoutManager(this)
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
            val irv = findViewById<IRecyclerView>(R.id.irv)
            irv.setLayoutManager(layoutManager)
            val refreshHeaderView = FavouriteRefreshHeaderView(this)
            refreshHeaderView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 80.0f))
            irv.setRefreshHeaderView(refreshHeaderView)
            irv.setOnRefreshListener(this)
            irv.setOnLoadMoreListener(this)
            irv.setRefreshEnabled(true)
            irv.setLoadMoreEnabled(true)
            irv.iAdapter = precenter.getAdapter()
            findViewById<TextView>(R.id.tv_search).setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(v: View?) {
                    VdsAgent.onClick(this, v)
                    onRefresh()
                }
            })
            onRefresh()
        }

    }

    override fun onLoadMore() {
        pageIndex++
        val tv_edit_search = findViewById<EditText>(R.id.tv_edit_search)
        precenter.fetchList(pageIndex, 10, tv_edit_search.text.toString())
    }

    override fun onRefresh() {
        pageIndex = 0;
        // Old rows are cleared before page 0 is requested, so the new results do not append to the
        // previous list.
        precenter.getAdapter().clear()
        val tv_edit_search = findViewById<EditText>(R.id.tv_edit_search)
        precenter.fetchList(pageIndex, 10, tv_edit_search.text.toString())
    }

    companion object {
        fun start(activity: Activity, livePreEntity: LiveEntity) {
            val intent = Intent(activity, GiveTimeUserListActivity::class.java)
            // The key must match the one in readIntent, and the cast throws if the entity is not
            // Serializable.
            intent.putExtra("livePreEntity", livePreEntity as Serializable)
            activity.startActivity(intent)
        }
    }
}
