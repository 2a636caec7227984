/*
 * Shared steps for the AuthV4 tests under Robolectric. Each test must call start first: it sets up
 * HiveInitProvider once per JVM, installs a new recent activity, clears the saved player and the
 * in-memory sign-in state, and signs LINE out, so no state carries over between tests. The other
 * helpers start an AuthV4 call with a listener that stores answers in a list or local, then wait
 * with Drive.await. lineLogin and the screen helpers answer on behalf of LINE's app and the user.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.Drive.await
import com.galvivo.base.HiveInitProvider
import com.galvivo.base.Property
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the sign-in v4 tests do as the app, the user and LINE's app: start fresh, set up, sign in, tap, open screens. */
internal object AuthV4Drive {
    /**
     * A process-wide flag, so the provider is set up only on the first start.
     */
    private var started = false

    /** A fresh start with a host activity and no signed-in player. */
    fun start(): Activity {
        // The app's start creates HiveInitProvider once; it registers the SDK's lifecycle listeners.
        if (!started) Robolectric.setupContentProvider(HiveInitProvider::class.java).also { started = true }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiveActivity.setRecentActivity(activity)
        // Removes the serialized player so that setup never reads one left over from an earlier
        // test.
        Property.INSTANCE.removeValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        AuthV4Impl.memoryReset()
        // The LINE stand-in keeps its login for the whole JVM; an app's fresh start has none.
        var lineOut = false
        AuthV4ProviderAdapter.logout(ProviderType.LINE) { lineOut = true }
        // Waits until the logout callback has run.
        await { lineOut.takeIf { it } }
        return activity
    }

    fun setup(): Pair<ResultAPI, Boolean> {
        var answer: Pair<ResultAPI, Boolean>? = null
        AuthV4.setup(object : AuthV4.AuthV4SetupListener {
            override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>?) { answer = result to isAutoSignIn }
        })
        return await { answer }
    }

    /**
     * Appends every answer instead of overwriting, so a test can also see a second callback.
     */
    fun signInListener(answers: MutableList<Pair<ResultAPI, AuthV4.PlayerInfo?>>) = object : AuthV4.AuthV4SignInListener {
        override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) { answers += result to playerInfo }
    }

    fun signIn(type: ProviderType): Pair<ResultAPI, AuthV4.PlayerInfo?> {
        val answers = mutableListOf<Pair<ResultAPI, AuthV4.PlayerInfo?>>()
        AuthV4.signIn(type, signInListener(answers))
        // Returns the first answer only; any later ones stay in the list.
        return await { answers.firstOrNull() }
    }

    /** Signs in with LINE as this user; the answers arrive in the list returned. */
    fun signInLine(user: String, answers: MutableList<Pair<ResultAPI, AuthV4.PlayerInfo?>> = mutableListOf()) = answers.also {
        // The sign-in asks for LINE's screen, and lineLogin answers it straight away.
        AuthV4.signIn(ProviderType.LINE, signInListener(it))
        lineLogin(user)
    }

    /** Asks for the device-management screen; its answer arrives in the list returned. */
    fun showDeviceManagement(shown: MutableList<ResultAPI> = mutableListOf()) = shown.also {
        AuthV4.showDeviceManagement(object : AuthV4.AuthV4ShowDeviceManagementListener {
            override fun onAuthV4ShowDeviceManagement(result: ResultAPI) { it += result }
        })
    }

    /** The LINE login screen answers with this user, as LINE's app would. */
    fun lineLogin(user: String) {
        val from = HiveActivity.getRecentActivity()
        // Waits for an activity started for result with a non-negative request code. It then sends
        // the result back through HiveActivity.onActivityResult with the user id and a token built
        // from it; for example, user u1 gets line-token-u1.
        val started = await { shadowOf(from).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 } }
        HiveActivity.onActivityResult(from, started.requestCode, Activity.RESULT_OK,
            Intent(started.intent).putExtra("user_id", user).putExtra("access_token", "line-token-$user"))
        // Clears the recorded starts so a later openScreen or lineLogin does not pick up this
        // request again.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    }

    fun guest(): AuthV4.PlayerInfo {
        // Runs setup and then a GUEST sign-in and returns the player; an error in either step
        // fails the test.
        assertTrue(setup().first.isSuccess)
        val (result, player) = signIn(ProviderType.GUEST)
        assertTrue(result.toString(), result.isSuccess)
        return player!!
    }

    /** The screen HiveUiActivity.launch asked for, created. */
    fun openScreen(): HiveUiActivity {
        val intent = await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        return Robolectric.buildActivity(HiveUiActivity::class.java, intent).setup().get()
    }

    fun tap(view: View) {
        // A down and then an up at (1,1) make one tap. Advancing the looper by 200 ms lets the
        // click and any short delays run.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    /** A device-management screen's button once it is enabled, its text input, its OK button. */
    fun Activity.button(id: Int) = await { find(window.decorView) { it.id == id && it.isEnabled } }
    fun Activity.type(text: String, id: Int = R.id.hive_device_management_button_input) = findViewById<EditText>(id).setText(text)
    fun Activity.ok() = tap(button(R.id.hive_device_management_active_button))

    /**
     * Searches depth-first and returns the first view that passes the test, or null.
     */
    fun find(view: View, test: (View) -> Boolean): View? = view.takeIf(test)
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }
}
