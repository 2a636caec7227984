package com.galvivo.ui.promotion.model

/**
 * Review prompt texts: title, message, positive, negative and close labels, and review URL.
 */
data class Review(
    var title: String, // 평가하기 타이틀
    var msg: String, // 평가하기 메시지
    var ok: String, // 긍정
    var no: String, // 부정
    var next: String, // 닫기
    var url: String // 리뷰 URL
)
