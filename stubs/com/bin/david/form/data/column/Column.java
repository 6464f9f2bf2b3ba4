// Stand-in for SmartTable (com.bin.david.form; no registry serves it): only the members this app
// calls. The table is shown as rows of text, one per object, its columns read from fields.
package com.bin.david.form.data.column;

import java.lang.reflect.Field;

/** A column: its title and the field of the row objects it shows. */
public class Column<T> {
    private final String columnName;
    private final String fieldName;

    public Column(String columnName, String fieldName) {
        this.columnName = columnName;
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String valueOf(Object row) {
        try {
            Field f = row.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            Object v = f.get(row);
            return v == null ? "" : String.valueOf(v);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
