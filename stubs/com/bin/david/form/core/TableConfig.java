// Stand-in for SmartTable (com.bin.david.form; no registry serves it): only the members this app
// calls. The table is shown as rows of text, one per object, its columns read from fields.
package com.bin.david.form.core;

/** What the table shows besides its rows. */
public class TableConfig {
    boolean showTableTitle = true;

    public TableConfig setShowXSequence(boolean show) {
        return this;
    }

    public TableConfig setShowYSequence(boolean show) {
        return this;
    }

    public TableConfig setShowTableTitle(boolean show) {
        showTableTitle = show;
        return this;
    }
}
