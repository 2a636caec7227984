/*
 * Shows a repayment screen in a hosted activity and keeps it in step with a RepaymentSource. show
 * stores the listener and passes this object to HiveUiActivity.launch. onCreate then inflates the
 * layout, binds the views, wires the two buttons and calls refresh, which copies texts and counts
 * from the source onto the views on the UI thread. Each overridden callback except onBackPressed
 * is forwarded to the optional activityLifecycle after any local handling. isShowing and
 * lunchActivity are set in onCreate and cleared in onDestroy, and refresh does nothing outside
 * that window.
 */
package com.galvivo.ui.repayment

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.repayment.model.RepaymentListener
import com.galvivo.ui.repayment.source.RepaymentSource

class RepaymentUi(
    private val parentActivity: Activity,
    private val dataSource: RepaymentSource,
    var activityLifecycle: OnActivityLifecycle? = null
) : OnActivityLifecycle() {

    /**
     * True only between onCreate and onDestroy; show uses it to refuse a second launch, and
     * refresh uses it to skip view updates.
     */
    var isShowing: Boolean = false
        private set

    /**
     * Set by show before launch, so it must be set before onCreate reads it for the adapter and
     * button handlers.
     */
    private var listener: RepaymentListener? = null

    /**
     * The activity currently holding the screen; refresh posts its UI work to this activity's
     * thread and stops when it is null.
     */
    var lunchActivity: Activity? = null

    private lateinit var rectangle1Title: TextView
    private lateinit var rectangle1Content: TextView

    private lateinit var rectangle2Title: TextView
    private lateinit var rectangle2RecyclerViewAdapter: RepaymentItemViewAdapter
    private lateinit var rectangle2CsCode: TextView
    private lateinit var rectangle2InquireButton: TextView
    private lateinit var rectangle2StartGameButton: TextView

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("[RepaymentUi] onActivityResult")
        activityLifecycle?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // Recreating tears the screen down and runs onCreate again, which re-inflates and rebinds
        // every lateinit view; onDestroy sees the recreation and does not report a close.
        activity.recreate()
        activityLifecycle?.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Must be stored before refresh at the end of this method, or refresh would find no
        // activity and leave the views empty.
        this.lunchActivity = activity
        this.isShowing = true

        activity.setContentView(R.layout.hive_repayment)

        // Rectangle01
        rectangle1Title = activity.findViewById(R.id.hive_repayment_rectangle_1_title)
        rectangle1Content = activity.findViewById(R.id.hive_repayment_rectangle_1_content)

        // Rectangle02
        rectangle2Title = activity.findViewById(R.id.hive_repayment_rectangle_2_title)
        val rectangle2RecyclerView = activity.findViewById<RecyclerView>(R.id.hive_repayment_rectangle_2_recycler_view)
        rectangle2RecyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter takes the listener as it is now, so show must have run first for item
        // callbacks to reach it.
        rectangle2RecyclerViewAdapter = RepaymentItemViewAdapter(activity, dataSource, listener)
        rectangle2RecyclerView.adapter = rectangle2RecyclerViewAdapter
        rectangle2CsCode = activity.findViewById(R.id.hive_repayment_rectangle_2_cs_code)
        rectangle2InquireButton = activity.findViewById(R.id.hive_repayment_rectangle_2_inquire_button)
        rectangle2InquireButton.setTouchEffect {
            listener?.onInquiry(dataSource.inquiryUrl)
        }
        rectangle2StartGameButton = activity.findViewById(R.id.hive_repayment_rectangle_2_start_game_button)
        rectangle2StartGameButton.setTouchEffect {
            // The check is repeated here so a tap never starts the game or closes the screen while
            // items remain; a tap on an unfinished list does nothing.
            if (dataSource.isFullComplete()) {
                listener?.onStartGame()
                activity.finish()
            }
        }

        // Runs only after every view above is bound, since refresh writes to all the lateinit
        // fields.
        refresh()

        // Forwarded last, so the outer handler sees a fully built and filled screen.
        activityLifecycle?.onCreate(activity, savedInstanceState)
    }

    /**
     * On recreation or after isCalledFinish, listener.onDestroy is skipped so the caller hears
     * of the close only once; the state below is still reset every time.
     */
    override fun onDestroy(activity: Activity) {
        // 화면 회전시 호출된 로직 무시
        val isRecreate = activity is HiveUiActivity && activity.isRecreate()

        // finish() 함수에서 이미 호출된 코드인 경우 제외
        if (!isCalledFinish && !isRecreate) {
            // 화면 destroy 이벤트 전달
            listener?.onDestroy()
        }

        // Reset on every destroy, recreation included; the following onCreate sets both again.
        isShowing = false
        lunchActivity = null

        activityLifecycle?.onDestroy(activity)
    }

    override fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {
        activityLifecycle?.onMultiWindowModeChanged(activity, isInMultiWindowMode, newConfig)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        activityLifecycle?.onNewIntent(activity, intent)
    }

    override fun onPause(activity: Activity) {
        activityLifecycle?.onPause(activity)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        activityLifecycle?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onRestart(activity: Activity) {
        activityLifecycle?.onRestart(activity)
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        activityLifecycle?.onRestoreInstanceState(activity, savedInstanceState, persistentState)
    }

    override fun onResume(activity: Activity) {
        activityLifecycle?.onResume(activity)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        activityLifecycle?.onSaveInstanceState(activity, outState)
    }

    override fun onStart(activity: Activity) {
        activityLifecycle?.onStart(activity)
    }

    override fun onStop(activity: Activity) {
        activityLifecycle?.onStop(activity)
    }

    override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {
        activityLifecycle?.onWindowFocusChanged(activity, hasFocus)
    }

    /**
     * Returns true in every case without touching the listener or the activity.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Can be called again after the source changes to redraw the open screen; before onCreate or
     * after onDestroy it only logs.
     */
    fun refresh() {
        Logger.d("[RepaymentUi] refresh")

        if (!isShowing) {
            Logger.d("[RepaymentUi] is not showing")
            return
        }

        // runOnUiThread lets callers on any thread use this, since views must be touched on the UI
        // thread.
        lunchActivity?.let { activity ->
            activity.runOnUiThread {
                rectangle1Title.text = dataSource.guideTitle
                rectangle1Content.text = dataSource.guideContent

                val repaymentItem = activity.resources.getString(R.string.hive_repayment_repayment_item)
                val cases = activity.resources.getString(R.string.hive_repayment_cases)

                // With 2 of 3 items complete, the title reads as the repayment item string
                // followed by (2/3 and the cases string).
                rectangle2Title.text = "$repaymentItem (${dataSource.getCompleteCount()}/${dataSource.getFullCount()} $cases)"
                // The adapter reads the same dataSource, so a full rebind picks up every changed
                // item.
                rectangle2RecyclerViewAdapter.notifyDataSetChanged()

                rectangle2CsCode.text = "CS CODE : ${dataSource.csCode}"
                rectangle2InquireButton.text = activity.resources.getString(R.string.hive_repayment_customer_support)

                rectangle2StartGameButton.text = activity.resources.getString(R.string.hive_repayment_start_game)

                // The button turns active and takes the theme's main popup button background and
                // white text only once all items are complete.
                if (dataSource.isFullComplete()) {
                    rectangle2StartGameButton.isEnabled = true

                    val typedValue = TypedValue()
                    // The attribute is resolved against the activity theme, and its resourceId is
                    // then loaded as a drawable.
                    activity.theme.resolveAttribute(R.attr.hiveDefaultPopupMainButton, typedValue, true)
                    rectangle2StartGameButton.background = ContextCompat.getDrawable(activity, typedValue.resourceId)

                    val textColorValue = TypedValue()
                    activity.theme.resolveAttribute(R.attr.commonWhite, textColorValue, true)
                    rectangle2StartGameButton.setTextColor(ContextCompat.getColor(activity, textColorValue.resourceId))
                } else {
                    // This branch only disables the button and sets no background or text color.
                    rectangle2StartGameButton.isEnabled = false
                }
            }
        }
    }

    fun show(repaymentListener: RepaymentListener) {
        Logger.d("[RepaymentUi] show")

        // A second call while the screen is open keeps the first listener and launches nothing.
        if (isShowing) {
            return
        }

        this.listener = repaymentListener

        // The orientation read from parentActivity goes in the intent extra, so the new activity
        // can open in the same orientation.
        val screenOrientation = com.galvivo.ui.Configuration.hiveOrientation.getSystemScreenOrientation(parentActivity)
        HiveUiActivity.launch(parentActivity, Intent().apply { putExtra("hive_ui_activity_orientation", screenOrientation) }, this)
    }
}
