// Stand-in for the XPopup dialog library (com.lxj.xpopup; no registry serves it): only the members
// this app calls. Popups are shown in plain Android dialogs.
package com.lxj.xpopup;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** Builds the popups: a custom view, a titled list, a confirm box. */
public class XPopup {
    private static int primaryColor = 0xFF1565C0;

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static class Builder {
        private final Context context;
        private int width = LinearLayout.LayoutParams.MATCH_PARENT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder popupWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Unlike XPopup, which hands the builder's settings to the view, the view is returned as
         * it is, so popupWidth has no effect on custom popups in this stub.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }

        public BasePopupView asCenterList(CharSequence title, final String[] data, final OnSelectListener listener) {
            final BasePopupView popup = new BasePopupView(context);
            LinearLayout box = column(title);
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, data));
            list.setOnItemClickListener((parent, view, position, id) -> {
                popup.dismiss();
                listener.onSelect(position, data[position]);
            });
            box.addView(list);
            popup.addView(box, width, LinearLayout.LayoutParams.WRAP_CONTENT);
            return popup;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                                       final OnConfirmListener confirmListener, final OnCancelListener cancelListener, boolean isHideCancel) {
            final BasePopupView popup = new BasePopupView(context);
            LinearLayout box = column(title);
            box.addView(text(content, 0xFF212121));
            LinearLayout buttons = new LinearLayout(context);
            if (!isHideCancel) {
                TextView cancel = text(cancelText, 0xFF757575);
                cancel.setOnClickListener(v -> {
                    popup.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                });
                buttons.addView(cancel);
            }
            TextView confirm = text(confirmText, primaryColor);
            confirm.setOnClickListener(v -> {
                popup.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            });
            buttons.addView(confirm);
            box.addView(buttons);
            popup.addView(box, width, LinearLayout.LayoutParams.WRAP_CONTENT);
            return popup;
        }

        private LinearLayout column(CharSequence title) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            TextView t = text(title, primaryColor);
            t.setTextSize(18);
            box.addView(t);
            return box;
        }

        private TextView text(CharSequence s, int color) {
            TextView t = new TextView(context);
            t.setText(s);
            t.setTextColor(color);
            t.setPadding(32, 24, 32, 24);
            return t;
        }
    }
}
