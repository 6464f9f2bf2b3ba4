/*
 * Shows three ONU lists (online, unregistered, unmarked) in three list fragments and refills all
 * three whenever an OnuDetailMessage arrives on the default EventBus. The activity is subscribed
 * only between onStart and onStop, so a message posted while it is stopped does not reach it.
 */
package com.brarero.foh_100.ui.check;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brarero.foh_100.R;
import com.brarero.foh_100.ui.common.OnuListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The online, unregistered and unmarked ONUs of the pre-install check, as BeforeCheckFragment
 * posts them on EventBus.
 */
public class ONUDetailActivity extends AppCompatActivity {
    /**
     * Created with the activity and kept for its lifetime, so the subscriber can update them
     * without looking them up.
     */
    private final OnuListFragment onLine = new OnuListFragment();
    private final OnuListFragment unRegister = new OnuListFragment();
    private final OnuListFragment unMark = new OnuListFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onu_detail);
        // commitNow attaches the fragments before onCreate returns, so they are in place before
        // onStart registers for messages.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_on_line, onLine)
                .add(R.id.fl_un_register, unRegister)
                .add(R.id.fl_un_mark, unMark)
                .commitNow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop, because EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it updates the fragments. Each list is copied into a new
     * ArrayList<Object>; a null list in the message would throw here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnuDetail(OnuDetailMessage message) {
        onLine.updateList(new ArrayList<Object>(message.onLineList));
        unRegister.updateList(new ArrayList<Object>(message.unRegisterList));
        unMark.updateList(new ArrayList<Object>(message.unMarkList));
    }
}
