/*
 * Pairs a group heading text with its count, both in public mutable fields.
 */
package com.brarero.sdk.data;

/**
 * 列表分组标题：类型文字和数量
 */
public class RecyclerTitle {
    public String type;
    public int num;

    public RecyclerTitle(String type, int num) {
        this.type = type;
        this.num = num;
    }
}
