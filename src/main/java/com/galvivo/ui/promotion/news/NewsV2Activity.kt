/*
 * Runs the news board as a FragmentActivity driven by static state in its companion. Callers set
 * navigation, banner lists, post data and listeners before starting it, and the activity reads
 * them in onCreate. Each menu becomes a tab; choosing one stamps its click time through
 * menuListener and swaps in a banner or web fragment. Views opened by addView stack in newsViews
 * above the fragment, with the last one on top, and back closes them one by one before the
 * activity itself. onDestroy releases the static instance and reports onClose only when finishing.
 */
package com.galvivo.ui.promotion.news

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galvivo.ui.R
import com.galvivo.ui.Scheme
import com.galvivo.ui.view.HiveAnimationButton
import org.json.JSONObject
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * The news and notice board: a bar of the navigation's menus over the selected menu's contents
 * (a banner list or a web page); windowopen schemes and banner links open a news view on top.
 */
class NewsV2Activity : FragmentActivity() {

    /**
     * @param alwaysOrder shown whatever the "not today" choice says; a news view then has no
     * force strip.
     * @param type "news" or "notice", the key the force choice is saved under.
     * @param menu the menu to open first (its id or title); null opens the first menu.
     */
    data class Data(
        val alwaysOrder: Boolean,
        val type: String,
        val menu: String?,
        val isPortrait: Boolean
    ) : Serializable

    interface ForceListener {
        fun getSavedForceTime(key: String): String
        fun onClickedForceButton(key: String)
    }

    interface ButtonClickedListener {
        fun onClose()
        fun onBanner(banner: BannerList.Banner)
    }

    interface MenuListener {
        fun setClickedTime(data: JSONObject)
        fun getClickedTime(): JSONObject
    }

    /**
     * Shared by every instance and by outside callers. These values outlive any one activity and
     * take effect only if set before it starts.
     */
    companion object {
        var navigation: Navigation? = null

        /** Banner lists by menu id. */
        val bannerLists: MutableMap<Int, BannerList> = HashMap()

        /** Banner images already downloaded, by promotion id. */
        val downloadBannerList: MutableMap<Int, String> = HashMap()

        var giftPidList: ArrayList<Int>? = null
        var basePostData: JSONObject = JSONObject()

        /**
         * Reading it before assignment throws UninitializedPropertyAccessException;
         * isSchemeEventFuncInitialized lets callers check first.
         */
        lateinit var schemeEventFunc: (Scheme) -> Boolean

        fun isSchemeEventFuncInitialized(): Boolean = ::schemeEventFunc.isInitialized

        var forceListener: ForceListener? = null
        var buttonClickedListener: ButtonClickedListener? = null
        var menuListener: MenuListener? = null

        var isShow = false
            private set

        /**
         * Held weakly so this static field does not keep a destroyed activity in memory.
         */
        private var instance: WeakReference<NewsV2Activity>? = null

        fun getInstance(): NewsV2Activity? = instance?.get()
    }

    /**
     * Set in onCreate; calling getData before then throws.
     */
    private lateinit var data: Data
    private lateinit var contentRoot: FrameLayout
    private val newsViews = ArrayList<NewsV2View>()

    fun getData(): Data = data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a "data" extra, the board falls back to news, always shown, first menu,
        // portrait.
        data = intent.getSerializableExtra("data") as? Data ?: Data(true, "news", null, true)
        instance = WeakReference(this)
        isShow = true

        setContentView(R.layout.news_v2_activity)
        contentRoot = findViewById(R.id.news_v2_root)
        findViewById<HiveAnimationButton>(R.id.news_v2_close_button).setOnClickedListener(object :
            HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                finish()
            }
        })

        // With no navigation, the menu bar is empty and no fragment is shown, since no menu can be
        // selected.
        val menuList = navigation?.menuList ?: arrayListOf()
        val menuBar = findViewById<LinearLayout>(R.id.news_v2_menu_bar)
        menuList.forEach { menu ->
            val tab = TextView(this).apply {
                text = menu.title
                // setPadding takes these values in pixels.
                setPadding(24, 16, 24, 16)
                setOnClickListener { selectMenu(menu) }
            }
            menuBar.addView(tab)
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // data.menu matches either an id or a title: "3" picks the menu with id 3 or the one
            // titled "3". Otherwise the first menu whose promotionType equals data.type is used,
            // and failing that, the first menu.
            val first = menuList.firstOrNull { data.menu != null && (data.menu == it.id.toString() || data.menu == it.title) }
                ?: menuList.firstOrNull { it.promotionType == data.type }
                ?: menuList.firstOrNull()
            first?.let { selectMenu(it) }
        }
    }

    private fun selectMenu(menu: Navigation.Menu) {
        menuListener?.let { listener ->
            val clickedTime = listener.getClickedTime()
            // Stored in whole seconds since the epoch, keyed by the menu id as a string; a repeat
            // click overwrites the earlier time.
            clickedTime.put(menu.id.toString(), System.currentTimeMillis() / 1000)
            listener.setClickedTime(clickedTime)
        }

        val contents = menu.contents
        // Only native banner contents get the banner fragment. It receives that menu's banners, or
        // null when none were loaded; everything else opens as a web page.
        val fragment = if (contents?.area == "native" && contents.accept == "banner") {
            NewsV2BannerFragment(menu, bannerLists[menu.id]?.bannerList)
        } else {
            // Gets a copy of basePostData, so the fragment cannot alter the shared object.
            NewsV2WebFragment(menu, JSONObject(basePostData.toString()))
        }
        // commitAllowingStateLoss lets a menu chosen after onSaveInstanceState still switch the
        // fragment instead of throwing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.news_v2_fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Opens the scheme's url (parameter "url", else the scheme itself) in a news view; the
     * parameter "type" picks the fullscreen view.
     */
    fun addView(scheme: Scheme) {
        val url = scheme.parameter["url"] ?: scheme.url
        addView(scheme.parameter["type"] ?: NewsV2View.ViewType.FrameView.value, url)
    }

    fun addView(viewType: String, link: String) {
        val postData = JSONObject(basePostData.toString())
        // Matching ignores case and also accepts the literal "fullscreen"; any other type opens a
        // frame view.
        val view = if (viewType.equals(NewsV2View.ViewType.FullScreenView.value, true) || viewType.equals("fullscreen", true)) {
            // The last argument is true when another news view is already open beneath this one.
            NewsV2FullScreenView(this, link, postData, newsViews.isNotEmpty())
        } else {
            NewsV2FrameView(this, data.alwaysOrder, link, postData, newsViews.isNotEmpty())
        }
        view.setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
            override fun onBack() {
                removeTopView()
            }
        })
        // The last element of newsViews is always the view added last to contentRoot, which
        // removeTopView relies on to remove the top view.
        newsViews.add(view)
        contentRoot.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun removeTopView() {
        // On an empty stack this does nothing.
        newsViews.removeLastOrNull()?.let { contentRoot.removeView(it) }
    }

    /**
     * Selects the navigation's offerwall menu; false when the board has none.
     */
    fun showOfferwall(): Boolean {
        val offerwall = navigation?.menuList?.firstOrNull {
            it.promotionType == "offerwall" || it.contents?.accept == "offerwall"
        } ?: return false
        // Every open news view is closed first so that the offerwall menu is visible.
        while (newsViews.isNotEmpty()) removeTopView()
        selectMenu(offerwall)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The return leaves onBackPressed, so the activity stays open while any news view is up.
        newsViews.lastOrNull()?.let {
            it.onBackPressed()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A newer instance may already have registered itself. Only the instance still registered
        // clears the shared state.
        if (getInstance() === this) {
            instance = null
            isShow = false
        }
        // Rotation or other recreation does not report close; only a real finish does.
        if (isFinishing) {
            buttonClickedListener?.onClose()
        }
    }
}
