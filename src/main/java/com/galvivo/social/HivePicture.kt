/*
 * Public entry point for picking pictures, plus the shared decoding used by the camera and gallery
 * flows. Each getPictureFrom method launches HiveUiActivity on the most recent activity with a
 * lifecycle object that runs one pick and calls the given listener. getPictureCallback turns a
 * content or file Uri into Base64 text. It reads bounds and rotation, decodes with density scaling
 * to cap the size, rotates with getRotatedBitmap, then compresses with getByteArrFromBitmap.
 */
package com.galvivo.social

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.util.DisplayMetrics
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale

object HivePicture {
    interface HivePictureResultListener {
        fun onHivePictureResult(result: ResultAPI, base64encodeString: String?)
    }

    interface ChooserResultListener {
        fun onChooserResult(result: ResultAPI, uri: Uri?)
    }

    /**
     * Throws for an unknown scheme, a null query cursor or an undecodable image. The lifecycle
     * callers catch this and report a failure.
     */
    internal fun getPictureCallback(activity: Activity, uri: Uri, maxLongSize: Int, outputFileType: String, quality: Int): String {
        LoggerImpl.d(uri.toString())
        var rotate = 0
        val options = BitmapFactory.Options()
        if(uri.scheme?.startsWith("content") == true) {
            @SuppressLint("InlinedApi")
            val projection: Array<out String> =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    arrayOf(
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.TITLE,
                        MediaStore.Images.ImageColumns.MIME_TYPE,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT
                    )
                } else {
                    arrayOf(
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.TITLE,
                        MediaStore.Images.ImageColumns.MIME_TYPE,
                        MediaStore.Images.ImageColumns.ORIENTATION
                    )
                }

            // Rotation for content Uris comes from the ORIENTATION column, already in degrees, and
            // is 0 when the column is absent.
            activity.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                cursor.moveToFirst()
                val size = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE).takeIf { it >= 0 }?.let { cursor.getLong(it) }
                val mime = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE).takeIf { it >= 0 }?.let { cursor.getString(it) }
                rotate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION).takeIf { it >= 0 }?.let { cursor.getInt(it) } ?: 0
            }?:throw Exception("not found image.")

            if(options.outWidth == 0 || options.outHeight == 0) {
                activity.contentResolver.openInputStream(uri)?.use {
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    // It consumes this stream, so the real decode below opens the Uri again.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(it, null, options)
                }
            }
        } else if(uri.scheme?.startsWith("file") == true) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(uri.path, options)
            // For file Uris, rotation comes from the EXIF orientation tag, converted to degrees by
            // getDegreeFromOrientation.
            rotate = uri.path?.let {
                val ei = ExifInterface(it)
                val orientation: Int = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                getDegreeFromOrientation(orientation)?.also {
                    val width = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                    val height = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                    // decodeFile leaves -1 in the bounds when it cannot decode, and EXIF width and
                    // length fill in then.
                    if(options.outWidth == -1) options.outWidth = width
                    if(options.outHeight == -1) options.outHeight = height
                }
            }?:0
        } else {
            throw Exception("unknwon uri scheme.$uri")
        }

        LoggerImpl.d("Bitmap original w : ${options.outWidth} h :${options.outHeight}")

        val maxPixels = 8192 // 최대 지원 픽셀값
        // The limit is clamped to 1..8192 and the smaller of the two ratios is used. For example,
        // 4000x3000 with maxLongSize 1000 gives ratios 0.25 and 0.333, so 0.25. Density 10000 to
        // 2500 then makes the decoder produce 1000x750. A ratio of 1 or more leaves the size
        // unchanged.
        maxLongSize.coerceAtMost(maxPixels).coerceAtLeast(1).toFloat().let {
            minOf(it / options.outWidth, it / options.outHeight) }.also {
            if(it<1f) {
                options.inDensity = 10000
                options.inTargetDensity = (10000f * it).toInt()
            }
        }
        // Must be reset, or the next decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false

        val stream = activity.contentResolver.openInputStream(uri)
        val bm = BitmapFactory.decodeStream(stream, null, options)
        stream?.close()

        // Replaces the density the scaled decode left on the bitmap with the display's densityDpi.
        DisplayMetrics().let {
            activity.windowManager.defaultDisplay.getMetrics(it)
            bm?.density = it.densityDpi
        }
        if(bm == null) {
            throw Exception("invalid bitmap.")
        }
        LoggerImpl.d("Bitmap (w:${bm.width}, h:${bm.height}) ${bm.rowBytes * bm.height} bytes, Density : ${bm.density} Picture Orientation is $rotate")
        return bm.let {
            // Rotation happens after scaling, so a 1000x750 bitmap with rotate 90 becomes
            // 750x1000.
            if(rotate != 0) getRotatedBitmap(bm, rotate) else bm
        }.let {
            // NO_WRAP yields a single line of Base64 with no line breaks.
            String(Base64.encode(getByteArrFromBitmap(it ,outputFileType, quality), Base64.NO_WRAP))
        }
    }

    /**
     * Rotates around the centre and returns the new bitmap. It returns the input unchanged for 0
     * degrees, a null input, or an OutOfMemoryError.
     */
    private fun getRotatedBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
        var src = bitmap
        if (degrees != 0 && src != null) {
            val cx = src.width / 2f
            val cy = src.height / 2f
            val matrix = Matrix()
            matrix.setRotate(degrees.toFloat(), cx, cy)

            try {
                val converted = Bitmap.createBitmap(
                    src,  // 원본 비트맵
                    0,  // x 시작 지점
                    0,  // y 시작 지점
                    src.width,  // 넓이
                    src.height,  // 높이
                    matrix,  // 변환 모트릭스
                    true
                ) // 필터 사용
                // The source is recycled only when createBitmap produced a different object, so
                // the returned bitmap is never a recycled one.
                if (src != converted) {
                    src.recycle()
                    src = converted
                }
            } catch (err: OutOfMemoryError) {
                LoggerImpl.w("getRotatedBitmap Failed. out if Memory")
            }
        }

        return src
    }

    private fun getByteArrFromBitmap(bitmap: Bitmap?, outputFileType: String, quality: Int): ByteArray? {
        // JPEG is the default for a blank or unrecognised type. Matching ignores case, so "png"
        // selects PNG and "jpg" maps to JPEG.
        Bitmap.CompressFormat.JPEG.let {
            if(outputFileType.isNotBlank()) {
                when(outputFileType.uppercase(Locale.US)) {
                    "JPG" -> it
                    "PNG" -> Bitmap.CompressFormat.PNG
                    "JPEG" -> Bitmap.CompressFormat.JPEG
                    "WEBP" -> Bitmap.CompressFormat.WEBP
                    else -> it
                }
            } else {
                it
            }
        }.run {
            return try {
                bitmap?.let { bitmap ->
                    try { ByteArrayOutputStream().use {
                        // Quality outside 0..100 is clamped, so 150 becomes 100 and -5 becomes 0.
                        bitmap.compress(this, quality.coerceIn(0, 100), it)
                        it.toByteArray()
                    } } catch (err: IOException) {
                        err.printStackTrace(); null
                    }
                }
            } catch (err: Exception) {
                // A null bitmap or an IOException yields null, while any other exception yields an
                // empty array.
                byteArrayOf() // consume error
            }
        }
    }

    /**
     * Only the three pure rotations map to degrees. Normal, undefined and mirrored orientations
     * all give 0.
     */
    private fun getDegreeFromOrientation(exifOrientation: Int) = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }

    /**
     * getPictureFromGallery and getPictureFromChooser below follow the same pattern: each launches
     * HiveUiActivity on HiveActivity.getRecentActivity with a fresh lifecycle object, and the
     * listener receives the result from that lifecycle.
     */
    fun getPictureFromCamera(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(),
            CameraPictureLifecycle(listener, maxLongSize, outputFileType, quality)
        )
    }

    fun getPictureFromGallery(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(),
            GalleryPictureLifecycle(listener, maxLongSize, outputFileType, quality)
        )
    }

    fun getPictureFromChooser(listener: ChooserResultListener) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(),
            ChooserPictureLifecycle(listener)
        )
    }
}
