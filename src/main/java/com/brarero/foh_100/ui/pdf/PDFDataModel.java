/*
 * Gson-filled holder for one report table's title, keys and values.
 */
package com.brarero.foh_100.ui.pdf;

/**
 * @description:     PDF模型层
 */
public class PDFDataModel {
    public String[] keyStr;
    public String[] valStr;
    public String title; //表格标题
}
