/*
 * Requests the review-prompt settings and parses the reply. toCoreRequest points the shared
 * coreRequest at the review URL and then lets the PromotionV2 base finish the request. toResponse
 * lets the base handle the reply first and then builds ReviewResponse from the same core Response.
 * response is assigned only in toResponse, so reading it before a reply has been handled throws.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Asks whether and how to show the review prompt: the legacy dialog (url and labels) or the custom
 * review (customReview).
 */
class Review : PromotionV2() {
    lateinit var response: ReviewResponse
        private set

    override fun toCoreRequest(): Request {
        // Sets the URL before the base call, so the base sees it when it finishes the request.
        coreRequest.url = UrlManager.PromotionV2.review
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response){
        super.toResponse(coreResponse)
        response = ReviewResponse(coreResponse)
    }

    /**
     * Text and targets of the custom review prompt; imageAlignmentRight is 1 for a right-aligned
     * image.
     */
    class CustomReview(
        val title: String,
        val msg: String,
        val portImage: String,
        val landImage: String,
        val imageAlignmentRight: Int,
        val customButtonMsg: String,
        val customButtonUrl: String,
        val customButtonType: String,
        val reviewButtonMsg: String,
        val reviewButtonUrl: String
    )

    /**
     * The label keys double as fallback text and are what logReview reports for each button.
     */
    class ReviewResponse(coreResponse: Response) : PromotionV2.PromotionV2Response(coreResponse) {
        val keyOk = "ok"
        val keyNo = "no"
        val keyNext = "next"

        var state: Int = 0
        var useCustomReview: Int = 0
        var url: String = ""
        var market: String = ""
        var labelTitle: String = ""
        var labelMsg: String = ""
        var labelOk: String = ""
        var labelNo: String = ""
        var labelNext: String = ""
        var customReview: CustomReview? = null

        init {
            // When the request failed, every field keeps its default: 0, empty strings and a null
            // customReview.
            if(isSuccess){
                try {
                    state = contentJSONObject.optInt("state")
                    useCustomReview = contentJSONObject.optInt("use_custom_review")
                    url = contentJSONObject.optString("url")
                    market = contentJSONObject.optString("market")
                    val label = contentJSONObject.optJSONObject("label")
                    // Without a label object all five labels stay empty. The key fallbacks below
                    // apply only when the object exists but lacks that label; for example, a label
                    // holding only a title gives labelOk "ok".
                    if (label != null) {
                        labelTitle = label.optString("title")
                        labelMsg = label.optString("msg")
                        labelOk = label.optString(keyOk, keyOk)
                        labelNo = label.optString(keyNo, keyNo)
                        labelNext = label.optString(keyNext, keyNext)
                    }
                    // customReview is null unless the reply has a custom_review object; inside it,
                    // missing strings become empty and a missing image_alignment_right becomes 0.
                    customReview = contentJSONObject.optJSONObject("custom_review")?.let {
                        CustomReview(
                            it.optString("title"),
                            it.optString("msg"),
                            it.optString("port_image"),
                            it.optString("land_image"),
                            it.optInt("image_alignment_right"),
                            it.optString("custom_button_msg"),
                            it.optString("custom_button_url"),
                            it.optString("custom_button_type"),
                            it.optString("review_button_msg"),
                            it.optString("review_button_url")
                        )
                    }
                }catch (e: Exception){
                    // A parse failure sets resultCode to -1 and the message to the exception text,
                    // while fields read before the throw keep their values.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}
