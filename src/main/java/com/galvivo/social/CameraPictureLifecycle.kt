/*
 * Captures one photo with the system camera and passes it to a HivePictureResultListener as a
 * Base64 string. onCreate creates a temp JPEG in the app's external files directory and wraps it
 * in a Uri: a FileProvider content Uri on API 24+, a file Uri below that. It then starts
 * ACTION_IMAGE_CAPTURE with that Uri as the output target. onActivityResult decodes the file
 * through HivePicture.getPictureCallback, reports success, failure or cancel, deletes the file and
 * finishes the host activity.
 */
package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.HivePicture.HivePictureResultListener
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.io.File

internal class CameraPictureLifecycle(
    private val listener: HivePictureResultListener,
    private val maxLongSize: Int,
    private val outputFileType: String,
    private val quality: Int
) : OnActivityLifecycle() {
    private val REQUEST_CODE_PICK_FROM_CAMERA = 51712
    lateinit var mImageCaptureUri: Uri
    /**
     * Starts true and is cleared once onActivityResult runs or the launch fails, so onDestroy
     * sends its destroy failure only while no result has been delivered.
     */
    private var isInProgress = true
    lateinit var imageTemp: File

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        isInProgress = false
        var bmp = ""
        // Switches back to a file-scheme Uri so getPictureCallback takes its file branch, reading
        // EXIF orientation from the path instead of querying the FileProvider Uri.
        mImageCaptureUri = Uri.fromFile(imageTemp)
        if (resultCode == Activity.RESULT_OK) {
            try {
                bmp = HivePicture.getPictureCallback(activity, mImageCaptureUri, maxLongSize, outputFileType, quality)
                listener.onHivePictureResult(ResultAPI(), bmp)
            } catch (error: Exception) {
                LoggerImpl.w("Camera Capture Failed : ${error.localizedMessage}")
                listener.onHivePictureResult(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, error.localizedMessage), null)
            }
        } else {
            // Any result code other than RESULT_OK, RESULT_CANCELED included, is reported as
            // CANCELED with a null string.
            LoggerImpl.d(null, "Camera Capture Canceled : ")
            listener.onHivePictureResult(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera), null)
        }

        // Runs after every outcome, because the Base64 string already holds the image.
        File(mImageCaptureUri.path!!).also {
            LoggerImpl.d("file.exists() : ${it.exists()}")
            LoggerImpl.d("file.delete() : ${it.delete()}")
        }
        activity.finish()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        try {
            // Created before the camera starts because EXTRA_OUTPUT needs a target Uri to write
            // the full-size photo into.
            imageTemp = File.createTempFile("tmp_", ".jpeg", activity.getExternalFilesDir(null))
            mImageCaptureUri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(activity, "${activity.applicationContext.packageName}.provider", imageTemp)
                else -> Uri.fromFile(imageTemp)
            }
            imageTemp.deleteOnExit()

            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
            }.also { intent ->
                activity.startActivityForResult(intent, REQUEST_CODE_PICK_FROM_CAMERA)
            }
        } catch (err: Exception) {
            // Any exception here, from temp file creation to the camera launch, is reported as
            // UNKNOWN and closes the host activity without waiting for a result.
            isInProgress = false
            err.printStackTrace()
            Toast.makeText(activity, Resource.getString("hive_social_allow_camera_album"), Toast.LENGTH_SHORT).show()
            listener.onHivePictureResult(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, err.localizedMessage), null)
            activity.finish()
        }
    }

    override fun onDestroy(activity: Activity) {
        if(isInProgress) listener.onHivePictureResult(ResultAPI(ResultAPI.UNKNOWN,
            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, "HiveUiActivity destroy"), null)
        super.onDestroy(activity)
    }
}
