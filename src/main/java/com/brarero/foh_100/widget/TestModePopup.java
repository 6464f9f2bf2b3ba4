/*
 * Shows a centred XPopup dialog with a PonTopology4View preset to the given type and an OK button
 * that closes it. Every dismiss passes the view's current show type to the callback.
 */
package com.brarero.foh_100.widget;

import android.content.Context;
import android.view.View;

import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.test.PonTopology4View;
import com.lxj.xpopup.core.CenterPopupView;

public class TestModePopup extends CenterPopupView {
    private int pos = 0;
    private ShowTypeCallBack showTypeCallBack;
    private PonTopology4View view;

    public TestModePopup(Context context) {
        super(context);
    }

    public TestModePopup(Context context, int pos, ShowTypeCallBack showTypeCallBack) {
        super(context);
        this.pos = pos;
        this.showTypeCallBack = showTypeCallBack;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss and needs onCreate to have set view and a callback to have
        // been supplied.
        showTypeCallBack.onResult(view.getShowType());
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view = findViewById(R.id.pt_pon);
        // Sets the starting type; whatever the user changes in the view afterwards is what dismiss
        // reports.
        view.setShowType(pos);

        findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_test_mode;
    }

    public interface ShowTypeCallBack {
        void onResult(int type);
    }
}
