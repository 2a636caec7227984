/*
 * Shows the registered devices in a list and sends edit and delete taps from the row adapter to
 * dialogs. Once a dialog is confirmed, the result is passed to the listener on the main thread.
 * The caller then reports the outcome through setChanged or setDelete. These either update
 * deviceInfoList in place and tell the adapter about that one row, or show an error dialog when an
 * error code comes back. The adapter reads deviceInfoList directly through this instance, so every
 * change to the list must be followed by the matching adapter notification.
 */
package com.galvivo.ui.devicemanagement

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnManagementInfoListener

internal class C1_DeviceManagementInfoUi(
    parentActivity: Activity,
    private val hiddenPhoneNumberText: String,
    internal val deviceInfoList: MutableList<DeviceInfo>,
    internal val seq: String?,
    private val maxDeviceCount: Int
) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_c1_device_management_info) {
    /**
     * Assigned only in initRecyclerView, and only when the recycler view is found, so refresh
     * checks isInitialized before using it.
     */
    private lateinit var itemAdapter: C1_DeviceManagementInfoUi_ItemAdapter

    override fun onActive() {
        // Posting to the main looper runs the callback on the UI thread whatever thread calls
        // onActive, after the current message finishes.
        Handler(Looper.getMainLooper()).post {
            listener?.onActive()
        }
    }

    /**
     * Back is always consumed by returning true and is turned into onClose.
     */
    override fun onBackPressed(): Boolean {
        Logger.d("[DeviceManagement] $tag - onBackPressed()")
        onClose()
        return true
    }

    override fun onCancel() {
        Handler(Looper.getMainLooper()).post {
            listener?.onCancel()
        }
    }

    /**
     * initRecyclerView runs before refresh so the adapter already exists when refresh tries to
     * notify it.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        initRecyclerView(activity)
        refresh()
    }

    /**
     * If one device or none is left, only a guide dialog appears and nothing is sent to the
     * listener. For example, a list of size 1 shows C15_LastDeleteGuideUi, while a list of size 2
     * or more asks for confirmation first.
     */
    fun onDelete(deviceInfo: DeviceInfo) {
        launchActivity?.let { activity ->
            if(deviceInfoList.size <= 1) {
                C15_LastDeleteGuideUi(activity).show()
            } else {
                val ui = C2_DeleteGuideUi(activity)
                ui.show(object : OnBaseButtonListener {
                    override fun onActive(summit: Bundle?) {
                        // The listener is reached only if it implements OnManagementInfoListener.
                        // The dialog is finished right after posting and does not wait for the
                        // listener to run.
                        Handler(Looper.getMainLooper()).post {
                            (listener as? OnManagementInfoListener)?.onDelete(deviceInfo)
                        }
                        ui.finish()
                    }

                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        ui.finish()
                    }
                })
            }
        }
    }

    /**
     * Opens the rename dialog filled with the current name. On confirm, the new name is read from
     * the "deviceName" key of the result bundle.
     */
    fun onEdit(deviceInfo: DeviceInfo) {
        launchActivity?.let { activity ->
            val ui = C5_ChangeNameUi(activity, deviceInfo.deviceName)
            ui.show(object : OnBaseButtonListener {
                override fun onActive(summit: Bundle?) {
                    // A missing bundle or key gives an empty name, and that empty name is still
                    // passed on.
                    val name = summit?.getString("deviceName", "") ?: ""
                    // copy leaves the stored entry untouched; the list changes only when the
                    // result comes back through setChanged.
                    val info = deviceInfo.copy(deviceName = name)
                    Handler(Looper.getMainLooper()).post {
                        (listener as? OnManagementInfoListener)?.onEdit(info)
                    }
                    ui.finish()
                }

                override fun onCancel() {
                    ui.finish()
                }

                override fun onClose() {
                    ui.finish()
                }
            })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun refresh() {
        super.refresh()
        // Data changes reach deviceInfoList even while the screen is hidden, but the adapter is
        // notified only while it is showing, and always on the UI thread.
        if(isShowing) {
            launchActivity?.runOnUiThread {
                if (::itemAdapter.isInitialized) {
                    itemAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    fun setChanged(deviceInfo: DeviceInfo, errorCode: String? = null) {
        // A null or blank error code means success. Any other code shows the rename error dialog
        // and leaves the list unchanged.
        if(errorCode.isNullOrBlank()) {
            // indexOf finds the entry with equals, so the object passed in must compare equal to
            // the stored one; if nothing matches, only a warning is logged.
            val index = deviceInfoList.indexOf(deviceInfo)
            if (index != -1) {
                deviceInfoList[index] = deviceInfo
                if (isShowing) {
                    launchActivity?.runOnUiThread {
                        // notifyItemChanged rebinds only the row at that index instead of the
                        // whole list.
                        itemAdapter.notifyItemChanged(index)
                    }
                }
            } else {
                Logger.w("[$tag] setChanged, is not work")
            }
        } else {
            launchActivity?.let {
                C6_ChangeNameErrorGuideUi(it, errorCode).show()
            }
        }
    }

    fun setDelete(deviceInfo: DeviceInfo, errorCode: String? = null) {
        if(errorCode.isNullOrBlank()) {
            val index = deviceInfoList.indexOf(deviceInfo)
            if (index != -1) {
                // removeAt moves later entries down by one, and notifyItemRemoved at the same
                // index lets the adapter apply the same shift. For example, removing index 1 from
                // three entries leaves the old index 2 at index 1.
                deviceInfoList.removeAt(index)
                if (isShowing) {
                    launchActivity?.runOnUiThread {
                        itemAdapter.notifyItemRemoved(index)
                    }
                }
            } else {
                Logger.w("[$tag] setDelete, is not work")
            }
        } else {
            launchActivity?.let {
                C4_DeleteErrorGuideUi(it, errorCode).show()
            }
        }
    }

    fun setDeviceInfoList(newList: List<DeviceInfo>) {
        // The list is replaced in place because the adapter reads this same instance through the
        // screen.
        deviceInfoList.clear()
        deviceInfoList.addAll(newList)

        refresh()
    }

    fun show(listener: OnManagementInfoListener) {
        // This calls the base implementation directly, which skips the empty override below.
        super.show(listener as OnBaseButtonListener)
    }

    /**
     * Left empty so the screen can only be shown through the overload that takes an
     * OnManagementInfoListener.
     */
    override fun show(listener: OnBaseButtonListener?) {
        // nothing
    }

    // ------------------------------------------
    // private
    // ------------------------------------------
    private fun initRecyclerView(activity: Activity) {
        // Uses a safe cast, so a missing view or one of a different type leaves itemAdapter
        // unassigned.
        val recyclerView = activity.findViewById<View>(
            R.id.hive_device_management_device_management_info_recycler_view
        ) as? RecyclerView

        recyclerView?.let { rv ->
            rv.layoutManager = LayoutManager(activity)
            itemAdapter = C1_DeviceManagementInfoUi_ItemAdapter(activity, this)
            rv.adapter = itemAdapter
        }

        // Both headings insert maxDeviceCount into their format strings.
        activity.findViewById<TextView>(R.id.hive_device_management_text_1).apply {
            text = activity.getString(R.string.hive_device_management_95, maxDeviceCount)
        }

        activity.findViewById<TextView>(R.id.hive_device_management_text_2).apply {
            text = activity.getString(R.string.hive_device_management_96, maxDeviceCount)
        }
    }

    /**
     * Reports that it cannot scroll vertically, so the recycler view never scrolls its rows on its
     * own.
     */
    class LayoutManager(activity: Activity) : LinearLayoutManager(activity) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}
