/*
 * Shows a flat list of UserInfo entries in a RecyclerView using the device row layout, and fills
 * only ONU ID, LOID, password, SN and MAC. When a holder is created, its root view gets the
 * adapter as click listener. Binding stores the entry as that view's tag, and onClick hands the
 * tag to the OnItemClickListener, so a tap delivers the element most recently bound to that row.
 */
package com.brarero.foh_100.ui.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonPatternAdapter extends RecyclerView.Adapter<CommonPatternAdapter.UserViewHolder> implements View.OnClickListener {
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list itself.
     */
    private List<UserInfo> mUserInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * With this constructor no listener is set, and taps are ignored until setOnItemClickListener
     * supplies one.
     */
    public CommonPatternAdapter(List<UserInfo> mUserInfos) {
        this.mUserInfos = mUserInfos;
    }

    public CommonPatternAdapter(List<UserInfo> mUserInfos, OnItemClickListener onItemClickListener) {
        this.mUserInfos = mUserInfos;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_common_recycle_item_device, parent, false);
        // Registered once per holder. The tag set in onBindViewHolder tells onClick which element
        // the row currently shows.
        v.setOnClickListener(this);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        UserInfo userInfo = mUserInfos.get(position);
        // Set before the null check, so a null element leaves a null tag and a tap passes null to
        // the listener.
        holder.itemView.setTag(userInfo);

        if (userInfo != null) {
            String onuId = String.valueOf(userInfo.onuId);
            String loid = userInfo.loid;
            String password = userInfo.password;
            String sn = userInfo.sn;
            String mac = userInfo.mac;

            holder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
            holder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);
            holder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
            holder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
            holder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
        } else {
            // Clears every field so a recycled holder shows no data from its previous element.
            holder.showOnuIdTV.setText("");
            holder.showLoidTV.setText("");
            holder.showPasswordTV.setText("");
            holder.showSNTV.setText("");
            holder.showMacTV.setText("");
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Returns the default type for every position, so all rows share one holder kind.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mUserInfos.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v.getTag());
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView showOnuIdTV;
        TextView showLoidTV;
        TextView showPasswordTV;
        TextView showSNTV;
        TextView showMacTV;
        TextView showOpticalPowerTV;
        TextView showSOpticalPowerTV;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            showOnuIdTV = (TextView) itemView.findViewById(R.id.common_show_onu_id_tv);
            showLoidTV = (TextView) itemView.findViewById(R.id.common_show_loid_tv);
            showPasswordTV = (TextView) itemView.findViewById(R.id.common_show_pass_tv);
            showSNTV = (TextView) itemView.findViewById(R.id.common_show_sn_tv);
            showMacTV = (TextView) itemView.findViewById(R.id.common_show_mac_tv);
            showOpticalPowerTV = (TextView) itemView.findViewById(R.id.common_show_r_optical_power_tv);
            showSOpticalPowerTV = (TextView) itemView.findViewById(R.id.common_show_s_optical_power_tv);

        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    /**
     * Receives the tag of the tapped row, which is the bound UserInfo or null.
     */
    public interface OnItemClickListener {
        void onItemClick(Object obj);
    }
}
