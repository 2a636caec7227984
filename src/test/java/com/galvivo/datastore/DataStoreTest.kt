/*
 * Exercises DataStore against the stub server's Foundation module with a signed-in account set
 * directly on HiveLifecycle. It covers set, get, getMyData and getUsersData for two players, and
 * the refusal to send anything when no player is signed in. Each listener appends its outcome to
 * answers. await runs one call, then waits until a new answer appears and returns it, so each call
 * is paired with its own answer.
 */
package com.galvivo.datastore

import android.os.Looper
import com.prilerex.StubServerRule
import com.galvivo.DataStore
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.FoundationEndpoints

@RunWith(RobolectricTestRunner::class)
class DataStoreTest {
    @get:Rule val stub = StubServerRule()

    /**
     * Shared by every listener; await compares its size before and after a call.
     */
    private val answers = mutableListOf<Any?>()

    @Before
    fun signIn() {
        // Marks the lifecycle as set up and installs player 101 without a real sign-in.
        HiveLifecycle.isSetup = true
        signInAs("101")
    }

    private fun signInAs(vid: String) {
        // The access token is built from the vid, so the two players send different tokens while
        // did stays the same.
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { this.vid = vid; did = "7"; accessToken = "t$vid" }
    }

    /**
     * Idles the main looper on each pass so work queued on the main thread runs, and fails with
     * "timed out" after ten seconds.
     */
    private fun await(call: () -> Unit): Any? {
        val before = answers.size
        call()
        val end = System.currentTimeMillis() + 10_000
        while (answers.size == before) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return answers.last()
    }

    private val set = object : DataStore.DataStoreSetListener {
        // set records only success; get records the code together with the data.
        override fun onDataStoreSet(result: ResultAPI) { answers += result.isSuccess }
    }
    private val get = object : DataStore.DataStoreGetListener {
        override fun onDataStoreGet(result: ResultAPI, data: String?) { answers += result.code to data }
    }

    @Test
    fun playersWriteTheirDataAndReadTheirsAndEachOthers() {
        assertEquals(true, await { DataStore.set("level", "12", set) })
        // The map form writes both keys in one call and overwrites level 12 with 13.
        assertEquals(true, await { DataStore.set(mutableMapOf("level" to "13", "coins" to "40"), set) })
        assertEquals(ResultAPI.Code.Success to "13", await { DataStore.get("level", get) })
        // A missing key answers DataStoreNotExistKey with an empty string, not null.
        assertEquals(ResultAPI.Code.DataStoreNotExistKey to "", await { DataStore.get("gems", get) })
        assertEquals(mapOf("level" to "13", "coins" to "40"), await {
            DataStore.getMyData(object : DataStore.DataStoreMyDataListener {
                override fun onDataStoreMyData(result: ResultAPI, myData: MutableMap<String, String>?) { answers += myData }
            })
        })
        // Switching to 202 makes the next set write under that player.
        signInAs("202")
        assertEquals(true, await { DataStore.set("level", "5", set) })
        // getUsersData returns level for every player, keyed by numeric vid, with 101 still at 13.
        assertEquals(mapOf(101L to "13", 202L to "5"), await {
            DataStore.getUsersData("level", object : DataStore.DataStoreUsersDataListener {
                override fun onDataStoreUsersData(result: ResultAPI, key: String?, usersData: MutableMap<Long, String>?) { answers += usersData }
            })
        })
        // The server stores only requests whose Signing header, made with the key the metadata handed out, matches.
        assertEquals(mapOf("level" to "13", "coins" to "40"), stub.server.module(FoundationEndpoints::class.java).store["com.teldeza:101"])
    }

    @Test
    fun withoutASignedInPlayerNothingIsSent() {
        // An empty account has no vid, so set fails and the insert endpoint is never called.
        HiveLifecycle.account = HiveLifecycle.HiveAccount()
        assertEquals(false, await { DataStore.set("level", "1", set) })
        assertEquals(0, stub.server.calls("DataStore", "/users/insert").size)
    }
}
