/*
 * Adds vids and profile images to a friend list on a worker thread. A blocking login-center
 * request maps uids to vids, which are written onto profiles by index and cached. The uids are
 * then split into pages of SocialHiveImpl.profileListPageSize, and each page is sent to
 * HiveGraph.profileGetUserEx. Profiles whose uid matches a returned user get that user's image as
 * both picture and profileImageUrl, and the matched uid is dropped from the shared uid list under
 * a lock. The listener gets one final call with a default success result. Earlier vid failures
 * call it and end the worker before paging.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.logincenter.GetVid
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthNetwork

// SocialHiveImpl.getFriendsEx 에서 사용됨.
internal class GetFriendsExCallback(
    private val listener: SocialHive.ProfileListener
) : (ResultAPI, ArrayList<SocialHive.ProfileHive>) -> Unit {

    override fun invoke(resultAPI: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>) {
        if (resultAPI.isSuccess) {
            try {
                val uidList: ArrayList<String> = ArrayList()
                for (profileHive in profileList)
                    uidList.add(profileHive.uid ?: "")

                // The vid request blocks, so it runs off the caller's thread. This invoke returns
                // once the thread starts, and every listener call made inside it comes from the
                // worker.
                Thread {
                    val getVid = AuthNetwork.LoginCenter.getVid(uidList).request() as GetVid
                    if (getVid.response.isSuccess) {
                        try {
                            val uidListSize = uidList.size
                            val vidListSize = getVid.response.vidList.size
                            // Same positional rule as the plain friends callback: vids are set
                            // only when both lists have the same nonzero size.
                            if ((uidListSize == vidListSize) && (vidListSize > 0)) {
                                for (i in 0 until vidListSize) {
                                    val vid: String = getVid.response.vidList[i]
                                    val profile = profileList[i]

                                    profile.vid = vid
                                }
                            }

                            HiveUserCache.addProfiles(profileList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialHIVEResponseFailGetFriends, "")

                            // On these failure paths the listener is notified and the worker
                            // stops, so the paging below does not run.
                            listener.onProfile(result, profileList)
                            return@Thread
                        }
                    } else {
                        val result = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
                        listener.onProfile(result, null)
                        return@Thread
                    }

                    // Integer division sets the page count. With a page size of 50 and 120
                    // profiles, 120 > 50 gives 1 + 2 = 3 pages. With 50 or fewer profiles, even
                    // none, one page is still requested.
                    val uidListPages =
                        if (profileList.size > SocialHiveImpl.profileListPageSize) 1 + profileList.size / SocialHiveImpl.profileListPageSize
                        else 1
                    LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidToVidMap.size : ${profileList.size}")
                    LoggerImpl.i("[SocialHiveImpl] getFriendsEx, uidListPages : $uidListPages")

                    // The array keeps the uids in profile order, including empty strings for
                    // profiles that had no uid.
                    val pagedUidArray = uidList.toTypedArray()
                    var pageCnt = 0
                    do {
                        LoggerImpl.i("[SocialHiveImpl] getFriendsEx, pageCnt : $pageCnt")
                        // pageCnt is the zero-based page index passed with the page size to
                        // getPagedUidList.
                        val targetUidList = SocialHiveImpl.getPagedUidList(pagedUidArray, pageCnt, SocialHiveImpl.profileListPageSize)
                        LoggerImpl.dL("[SocialHiveImpl] getFriendsEx, targetUidList.size : ${targetUidList.size}")
                        HiveGraph.profileGetUserEx(targetUidList) { code, response, data ->
                            if (code != 0) {
                                return@profileGetUserEx
                            }

                            data.forEach { user ->
                                for (profileHive in profileList) {
                                    if (profileHive.uid.equals(user.userId)) {
                                        profileHive.picture = user.profileImg
                                        profileHive.profileImageUrl = user.profileImg
                                        // Later pages are cut from a snapshot taken before paging,
                                        // so this removal does not shift their slicing.
                                        synchronized(uidList) {
                                            uidList.remove(profileHive.uid)
                                        }
                                    }
                                }
                            }
                        }
                        pageCnt++
                    } while ((pageCnt < uidListPages))

                    // Sent with a default ResultAPI however many pages were skipped.
                    listener.onProfile(ResultAPI(), profileList)
                }.start()

            } catch (t: Throwable) {
                // Exceptions thrown inside the worker thread do not reach this catch.
                t.printStackTrace()
                val result = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetFriends, "")

                listener.onProfile(result, null)
            }
        } else {
            val result = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, "")
            listener.onProfile(resultAPI, null)
        }
    }

}
