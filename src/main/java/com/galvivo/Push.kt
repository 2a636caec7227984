/*
 * Exposes push-notification operations as one singleton facade over PushImpl: reading and changing
 * remote-push consent, reading and changing whether pushes show while the app runs, and
 * registering or removing local pushes. Each operation first writes a call log through LoggerImpl
 * with its arguments formatted as text. It then hands the arguments unchanged to the matching
 * PushImpl method and finally writes a return log with an empty message. Results reach the caller
 * only through the listener interfaces declared here, each of which receives a ResultAPI with an
 * optional model. The nested models extend DataModel and carry the data in both directions.
 */
package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.DataModel
import com.galvivo.push.PushImpl

object Push
{
    // Describes one local notification; built with the no-arg constructor, every string field is
    // empty and every number is zero.
    class LocalPush : DataModel
    {
        var title : String = ""
        var msg : String = ""
        var bigmsg : String = ""
        var ticker : String = ""
        var type : String = ""
        var icon : String = ""
        var sound : String = ""
        var active : String = ""
        var broadcastAction : String = ""
        var bigpicture : String = ""
        var icon_color : String = ""
        // This is the key that unregisterLocalPush and unregisterLocalPushes take to remove this
        // push later.
        var noticeID : Int = 0
        var after : Long = 0
        var buckettype : Int = 0
        var bucketsize : Int = 0

        constructor() : super()

        // Parameters follow a different order from the field declarations (after is fourth,
        // bigpicture and icon_color come last), so positional calls must match this list, not the
        // field order.
        constructor(noticeID : Int, title : String, msg : String, after : Long, bigmsg : String, ticker : String, type : String, icon : String
                    , sound : String, active : String, broadcastAction : String, buckettype : Int, bucketsize : Int, bigpicture : String, icon_color : String) : this()
        {
            this.noticeID = noticeID
            this.title = title
            this.msg = msg
            this.after = after
            this.bigmsg = bigmsg
            this.ticker = ticker
            this.type = type
            this.icon = icon
            this.sound = sound
            this.active = active
            this.broadcastAction = broadcastAction
            this.buckettype = buckettype
            this.bucketsize = bucketsize
            this.bigpicture = bigpicture
            this.icon_color = icon_color
        }
    }

    // The no-arg constructor yields isAgreeNotice true and isAgreeNight false.
    class RemotePush() : DataModel()
    {
        var isAgreeNotice : Boolean = true
        var isAgreeNight : Boolean = false

        constructor(isAgreeNotice : Boolean, isAgreeNight : Boolean) : this()
        {
            this.isAgreeNotice = isAgreeNotice
            this.isAgreeNight = isAgreeNight
        }
    }

    class PushSetting() : DataModel()
    {
        var isLocalPushEnabledWhileRunning : Boolean = false
        var isRemotePushEnabledWhileRunning : Boolean = false

        /**
         * The remote flag comes first here, while the fields declare the local one first; swapping
         * positional arguments silently exchanges the two settings.
         */
        constructor(remotePushEnabledWhileRunning : Boolean, localPushEnabledWhileRunning : Boolean) : this()
        {
            this.isLocalPushEnabledWhileRunning = localPushEnabledWhileRunning
            this.isRemotePushEnabledWhileRunning = remotePushEnabledWhileRunning
        }
    }

    interface RemotePushListener
    {
        // remotePush is nullable, so handlers must check it before reading its flags.
        fun onPushToken(result: ResultAPI, remotePush: RemotePush?)
    }

    // Resolves to "Push", the object's simple class name, and tags every call and return log
    // written by this object.
    val TAG = Push::class.java.simpleName

    // 원격 푸시 수신 설정을 조회한다.
    open fun getRemotePush(listener : RemotePushListener )
    {
        // The listener is rendered through its toString, so the log shows its default object text
        // unless the implementation overrides it.
        val logCalled = String.format("listener = %s", listener)

        LoggerImpl.apiCalledLog(TAG, logCalled)

        PushImpl.getRemotePush(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 원격 푸시 수신 설정을 변경한다.
    open fun setRemotePush(remotePush: RemotePush?, listener : RemotePushListener)
    {
        // The safe call makes a null remotePush log as "null" instead of throwing, and the null is
        // still passed on to PushImpl.
        val logCalled = String.format("pushToken = %s, listener = %s", remotePush?.toString(), listener)

        LoggerImpl.apiCalledLog(TAG, logCalled)

        PushImpl.setRemotePush(remotePush, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface PushSettingListener
    {
        fun onPushSetting(result: ResultAPI, pushSetting: PushSetting?)
    }

    // 앱 실행 중의 푸시 알림 설정을 조회한다.
    open fun getForegroundPush(listener : PushSettingListener)
    {
        val logCalled = String.format("listener = %s", listener)
        LoggerImpl.apiCalledLog(TAG, logCalled)

        PushImpl.getForegroundPush(listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 앱 실행 중의 푸시 알림 설정을 변경한다.
    open fun setForegroundPush(pushSetting: PushSetting, listener : PushSettingListener)
    {
        val logCalled = String.format("pushSetting = %s, listener = %s", pushSetting.toString(), listener)

        LoggerImpl.apiCalledLog(TAG, logCalled)

        PushImpl.setForegroundPush(pushSetting, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface LocalPushListener
    {
        fun onRegisterLocalPush(result : ResultAPI, localPush : LocalPush?)
    }

    // 로컬 푸시를 등록한다.
    open fun registerLocalPush(localPush: LocalPush, listener : LocalPushListener)
    {
        val logCalled = String.format("localPush = %s, listener = %s", localPush.toString(), listener)

        LoggerImpl.apiCalledLog(TAG, logCalled)

        PushImpl.registerLocalPush(localPush, listener)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 등록된 모든 로컬 푸시를 제거 한다.
    open fun unregisterAllLocalPushes()
    {
        LoggerImpl.apiCalledLog(TAG, "")

        PushImpl.unregisterAllLocalPush()

        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 선택된 로컬 푸시를 삭제 한다.
    open fun unregisterLocalPush(noticeID: Int)
    {
        // The Int is formatted with %s, so noticeID 7 logs as "localPush = 7".
        val logCalled = String.format("localPush = %s", noticeID)

        LoggerImpl.apiCalledLog(TAG, logCalled)

        PushImpl.unregisterLocalPush(noticeID)

        LoggerImpl.apiReturnLog(TAG, "")
    }

    // noticeID 리스트에 속한 로컬 푸시를 삭제 한다.
    open fun unregisterLocalPushes(noticeIDs : ArrayList<Int>?)
    {
        // Only an empty message is logged, so the IDs are not recorded, and a null list is handed
        // to PushImpl as is.
        LoggerImpl.apiCalledLog(TAG, "")

        PushImpl.unregisterLocalPushes(noticeIDs)

        LoggerImpl.apiReturnLog(TAG, "")
    }
}
