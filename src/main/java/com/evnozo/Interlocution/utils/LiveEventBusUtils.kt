package com.evnozo.Interlocution.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.evnozo.Interlocution.utils.rtm.InvitationInfo

/**
 * 基于LiveEventBus的事件工具
 */
object LiveEventBusUtils {

    /**
     * 发送事件
     *
     * @param eventType 事件类型
     * @param key 事件key
     * @param message 消息内容
     */
    @JvmStatic
    fun <T> postEvent(eventType: Class<T>, key: String?, message: T?) {
        // A null or empty key, or a null message, is dropped.
        if (key.isNullOrEmpty() || message == null) {
            return
        }
        LiveEventBus.get(key, eventType).post(message)
    }

    /**
     * 发送String类型的事件
     *
     * @param key 事件key
     * @param message 消息内容
     */
    @JvmStatic
    fun postStringEvent(key: String?, message: String?) {
        // Unlike postEvent, a null message passes and only an empty string is dropped.
        if (key.isNullOrEmpty() || message?.isEmpty() == true) {
            return
        }
        LiveEventBus.get<String?>(key).post(message)
    }

    /**
     * 发送Int类型的事件
     *
     * @param key 事件key
     * @param message 消息内容
     */
    @JvmStatic
    fun postIntEvent(key: String?, message: Int) {
        if (key.isNullOrEmpty()) {
            return
        }
        LiveEventBus.get<Int>(key, Int::class.java).post(message)
    }

    @JvmStatic
    fun postObjectEvent(key: String?,message: InvitationInfo){
        if (key.isNullOrEmpty()) {
            return
        }
        LiveEventBus.get<InvitationInfo>(key,InvitationInfo::class.java).post(message)
    }

    /**
     * 接收事件
     *
     * @param eventType 事件类型
     * @param key 事件key
     * @param lifecycleOwner 生命周期所有者
     * @param action 事件处理函数
     */
    @JvmStatic
    fun <T> observeEvent(
        eventType: Class<T>,
        key: String?,
        lifecycleOwner: LifecycleOwner,
        action: (T) -> Unit
    ) {
        if (key.isNullOrEmpty()) {
            return
        }

        // Null values are filtered, so action only ever receives non-null T.
        LiveEventBus.get(key, eventType).observe(lifecycleOwner, Observer<T?> { message ->
            message?.let { action(it) }
        })
    }

    /**
     * 接收String类型的事件
     *
     * @param key 事件key
     * @param lifecycleOwner 生命周期所有者
     * @param action 事件处理函数
     */
    @JvmStatic
    fun observeStringEvent(
        key: String?,
        lifecycleOwner: LifecycleOwner,
        action: (String) -> Unit
    ) {
        if (key.isNullOrEmpty()) {
            return
        }

        LiveEventBus.get(key, String::class.java).observe(lifecycleOwner, Observer<String?> { message ->
            message?.let { action(it) }
        })
    }

    /**
     * 接收事件（忽略生命周期）
     *
     * @param eventType 事件类型
     * @param key 事件key
     * @param action 事件处理函数
     */
    @JvmStatic
    fun <T> observeEventForever(
        eventType: Class<T>,
        key: String?,
        action: (T) -> Unit
    ) {
        if (key.isNullOrEmpty()) {
            return
        }
       // The wrapping Observer is not returned, so this registration can never be removed. Use
       // observeForever when removal is needed.
       LiveEventBus.get(key, eventType).observeForever(Observer<T?> { message ->
            message?.let { action(it) }
        })
    }

    @JvmStatic
    fun <T : Any> observeForever(
        eventType:Class<T>,
        key: String?,
        observer: Observer<T>){
        if(key.isNullOrEmpty()){
            return
        }
        // The caller keeps this observer instance, so it can later be passed to a remove method
        // with the same key. Null values reach it unfiltered.
        LiveEventBus.get(key,eventType).observeForever(observer)
    }

    @JvmStatic
    fun observeStringForever(key: String?, observer: Observer<String?>){
        if(key.isNullOrEmpty()){
            return
        }
        LiveEventBus.get(key,String::class.java).observeForever(observer)
    }

    @JvmStatic
    fun observeValueForever(key: String?, observer: Observer<InvitationInfo>){
        if(key.isNullOrEmpty()){
            return
        }
        LiveEventBus.get(key,InvitationInfo::class.java).observeForever(observer)
    }

    @JvmStatic
    fun removeStringObserver(key:String?,observer:Observer<String>){
        if(key.isNullOrEmpty()){
            return
        }
        // Removal only works with the exact key and observer instance used at registration.
        LiveEventBus.get(key,String::class.java).removeObserver(observer)
    }

    @JvmStatic
    fun removeValueObserver(key:String?,observer: Observer<InvitationInfo>){
        if(key.isNullOrEmpty()){
            return
        }
        LiveEventBus.get(key,InvitationInfo::class.java).removeObserver(observer)
    }

    @JvmStatic
    fun observeStickyString(
        key: String?,
        lifecycleOwner: LifecycleOwner,
        action: (String) -> Unit
    ){
        if(key.isNullOrEmpty()){
            return
        }
        // Sticky: the last value posted before subscribing is delivered on observe.
        LiveEventBus.get(key,String::class.java).observeSticky(lifecycleOwner,Observer<String?> { message ->
            message?.let {
                action(it)
            }
        })
    }
}
