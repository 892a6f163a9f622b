/*
 * Displays a list of WifiInfo entries as rows showing the SSID, a security label and a lock icon,
 * and lets the user send a password for a tapped network. setData stores the list reference and
 * refreshes the adapter, and both the adapter and each ViewHolder read that same list by position.
 * A tap opens DialogFragmentPassword for the row's SSID. Its left button passes the saved entry
 * and password to CmdTask.addDeviceToWifi. The task's callback is then posted to uiHandler to show
 * a toast once.
 */
package com.soldanix.relay.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentPassword;
import com.soldanix.skydance.bean.AddDeviceToWifiListener;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.DividerItemDecoration;
import com.me.recyclerviewlibrary.recyclerview.VerticalRecyclerView;

import java.util.List;

public class WiFiRecyclerView extends VerticalRecyclerView {
    private static final String TAG = "WiFiRecyclerView";
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the view;
     * callbacks from the add-device task are posted here before they touch the UI.
     */
    private Handler uiHandler;
    private WiFiAdapter mAdapter;
    private List<WifiInfo> mList;
    protected ISmartLinker mSnifferSmartLinker = MulticastSmartLinker.getInstance();
    private DividerItemDecoration mDividerItemDecoration;

    public WiFiRecyclerView(Context context) {
        this(context, null);
    }

    public WiFiRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WiFiRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        uiHandler = new Handler();
    }

    private void init() {
        // 分割线
        mDividerItemDecoration = new DividerItemDecoration(mContext, RecyclerView.VERTICAL, R.drawable.recycler_decoration_line);
        addItemDecoration(mDividerItemDecoration);
        mAdapter = new WiFiAdapter();
        setAdapter(mAdapter);
    }

    public void setData(List<WifiInfo> list) {
        mList = list;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class WiFiAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_wifi, viewGroup, false);
            // Replaces the inherited mContext with the parent's context. The row click later casts
            // it to Activity to reach a fragment manager, and the toast uses it, so this list must
            // live inside an Activity.
            mContext = viewGroup.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            WifiInfo wifiInfo = mList.get(i);
            String s = null;
            if (wifiInfo.SSID != null) {
                viewHolder.textView.setText(wifiInfo.SSID);

            }
            if (wifiInfo.Security != null) {
                String security = wifiInfo.Security;
                if (security != null) {
                    // The checks run from most to least specific because every WPA variant
                    // contains "WPA". For example, "WPA2PSK" maps to WPA2-PSK, "WPAPSK" to WPA-PSK
                    // and a plain "WPA" to WPA, while any other value leaves s null.
                    if (security.contains("WPA2PSK")) {
                        s = "WPA2-PSK";
                    } else if (security.contains("WPAPSK")) {
                        s = "WPA-PSK";
                    } else if (security.contains("WPA")) {
                        s = "WPA";
                    }

                }
            }
            // Both branches set the label and the lock because row views are recycled; without the
            // else, a row with no recognised security would keep the previous row's lock icon and
            // text.
            if (s != null) {
                viewHolder.cap.setText(s);
                viewHolder.lock.setVisibility(VISIBLE);
            } else {
                viewHolder.lock.setVisibility(GONE);
                viewHolder.cap.setText("");
            }
        }


        @Override
        public int getItemCount() {
            return (mList != null) ? mList.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int addDeviceCount;
        private TextView textView;
        private TextView cap;
        private ImageView lock;
        private WifiInfo mWifiBean;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.recycler_wifi_text);
            cap = (TextView) v.findViewById(R.id.recycler_wifi_cap);
            lock = (ImageView) v.findViewById(R.id.recycler_wifi_lock);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes the same list the adapter bound, and the chosen entry is
            // kept in mWifiBean for the dialog callback below.
            int i = getLayoutPosition();
            mWifiBean = mList.get(i);
            new DialogFragmentPassword().show(((Activity)mContext).getFragmentManager(), TAG, editWiFiListener, mWifiBean.SSID);
        }

        private DialogFragmentPassword.DialogFragmentLeftRightListener editWiFiListener = new DialogFragmentPassword.DialogFragmentLeftRightListener() {
            @Override
            public void onClickLeft(DialogFragment fragment, String ssid, String password) {
                // A null password is replaced by an empty string before it goes to the task.
                if (password == null) {
                    password = "";
                }
                // Arms the one-shot toast: the callback shows it only while this is above zero and
                // then clears it, so repeated callbacks after one confirm give a single toast.
                addDeviceCount = 1;
                // Sends the entry saved in onClick, not the ssid argument handed back by the
                // dialog.
                CmdTask.getInstance().addDeviceToWifi(mWifiBean, password, addDeviceToWifiListener);
                fragment.dismiss();
            }

            @Override
            public void onClickRight(DialogFragment fragment) {
                fragment.dismiss();
            }

            private AddDeviceToWifiListener addDeviceToWifiListener = new AddDeviceToWifiListener() {
                @Override
                public void onAddDeviceToWifiCallback() {
                    // Posting to uiHandler runs the toast on the thread that created this view,
                    // whichever thread invokes the callback.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (addDeviceCount > 0) {
                                addDeviceCount = 0;
                                Toast.makeText(mContext, getResources().getString(R.string.set_ssid_and_password), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            };
        };
    }
}
