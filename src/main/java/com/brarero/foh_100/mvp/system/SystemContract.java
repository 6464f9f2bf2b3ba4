package com.brarero.foh_100.mvp.system;

import com.brarero.sdk.service.command.reply.GetCardInfoReply;

/**
 * 系统信息界面的视图与业务
 */
public interface SystemContract {
    interface View {
        void setPersenter(Persenter persenter);

        void showData(GetCardInfoReply reply);
    }

    interface Persenter {
        void start();

        void detach();
    }
}
