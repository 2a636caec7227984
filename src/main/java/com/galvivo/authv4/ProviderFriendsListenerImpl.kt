/*
 * Turns a provider's friend id list into comma-joined batches of at most 100 ids, stored in a Ref
 * shared with whoever waits on the latch. Success counts the latch down after filling or clearing
 * the batches; with no friends it also reports an empty map to the listener. Failure clears the
 * batches, counts down, then reports a failure with a null map. With friends the listener is not
 * called here, so the result reaches the caller only through mUids.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class ProviderFriendsListenerImpl(
        private val mUids: Ref.ObjectRef<ArrayList<String>>,
        private val listener: AuthV4.AuthV4ProviderFriendsListener,
        private val providerType: AuthV4.ProviderType,
        private val latch: CountDownLatch
) : AuthV4ProviderAdapter.ProviderFriendsListener {
    override fun onProviderFriendsListener(
        result: ResultAPI,
        providerUserIdList: ArrayList<String>?
    ) {
        if (result.isSuccess) {
            LoggerImpl.i(AuthV4.TAG, "Result Success........... + ${providerUserIdList?.size}")
            // Clearing first leaves the shared list empty when no friends come back.
            mUids.element.clear()

            val friendListCount = providerUserIdList?.size ?: 0
            if (friendListCount > 0) {
                val limitCount = 100
                val lastIndex = friendListCount - 1

                // limitCount 개씩 콤마로 묶은 uid 문자열 목록 생성
                mUids.element =
                        ArrayList<String>().apply {
                            var nextIndex: Int
                            var buffer = StringBuffer()

                            (0..lastIndex).forEach { index ->
                                nextIndex = index + 1

                                buffer.append(providerUserIdList?.get(index))

                                // A comma follows each id except the 100th of a batch and the last
                                // overall. For 250 ids, batches close at nextIndex 100, 200 and
                                // 250, giving three strings of 100, 100 and 50 ids.
                                if (nextIndex % limitCount != 0 && nextIndex != friendListCount) {
                                    buffer.append(",")
                                }
                                LoggerImpl.dL(
                                        AuthV4.TAG,
                                        " check Buffer ${buffer}"
                                )

                                if (nextIndex % limitCount == 0 || nextIndex == friendListCount) {
                                    add(buffer.toString())
                                    LoggerImpl.dL(
                                            AuthV4.TAG,
                                            " complete uids ${this.lastIndex} = ${get(this.lastIndex)}"
                                    )
                                    // A fresh buffer is started only when more ids follow; the
                                    // final batch's buffer is simply left behind.
                                    if (nextIndex != friendListCount) {
                                        buffer = StringBuffer()
                                    }
                                }
                            }
                        }
            } else {
                val mapCount = 0
                val msg = "[getProviderFriendsList] provider getFriend Friend : $mapCount."
                LoggerImpl.i(AuthV4.TAG, msg)

                listener.onGetProviderFriendsList(
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, msg),
                    providerType,
                    HashMap()
                )
            }
            latch.countDown()
        } else {
            mUids.element.clear()
            // Here the latch is released before the listener runs, so a waiting thread may resume
            // while the failure is still being reported.
            latch.countDown()
            val msg = "[getProviderFriendsList] provider getFriend Fail."
            LoggerImpl.w(AuthV4.TAG, msg)

            listener.onGetProviderFriendsList(
                    ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.AuthV4ResponseFailGetFriendList,
                            msg
                    ), providerType, null)
        }
    }
}
