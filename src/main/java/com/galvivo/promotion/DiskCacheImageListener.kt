/*
 * Glide listener used only to warm the image disk cache. It logs the url with the GlideException
 * on failure and logs the url on success. It changes no state.
 */
package com.galvivo.promotion

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

/**
 * Glide를 사용하여 Image Disk Cache를 준비하기 위한 콜백
 */
class DiskCacheImageListener internal constructor(private val url: String) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.w(Promotion.TAG, "[loadImageOnDiskCache] onLoadFailed(url: $url)\nGlideException: $e")
        // Returning false keeps Glide's default handling in both callbacks, so this listener never
        // consumes a result.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.d(Promotion.TAG, "[loadImageOnDiskCache] onResourceReady(url: $url)")
        return false
    }

}
