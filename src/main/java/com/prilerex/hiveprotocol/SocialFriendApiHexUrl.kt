package com.prilerex.hiveprotocol

/**
 * [内联可见]
 * 模块名称: SOCIAL FRIEND API 内置 URL
 * 模块描述: 内置 URL, 不对外可见. 分别为 正式 / 沙盒 / 测试 / 开发.
 */
internal object SocialFriendApiHexUrl {
    /**
     * 正式 Social HiveFriend 地址
     */
    var real = "68747470733a2f2f667269656e642d6170692e7170796f752e636e"

    /**
     * 沙盒 Social HiveFriend 地址
     */
    var sandbox = "68747470733a2f2f73616e64626f782d667269656e642d6170692e7170796f752e636e"

    /**
     * Test 测试 Social HiveFriend 地址
     */
    var test = "68747470733a2f2f746573742d667269656e642d6170692e7170796f752e636e"

    /**
     * Dev 开发 Social HiveFriend 地址
     */
    var dev = "68747470733a2f2f6465762d667269656e642d6170692e7170796f752e636e"
}
