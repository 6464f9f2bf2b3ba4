/*
 * Lists the device functions a FunctionReadMsg can select. MyService hands the chosen constant to
 * BluetoothEngine.switchModel while connected, and each constant carries a display label.
 */
package com.brarero.sdk.service;

public enum FunctionEnum {
    home("主界面"),
    newhome("主界面"),
    optical("测量点界面"),
    system("系统信息界面"),
    rogue1("未注册流氓猫检测"),
    rogue2("已注册流氓猫检测（二分前）"),
    rogue3("二分后"),
    close("关闭"),
    loiditem("LoidItem"),
    getCardInfo("获取板卡信息"),
    test("测试用"),
    GS("示例运营商");

    private String msg;

    FunctionEnum(String msg) {
        this.msg = msg;
    }
}
