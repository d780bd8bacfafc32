package com.evnozo.Interlocution

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evnozo.Interlocution.api.LiveEventCallback
import com.evnozo.Interlocution.entity.LiveEntity
import com.evnozo.Interlocution.entity.LiveMessage
import com.evnozo.Interlocution.fragement.LiveChannelFragment
import com.evnozo.Interlocution.utils.PrefUtils

/**
 * A live room, full screen: the anchor's video (or a voice room's background) under the room's
 * channel fragment. The room is kept as the one to come back to while it is open.
 */
class LiveRoomActivity : BaseFragmentActivity(), LiveEventCallback, AudioManager.OnAudioFocusChangeListener {

    /** Told whether the room may be heard: false while another sound (a call) has the audio. */
    fun interface AudioLevelListener {
        fun onAudioLevel(speaking: Boolean)
    }

    private var fragment: LiveChannelFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room)
        val entity = intent.getSerializableExtra("liveEntity") as LiveEntity?
        if (entity == null) {
            finish()
            return
        }
        MyApplication.isLiving = true
        PrefUtils.saveLiveRoom(entity)
        hideSystemBars(this)
        val channel = LiveChannelFragment.newInstance(entity, "livepage")
        channel.setLiveCallback(this)
        fragment = channel
        supportFragmentManager.beginTransaction().replace(R.id.fl_channel, channel).commit()
        audioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    private fun audioManager() = getSystemService(AUDIO_SERVICE) as AudioManager

    override fun onAudioFocusChange(focusChange: Int) {
        fragment?.audioLevelListener?.onAudioLevel(focusChange == AudioManager.AUDIOFOCUS_GAIN)
    }

    override fun onDestroy() {
        audioManager().abandonAudioFocus(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        fragment?.showLeaveConfirm() ?: super.onBackPressed()
    }

    // The wallet is started from this activity (WalletActivity.start), so its recharge result
    // (request 2 or 3) is handed on to the room.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 || requestCode == 3) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRemoteVideo(view: View?) {
        if (view == null) return
        (view.parent as? ViewGroup)?.removeView(view)
        val container = findViewById<FrameLayout>(R.id.fl_video)
        container.removeAllViews()
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onJoinChannel(channel: String?, uid: Int) {
    }

    override fun onLiveError(message: String?) {
    }

    override fun onMessage(message: LiveMessage?) {
    }

    override fun onBackgroundChanged(url: String?) {
        Glide.with(this).load(url).centerCrop().into(findViewById<ImageView>(R.id.iv_bg))
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity, entity: LiveEntity) {
            activity.startActivity(Intent(activity, LiveRoomActivity::class.java).putExtra("liveEntity", entity))
        }

        /** A room dialog closed: the room goes back to full screen. */
        @JvmStatic
        fun onDialogDismiss(activity: Activity?) {
            if (activity != null) hideSystemBars(activity)
        }

        private fun hideSystemBars(activity: Activity) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
