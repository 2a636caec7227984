package com.prilerex.hiveprotocol

/**
 * [内联可见]
 * 模块名称: SOCIAL API 内置 URL
 * 模块描述: 内置 URL, 不对外可见. 分别为 正式 / 沙盒 / 测试 / 开发.
 */
internal object SocialApiHexUrl {
    /**
     * 正式 Social HiveApi 地址
     */
    var real = "68747470733a2f2f6170692e7170796f752e636e"

    /**
     * 沙盒 Social HiveApi 地址
     */
    var sandbox = "68747470733a2f2f73616e64626f782d6170692e7170796f752e636e"

    /**
     * Test 测试 Social HiveApi 地址
     */
    var test = "68747470733a2f2f746573742d6170692e7170796f752e636e"

    /**
     * Dev 开发 Social HiveApi 地址
     */
    var dev = "68747470733a2f2f6465762d6170692e7170796f752e636e"
}
