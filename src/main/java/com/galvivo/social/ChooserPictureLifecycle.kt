package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.DocumentsContract.isDocumentUri
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.io.File
import java.io.FileOutputStream

internal class ChooserPictureLifecycle(private val listener: HivePicture.ChooserResultListener
) : OnActivityLifecycle() {
    private val REQUEST_CODE_PICK_FROM_CHOOSER = 47616
    /**
     * Set in onCreate. It is also the fallback result when the returned Intent carries no data,
     * for example when a camera entry wrote its photo to EXTRA_OUTPUT.
     */
    var mImageCaptureUri: Uri? = null
    private var mImageTemp: File? = null
    private val IMAGE_TYPE = "image/*"

    private var isInProgress = true

    /**
     * Copies the document into a new temp JPEG in the default temp directory and returns a Uri for
     * the copy: a FileProvider Uri on API 24+, a file Uri below. Returns null for null input, when
     * the resolver yields no stream, or on any exception, so nothing escapes to the caller.
     */
    private fun convertDocumentUriToContentUri(activity: Activity, documentUri: Uri?): Uri? {
        if(documentUri == null) {
            LoggerImpl.d("[HivePicture] convertDocumentUriToContentUri param's documentUri is null")
            return null
        }
        var convertUri: Uri? = null

        try {
            activity.contentResolver.openInputStream(documentUri)?.let { inputStream ->
                convertUri = File.createTempFile("tmp_", ".jpeg").run {
                    FileOutputStream(this).use { outputStream ->
                        val inputStreamBuffer = ByteArray(1024)
                        var length = 0
                        // read returns -1 at end of stream, which ends the loop. A 2500-byte image
                        // is copied in chunks of 1024, 1024 and 452 bytes.
                        while (inputStream.read(inputStreamBuffer).also { length = it } > 0) {
                            outputStream.write(inputStreamBuffer, 0, length)
                        }
                    }
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(
                            activity,
                            "${activity.applicationContext.packageName}.provider",
                            this
                        )
                        else -> Uri.fromFile(this)
                    }
                }
            }

        } catch (e: Exception) {
            LoggerImpl.w("[HivePicture] convertDocumentUriToContentUri exception: ${e.message}")
            return null
        }

        if(convertUri == null) {
            LoggerImpl.w("[HivePicture] convertDocumentUriToContentUri is null")
            return null
        }

        return convertUri!!
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        isInProgress = false
        var handedOut: Uri? = null
        if(resultCode == Activity.RESULT_OK) {
            try {
                // Branch order matters. A returned data Uri always wins over the camera target.
                // Document Uris are replaced by a copy, and other Uris are passed on unchanged.
                when {
                    // Chooser 에서 넘어온 Uri = DocumentUri 변환처리
                    data?.data != null && isDocumentUri(activity, data.data) -> {
                        LoggerImpl.d("[HivePicture] getPictureFromChooser return newUri")
                        convertDocumentUriToContentUri(activity, data.data)
                    }
                    // Chooser 에서 넘어온 Uri 가 DocumentUri 가 아닐때
                    data?.data != null && !isDocumentUri(activity, data.data) -> {
                        LoggerImpl.d("[HivePicture] getPictureFromChooser return data.data")
                        data.data
                    }
                    // 비정상 null 처리
                    mImageCaptureUri != null -> {
                        LoggerImpl.d("[HivePicture] getPictureFromChooser return mImageCaptureUri")
                        mImageCaptureUri
                    }
                    else -> {
                        LoggerImpl.d("[HivePicture] getPictureFromChooser return null")
                        null
                    }
                }.also {
                    handedOut = it
                    // Success is reported even when the chosen Uri is null, for example when the
                    // document copy returned null.
                    listener.onChooserResult(ResultAPI(), it)
                }
            } catch (error: Exception) {
                LoggerImpl.w("Chooser Failed : ${error.localizedMessage}")
                listener.onChooserResult(ResultAPI(ResultAPI.UNKNOWN,
                    ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser,
                    error.localizedMessage), null)
            }
        } else {
            LoggerImpl.d(null, "Chooser Canceled : ")
            listener.onChooserResult(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser), null)
        }

        // Runs after the listener has returned. The camera file is kept when its Uri was handed to
        // the listener, since the receiver (the WebView's file chooser) reads it later.
        mImageTemp?.takeIf { handedOut != mImageCaptureUri }?.also { File(it.path).also {
            LoggerImpl.d("file.exists() : ${it.exists()}")
            LoggerImpl.d("file.delete() : ${it.delete()}")
        } }
        activity.finish()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        try {
            val intentList = mutableListOf<Intent>()
            // The camera target must exist up front because the camera intent is built into the
            // chooser before the user chooses anything.
            val imageTemp = File.createTempFile("tmp_", ".jpeg", activity.getExternalFilesDir(null))
            mImageTemp = imageTemp
            mImageCaptureUri = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(
                    activity,
                    "${activity.applicationContext.packageName}.provider",
                    imageTemp
                )
                else -> Uri.fromFile(imageTemp)
            }
            imageTemp.deleteOnExit()

            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
            }.also { intentList.add(it) }

            Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = IMAGE_TYPE
            }.also { intent ->
                Intent(Intent.ACTION_CHOOSER).apply {
                    putExtra(Intent.EXTRA_INTENT, intent)
                    putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray<Parcelable>())
                }.also {
                    activity.startActivityForResult(it, REQUEST_CODE_PICK_FROM_CHOOSER)
                }
            }
        } catch (err: Exception) {
            // A failure while preparing the file or starting the chooser is reported as UNKNOWN
            // with a null Uri, and the host activity closes immediately.
            isInProgress = false
            err.printStackTrace()
            Toast.makeText(activity, Resource.getString("hive_social_allow_camera_album"), Toast.LENGTH_SHORT).show()
            listener.onChooserResult(ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser, err.localizedMessage), null)
            activity.finish()
        }
    }

    override fun onDestroy(activity: Activity) {
        // Fires only if the host activity is destroyed before any result or launch failure was
        // reported, giving the listener a final UNKNOWN result.
        if(isInProgress) listener.onChooserResult(ResultAPI(ResultAPI.UNKNOWN,
            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser, "HiveUiActivity destroy"), null)
        super.onDestroy(activity)
    }
}
