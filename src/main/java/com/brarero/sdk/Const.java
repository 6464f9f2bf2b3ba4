package com.brarero.sdk;

/**
 * 全局开关
 */
public class Const {
    /** PPPoE accounts shown masked (both branches of the readers show them as they are). */
    public static boolean secrecy = false;
}
