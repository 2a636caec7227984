package com.prilerex.hiveprotocol

/**
 * [内联可见]
 * 模块名称: PUSH V4 内置 URL
 * 模块描述: 内置 URL, 不对外可见. 分别为 正式 沙盒 测试 开发.
 */
internal object PushV4HexUrl {
    /**
     * 正式 HivePush V4 地址
     */
    var real = "68747470733a2f2f6e6f74696669636174696f6e2e7170796f752e636e"

    /**
     * 沙盒 HivePush V4 地址
     */
    var sandbox = "68747470733a2f2f73616e64626f782d6e6f74696669636174696f6e2e7170796f752e636e"

    /**
     * 测试 HivePush V4 地址
     */
    var test = "68747470733a2f2f746573742d6e6f74696669636174696f6e2e7170796f752e636e"

    /**
     * 开发 HivePush V4 地址
     */
    var dev = "68747470733a2f2f6465762d6e6f74696669636174696f6e2e7170796f752e636e"
}
