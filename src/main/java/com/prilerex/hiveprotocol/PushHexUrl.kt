package com.prilerex.hiveprotocol

/**
 * [内联可见]
 * 模块名称: PUSH V2 内置 URL
 * 模块描述: 内置 URL, 不对外可见. 分别为 正式 沙盒 测试 开发.
 */
internal object PushHexUrl {
    /**
     * 正式 HivePush 地址
     */
    var real = "68747470733a2f2f707573682e7170796f752e636e"

    /**
     * 沙盒 HivePush 地址
     */
    var sandbox = "68747470733a2f2f73616e64626f782d707573682e7170796f752e636e"

    /**
     * 测试 HivePush 地址
     */
    var test = "68747470733a2f2f746573742d707573682e7170796f752e636e"

    /**
     * 开发 HivePush 地址
     */
    var dev = "68747470733a2f2f6465762d707573682e7170796f752e636e"
}
