// Stand-in for the file-selector library (com.android.king.fileselector; no registry serves it):
// only the members this app calls. The picker lists the files under the root folder; the one
// tapped comes back as "file_path_list" (one "file://" path).
package com.android.king.fileselector;

import android.content.Context;
import android.content.Intent;

/** Builds the picker's intent. */
public class FileSelector {
    public static class Builder {
        private final Context context;
        private String root = "/";
        private boolean multiple;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFileRoot(String root) {
            this.root = root;
            return this;
        }

        public Builder setIsMultiple(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public Intent getIntent() {
            return new Intent(context, FileSelectorActivity.class).putExtra("root", root).putExtra("multiple", multiple);
        }
    }
}
