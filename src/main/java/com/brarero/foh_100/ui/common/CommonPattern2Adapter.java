/*
 * Displays a mixed list of section headings and device rows in a RecyclerView. getItemViewType
 * maps each element's runtime class to a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the element back and fills the holder. Headings are tinted by
 * comparing their text with string resources. Device rows show identifiers chosen by the device's
 * version value, PPPoE accounts, a port label and optical power readings. The Context captured
 * while creating holders is reused during binding for colour lookups, and taps on a device row go
 * to an OnItemClickListener that can be swapped at any time.
 */
package com.brarero.foh_100.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarero.foh_100.R;
import com.brarero.sdk.Const;
import com.brarero.sdk.data.RecyclerTitle;
import com.brarero.sdk.data.UserInfo;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.SharedPreferenceUtils;
import com.brarero.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the caller's list reference rather than a copy, so changes made through that reference
 * appear on the next bind, and getItemCount reads its size directly.
 */
public class CommonPattern2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Elements are expected to be RecyclerTitle or UserInfo instances, because onBindViewHolder
     * casts each one according to its view type. The empty initial list is replaced by the
     * constructor's argument.
     */
    private List<Object> objects = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Set from the parent in onCreateViewHolder and read in onBindViewHolder for the row
     * background; this works because RecyclerView creates a holder before it binds one.
     */
    private Context mContext;

    public CommonPattern2Adapter(List<Object> objects, OnItemClickListener onItemClickListener) {
        this.objects = objects;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // viewType 1 comes from getItemViewType for a RecyclerTitle element, and 2 for a UserInfo
        // element.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_common_recycle_item_title, parent, false);
            return new TitleViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_common_recycle_item_device, parent, false);

            return new UserViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            // The cast holds because a TitleViewHolder is created only for view type 1, which
            // getItemViewType returns only for RecyclerTitle elements.
            RecyclerTitle recyclerTitle = (RecyclerTitle) objects.get(position);
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;

            // Matching is by exact text against localized string resources. A type string with any
            // other wording or language falls through to the red default, while the three named
            // categories get green, blue and dark orange.
            if (recyclerTitle.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_on_line_equipment))) {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorGreen));
            } else if (recyclerTitle.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_just_on_line_equipment))) {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorblue));
            } else if (recyclerTitle.type.equals(holder.itemView.getContext().getString(R.string.common_pattern_uncfg_equipment))) {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_orange));
            } else {
                titleViewHolder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorRed));
            }
            // For example, a type equal to the online-equipment string with num 5 displays that
            // string followed by ":5".
            titleViewHolder.title.setText(recyclerTitle.type + ":" + recyclerTitle.num);

        } else if (holder instanceof UserViewHolder) {
            UserInfo userInfo = (UserInfo) objects.get(position);
            UserViewHolder userViewHolder = (UserViewHolder) holder;

            if (userInfo != null) {

                String onuId = String.valueOf(userInfo.onuId);
                String loid = userInfo.loid;
                String password = userInfo.password;
                String sn = userInfo.sn;
                String mac = userInfo.mac;
                String oltrxpwr = userInfo.oltrxpwr;
                String oltrxpwrvalue = userInfo.oltrxpwrvalue;
                String onurxpwr = userInfo.onurxpwr;
                userViewHolder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);
                LogcatUtil.d("上下线的次数" + userInfo.count);

                // A count of zero or any odd count gives white, and an even count gives gray. For
                // example, count 3 gives 3 % 2 = 1 and white, while count 4 gives gray.
                if (userInfo.count == 0) {
                    //用户上下线次数
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                            (userInfo.count % 2 == 0) ? R.color.colorGray : R.color.colorWhite));
                }

                String pppoeAccount1 = "";
                String pppoeAccount2 = "";
                String pppoeAccount3 = "";

                // Reset to visible on every bind because the 0x46 branch hides these views, and a
                // recycled holder would otherwise keep them hidden for rows of other versions.
                userViewHolder.showPPPOEAccount1.setVisibility(View.VISIBLE);
                userViewHolder.showPPPOEAccount2.setVisibility(View.VISIBLE);
                userViewHolder.showPPPOEAccount3.setVisibility(View.VISIBLE);
                userViewHolder.titlePPPOEAccount1.setVisibility(View.VISIBLE);
                userViewHolder.titlePPPOEAccount2.setVisibility(View.VISIBLE);
                userViewHolder.titlePPPOEAccount3.setVisibility(View.VISIBLE);

                // Each version value selects the ID label and the fields it fills. Fields a branch
                // does not write stay empty, whatever the holder showed before.
                userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                userViewHolder.showOnuIdTV.setText("");
                userViewHolder.showSNTV.setText("");
                userViewHolder.showPasswordTV.setText("");
                userViewHolder.showMacTV.setText("");
                userViewHolder.showPPPOEAccount1.setText("");
                userViewHolder.showPPPOEAccount2.setText("");
                userViewHolder.showPPPOEAccount3.setText("");
                // Values 0x7F, 0x42 and 0x48 fill the same fields: ONU ID, SN and password. A
                // value matching none of the branches keeps the cleared fields and the "ONU_ID："
                // label.
                if (userInfo.version == 0x7F) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                } else if (userInfo.version == 0x42) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                } else if (userInfo.version == 0x74) {
                    // Shows llid under an "LLID：" label in place of the ONU ID, and fills the MAC
                    // but not SN or password.
                    userViewHolder.titleOnuIdTV.setText("LLID：");
                    userViewHolder.showOnuIdTV.setText(userInfo.llid + "");//LLID
                    userViewHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
                } else if (userInfo.version == 0x36) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
                } else if (userInfo.version == 0x46) {
                    // Hides all three PPPoE rows, so the PPPoE text written below stays invisible.
                    // The ID field is left blank while LOID, SN, password and MAC are filled.
                    userViewHolder.showPPPOEAccount1.setVisibility(View.GONE);
                    userViewHolder.showPPPOEAccount2.setVisibility(View.GONE);
                    userViewHolder.showPPPOEAccount3.setVisibility(View.GONE);
                    userViewHolder.titlePPPOEAccount1.setVisibility(View.GONE);
                    userViewHolder.titlePPPOEAccount2.setVisibility(View.GONE);
                    userViewHolder.titlePPPOEAccount3.setVisibility(View.GONE);

                    userViewHolder.showLoidTV.setText(TextUtils.isEmpty(loid) ? "" : loid);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                    userViewHolder.showMacTV.setText(TextUtils.isEmpty(mac) ? "" : mac);
                } else if (userInfo.version == 0x48) {
                    userViewHolder.titleOnuIdTV.setText("ONU_ID：");
                    userViewHolder.showOnuIdTV.setText(TextUtils.isEmpty(onuId) ? "" : onuId);
                    userViewHolder.showSNTV.setText(TextUtils.isEmpty(sn) ? "" : sn);
                    userViewHolder.showPasswordTV.setText(TextUtils.isEmpty(password) ? "" : password);
                }

                // Version 0x36 leaves the PPPoE text empty. Every other version reads indexes
                // 0 to 2, so pppoeAccounts needs at least three entries.
                if (userInfo.version != 0x36) {
                    if (!Const.secrecy) {//不加密
                        pppoeAccount1 = userInfo.pppoeAccounts[0];
                        pppoeAccount2 = userInfo.pppoeAccounts[1];
                        pppoeAccount3 = userInfo.pppoeAccounts[2];

                    } else {
                        pppoeAccount1 = userInfo.pppoeAccounts[0];
                        pppoeAccount2 = userInfo.pppoeAccounts[1];
                        pppoeAccount3 = userInfo.pppoeAccounts[2];
                    }
                    // TextUtils.isEmpty maps null or empty entries to an empty string.
                    userViewHolder.showPPPOEAccount1.setText(TextUtils.isEmpty(pppoeAccount1) ? "" : pppoeAccount1);
                    userViewHolder.showPPPOEAccount2.setText(TextUtils.isEmpty(pppoeAccount2) ? "" : pppoeAccount2);
                    userViewHolder.showPPPOEAccount3.setText(TextUtils.isEmpty(pppoeAccount3) ? "" : pppoeAccount3);
                }

                // A new listener is attached on each bind, replacing the one from the holder's
                // previous element, and it captures this row's userInfo. It reads
                // onItemClickListener only when tapped, so a listener set later through
                // setOnItemClickListener also applies to rows already bound.
                userViewHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(userInfo);
                        }
                    }
                });

                // For example, number "3" shows "Port 3". A null or empty number hides the label
                // so it takes no space.
                if (userInfo.number != null && !"".equals(userInfo.number)) {
                    userViewHolder.tv_port.setVisibility(View.VISIBLE);
                    userViewHolder.tv_port.setText("Port " + userInfo.number);
                } else {
                    userViewHolder.tv_port.setVisibility(View.GONE);
                }

                // Readings appear only when total is non-zero and the stored optical-power
                // preference is on. In every other case both fields are cleared, so recycled rows
                // lose old readings.
                if (userInfo.total != 0) {//上线设备
                    if (!SharedPreferenceUtils.getOpticalPower()) {//不读取光功率
                        userViewHolder.show1310nmTV.setText("");
                        userViewHolder.show1490nmTV.setText("");
                    } else {
                        // The 1310 nm field is decided by StringUtil.is0 on oltrxpwrvalue but
                        // displays oltrxpwr; for example, oltrxpwr "-20.5" displays "-20.5dBm".
                        // The 1490 nm field is blank for a null or empty onurxpwr.
                        userViewHolder.show1310nmTV.setText(StringUtil.is0(oltrxpwrvalue) ? "" : oltrxpwr + "dBm");
                        userViewHolder.show1490nmTV.setText(TextUtils.isEmpty(onurxpwr) ? "" : onurxpwr + "dBm");
                    }
                } else {
                    userViewHolder.show1310nmTV.setText("");
                    userViewHolder.show1490nmTV.setText("");
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The same class checks drive the casts in onBindViewHolder. Any other element type falls
        // back to the base class's view type.
        if (objects.get(position) instanceof RecyclerTitle) {
            return 1;
        } else if (objects.get(position) instanceof UserInfo) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked view's tag, which may be null, to the listener when one is set.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v.getTag());
        }
    }

    /**
     * Holds the device-row views from main_common_recycle_item_device, so binding avoids repeated
     * view lookups.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView showOnuIdTV;
        TextView titleOnuIdTV;
        TextView showLoidTV;
        TextView showPasswordTV;
        TextView showSNTV;
        TextView showMacTV;
        TextView showOpticalPowerTV;
        TextView showSOpticalPowerTV;
        TextView show1310nmTV;
        TextView show1490nmTV;
        TextView showPPPOEAccount1;
        TextView showPPPOEAccount2;
        TextView showPPPOEAccount3;
        TextView titlePPPOEAccount1;
        TextView titlePPPOEAccount2;
        TextView titlePPPOEAccount3;
        LinearLayout viewRoot;

        TextView tv_port;//端口号

        /**
         * Each lookup runs once per created holder. An id missing from the inflated layout leaves
         * its field null, and binding then fails on the first write to that field.
         */
        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            showOnuIdTV = (TextView) itemView.findViewById(R.id.common_show_onu_id_tv);
            showLoidTV = (TextView) itemView.findViewById(R.id.common_show_loid_tv);
            showPasswordTV = (TextView) itemView.findViewById(R.id.common_show_pass_tv);
            showSNTV = (TextView) itemView.findViewById(R.id.common_show_sn_tv);
            showMacTV = (TextView) itemView.findViewById(R.id.common_show_mac_tv);
            showOpticalPowerTV = (TextView) itemView.findViewById(R.id.common_show_r_optical_power_tv);
            showSOpticalPowerTV = (TextView) itemView.findViewById(R.id.common_show_s_optical_power_tv);
            show1310nmTV = itemView.findViewById(R.id.common_show_1310_s_optical_power_tv);
            show1490nmTV = itemView.findViewById(R.id.common_show_1490_r_optical_power_tv);

            showPPPOEAccount1 = itemView.findViewById(R.id.common_show_pppoe_account_tv1);
            showPPPOEAccount2 = itemView.findViewById(R.id.common_show_pppoe_account_tv2);
            showPPPOEAccount3 = itemView.findViewById(R.id.common_show_pppoe_account_tv3);

            titlePPPOEAccount1 = itemView.findViewById(R.id.common_pppoe_account_tv1);
            titlePPPOEAccount2 = itemView.findViewById(R.id.common_pppoe_account_tv2);
            titlePPPOEAccount3 = itemView.findViewById(R.id.common_pppoe_account_tv3);

            titleOnuIdTV = itemView.findViewById(R.id.common_onu_id_tv);
            viewRoot = itemView.findViewById(R.id.view_root);

            tv_port = itemView.findViewById(R.id.tv_port);
        }
    }

    /**
     * Holds the single TextView of the heading layout.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * Replaces the listener at any time, including with null to stop click delivery.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    /**
     * Receives the UserInfo of a tapped device row typed as Object, so callers cast it back.
     */
    public interface OnItemClickListener {
        void onItemClick(Object obj);
    }
}
