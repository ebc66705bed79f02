/*
 * Settings screen offering logout, cache clearing and a notification row. The notification switch
 * mirrors whether the system allows this app's notifications and is refreshed each time the screen
 * becomes visible again. Tapping the notification row opens system settings rather than toggling
 * anything here. Logout clears stored personal data and returns to MainFragment.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import www.zhihuatemple.com.App;
import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.utils.CacheUtils;
import www.zhihuatemple.com.utils.PersonalInfoUtils;
import www.zhihuatemple.com.utils.ToastUtils;

public class SettingFragment extends BaseBackFragment implements View.OnClickListener {

    private TextView tv_logout;
    private RelativeLayout rl_clear_cache, rl_msg_switch;
    private Switch notification_switch;

    public static SettingFragment newInstance(Bundle bundle) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fargment_fifth_setting, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    private void initView(View view) {
        // 初始化 toolbar
        initNonHomeToolBar(view, false, true, R.string.settings, null);
        tv_logout = (TextView) view.findViewById(R.id.tv_logout);
        rl_clear_cache = (RelativeLayout) view.findViewById(R.id.rl_clear_cache);
        rl_msg_switch = (RelativeLayout) view.findViewById(R.id.rl_msg_switch);
        notification_switch = (Switch) view.findViewById(R.id.notification_switch);
        rl_clear_cache.setOnClickListener(this);
        rl_msg_switch.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        // The logout entry is made visible only when a session id is stored; otherwise the
        // layout's own visibility stands.
        if (PersonalInfoUtils.isHaveSessionId(_mActivity)) {
            tv_logout.setVisibility(View.VISIBLE);
        }

        // Reads the system notification setting through the application instance, so the switch
        // shows the real state and is never the source of it.
        if (NotificationManagerCompat.from(App.getInstance()).areNotificationsEnabled()) {
            notification_switch.setChecked(true);
        } else {
            notification_switch.setChecked(false);
        }
    }

    /**
     * Re-reads the notification setting on return, for example after the user has changed it in
     * the settings screen opened from the notification row.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (NotificationManagerCompat.from(App.getInstance()).areNotificationsEnabled()) {
            notification_switch.setChecked(true);
        } else {
            notification_switch.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_logout) {
            // Clears stored personal data first, then pops back to MainFragment.
            PersonalInfoUtils.cleanData(_mActivity);
            popTo(MainFragment.class,false);
        } else if (v == rl_clear_cache) {
            // Clears the cache through CacheUtils, then toasts a confirmation.
            CacheUtils.clear(_mActivity);
            ToastUtils.show(_mActivity, "清除缓存成功", Toast.LENGTH_SHORT);
        } else if (v == rl_msg_switch) {
            requestPermission(10010);
        }
    }

    /**
     * Build.VERSION_CODES.BASE is API level 1, so the first branch matches on every device. Both
     * branches open the general system settings screen.
     */
    protected void requestPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }
}
