/*
 * Shows a list of banner rows followed by one footer row, and sizes each banner row from its
 * image's aspect ratio. Binding reads shared state on NewsV2Activity. A row whose pid is absent
 * from downloadBannerList is collapsed, and its position goes into notDownloadIndex. The footer
 * uses that list to decide whether its refresh button shows. Refresh reloads those images, records
 * each success in downloadBannerList and rebinds the rows. parentWidth is captured in
 * onCreateViewHolder and read when a banner image finishes loading.
 */
package com.galvivo.ui.promotion.news

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.Util

internal class NewsV2BannerRecyclerViewAdapter(
        private val activity: Activity,
        private val mItemList: ArrayList<BannerList.Banner>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for banner rows: every position below the list size.
     */
    private var TYPE_ITEM: Int = 0
    /**
     * View type for the single trailing footer, at the position equal to the list size.
     */
    private val TYPE_FOOTER = 1
    /**
     * Width of the RecyclerView when the latest holder was created; while it is zero, loaded
     * banners get height zero.
     */
    internal var parentWidth = 0
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Positions that were bound while their pid was not yet downloaded. A position is added again
     * each time it is bound in that state, the footer reads the list, and a refresh clears it.
     */
    private var notDownloadIndex: ArrayList<Int> = ArrayList()

    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val layout: ConstraintLayout = itemView.findViewById(R.id.bannerItem_layout)
        internal val itemImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_imageView)
        internal val giftImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_gift_imageView)

        init {
            // Darkens the image for 100 ms as press feedback, then reports the tap with the
            // position captured before the delay.
            itemView.setOnClickListener { view ->
                val position: Int = absoluteAdapterPosition
                // NO_POSITION means the holder is no longer tied to an adapter position, so the
                // tap is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    // 클릭효과설정
                    itemImageView.setColorFilter(Color.argb(102, 0, 0, 0), PorterDuff.Mode.DARKEN)
                    Handler(Looper.getMainLooper()).postDelayed({
                        itemImageView.clearColorFilter()

                        itemClickListener?.run {
                            itemClickListener?.onItemClick(view, position)
                        }
                    }, 100)
                }
            }
        }
    }

    inner class FooterHolder(footer: View) : RecyclerView.ViewHolder(footer) {
        internal val layout: ConstraintLayout = footer.findViewById(R.id.footerItem_layout)
        internal val refreshButton: AppCompatImageView = footer.findViewById(R.id.refreshButton)
    }

    /**
     * A null list gives no rows at all, not even the footer; 3 banners give 4 rows, the last being
     * the footer.
     */
    override fun getItemCount(): Int {
        return if (mItemList == null) {
            0
        } else {
            mItemList.size + 1
        }
    }

    /**
     * With 3 banners, positions 0 to 2 are items and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mItemList == null) {
            TYPE_ITEM
        } else {
            if (position == mItemList.size) {
                TYPE_FOOTER
            } else {
                TYPE_ITEM
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            val screenSize: Point = Util.getScreenSize(activity)

            // 아이템 뷰 비율로 사이즈 변경
            val layoutParams: ViewGroup.MarginLayoutParams = holder.layout.layoutParams as ViewGroup.MarginLayoutParams
            // Only the first row gets a top margin, as a fraction of screen height; for example
            // 0.05 on a 2000 px screen gives 100 px.
            if (position == 0) {
                val itemMarginTopPercent: Float = Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")
                layoutParams.setMargins(0, (screenSize.y * itemMarginTopPercent).toInt(), 0, 0)
            } else {
                layoutParams.setMargins(0, 0, 0, 0)
            }

            // item 사이즈 재계산
            if (mItemList != null) {
                val bannerPid = mItemList.get(position).pid

                // 다운로드 실패한 아이템
                if(!NewsV2Activity.downloadBannerList.containsKey(bannerPid)) {
                    notDownloadIndex.add(position)

                    // 아직 게시물을 다운로드 받지 않았다면 해당 item은 보이지 않음
                    layoutParams.height = 0
                } else {
                    holder.layout.visibility = ConstraintLayout.VISIBLE

                    // 배너 이미지 가져오기
                    if (mItemList[position].image.isNotBlank()) {
                        // Loading at original size lets the listener see the bitmap's true pixel
                        // dimensions.
                        Glide.with(activity).asBitmap()
                                .load(mItemList[position].image)
                                .override(Target.SIZE_ORIGINAL)
                                .listener(object : RequestListener<Bitmap?> {
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
                                        return false
                                    }

                                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        Logger.d("[NewsV2BannerRecyclerViewAdapter] onResourceReady() height: ${resource?.height}, width: ${resource?.width}")

                                        val px = parentWidth
                                        // This is the height-to-width ratio; a 600x300 image in a
                                        // 1080 px wide list gives 0.5 * 1080 = 540 px. A null
                                        // resource gives 0/0, which is NaN, and toInt turns that
                                        // into 0.
                                        val bit = (resource?.height ?: 0) / (resource?.width?.toFloat() ?: 0f)
                                        // Writes into the layout params already attached to this
                                        // row. Returning false lets Glide go on to put the bitmap
                                        // into the image view.
                                        layoutParams.height = (bit * px).toInt()
                                        return false
                                    }
                                }).into(holder.itemImageView)
                    }

                    // 선물 아이템 탭버튼 설정
                    NewsV2Activity.giftPidList?.let { giftPidList ->
                        if (giftPidList.contains(mItemList.get(position).pid)) {
                            NewsV2Activity.navigation?.run {
                                if (giftBoxIconUrl.isNotBlank()) {
                                    holder.giftImageView.visibility = AppCompatImageView.VISIBLE
                                    Glide.with(activity).load(this.giftBoxIconUrl).into(holder.giftImageView)
                                }
                            }
                        } else {
                            // INVISIBLE rather than GONE keeps the icon's space in the layout.
                            holder.giftImageView.visibility = ConstraintLayout.INVISIBLE
                        }
                    }
                }
            }
        } else if (holder is FooterHolder) {
            val screenSize: Point = Util.getScreenSize(activity)

            // 아이템 뷰 비율로 사이즈 변경
            val layoutParams: ViewGroup.MarginLayoutParams = holder.layout.layoutParams as ViewGroup.MarginLayoutParams
            // Footer height and bottom margin are both fractions of screen height; for example 0.1
            // on a 2000 px screen gives a 200 px footer.
            val itemHeightPercent: Float = Util.getFloat(activity, "promotion_news_banner_footer_item_height_percent")
            layoutParams.height = (screenSize.y * itemHeightPercent).toInt()
            val marginTopPercent: Float = Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")
            layoutParams.setMargins(0, 0, 0, (screenSize.y * marginTopPercent).toInt())

            // 탭버튼 카테고리에 있는 모든 아이템들이 완료되지 않았으면 새로고침 보이게 설정
            var mapItemCount = 0
            for ((_, value) in NewsV2Activity.bannerLists) {
                mapItemCount += value.bannerList.size
            }
            // The footer, and with it the refresh button, shows only while some bound row was
            // missing its download.
            holder.layout.visibility = if (notDownloadIndex.isNotEmpty()) ConstraintLayout.VISIBLE else ConstraintLayout.INVISIBLE

            // Gives the same 100 ms darken feedback as a banner tap before starting the retries.
            holder.refreshButton.setOnClickListener {
                holder.refreshButton.setColorFilter(Color.argb(102, 0, 0, 0), PorterDuff.Mode.DARKEN)
                Handler(Looper.getMainLooper()).postDelayed({

                    holder.refreshButton.clearColorFilter()
                    // Each retry bypasses the memory cache and caches source data on disk. On
                    // success it records the pid and binds its row again, now as downloaded.
                    notDownloadIndex.forEach { index ->

                        // 다시 다운로드
                        mItemList?.run {
                            // submit() has no view target, so the image is only fetched and cached
                            // here; the row's own bind later displays it.
                            Glide.with(activity).load(mItemList[index].image)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .listener(object : RequestListener<Drawable?> {
                                        override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                                            Logger.w("[NewsV2BannerRecyclerViewAdapter] load(${mItemList[index].image}) onLoadFailed()\nGlideException: $e")
                                            return false
                                        }

                                        override fun onResourceReady(resource: Drawable?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                            Logger.d("[NewsV2BannerRecyclerViewAdapter] load(${mItemList[index].image}) onResourceReady()\n")

                                            // 배너 다운로드 완료한 것 기록 하기
                                            NewsV2Activity.downloadBannerList.put(mItemList[index].pid, mItemList[index].image)
                                            // The load ends off the main thread, after the rebind below,
                                            // so its row is bound again there.
                                            activity.runOnUiThread { notifyItemChanged(index) }
                                            return false
                                        }
                                    }).submit()
                        }
                    }
                    // Cleared as soon as the retries start, not when they finish; rows that are
                    // still missing are added again when the rebind below binds them.
                    notDownloadIndex.clear()
                    // Rebinds every row, so the footer recomputes its visibility.
                    notifyDataSetChanged()
                }, 100)
            }
        }
    }

    // 실질적으로 뷰홀더 생성
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Updated on every holder creation and used later for image sizing.
        parentWidth = parent.width

        // Any view type other than TYPE_ITEM gets a footer holder.
        return if (viewType == TYPE_ITEM) {
            ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_banner_item, parent, false))
        } else {
            FooterHolder(LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_banner_footer_item, parent, false))
        }
    }

    // 클릭 리스너 설정
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        // Replaces any earlier listener. Holders read this field when a tap's delay ends, so a
        // listener set after binding still receives taps.
        this.itemClickListener = itemClickListener
    }
}
