// Stand-in for SmartTable (com.bin.david.form; no registry serves it): only the members this app
// calls. The table is shown as rows of text, one per object, its columns read from fields.
package com.bin.david.form.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.table.TableData;

/** Shows its table: a title line, the column titles, then one line of cells per row. */
public class SmartTable<T> extends LinearLayout {
    private final TableConfig config = new TableConfig();

    public SmartTable(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(TableData<T> tableData) {
        removeAllViews();
        if (config.showTableTitle) {
            line(tableData.getTableName());
        }
        StringBuilder head = new StringBuilder();
        for (Column c : tableData.getColumns()) {
            head.append(head.length() == 0 ? "" : " | ").append(c.getColumnName());
        }
        line(head.toString());
        for (T row : tableData.getList()) {
            StringBuilder cells = new StringBuilder();
            for (Column c : tableData.getColumns()) {
                cells.append(cells.length() == 0 ? "" : " | ").append(c.valueOf(row));
            }
            line(cells.toString());
        }
    }

    private void line(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setPadding(8, 4, 8, 4);
        addView(t);
    }
}
