/*
 * Tests Hive's own social calls against a stub server. A guest is created and signed in, then
 * profiles, save data, friends, messages, invitations, generic requests and the Hive dialog are
 * used. Two helpers wrap the listener interfaces: async for raw JSON answers and profiles for
 * profile lists. Each stores the single answer and waits on it with Drive.await. The
 * SocialEndpoints module both records what the SDK sent and is seeded directly with friends and
 * messages for the SDK to read.
 */
package com.galvivo.social

import com.galvivo.auth.Drive.await
import android.app.Activity
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.prilerex.StubServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.SocialEndpoints

@RunWith(RobolectricTestRunner::class)
class SocialHiveTest {
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server.module(SocialEndpoints::class.java)

    /**
     * Returns the result and JSON from onComplete. await blocks until the listener has set the
     * answer.
     */
    private fun async(call: (SocialHive.AsyncRequestListener) -> Unit): Pair<ResultAPI, JSONObject?> {
        var answer: Pair<ResultAPI, JSONObject?>? = null
        call(object : SocialHive.AsyncRequestListener {
            override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) { answer = result to responseJsonData }
        })
        return await { answer }
    }

    /**
     * Fails the test unless the profile call succeeds. A null list comes back as an empty one.
     */
    private fun profiles(call: (SocialHive.ProfileListener) -> Unit): List<SocialHive.ProfileHive> {
        var answer: Pair<ResultAPI, ArrayList<SocialHive.ProfileHive>?>? = null
        call(object : SocialHive.ProfileListener {
            override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) { answer = result to profileList }
        })
        val (result, list) = await { answer }
        assertTrue(result.toString(), result.isSuccess)
        return list ?: emptyList()
    }

    /** Auth.initialize, then a guest made and signed in through the RSA-sealed guest calls. */
    private fun guest(): String {
        HiveActivity.setRecentActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        var init: ResultAPI? = null
        Auth.initialize(object : Auth.AuthInitializeListener {
            override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) { init = result }
        })
        assertTrue(await { init }.isSuccess)
        // guestCreate yields the new guest_uid, and guestAuth signs in with that uid, so creation
        // must come first.
        val (created, data) = async { SocialHive.guestCreate(it) }
        assertTrue(created.toString(), created.isSuccess)
        val uid = data!!.getString("guest_uid")
        val (authed, _) = async { SocialHive.guestAuth(SocialHive.GuestAuthParam(uid), it) }
        assertTrue(authed.toString(), authed.isSuccess)
        return uid
    }

    @Test
    fun guestSignsInThenProfileCommentAndSaveDataRoundTrip() {
        val uid = guest()
        // The signed-in guest's own profile must carry the uid it was created with.
        assertEquals(uid, profiles { SocialHive.getMyProfile(it) }.single().uid)
        profiles { SocialHive.setMyProfile("hello", it) }
        // The comment passed to setMyProfile must land on the stub's record for this uid.
        assertEquals("hello", server.users[uid]!!.getString("comment"))

        assertTrue(async { SocialHive.uploadSaveData(SocialHive.UploadSaveDataParam("d1", "h1"), it) }.first.isSuccess)
        // The uploaded data d1 comes back in the data field. After the delete, the stub keeps no
        // save data at all.
        val (down, saved) = async { SocialHive.downloadSaveData(it) }
        assertTrue(down.isSuccess)
        assertEquals("d1", saved!!.getString("data"))
        assertTrue(async { SocialHive.deleteSaveData(it) }.first.isSuccess)
        assertTrue(server.saveData.isEmpty())
    }

    @Test
    fun friendsMessagesAndInvitations() {
        val uid = guest()
        // The guest's in-game friend 77 is seeded on the server side only.
        server.friends[uid] = mutableSetOf("77")
        assertEquals("77", profiles { SocialHive.getFriends(SocialHive.FriendType.IN_GAME, it) }.single().uid)

        var sent: ResultAPI? = null
        SocialHive.sendInvitationMessage(SocialHive.MessageContent("", "77", "come", "", "", true), object : SocialHive.SendMessageListener {
            override fun onSendMessage(result: ResultAPI) { sent = result }
        })
        assertTrue(await { sent }.isSuccess)
        // The invitation text "come" is the one message the stub recorded.
        assertEquals("come", server.messages.single().getString("text"))

        // A message from 77 to the guest flagged invite is what getInvitations lists under
        // friend_list.
        server.messages.add(JSONObject().put("from", "77").put("uid", uid).put("invite", true))
        val (result, invites) = async { SocialHive.getInvitations(null, it) }
        assertTrue(result.isSuccess)
        assertEquals("77", invites!!.getJSONArray("friend_list").getJSONObject(0).getString("uid"))
    }

    @Test
    fun friendsExAnswersOnceWhenTheVidLookupFails() {
        val uid = guest()
        server.friends[uid] = mutableSetOf("77")
        // The next getVid call to LoginCenter fails with 500, so getFriendsEx fails at its vid
        // lookup.
        stub.server.failNext("LoginCenter", "/api/getVid", 500)
        // A thread-safe list, because the answers come from a worker thread while the test reads
        // them.
        val answers = java.util.concurrent.CopyOnWriteArrayList<ResultAPI>()
        SocialHive.getFriendsEx(SocialHive.FriendType.IN_GAME, null, object : SocialHive.ProfileListener {
            override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) { answers += result }
        })
        assertTrue(await { answers.firstOrNull() }.isFailure)
        // Without the stop, the worker goes on to the profile pages and answers again with success.
        Thread.sleep(1000)
        // After a second of waiting, the single failure must still be the only answer.
        assertEquals(1, answers.size)
    }

    @Test
    fun asyncRequestRoutesSubPathsAndMessagesGoOutAndAreCounted() {
        val uid = guest()
        // The stub echoes the requested sub-path back as type.
        val (me, json) = async { SocialHive.asyncRequest("user/me", null, it) }
        assertTrue(me.isSuccess)
        assertEquals("user/me", json!!.getString("type"))

        var sent: ResultAPI? = null
        SocialHive.sendMessage(SocialHive.MessageContent("", "77", "hi", "", "", false), object : SocialHive.SendMessageListener {
            override fun onSendMessage(result: ResultAPI) { sent = result }
        })
        assertTrue(await { sent }.isSuccess)
        assertEquals("hi", server.messages.single().getString("text"))
        // A message back to the guest from 77, so noticount must count exactly one.
        server.messages.add(JSONObject().put("from", "77").put("uid", uid).put("text", "back"))
        val (counted, count) = async { SocialHive.asyncRequest("message/noticount", null, it) }
        assertTrue(counted.isSuccess)
        // The count is checked by its JSON text, so messages_count 1 may sit anywhere in the
        // answer.
        assertTrue(count.toString(), count.toString().contains("\"messages_count\":1"))
    }

    @Test
    fun showHiveDialogOpensThePageAndAnswersWhenItCloses() {
        guest()
        var shown: ResultAPI? = null
        SocialHive.showHiveDialog(SocialHive.HiveDialogType.HOME, "", object : SocialHive.ShowHiveDialogListener {
            override fun onShowHiveDialog(result: ResultAPI) { shown = result }
        })
        // Opens the dialog's screen and then loads its close page, which must end the dialog with
        // SocialHIVESocialDialogClosed.
        com.galvivo.auth.Drive.openScreen()
        com.galvivo.auth.Drive.page("c2shub://close")
        assertEquals(ResultAPI.Code.SocialHIVESocialDialogClosed, await { shown }.code)
    }
}
