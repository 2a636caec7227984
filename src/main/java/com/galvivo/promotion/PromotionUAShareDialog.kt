/*
 * Shows a full-screen, dimmed dialog with one button per share channel, and sends an invite
 * message and link through the channel the user picks. On creation, init() builds a queue of
 * channels from the installed messaging apps plus URL and SMS. It then inflates one button per
 * queue entry and lays the buttons out in up to three rows, with the column count set by tablet
 * and orientation resource flags. A button click reaches onClick, which picks by SnsType a
 * Facebook share dialog, a text-send chooser limited to one app, an SMS intent or a clipboard
 * copy. Dismissing the dialog also finishes the host activity and reports a result to the
 * listener.
 */
package com.galvivo.promotion

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.prilerex.hivecore.startActivityForResultCatching
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton

import java.util.PriorityQueue
import java.util.Queue

class PromotionUAShareDialog(
    val activity: Activity,
    val inviteMessage: String,
    val inviteLink: String,
    val isIdentifier: Boolean,
    val listener: Promotion.PromotionShareListener?
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen), View.OnClickListener {
    /**
     * Filled by init() and drained one entry per inflated button, so after init() it is empty
     * unless removals fail.
     */
    internal var snsTypeQueue: Queue<SnsType>? = null
    /**
     * Cleared by the dismiss listener.
     */
    internal var isShowing = false

    /**
     * Each constant pairs a package name (or a plain label for non-app channels) with a numeric
     * identifier that getInviteLinkAppendIdentifier writes into the link. Declaration order
     * matters: the PriorityQueue in getInstallSNSAppList orders entries by enum ordinal, so
     * buttons appear in this order.
     */
    enum class SnsType(val value: Pair<String, Int>) {
        DEFAULT(Pair("DEFAULT", 10)),
        SMS(Pair("SMS", 13)),
        URL(Pair("URL", 14)),
        KAKAO(Pair("com.kakao.talk", 20)),
        LINE(Pair("jp.naver.line.android", 21)),
        WHATSAPP(Pair("com.whatsapp", 22)),
        FACEBOOK(Pair("com.facebook.katana", 23)),
        MESSENGER(Pair("com.facebook.orca", 24)),
        WECHAT(Pair("com.tencent.mm", 25));

        fun getIdentifier(): Int {
            return this.value.second
        }

        fun getPackage(): String {
            return this.value.first
        }

        companion object {
            /**
             * Matches on the package string and falls back to URL when nothing matches, for
             * example "com.whatsapp" gives WHATSAPP and an unknown string gives URL.
             */
            fun getEnum(value: String): SnsType {
                for (snsType in values()) {
                    if (value == snsType.getPackage()) {
                        return snsType
                    }
                }
                return URL
            }
        }
    }

    /**
     * Window setup runs in the constructor so the transparent background and the 0.8 dim apply
     * before the dialog is first shown.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.attributes = window?.attributes?.apply {
            dimAmount = 0.8f
        }

        // With neither a message nor a link there is nothing to share, so the listener gets an
        // INVALID_PARAM failure while the dialog is still being constructed.
        if(inviteMessage.isEmpty() && inviteLink.isEmpty()){
            listener?.onPromotionShare(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.PromotionShareFailed
                )
            )
        }

        // Every dismissal, including one from the close button or from dismiss() below, reports a
        // default ResultAPI to the listener.
        setOnDismissListener {
            isShowing = false
            listener?.onPromotionShare(ResultAPI())
        }
    }

    private fun copyClipBoard() {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard text uses the URL channel's identifier when isIdentifier is set.
        val clip = ClipData.newPlainText("label", getInviteString(SnsType.URL))
        clipboard.setPrimaryClip(clip)

        val clipboardToastMessage = Resource.getString("hive_promotion_share_clipboard")
        Toast.makeText(activity, clipboardToastMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * A PriorityQueue of enum values yields them in ordinal order, not insertion order. For
     * example, with Kakao and Facebook installed, remove() returns SMS, URL, KAKAO, FACEBOOK, so
     * cnt is 4. URL and SMS are added unconditionally, so the queue holds at least two entries.
     */
    private fun getInstallSNSAppList(): Queue<SnsType> {
        val list: Queue<SnsType> = PriorityQueue()

        val packageManager = activity.packageManager
        SnsType.values().forEach { snsType ->
            try {
                // A non-null launch intent is the installed-app test. Any exception for one
                // package only leaves that channel out.
                packageManager.getLaunchIntentForPackage(snsType.getPackage())?.let {
                    list.add(snsType)
                }
            } catch (e: Exception) {
            }
        }
        list.add(SnsType.URL)
        list.add(SnsType.SMS)
        return list
    }

    private fun getInviteLinkAppendIdentifier(snsType: SnsType): String {
        val inviteUri = Uri.parse(inviteLink)
        // The "st" query parameter carries the identifier of the sharing channel
        return inviteUri.buildUpon().apply {
            appendQueryParameter("st", snsType.getIdentifier().toString())
        }.build().toString()
    }

    /**
     * Produces "message\nlink", or just the link when the message is empty.
     */
    private fun getInviteString(snsType: SnsType): String {
        return mutableListOf<String>().apply {
            if(inviteMessage.isEmpty()){
                add(getInviteLink(snsType))
            } else {
                add(inviteMessage)
                add("\n")
                add(getInviteLink(snsType))
            }
        }.joinToString("")
    }

    @SuppressLint("DiscouragedApi")
    private fun init() {
        snsTypeQueue = getInstallSNSAppList()
        val cnt = snsTypeQueue?.size ?: 0
        val isTablet =
            activity.resources.getBoolean(
                activity.resources.getIdentifier(
                    "com_galvivo_sdk_is_tablet",
                    "bool",
                    activity.packageName
                )
            )
        val isPortrait =
            activity.resources.getBoolean(
                activity.resources.getIdentifier(
                    "com_galvivo_sdk_is_portrait",
                    "bool",
                    activity.packageName
                )
            )

        setContentView(
            Resource.getLayoutId(
                activity,
                "promotion_ua_dialog"
            )
        )
        val rootView = findViewById<ConstraintLayout>(
            Resource.getViewId(
                activity,
                "promotion_ua_root"
            )
        )

        // Holds the root's own params object, so the width changes at the end of this method act
        // on the root view.
        val layoutParams: ViewGroup.MarginLayoutParams =
            rootView.layoutParams as ConstraintLayout.LayoutParams

        findViewById<TextView>(
            Resource.getViewId(
                activity,
                "promotion_ua_share_textview_share"
            )
        ).apply {
            text = Resource.getString("hive_promotion_share_title")
        }

        findViewById<HiveAnimationButton>(
            Resource.getViewId(
                activity,
                "promotion_ua_share_btn_close_image"
            )
        ).apply {
            setOnClickedListener {
                dismiss()
            }
        }

        // The three rows are emptied first so that they hold only the buttons added below.
        val bottomBodyRow1 = findViewById<LinearLayout>(
            Resource.getViewId(
                activity,
                "promotion_ua_share_bottom_body_row1"
            )
        ).apply {
            removeAllViews()
        }
        val bottomBodyRow2 = findViewById<LinearLayout>(
            Resource.getViewId(
                activity,
                "promotion_ua_share_bottom_body_row2"
            )
        ).apply {
            removeAllViews()
        }
        val bottomBodyRow3 = findViewById<LinearLayout>(
            Resource.getViewId(
                activity,
                "promotion_ua_share_bottom_body_row3"
            )
        ).apply {
            removeAllViews()
        }

        if (cnt > 0) {
            for (i in 0 until cnt) {
                val button = View.inflate(
                    activity,
                    activity.resources.getIdentifier(
                        "promotion_ua_dialog_btn",
                        "layout",
                        activity.packageName
                    ),
                    null
                ) as FrameLayout
                var column = 4


                button.findViewById<PromotionUAShareButton>(
                    Resource.getViewId(
                        activity,
                        "promotion_ua_share_button"
                    )
                ).apply {
                    // Each inflated button takes the next channel from the queue, so the loop runs
                    // exactly as many times as the queue held entries.
                    snsTypeQueue?.remove()?.apply {
                        setButtonSNSType(this)
                    }
                    // Touches on the button are routed to this dialog's onClick, which reads the
                    // button's SnsType.
                    setTouchEffect {
                        onClick(it)
                    }
                }

                // On tablets, four per row: indices 0–3 go to row 1 and every later index goes to
                // row 2, since row 3 is not used here.
                if (isTablet) {
                    column = 4

                    if (i >= column) {
                        bottomBodyRow2.addView(button)
                        bottomBodyRow2.visibility = View.VISIBLE
                    } else if (i < column) {
                        bottomBodyRow1.addView(button)
                    }
                } else {
                    column = if (isPortrait) {
                        3
                    } else {
                        5
                    }


                    // Portrait phones use three per row across three rows. For example, with cnt
                    // 7, indices 0–2 go to row 1, 3–5 to row 2 and 6 to row 3. Landscape phones
                    // use five per row, with everything past index 4 in row 2.
                    if (isPortrait) {
                        if (i >= column * 2) {
                            bottomBodyRow3.addView(button)
                            bottomBodyRow3.visibility = View.VISIBLE
                        } else if (i >= column) {
                            bottomBodyRow2.addView(button)
                            bottomBodyRow2.visibility = View.VISIBLE
                        } else if (i < column) {
                            bottomBodyRow1.addView(button)
                        }
                    } else {
                        if (i >= column) {
                            bottomBodyRow2.addView(button)
                            bottomBodyRow2.visibility = View.VISIBLE
                        } else if (i < column) {
                            bottomBodyRow1.addView(button)
                        }
                    }
                }

                // The cast works only because the button has already been added to a LinearLayout
                // row, which gives it LinearLayout.LayoutParams. Moving this above the addView
                // calls would break it.
                val params = button.layoutParams as LinearLayout.LayoutParams
                // With three or more buttons, every button except the first in its column cycle
                // gets a left gap. With two, only the odd index gets one. A dimension that
                // getIdentifier cannot find (id 0) leaves the margin unchanged.
                if (cnt >= 3) {
                    if (i % column != 0) {
                        val resId = activity.resources.getIdentifier(
                            "com_galvivo_sdk_ua_share_3btn_left_margin", "dimen", activity.packageName
                        )
                        if (resId > 0) {
                            params.setMargins(activity.resources.getDimensionPixelSize(resId), 0, 0, 0)
                        }
                    }
                } else if (cnt < 3) {
                    if (i % 2 != 0) {
                        val resId = activity.resources.getIdentifier(
                            "com_galvivo_sdk_ua_share_2btn_left_margin", "dimen", activity.packageName
                        )
                        if (resId > 0) {
                            params.setMargins(activity.resources.getDimensionPixelSize(resId), 0, 0, 0)
                        }
                    }
                }
            }
        }
        // A missing top-margin dimension falls back to 0.
        val bottomTopMarginResId =
            activity.resources.getIdentifier("com_galvivo_sdk_ua_share_btn_area_top_margin", "dimen", activity.packageName)
        val bottomTopMargin =
            if (bottomTopMarginResId > 0) activity.resources.getDimensionPixelSize(bottomTopMarginResId) else 0

        if (cnt >= 3) {
            val resId = activity.resources.getIdentifier("com_galvivo_sdk_ua_share_3btn_area_left_margin", "dimen", activity.packageName)
            if (resId > 0) {
                setBottomBodyMargin(bottomTopMargin, activity.resources.getDimensionPixelSize(resId))
            }
        }

        // The five-button width applies only to phones. Tablets with five or more buttons, and
        // phones with exactly four, get the four-button width. With fewer than four, the layout's
        // own width stays.
        if (cnt >= 5 && !isTablet) {
            var resId = activity.resources.getIdentifier("com_galvivo_sdk_ua_share_popup_5btn_width", "dimen", activity.packageName)
            if (resId > 0) {
                layoutParams.width =
                    activity.resources.getDimensionPixelSize(resId)
            }
        } else if (cnt >= 4) {
            var resId = activity.resources.getIdentifier("com_galvivo_sdk_ua_share_popup_4btn_width", "dimen", activity.packageName)
            if (resId > 0) {
                layoutParams.width =
                    activity.resources.getDimensionPixelSize(resId)
            }
        }
    }

    private fun sendSms() {
        val intent = Intent(Intent.ACTION_SENDTO)

        intent.data = Uri.parse("sms:")
        // The "sms:" URI with no recipient lets the messaging app ask for one, and the body
        // carries the invite string with the SMS identifier.
        intent.putExtra("sms_body", getInviteString(SnsType.SMS))
        // The SMS and text intents are started from HiveActivity.getRecentActivity(), not from the
        // dialog's activity.
        HiveActivity.getRecentActivity().startActivityForResultCatching(intent, REQUEST_CODE_SEND_SMS)
    }

    private fun sendText(snsType: SnsType) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, getInviteString(snsType))
        intent.type = "text/plain"

        val snsPackage = snsType.getPackage()
        // Restricting the intent to the channel's package makes the chooser offer only that app.
        // The KAKAO to WECHAT constants that reach here all have non-empty packages.
        if (snsPackage.isNotEmpty()) intent.setPackage(snsPackage)

        val title = Resource.getString("hive_promotion_share_selectapp")
        val chooser = Intent.createChooser(intent, title)
        HiveActivity.getRecentActivity().startActivityForResultCatching(chooser, REQUEST_CODE_SEND_TEXT)
    }

    @SuppressLint("DiscouragedApi")
    private fun setBottomBodyMargin(targetTopMarginSize: Int, targetLeftMarginSize: Int) {
        // Row 1 keeps a zero top margin so that only the gaps between rows grow. All three rows
        // share the same left margin.
        for (i in 1..3) {
            (findViewById<LinearLayout>(
                Resource.getViewId(
                    activity,
                    "promotion_ua_share_bottom_body_row$i"
                )
            ).layoutParams as LinearLayout.LayoutParams).apply {
                setMargins(
                    targetLeftMarginSize,
                    if (i == 1) 0 else targetTopMarginSize,
                    0,
                    0
                )
            }
        }
    }

    private fun shareFacebook() {
        // If the Facebook share dialog cannot show link content, the click does nothing. The
        // message is passed as the hashtag and the link carries the FACEBOOK identifier.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            ShareDialog(activity).apply {
                show(
                    ShareLinkContent.Builder()
                        .setShareHashtag(ShareHashtag.Builder().setHashtag(inviteMessage).build())
                        .setContentUrl(Uri.parse(getInviteLink(SnsType.FACEBOOK)))
                        .build()
                )
            }
        }
    }

    /**
     * Finishing the activity after super.dismiss() means closing the dialog also closes its host
     * activity.
     */
    override fun dismiss() {
        super.dismiss()
        activity.finish()
    }

    // Results of the share intents are not handled
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
    }

    /**
     * Every clickable view routed here is a PromotionUAShareButton, so the cast holds. DEFAULT
     * falls to the empty branch.
     */
    override fun onClick(v: View) {
        val snsType = (v as PromotionUAShareButton).getButtonSNSType()
        when (snsType) {
            SnsType.FACEBOOK -> {
                shareFacebook()
            }
            SnsType.KAKAO, SnsType.LINE, SnsType.WHATSAPP, SnsType.MESSENGER, SnsType.WECHAT -> sendText(
                snsType
            )
            SnsType.URL -> copyClipBoard()
            SnsType.SMS -> sendSms()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * With isIdentifier false, every channel shares the unchanged link.
     */
    private fun getInviteLink(snsType: SnsType): String {
        return if (isIdentifier) getInviteLinkAppendIdentifier(snsType) else inviteLink
    }

    /**
     * Separate request codes tell the SMS and text-send launches apart in activity results.
     */
    companion object {
        private const val REQUEST_CODE_SEND_TEXT = 1626
        private const val REQUEST_CODE_SEND_SMS = 1627
    }
}
