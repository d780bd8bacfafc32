/*
 * Syncs the user's nickname remarks from the server into the local database, one page at a time.
 * fetchNicknameList requests a page, stores last_update_nickname_time in PrefUtils and passes the
 * items array to saveNicknameList. saveNicknameList queues an asynchronous save-or-update for each
 * item, keyed by useId. When the item at the last index is skipped or its save finishes,
 * onPageSaved requests the next page. The chain ends on an empty items list, an error or a
 * finishing activity. Loading indicators go through the activity only while attached is true.
 */
package com.evnozo.Interlocution.utils

import android.app.Activity
import android.widget.Toast

import com.growingio.android.sdk.autoburry.VdsAgent
import com.evnozo.Interlocution.BaseActivity
import com.evnozo.Interlocution.BaseFragmentActivity
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.entity.MarkNickName
import com.evnozo.core.log.Logger2

import org.json.JSONArray
import org.litepal.crud.callback.SaveCallback

//同步
//逐页请求备注，保存每页数据及最后更新时间；一页全部保存后拉取下一页，返回列表为空时结束。

class MarkNickNameListHelper private constructor(activity: Activity) {

    fun getActivity(): Activity {
        return activity
    }

    private val activity: Activity
    private var attached: Boolean = false

    init {
        this.activity = activity
    }

    companion object {
        /**
         * Each call builds a new helper, and no instance is cached.
         */
        fun create(context: Activity): MarkNickNameListHelper {
            return MarkNickNameListHelper(context)
        }
    }

    fun fetchNicknameList(page: Int) {
        ApiClient.getMarkNickNameList(page, object : ApiCallback<ApiResponse> {
            override fun onStart() {
            }

            override fun onSuccess(i: Int, response: ApiResponse?) {
                // A finishing activity ends the page chain here, so no further page is requested
                // and no UI is touched.
                if (activity.isFinishing) {
                    return
                }

                hideLoading()
                // A missing or empty items field ends the sync without saving anything.
                if (response?.getString("items").isNullOrEmpty()) {
                    Logger2.debug(
                        "GetMarkNickNameListHelper",
                        "getNickNameList:onComplete:no value"
                    )

                    return
                }

                val items = JSONArray(response?.getString("items") ?: "")
                // An empty array such as "[]" also ends the chain. No item is saved, so
                // onPageSaved never fires and no next page is requested.
                if (items.length() == 0) {
                    return
                }

                Logger2.debug(
                    "GetMarkNickNameListHelper",
                    "getNickNameList:onComplete"
                )

                //保存最后一个时间
                val lastUpdateNicknameTime: String? = response?.getString("last_update_nickname_time")
                // The time is stored before any item is saved, so it advances even if a later save
                // fails.
                if (!lastUpdateNicknameTime.isNullOrEmpty()) {
                    Logger2.debug(
                        "GetMarkNickNameListHelper",
                        "getNickNameList:last_update_nickname_time:$lastUpdateNicknameTime"
                    )
                    PrefUtils.setLastUpdateNicknameTime(lastUpdateNicknameTime.toLong())
                }

                // Exceptions thrown while queuing the saves are printed and not rethrown.
                try {
                    saveNicknameList(page, items)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(apiException: ApiException?) {
                if (activity.isFinishing) {
                    return
                }

                hideLoading()
                val toast = Toast.makeText(
                    activity,
                    apiException?.message ?: "同步备注失败",
                    Toast.LENGTH_SHORT
                )
                toast.show()
                VdsAgent.showToast(toast)
            }
        })
    }

    private fun saveNicknameList(page: Int, items: JSONArray) {
        synchronized(this) {
            Logger2.debug(
                "GetMarkNickNameListHelper",
                "getNickNameList:saveListSync"
            )

            val l = items.length()
            for (i in 0 until l) {
                val item = items.optJSONObject(i)

                if (item == null) {
                    continue
                }

                // optInt returns 0 when user_id is absent or not numeric, and such items are
                // skipped. onPageSaved still runs for them, so a skipped last item still triggers
                // the next page.
                if (item.optInt("user_id") == 0) {

                    Logger2.debug(
                        "GetMarkNickNameListHelper",
                        "getNickNameList:saveListSync:$i no user id"
                    )

                    onPageSaved(i, page, items)
                    continue
                }

                val markNickName = MarkNickName()
                markNickName.setUseId(item.optInt("user_id"))

                val nickname = item.optString("nickname")

                markNickName.setNickname(nickname)

                // The row whose useId matches is updated, or a new row is inserted if none
                // matches, so repeated syncs do not duplicate a user's remark.
                markNickName.saveOrUpdateAsync(
                    "useId = ?",
                    markNickName.getUseId().toString()
                ).listen(object : SaveCallback {
                    // The success flag is ignored, so a failed save of the last item still
                    // requests the next page.
                    override fun onFinish(success: Boolean) {
                        Logger2.debug(
                            "GetMarkNickNameListHelper",
                            "getNickNameList:saveListSync:$i saveEd"
                        )

                        onPageSaved(i, page, items)
                    }
                })
            }
        }
    }

    private fun onPageSaved(lastIndex: Int, page: Int, items: JSONArray) {
        // Only the item at the last index triggers the next page. For a 3-item page 1,
        // onPageSaved(2, 1, items) calls fetchNicknameList(2), while indices 0 and 1 do nothing.
        if (lastIndex == items.length() - 1) {
            //最后一个,拉取下一页
            showLoading()
            Logger2.debug(
                "GetMarkNickNameListHelper",
                "getNickNameList:finalStep:$lastIndex"
            )

            fetchNicknameList(page + 1)
        }
    }

    /**
     * Both casts are tried in turn. A cast that does not match the activity's class throws
     * ClassCastException, which is caught and logged.
     */
    private fun hideLoading() {
        if (!attached) {
            return
        }

        try {
            (activity as BaseActivity).dismissLoading()
        } catch (e: Exception) {
            Logger2.error("GetMarkNickNameListHelper", e.message)
        }

        try {
            (activity as BaseFragmentActivity).dismissLoading()
        } catch (e: Exception) {
            Logger2.error("GetMarkNickNameListHelper", e.message)
        }
    }

    /**
     * Works the same way as hideLoading: it returns early unless attached is true, then tries each
     * activity type.
     */
    private fun showLoading() {
        if (!attached) {
            return
        }
        try {
            (activity as BaseActivity).showLoading()
        } catch (e: Exception) {
            Logger2.error("GetMarkNickNameListHelper", e.message)
        }

        try {
            (activity as BaseFragmentActivity).showLoading()
        } catch (e: Exception) {
            Logger2.error("GetMarkNickNameListHelper", e.message)
        }
    }
}
