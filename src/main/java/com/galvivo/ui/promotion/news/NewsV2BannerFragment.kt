/*
 * Shows a menu's banners in a vertical RecyclerView and routes taps. Each tap is first reported to
 * NewsV2Activity's listener, and then the banner's link either goes to the activity's scheme
 * handler or opens as a new view inside the host activity. Data arrives through the secondary
 * constructor, and the no-arg constructor leaves both fields null.
 */
package com.galvivo.ui.promotion.news

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.ui.R
import com.galvivo.ui.Scheme

class NewsV2BannerFragment() : NewsV2Fragment() {
    private var menu: Navigation.Menu? = null
    private var bannerList: ArrayList<BannerList.Banner>? = null

    constructor(menu: Navigation.Menu, bannerList: ArrayList<BannerList.Banner>?) : this() {
        this.menu = menu
        this.bannerList = bannerList
    }

    override fun onBackPressed() {
        this.activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no host activity, the default view from super is returned and no list is built.
        val activity = activity ?: return super.onCreateView(inflater, container, savedInstanceState)
        val contentView = inflater.inflate(R.layout.news_banner_fragment, container, false) as ViewGroup
        val listView = contentView.findViewById<RecyclerView>(R.id.promotion_news_banner_listView)
        listView.layoutManager = LinearLayoutManager(activity)
        val listAdapter = NewsV2BannerRecyclerViewAdapter(activity, bannerList)
        listAdapter.setOnItemClickListener(object : NewsV2BannerRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                bannerList?.let {
                    val banner = it[position]
                    NewsV2Activity.buttonClickedListener?.onBanner(banner)

                    when (Uri.parse(banner.link).scheme) {
                        "interwork", "intent" -> {
                            NewsV2Activity.schemeEventFunc.invoke(Scheme(banner.link))
                        }
                        else -> {
                            (activity as NewsV2Activity).addView(banner.viewType, banner.link)
                        }
                    }

                }
            }
        })

        listView.adapter = listAdapter

        return contentView
    }
}
