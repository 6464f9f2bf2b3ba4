// Stand-in for SmartTable (com.bin.david.form; no registry serves it): only the members this app
// calls. The table is shown as rows of text, one per object, its columns read from fields.
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.Arrays;
import java.util.List;

/** A table's title, rows and columns. */
public class TableData<T> {
    private final String tableName;
    private final List<T> list;
    private final List<Column> columns;

    public TableData(String tableName, List<T> list, Column... columns) {
        this.tableName = tableName;
        this.list = list;
        this.columns = Arrays.asList(columns);
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getList() {
        return list;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
