/*
 * Lets the user pick one image from the media store and passes it to a HivePictureResultListener
 * as a Base64 string. onCreate starts ACTION_PICK for image content. onActivityResult decodes the
 * returned Uri with HivePicture.getPictureCallback, reports success, failure or cancel, and
 * finishes the host activity. isInProgress lets onDestroy report a failure only when nothing was
 * delivered.
 */
package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.HivePicture.HivePictureResultListener
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource

internal class GalleryPictureLifecycle(
    private val listener: HivePictureResultListener,
    private val maxLongSize: Int,
    private val outputFileType: String,
    private val quality: Int
) : OnActivityLifecycle() {
    private val REQUEST_CODE_PICK_FROM_ALBUM = 41392
    private var isInProgress = true

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        isInProgress = false
        LoggerImpl.d("ALBUM ExternalStorageState : ${Environment.getExternalStorageState()}")

        var bmp = ""
        if(resultCode == Activity.RESULT_OK) {
            try {
                // A RESULT_OK without a Uri is turned into an exception, so it reaches the same
                // UNKNOWN failure report as a decode error.
                if(data == null || data.data == null) throw Exception("ALBUM Intent data is null")
                bmp = HivePicture.getPictureCallback(activity, data.data!!, maxLongSize, outputFileType, quality)
                listener.onHivePictureResult(ResultAPI(), bmp)
            } catch (error: Exception) {
                LoggerImpl.w("ALBUM Failed : ${error.localizedMessage}")
                listener.onHivePictureResult(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery, error.localizedMessage), null)
            }
        } else {
            LoggerImpl.d(null, "ALBUM Canceled : ")
            listener.onHivePictureResult(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery), null)
        }
        activity.finish()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // Picking from MediaStore image content normally yields a content Uri, which
        // getPictureCallback handles in its content branch.
        Intent(Intent.ACTION_PICK).apply {
            type = MediaStore.Images.Media.CONTENT_TYPE
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.also {
            // Only the launch is guarded. If it throws, the listener gets UNKNOWN and the host
            // activity closes without waiting for a result.
            try {
                activity.startActivityForResult(it, REQUEST_CODE_PICK_FROM_ALBUM)
            } catch (err: Exception) {
                isInProgress = false
                err.printStackTrace()
                Toast.makeText(activity, Resource.getString("hive_social_allow_camera_album"), Toast.LENGTH_SHORT).show()
                listener.onHivePictureResult(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery, err.localizedMessage), null)
                activity.finish()
            }
        }
    }

    override fun onDestroy(activity: Activity) {
        // Reports a destroy failure only if neither a result nor a launch failure has cleared
        // isInProgress.
        if(isInProgress) listener.onHivePictureResult(ResultAPI(ResultAPI.UNKNOWN,
            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery, "HiveUiActivity destroy"), null)
        super.onDestroy(activity)
    }
}
