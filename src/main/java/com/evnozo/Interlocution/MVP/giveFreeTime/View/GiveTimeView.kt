/*
 * Callbacks that the give-time user list implements to receive remaining time, list reloads and
 * error messages.
 */
package com.evnozo.Interlocution.MVP.giveFreeTime.View

import com.evnozo.Interlocution.api.ApiResponse

interface GiveTimeView {
    fun showSurplusTime(value: ApiResponse)

    fun showToast(msg: String)
    fun showRefreshError(msg: String)
    fun refreshList()
    fun showLoadFailure(msg: String)

}
