/*
 * Pairs an outcome Code with a message; success means a code value of zero or more, which among
 * the listed codes is only Success, and equality and hashing compare the code alone.
 */
package com.prilerex.hivecore

/**
 * 처리 결과 (결과 코드와 메시지)
 */
data class Result(
    var code: Code = Code.Success,
) {

    enum class Code(val value: Int) {
        Success(0),
        Failed(-100),
        InvalidParameters(-101),
        DecryptionFailed(-102),
        Canceled(-200),
        Timeout(-300),
        Unknown(-9999)
    }

    /**
     * Set once from the initial code, so reassigning code later leaves the old name here.
     */
    var message: String = code.name

    /**
     * 실패 여부
     */
    val isFailure get() = !isSuccess

    /**
     * 성공 여부
     */
    val isSuccess get() = code.value >= 0

    constructor(code: Code, message: String?) : this(code) {
        this.message = if (!message.isNullOrBlank()) message else code.name
    }

    /**
     * 결과 코드만 비교
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Result) return false

        return code == other.code
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }

    override fun toString(): String {
        return "Result(code=$code, message=$message)"
    }
}
