/*
 * Shows incoming gifts as banners in container, one at a time, each followed by an SVGA animation
 * in svgaView. enqueueGift adds to a locked queue. start installs the layout animations and starts
 * two Handler loops on the creating thread's looper: message 1 runs showNextGift, and message 2
 * removes banners at least five seconds old and reschedules itself every second. After a banner is
 * added, playSvgaGift runs one second later, and its finish, error and bad-address paths call
 * scheduleNext, which posts the next show request.
 */
package com.evnozo.Interlocution.MVP.liveGift.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.Keyframe
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.evnozo.Interlocution.MVP.liveGift.model.GiftState
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.utils.DensityUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.net.URL
import java.util.LinkedList

/**
 * 礼物显示管理
 * 机制：
 * 1. 最多同时显示3个礼物，超出时移除最早显示的一个。
 * 2. 每秒检查一次，显示满5秒的礼物被移除。
 *
 * 送礼物动画
 */
class GiftQueueManager(val container: ViewGroup) {
    /**
     * Pending gifts in arrival order; each access holds the lock on this manager, so enqueueGift
     * and the show loop see a consistent queue.
     */
    private val queue: LinkedList<GiftState> = LinkedList<GiftState>()

    val logTag: String = "GiftQueueManager"
    private var handler: Handler
    /**
     * Set by release and read only by scheduleNext; the cleanup loop does not read it.
     */
    private var released = false
    /**
     * Chooses the banner label: "送给您" when true, "送给主播" otherwise.
     */
    var sentToMe:Boolean = false

    /**
     * setupAnimations and each showNextGift call replace this with a fresh inflation, so it holds
     * the most recent banner.
     */
    var giftView: View? = LayoutInflater.from(container.getContext()).inflate(
        R.layout.item_gift_get_layout, null, false
    )
    /**
     * The caller must set this before gifts play; while it is null, playSvgaGift does nothing and
     * nothing calls scheduleNext for that gift.
     */
    var svgaView: SVGAImageView? = null

    init {
        handler = Handler(Handler.Callback { msg ->
            if (msg.what == 1) {
                try {
                    // An exception while building a banner is logged and swallowed, so the handler
                    // keeps running.
                    showNextGift()
                } catch (e: Exception) {
                    Log.e(this.logTag, e.toString())
                }
            } else if (msg.what == 2) {
                synchronized(this@GiftQueueManager) {
                    if (container == null) {
                        return@Callback false
                    }
                    // Each tick removes at most one child, the first found at least 5000 ms old,
                    // and stops there so no shifted index is read, e.g. tag 10000 and now 15200
                    // give elapsed 5200, so that child goes.
                    val len = container.getChildCount()
                    for (i in 0..<len) {
                        val timestamp = System.currentTimeMillis()
                        val child = container.getChildAt(i)
                        // Relies on every child's tag being the millisecond time set in
                        // showNextGift; this parse is outside the try.
                        val elapsed = timestamp - child.tag.toString().toLong()
                        if (elapsed >= 5000) {
                            try {
                                container.removeViewAt(i)
                                break
                            } catch (e: Exception) {
                                Log.e(this.logTag, e.toString())
                            }
                        }
                    }

                    // 下轮轮询时间
                    scheduleCleanup()
                }
            }

            // Returning false leaves the message unconsumed, so Handler.handleMessage also runs,
            // which does nothing for a plain Handler.
            false
        })
    }

    private val transition = LayoutTransition()
    /**
     * Call once: each call sends another show request and starts another self-rescheduling cleanup
     * loop, and nothing removes the earlier ones.
     */
    fun start() {
        if (this.container.getContext() == null) {
            return
        }
        this.setupTransitions()
        this.requestShow()
        this.scheduleCleanup() // 启动轮询，检查多加的子项
    }


    fun requestShow() {
        this.handler.sendEmptyMessage(1)
    }

    fun scheduleCleanup() {
        handler.sendEmptyMessageDelayed(2, 1000)
    }

    /**
     * Removes both pending messages and posted runnables, which stops the show loop and the
     * cleanup loop; an animation still loading or playing then schedules nothing.
     */
    fun release() {
        released = true
        if (handler != null) {
            handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Runs on the handler thread through message 1. With an empty queue it only posts a later
     * retry; otherwise it makes room, builds and adds one banner, and posts playSvgaGift one
     * second later.
     */
    fun showNextGift() {
        if (container.getContext() == null) {
            return
        }
        var giftQueueItemBean: GiftState?

        synchronized(this) {
            if (queue.size == 0) {
                scheduleNext()
            }

            // A container holding three banners drops its oldest at index 0, so at most three
            // show; this runs before the null check below, so it also happens when the queue is
            // empty.
            if (container.getChildCount() == 3) {
                container.removeViewAt(0)
            }
            giftQueueItemBean = queue.poll()
            if (giftQueueItemBean == null) {
                return
            }

            giftView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.item_gift_get_layout, null, false
            )

            giftView?.let { view ->
                if(sentToMe){
                    val tvGive:TextView = view.findViewById<TextView>(R.id.tv_give)
                    tvGive.text ="送给您"
                }else{
                    val tvGive:TextView = view.findViewById<TextView>(R.id.tv_give)
                    tvGive.text ="送给主播"
                }
                // The time the banner was added, in milliseconds; the cleanup tick compares
                // against it to drop the banner after 5 seconds.
                view.setTag(System.currentTimeMillis())

                val ivAvatar = view.findViewById<CircleImageView>(R.id.civ_avatar)
                Glide.with(container.getContext()).load(giftQueueItemBean!!.user.avatar).centerCrop().dontAnimate()
                    .into(ivAvatar)

                val ivGift = view.findViewById<ImageView>(R.id.iv_gift)
                Glide.with(container.getContext()).load(giftQueueItemBean!!.gift.imageUrl).dontAnimate().centerCrop()
                    .into(ivGift)

                val tvCount = view.findViewById<TextView>(R.id.tv_count)
                // The caller must set GiftItem.count, since the list parser leaves it at 0.
                val count = giftQueueItemBean!!.gift.count
                tvCount.text = "" + count


                val tvName = view.findViewById<TextView>(R.id.tv_name)
                tvName.text = giftQueueItemBean!!.user.nickname

                // Adding the view starts the APPEARING animation from setupAnimations, which
                // slides the banner in from the left.
                container.addView(view)

                // A 500 ms wobble on the gift icon: it swells to 1.2 and back while rotating
                // through -15, 0, 15 and 0 degrees.
                val pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f)
                val pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f)
                val pvhRotation = PropertyValuesHolder.ofFloat(
                    "rotation",
                    -15f, 0f, 15f, 0f
                )
                ObjectAnimator.ofPropertyValuesHolder(ivGift, pvhX, pvhY, pvhRotation)
                    .setDuration(500).start()
            }

            try {
                // The show loop continues from the animation callbacks in playSvgaGift, not from
                // here; the catch only covers a failed post.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        playSvgaGift(giftQueueItemBean!!)
                    }
                }, 1000L)
            } catch (e: Exception) {
                Log.e(this.logTag, e.toString())
                scheduleNext()
            }
        }
    }

    fun playSvgaGift(giftQueueItemBean: GiftState) {
        val svgaView = this.svgaView
        if (svgaView != null) {
            if (svgaView.getContext() == null) {
                return
            }
            svgaView.setVisibility(View.VISIBLE)
            val player = SVGAParser.shareParser()
            val parser = SVGAParser(svgaView.getContext())

            // A gift without a valid animation address (e.g. "") shows no animation.
            val url = try {
                URL(giftQueueItemBean.gift.cartoonUrl)
            } catch (e: Exception) {
                svgaView.setVisibility(View.GONE)
                scheduleNext()
                return
            }
            parser.parse(url,
                object : SVGAParser.ParseCompletion {
                    // The drawable is set and started before the listener is attached.
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        val drawable = SVGADrawable(videoItem)
                        svgaView.setImageDrawable(drawable)
                        svgaView.startAnimation()
                        svgaView.setCallback(object :
                            SVGACallback {
                            // This is the only override in this listener that calls scheduleNext;
                            // onPause() below hides the view without advancing the queue.
                            override fun onFinished() {
                                svgaView.stopAnimation()
                                svgaView.setVisibility(View.GONE)
                                scheduleNext()
                            }

                            override fun onStep(frame: Int, percentage: Double) {
                            }

                            override fun onPause() {
                                svgaView.stopAnimation()
                                svgaView.setVisibility(View.GONE)
                            }
                        })
                    }

                    // A failed download or parse hides the view and moves on, so one bad animation
                    // does not stall the queue.
                    override fun onError() {
                        svgaView.setVisibility(View.GONE)
                        scheduleNext()
                    }
                })
        }
    }

    // 队列较长时缩短下次显示的间隔
    private fun scheduleNext() {
        if (released) {
            return
        }
        // With 9 gifts waiting, the next request comes after 1000 ms; with 10 or more it comes
        // after 500 ms.
        if (queue.size < 10) {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    requestShow()
                }
            }, 1000L)
        } else {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    requestShow()
                }
            }, 500L)
        }
    }

    /**
     * Only queues the gift; while the queue is empty the show loop retries every second, so the
     * gift is picked up within about a second.
     */
    fun enqueueGift(giftQueueItemBean: GiftState) {
        synchronized(this) { this.queue.offer(giftQueueItemBean) }
    }

    /**
     * Change animations on the other children start 100 ms apart. A failure inside setupAnimations
     * is swallowed, leaving the default animator for any type not yet replaced.
     */
    private fun setupTransitions() {
        this.transition.setStagger(LayoutTransition.CHANGE_APPEARING, 100);
        this.transition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 100)
        try {
            this.setupAnimations()
        } catch (e: Exception) {
        }
        this.container.setLayoutTransition(this.transition)
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun setupAnimations() {
        // LayoutTransition sets each child's real start and end bounds on these left, top, right
        // and bottom holders when it runs a change animation, so 0 and 1 only name the properties.
        val translationY = PropertyValuesHolder.ofInt("top", 0, 1)
        val translationX = PropertyValuesHolder.ofInt("left", 0, 1)
        val translationW = PropertyValuesHolder.ofInt("right", 0, 1)
        val translationH = PropertyValuesHolder.ofInt("bottom", 0, 1)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f)
        // LayoutTransition replaces this target with each animated child, which the listener below
        // relies on when it casts the target to View.
        var animator: Animator = ObjectAnimator.ofPropertyValuesHolder(
            this, translationX, translationY,
            translationW, translationH, scaleX, scaleY
        ).setDuration(
            transition.getDuration(LayoutTransition.CHANGE_APPEARING)
        )
        this.transition.setAnimator(LayoutTransition.CHANGE_APPEARING, animator)

        // Resets scale to 1 when the animation ends, and also when it is cancelled midway, so a
        // shifted banner is never left shrunk.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(anim: Animator) {
                val obj = anim as ObjectAnimator
                val view = obj.getTarget() as View
                view.setScaleX(1f)
                view.setScaleY(1f)
            }
        })

        // Spins from 0 to 360 degrees over almost the whole duration, then snaps to 0 at the very
        // end, which looks the same but leaves rotation at 0.
        val rotation = PropertyValuesHolder.ofKeyframe(
            "rotation",
            Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.9999f, 360f),
            Keyframe.ofFloat(1f, 0f)
        )
        animator = ObjectAnimator.ofPropertyValuesHolder(
            this, translationX, translationY,
            translationW, translationH, rotation
        ).setDuration(
            transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING)
        )
        this.transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, animator)
        // Clears rotation if the spin is cut short.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(anim: Animator) {
                val view = (anim as ObjectAnimator).target as View
                view.rotation = 0f
            }
        })


        // A view inflated with no parent has no layout params, so the width normally falls back to
        // 250dp in pixels; it sets how far banners slide.
        this.giftView = LayoutInflater.from(this.container.getContext()).inflate(
            R.layout.item_gift_get_layout, null, false
        )
        val lp = this.giftView?.getLayoutParams()
        var width = 0
        if (this.giftView != null  && lp != null) {
            width = lp.width
        } else {
            width = DensityUtils.dp2px(this.container.getContext(), 250f)
        }
        // New banners start one width to the left and slide into place, e.g. a width of 500 px
        // runs translationX from -500 to 0.
        animator = ObjectAnimator.ofFloat(
            null,
            "translationX",
            (0 - width).toFloat(),
            0f
        ).setDuration(
            transition.getDuration(LayoutTransition.APPEARING)
        )
        val animation = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val animation2 = PropertyValuesHolder.ofFloat(
            "translationX",
            (0 - width).toFloat(),
            0f
        )
        this.transition.setAnimator(LayoutTransition.APPEARING, animator)
        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(anim: Animator) {
            }
        })

        // Removed banners slide right by one width, slowing toward the end.
        val animator2 = ObjectAnimator.ofFloat(
            null,
            "translationX",
            0f,
            width.toFloat()
        ).setDuration(
            transition.getDuration(LayoutTransition.DISAPPEARING)
        )
        animator2.interpolator = DecelerateInterpolator()

        transition.setAnimator(LayoutTransition.DISAPPEARING, animator2)

        animator2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(anim: Animator) {
            }
        })
    }


}
