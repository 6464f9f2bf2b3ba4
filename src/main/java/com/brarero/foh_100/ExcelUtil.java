package com.brarero.foh_100;

import android.content.Context;

import com.brarero.foh_100.ui.check.EndCheckModel;
import com.brarero.foh_100.util.CommandUtil;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.LogcatUtil;

import java.io.File;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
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
    static final String[] PORT_COLUMNS = {"Port", "Status", "Detail", "ONU ID", "LOID", "SN", "Password", "MAC",
            "Before 1310", "Before 1490", "After 1310", "After 1490", "Time", "Longitude", "Latitude"};

    /** The online ONUs into ONU_<time>.xls of the app's files folder (Context.getFilesDir()). */
    public static boolean saveDevice(Context context, List<UserInfo> userInfos) {
        return saveDevice(context, context.getFilesDir().getPath(), userInfos, "", "", "");
    }

    /**
     * The ONUs into path (a file, or a folder that gets ONU_<time>.xls): a first row with the
     * model, OLT and PON, a row of column titles, then one row per ONU.
     */
    public static boolean saveDevice(Context context, String path, List<UserInfo> userInfos, String model, String olt, String pon) {
        List<String[]> cells = new ArrayList<>();
        for (UserInfo u : userInfos) {
            String[] accounts = u.pppoeAccounts == null ? new String[3] : u.pppoeAccounts;
            cells.add(new String[]{u.number, String.valueOf(u.onuId), u.loid, u.sn, u.password, u.mac,
                    accounts[0], accounts[1], accounts[2], u.onurxpwr, u.oltrxpwr});
        }
        return write(path, "ONU", new String[]{"Model", model, "OLT", olt, "PON", pon}, DEVICE_COLUMNS, cells);
    }

    /**
     * The port table into path (a file, or a folder that gets Ports_<time>.xls): a first row with
     * OLT, PON and the port range, a row of column titles, then one row per port.
     */
    public static boolean saveDeviceEndMode(Context context, String path, List<EndCheckModel> rows, String range, String olt, String pon) {
        List<String[]> cells = new ArrayList<>();
        for (EndCheckModel m : rows) {
            UserInfo u = m.userInfo == null ? new UserInfo() : m.userInfo;
            cells.add(new String[]{String.valueOf(m.portIndex), m.statusCheckStr, m.statusDetail,
                    m.userInfo == null ? "" : String.valueOf(u.onuId), u.loid, u.sn, u.password, u.mac,
                    m.before1310, m.before1490, m.after1310, m.after1490, m.timestarp, m.longitude, m.latitude});
        }
        return write(path, "Ports", new String[]{"OLT", olt, "PON", pon, "Ports", range}, PORT_COLUMNS, cells);
    }

    /**
     * One sheet into path (a file, or a folder that gets <sheet>_<time>.xls): the head row, the
     * column titles, then the rows.
     */
    private static boolean write(String path, String sheetName, String[] head, String[] columns, List<String[]> rows) {
        File file = new File(path);
        if (file.isDirectory()) {
            file = new File(file, sheetName + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".xls");
        }
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            WritableSheet sheet = book.createSheet(sheetName, 0);
            List<String[]> all = new ArrayList<>();
            all.add(head);
            all.add(columns);
            all.addAll(rows);
            for (int r = 0; r < all.size(); r++) {
                for (int c = 0; c < all.get(r).length; c++) {
                    String text = all.get(r)[c];
                    sheet.addCell(new Label(c, r, text == null ? "" : text.replace("\0", "")));
                }
            }
            book.write();
            book.close();
            return true;
        } catch (Exception e) {
            LogcatUtil.d(e);
            return false;
        }
    }

    /** The port table of a file written by saveDeviceEndMode; empty when it cannot be read. */
    public static List<EndCheckModel> xls2String(File xls) {
        List<EndCheckModel> rows = new ArrayList<>();
        try {
            Workbook book = Workbook.getWorkbook(xls);
            Sheet sheet = book.getSheet(0);
            for (int r = 2; r < sheet.getRows(); r++) {
                EndCheckModel m = new EndCheckModel();
                m.oltName = sheet.getCell(1, 0).getContents();
                m.ponName = sheet.getCell(3, 0).getContents();
                m.portIndex = Integer.parseInt(sheet.getCell(0, r).getContents());
                m.statusCheckStr = sheet.getCell(1, r).getContents();
                m.statusDetail = sheet.getCell(2, r).getContents();
                m.statusCheck = CommandUtil.getStateCode("Occupied".equals(m.statusCheckStr) ? m.statusDetail : m.statusCheckStr);
                if (!sheet.getCell(3, r).getContents().isEmpty()) {
                    UserInfo u = new UserInfo();
                    u.onuId = Integer.parseInt(sheet.getCell(3, r).getContents());
                    u.loid = sheet.getCell(4, r).getContents();
                    u.sn = sheet.getCell(5, r).getContents();
                    u.password = sheet.getCell(6, r).getContents();
                    u.mac = sheet.getCell(7, r).getContents();
                    u.pppoeAccounts = new String[3];
                    m.userInfo = u;
                }
                m.before1310 = sheet.getCell(8, r).getContents();
                m.before1490 = sheet.getCell(9, r).getContents();
                m.after1310 = sheet.getCell(10, r).getContents();
                m.after1490 = sheet.getCell(11, r).getContents();
                m.timestarp = sheet.getCell(12, r).getContents();
                m.longitude = sheet.getCell(13, r).getContents();
                m.latitude = sheet.getCell(14, r).getContents();
                rows.add(m);
            }
            book.close();
        } catch (Exception e) {
            LogcatUtil.d(e);
        }
        return rows;
    }
}
