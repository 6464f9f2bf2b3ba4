/*
 * Lists items in a vertical RecyclerView with dividers and opens a detail screen for the item the
 * user taps. onCreateView builds the list and adapter around the objects field. updateList later
 * refills that same list and toggles an empty-state layout. updateList must not run before
 * onCreateView, because the adapter and ll_empty are only assigned there.
 */
package com.brarero.foh_100.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.foh_100.mvp.point.LoidItemActivity;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.service.FunctionEnum;
import com.brarero.sdk.service.ServiceEngine;
import com.brarero.sdk.service.serviceread.FunctionReadMsg;
import com.brarero.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public class OnuListFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list object, and updateList refills it in place instead of
     * replacing it.
     */
    private List<Object> objects = new ArrayList<>();
    private CommonPattern2Adapter adapter;
    private LinearLayout ll_empty;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onu_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.common_recycler_view);
        // Uses the container's context, so this assumes the fragment is attached to a non-null
        // parent view.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(container.getContext(), RecyclerView.VERTICAL,false));
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL));
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        adapter = new CommonPattern2Adapter(objects, new CommonPattern2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object o) {
                // Sends a loiditem read request to the service before opening the detail screen.
                ServiceEngine.getServiceEngine().sendDataToService(new FunctionReadMsg(FunctionEnum.loiditem));
                // Each item must be a UserInfo; any other type throws ClassCastException here.
                UserInfo userInfo = (UserInfo)o;
                Intent intent = new Intent(getActivity(),LoidItemActivity.class);
                Bundle bundle = new Bundle();
                // The detail activity reads the user under the key "userinfo".
                bundle.putParcelable("userinfo",userInfo);
                intent.putExtras(bundle);
                LogcatUtil.d("跳转.............");
                container.getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void updateList(List<Object> objects) {
        this.objects.clear();
        this.objects.addAll(objects);
        // Clears first so the new list replaces the old contents rather than adding to them.
        adapter.notifyDataSetChanged();
        System.out.println(">>>>>>" + this.objects.size());
        // For example, passing an empty list gives size 0, so the empty-state layout is shown over
        // the list.
        if(this.objects.size()==0){
            ll_empty.setVisibility(View.VISIBLE);
        }else{
            ll_empty.setVisibility(View.GONE);
        }
    }
}
