package com.evnozo.Interlocution.utils.rtm

import com.evnozo.core.log.Logger2
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback

/**
 * Logs RtmManager's client in and out. A failed login is only logged: RtmManager.checkSelfOnline
 * finds the client offline and logs in again.
 */
class RtmLoginManager private constructor() {

    fun loginWithToken(token: String, uid: String) {
        RtmManager.getInstance().mClient?.login(token, uid, object : ResultCallback<Void> {
            override fun onSuccess(result: Void?) {
                Logger2.debug("MRTMLogin", "登录成功：$uid")
            }

            override fun onFailure(info: ErrorInfo?) {
                Logger2.debug("MRTMLogin", "登录失败：" + (info?.errorCode ?: -1))
            }
        })
    }

    fun logOut() {
        RtmManager.getInstance().mClient?.logout(null)
    }

    companion object {
        private val instance = RtmLoginManager()

        @JvmStatic
        fun getInstance(): RtmLoginManager = instance
    }
}
