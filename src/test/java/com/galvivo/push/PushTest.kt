/*
 * Robolectric tests cover the push API: remote token registration and agreement, local push
 * alarms, settings while running, and FCM messages turned into notifications and taps. There is
 * also one ADM case on an Amazon device. setUp makes sure FCM is in PushImpl's provider list, sets
 * a v4 account and stored token fcm-1, and clears stored push switches so each test starts from
 * defaults. receive hands a RemoteMessage to MessagingService, and notifications and alarms are
 * read through shadows of the system managers. Tests look up remote notifications under 1000000
 * plus the noticeID.
 */
package com.galvivo.push

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.os.SystemClock
import com.google.firebase.messaging.RemoteMessage
import com.prilerex.StubServerRule
import com.galvivo.GoogleInitProvider
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Property
import com.galvivo.push.adm.ADM
import com.galvivo.push.fcm.MessagingService
import com.galvivo.push.local.LocalMessaging
import com.galvivo.push.local.PushResource
import com.galvivo.push.local.PushResourceHandler
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import stubserver.PushEndpoints

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule val stub = StubServerRule()

    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = stub.server.module(PushEndpoints::class.java)
    /**
     * Getters, so each access shadows the manager of the current application.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        // The app's start registers FCM through GoogleInitProvider; PushImpl takes the registered
        // providers at its first use, which may have come in an earlier test of this JVM.
        Robolectric.setupContentProvider(GoogleInitProvider::class.java)
        // FCM is inserted at the front only when absent, so setUp in later tests of the JVM adds
        // no second entry.
        if (PushImpl.remotePushList.none { it.remotePushType == PushImpl.RemotePushType.FCM }) {
            PushImpl.remotePushList.add(0, BaseRemotePush.getInstance(PushImpl.RemotePushType.FCM)!!)
        }
        AuthV4Impl.isSetup = true
        HiveLifecycle.account = HiveLifecycle.HiveAccount().apply { vidType = "v4"; vid = "p1"; did = "d1" }
        // The server files a token under provider and token, here "google:fcm-1".
        Property.INSTANCE.setValue(PushKeys.REGID_FCM, "fcm-1")
        // Removing these leaves the defaults in force; one test turns push off with setPush.
        listOf(PushKeys.USE_PUSH, PushKeys.IS_REMOTE_ENABLED_ON_RUNNING, PushKeys.IS_LOCAL_ENABLED_ON_RUNNING).forEach { Property.INSTANCE.removeValue(it) }
    }

    /**
     * Loops until the condition holds, failing with "timed out" after 10 s of wall clock.
     */
    private fun await(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idle runs only tasks already due; the fake clock is not moved.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun receive(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").apply { data.forEach { addData(it.first, it.second) } }.build()
        // The service is created through its lifecycle, and onMessageReceived runs on the test
        // thread.
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(message)
    }

    @Test
    fun setRemotePushSendsTokenWithAgreementAndGetRemotePushReadsItBack() {
        val answers = mutableListOf<Push.RemotePush?>()
        val listener = object : Push.RemotePushListener {
            override fun onPushToken(result: ResultAPI, remotePush: Push.RemotePush?) { answers += remotePush }
        }
        // The sent body carries playerId p1 from the account and night agreement as 1.
        Push.setRemotePush(Push.RemotePush(true, true), listener)
        await { server.tokens.containsKey("google:fcm-1") }
        val sent = server.tokens["google:fcm-1"]!!
        assertEquals("p1", sent.getJSONObject("identifier").getString("playerId"))
        assertEquals(1, sent.getJSONObject("agreement").getInt("night"))

        Push.getRemotePush(listener)
        // The second answer is getRemotePush's, which must read both agreements back as true.
        await { answers.size == 2 }
        assertTrue(answers[1]!!.isAgreeNotice && answers[1]!!.isAgreeNight)
    }

    @Test
    fun initializeTakesTheAgreementKeptOnTheServer() {
        // The server holds an agreement for player p1; with the local flags removed, initialize
        // must fetch it and store "true".
        server.agreements["playerId:p1"] = JSONObject().put("notice", 1).put("night", 1)
        Property.INSTANCE.removeValue(PushKeys.IS_AGREE_NOTICE)
        Property.INSTANCE.removeValue(PushKeys.IS_AGREE_NIGHT)
        PushImpl.initialize(null, null)
        await { Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT) == "true" }
        assertEquals("true", Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE))
    }

    @Test
    fun localPushAlarmShowsItsNotification() {
        val local = Push.LocalPush().apply { noticeID = 7; title = "Energy"; msg = "Full again"; after = 60 }
        Push.registerLocalPush(local, object : Push.LocalPushListener {
            override fun onRegisterLocalPush(result: ResultAPI, localPush: Push.LocalPush?) {}
        })
        await { alarms.scheduledAlarms.isNotEmpty() }
        // Sending the alarm's PendingIntent plays the time passing; the notification takes
        // noticeID 7 as its id.
        alarms.scheduledAlarms[0].operation!!.send()
        await { notifications.getNotification(7) != null }
        assertEquals("Energy", notifications.getNotification(7).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun unregisterLocalPushesCancelsTheirAlarms() {
        for (id in listOf(8, 9)) {
            Push.registerLocalPush(Push.LocalPush().apply { noticeID = id; msg = "m$id"; after = 60 }, object : Push.LocalPushListener {
                override fun onRegisterLocalPush(result: ResultAPI, localPush: Push.LocalPush?) {}
            })
        }
        await { alarms.scheduledAlarms.size == 2 }
        // Unregistering both ids must cancel both alarms.
        Push.unregisterLocalPushes(arrayListOf(8, 9))
        await { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun storedLocalPushIsArmedAgainForItsOwnTimeAfterAReboot() {
        // Registered an hour ahead, ten days into the boot before this one.
        PushResourceHandler.add(app, "12", PushResource("12", "t", "m", "", "", "12", "", "", "", "", app.packageName, 864_000_000, System.currentTimeMillis(), 3_600_000, "", 0, 1, "", ""))
        // loadConfig is private, so it is invoked by reflection to reload stored pushes as at
        // startup.
        LocalMessaging::class.java.getDeclaredMethod("loadConfig").apply { isAccessible = true }.invoke(LocalMessaging)
        val alarm = alarms.scheduledAlarms.last { shadowOf(it.operation).requestCode == 12 }
        // Compares with the clock the alarm type uses: wall time for RTC_WAKEUP, else elapsed
        // time.
        val now = if (alarm.type == AlarmManager.RTC_WAKEUP) System.currentTimeMillis() else SystemClock.elapsedRealtime()
        // The trigger must be one hour from now, within a minute either way.
        assertEquals(3_600_000.0, (alarm.triggerAtTime - now).toDouble(), 60_000.0)
        // Removed so later tests do not load this stored push.
        PushResourceHandler.remove(app, "12")
    }

    @Test
    fun admOnADeviceRegisteredAtAnEarlierLaunchUnregistersOnDestroy() {
        // Amazon as manufacturer selects the ADM path; registering first plays an earlier launch,
        // and onDestroy must then leave registrationId null.
        ShadowBuild.setManufacturer("Amazon")
        val device = com.amazon.device.messaging.ADM(app).apply { startRegister() }
        ADM(app, PushImpl.RemotePushType.ADM).apply { initialize(null, null); onDestroy() }
        assertNull(device.registrationId)
    }

    @Test
    fun setForegroundPushKeepsRemotePushesOutWhileTheAppRuns() {
        var answer: Push.PushSetting? = null
        // Remote pushes off and local pushes on while running; the answer must echo both.
        Push.setForegroundPush(Push.PushSetting(false, true), object : Push.PushSettingListener {
            override fun onPushSetting(result: ResultAPI, pushSetting: Push.PushSetting?) { answer = pushSetting }
        })
        await { answer != null }
        assertFalse(answer!!.isRemotePushEnabledWhileRunning)
        assertTrue(answer!!.isLocalPushEnabledWhileRunning)
        // With remote off while running, the message must produce no notification 1000003.
        receive("title" to "Gift", "msg" to "Not now", "noticeID" to "3")
        assertNull(notifications.getNotification(1000003))
    }

    @Test
    fun remoteMessageIsShownAsNotification() {
        receive("title" to "Gift", "msg" to "A present waits", "noticeID" to "5")
        // Notification 1000005 shows the message's msg as its text.
        assertEquals("A present waits", notifications.getNotification(1000005).extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun remoteMessageIsDroppedWhilePushIsOff() {
        // setPush(0) turns push off, so notification 1000006 is never posted.
        PushImpl.setPush(0)
        receive("title" to "Gift", "msg" to "A present waits", "noticeID" to "6")
        assertNull(notifications.getNotification(1000006))
    }

    @Test
    fun tapReportsTheOpenAndStartsTheApp() {
        // The "open" field carries bulk_id b1; the tap starts NotificationMessage, which must
        // launch the app's main activity and report the open with that bulk_id.
        receive("title" to "Gift", "msg" to "Open me", "noticeID" to "4", "open" to JSONObject().put("bulk_id", "b1").toString())
        val tap = shadowOf(notifications.getNotification(1000004).contentIntent).savedIntent
        val activity = Robolectric.buildActivity(NotificationMessage::class.java, tap).create().get()
        assertEquals("com.teldeza.MainActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        await { server.opens.any { it.optString("bulk_id") == "b1" } }
    }
}
