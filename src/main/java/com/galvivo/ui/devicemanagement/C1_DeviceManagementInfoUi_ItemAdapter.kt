/*
 * Binds each entry of the device screen's deviceInfoList to a row, reading the list through the
 * screen on every call so the row count and contents always follow it. The row whose seq equals
 * the screen's seq shows the connection icon and gets a disabled delete button with the theme's
 * inactive icon. Other rows get back the delete drawable saved when the holder was created. Each
 * holder keeps its bound DeviceInfo, and its edit and delete buttons hand that entry back to the
 * screen's onEdit and onDelete.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.effect.setTouchEffect

internal class C1_DeviceManagementInfoUi_ItemAdapter(private val activity: Activity, private val mgtInfo: C1_DeviceManagementInfoUi) : RecyclerView.Adapter<C1_DeviceManagementInfoUi_ItemAdapter.DeviceManagementInfoItemViewHolder>() {

    override fun getItemCount(): Int = mgtInfo.deviceInfoList.size

    override fun onBindViewHolder(holder: DeviceManagementInfoItemViewHolder, position: Int) {
        // Both branches set visibility, enabled state and drawable, because a recycled holder
        // keeps whatever its previous binding left.
        if(mgtInfo.deviceInfoList[position].seq == mgtInfo.seq) {
            holder.connectionIcon.visibility = View.VISIBLE
            holder.deleteButton.isEnabled = false
            val value = TypedValue().apply {
                // With resolveRefs set to true, resourceId holds the drawable resource that the
                // theme attribute points to.
                activity.theme.resolveAttribute(R.attr.hiveIconDeleteInActive, this, true)
            }
            holder.deleteButton.setImageDrawable(ContextCompat.getDrawable(activity, value.resourceId))
        } else {
            holder.connectionIcon.visibility = View.GONE
            holder.deleteButton.isEnabled = true
            holder.deleteButton.setImageDrawable(holder.defaultDeleteDrawable)
        }

        holder.title.text = mgtInfo.deviceInfoList[position].deviceName
        holder.addDate.text = mgtInfo.deviceInfoList[position].addDate
        // Saved so the click handlers act on the data bound to this row rather than on a position
        // that may have moved.
        holder.deviceInfo = mgtInfo.deviceInfoList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceManagementInfoItemViewHolder {
        return DeviceManagementInfoItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.hive_device_management_c1_device_management_info_item,
                parent,
                false
            )
        )
    }

    inner class DeviceManagementInfoItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until the first bind, so taps before then do nothing.
         */
        var deviceInfo: DeviceInfo? = null

        val connectionIcon: AppCompatImageView = itemView.findViewById(
            R.id.hive_device_management_device_management_info_item_icon_connection
        )

        val title: TextView = itemView.findViewById(
            R.id.hive_device_management_device_management_info_item_title
        )

        val addDate: TextView = itemView.findViewById(
            R.id.hive_device_management_device_management_info_item_date
        )

        val editButton: AppCompatImageView = itemView.findViewById<AppCompatImageView>(
            R.id.hive_device_management_device_management_info_item_edit
        ).apply { setTouchEffect { deviceInfo?.let { mgtInfo.onEdit(it) } } }

        val deleteButton: AppCompatImageView = itemView.findViewById<AppCompatImageView>(
            R.id.hive_device_management_device_management_info_item_delete
        ).apply { setTouchEffect { deviceInfo?.let { mgtInfo.onDelete(it) } } }

        /**
         * Read right after inflation, so it holds the layout's own icon before any bind replaces
         * it.
         */
        val defaultDeleteDrawable = deleteButton.drawable
    }
}
