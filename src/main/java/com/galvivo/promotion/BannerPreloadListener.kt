/*
 * Glide listener for banner image preloads. Failures are only logged. A successful load records
 * the banner's image url in NewsV2Activity.downloadBannerList under its pid, so that map holds the
 * banners whose images finished loading.
 */
package com.galvivo.promotion

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.promotion.news.BannerList
import com.galvivo.ui.promotion.news.NewsV2Activity

/**
 * 배너 이미지를 미리 가져오기 위해 사용되는 Glide RequestListener
 */
class BannerPreloadListener internal constructor(private val banner: BannerList.Banner) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.w(
            Promotion.TAG,
            "[preLoadImageBannerList] onLoadFailed(url: ${banner.image})\nGlideException: $e"
        )
        // Returning false lets Glide go on with its normal failure handling instead of treating
        // the failure as consumed.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        LoggerImpl.d(Promotion.TAG, "[preLoadImageBannerList] onResourceReady(url: ${banner.image})")
        // 다운로드 완료된 프로모션 이미지 정보 (Key: 프로모션 ID, Value: 이미지 url)
        NewsV2Activity.downloadBannerList[banner.pid] = banner.image
        // A pid that loads again overwrites its entry with the current url. Returning false lets
        // Glide still deliver the drawable to its target.
        return false
    }
}
