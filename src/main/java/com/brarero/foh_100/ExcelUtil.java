package com.brarero.foh_100;

import android.content.Context;

import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.LogcatUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Excel 97 (.xls) files of the ONU list.
 */
public class ExcelUtil {
    static final String[] DEVICE_COLUMNS = {"Port", "ONU ID", "LOID", "SN", "Password", "MAC",
            "PPPoE 1", "PPPoE 2", "PPPoE 3", "1490nm Rx (dBm)", "1310nm Rx (dBm)"};

    /** The online ONUs into ONU_<time>.xls of the app's files folder (Context.getFilesDir()). */
    public static boolean saveDevice(Context context, List<UserInfo> userInfos) {
        String name = "ONU_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".xls";
        return saveDevice(context, new File(context.getFilesDir(), name).getPath(), userInfos, "", "", "");
    }

    /**
     * The ONUs into path (a file, or a folder that gets ONU_<time>.xls): a first row with the
     * model, OLT and PON, a row of column titles, then one row per ONU.
     */
    public static boolean saveDevice(Context context, String path, List<UserInfo> userInfos, String model, String olt, String pon) {
        File file = new File(path);
        if (file.isDirectory()) {
            file = new File(file, "ONU_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".xls");
        }
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            WritableSheet sheet = book.createSheet("ONU", 0);
            String[] head = {"Model", model, "OLT", olt, "PON", pon};
            for (int c = 0; c < head.length; c++) {
                sheet.addCell(new Label(c, 0, head[c]));
            }
            for (int c = 0; c < DEVICE_COLUMNS.length; c++) {
                sheet.addCell(new Label(c, 1, DEVICE_COLUMNS[c]));
            }
            int row = 2;
            for (UserInfo u : userInfos) {
                String[] accounts = u.pppoeAccounts == null ? new String[3] : u.pppoeAccounts;
                String[] cells = {u.number, String.valueOf(u.onuId), u.loid, u.sn, u.password, u.mac,
                        accounts[0], accounts[1], accounts[2], u.onurxpwr, u.oltrxpwr};
                for (int c = 0; c < cells.length; c++) {
                    sheet.addCell(new Label(c, row, cells[c] == null ? "" : cells[c].replace("\0", "")));
                }
                row++;
            }
            book.write();
            book.close();
            return true;
        } catch (Exception e) {
            LogcatUtil.d(e);
            return false;
        }
    }
}
