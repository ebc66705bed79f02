/*
 * Shows the personal-center tab, with a login/profile row and rows for hall collections, hall
 * goods collections, messages, common questions, about and feedback. onActivityCreated binds the
 * views and then fills the avatar and nickname from stored session data through initLocalData.
 * onSupportVisible repeats that fill each time the tab becomes visible, so a login finished on
 * another screen appears on return. initLocalData stores its result in isLogin, and onClick reads
 * it to send users without a session to LoginFragment. Every screen is opened through the parent's
 * startBrotherFragment, so the parent must be a MainFragment or the cast throws.
 */
package www.zhihuatemple.com.ui.fragment.fifth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseMainFragment;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.utils.GlideUtils;
import www.zhihuatemple.com.utils.LoggerUtil;
import www.zhihuatemple.com.utils.PersonalInfoUtils;

public class FifthMainFragment extends BaseMainFragment implements View.OnClickListener {
    private RelativeLayout rl_login; //登录/注册界面
    private ImageView img_header; //头像
    private TextView tv_nick_name; //昵称
    private RelativeLayout rl_hall_collect; //展厅收藏
    private RelativeLayout rl_hall_goods_collect; //展厅商品收藏
    private RelativeLayout rl_question; //常见问题
    private RelativeLayout rl_about_us; //关于我们
    private RelativeLayout rl_feed_back; //意见反馈

    /**
     * Rewritten by every initLocalData call, so it only reflects the stored session as of the last
     * creation or visibility change.
     */
    private boolean isLogin; //默认没有登录

    private RelativeLayout rl_msg_list; //消息列表

    /**
     * Sets an empty arguments Bundle rather than leaving the arguments null.
     */
    public static FifthMainFragment newInstance() {

        Bundle args = new Bundle();

        FifthMainFragment fragment = new FifthMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_fifth, container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initLocalData writes into img_header and tv_nick_name,
        // which are null until initView finds them.
        initView(getView());
        initLocalData();
    }

    /**
     * Reads the session through PersonalInfoUtils and sets both the header row and the isLogin
     * flag that onClick depends on.
     */
    private void initLocalData() {
        // This local shadows the field, so the field is written explicitly on each branch.
        boolean isLogin = PersonalInfoUtils.isHaveSessionId(_mActivity);
        if (!isLogin) {
            this.isLogin = false;
            img_header.setImageResource(R.drawable.default_header);
            tv_nick_name.setText("登录/注册");
            return;
        }
        this.isLogin = true;
        // With a session but no stored head, img_header keeps whatever image it already shows.
        if (PersonalInfoUtils.isHaveHead(_mActivity)) {
            GlideUtils.getInstance().LoadContextCircleBitmap(_mActivity, PersonalInfoUtils.getHeader(_mActivity), img_header);
        }
        if (PersonalInfoUtils.isHaveNick(_mActivity)) {
            tv_nick_name.setText(PersonalInfoUtils.getNick(_mActivity));
        } else {
            tv_nick_name.setText("暂无昵称");
        }
    }

    private void initView(View view) {
        // The toolbar action opens SettingFragment whether or not a session exists.
        initHomeToolBar(view, true, true, R.string.home_fifth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragment) getParentFragment()).startBrotherFragment(SettingFragment.newInstance(null));
            }
        });
        rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
        img_header = (ImageView) view.findViewById(R.id.img_header);
        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        rl_hall_collect = (RelativeLayout) view.findViewById(R.id.rl_hall_collect);
        rl_hall_goods_collect = (RelativeLayout) view.findViewById(R.id.rl_hall_goods_collect);
        rl_question = (RelativeLayout) view.findViewById(R.id.rl_question);
        rl_about_us = (RelativeLayout) view.findViewById(R.id.rl_about_us);
        rl_feed_back = (RelativeLayout) view.findViewById(R.id.rl_feed_back);
        rl_msg_list = (RelativeLayout) view.findViewById(R.id.rl_msg_list);

        rl_login.setOnClickListener(this);
        rl_hall_collect.setOnClickListener(this);
        rl_hall_goods_collect.setOnClickListener(this);
        rl_question.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_feed_back.setOnClickListener(this);
        rl_msg_list.setOnClickListener(this);
    }

    /**
     * Views are matched by identity against the fields bound in initView; a view that is not one
     * of them is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == rl_question) {
            ((MainFragment) getParentFragment()).startBrotherFragment(QuestionFragment.newInstance(null));
        } else if (v == rl_about_us) {
            ((MainFragment) getParentFragment()).startBrotherFragment(AboutFragment.newInstance(null));
        } else if (v == rl_feed_back) {
            ((MainFragment) getParentFragment()).startBrotherFragment(FeedBackFragment.newInstance(null));
        } else if (v == rl_login) {
            // The login row opens the personal page with a session and the login page without one.
            if (isLogin) {
                ((MainFragment) getParentFragment()).startBrotherFragment(PersonalFragment.newInstance(null));
            } else {
                ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance(null));
            }
        } else if (v == rl_hall_collect) {
            // The collection and message rows are guarded the same way, so without a session each
            // of them opens LoginFragment.
            if (isLogin) ((MainFragment) getParentFragment()).startBrotherFragment(CollectHallFargment.newInstance());
            else ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance(null));
        } else if (v == rl_hall_goods_collect) {
            if (isLogin)
                ((MainFragment) getParentFragment()).startBrotherFragment(CollectHallGoodsFragment.newInstance(null));
            else ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance(null));
        } else if (v == rl_msg_list) {
            if (!isLogin) {
                ((MainFragment) getParentFragment()).startBrotherFragment(LoginFragment.newInstance(null));
            } else {
                ((MainFragment) getParentFragment()).startBrotherFragment(MsgListFargment.newInstance(null));
            }
        }
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Rereads stored data so the header is correct after returning from login, personal info
        // or settings.
        initLocalData();
        LoggerUtil.d("kejina ", "as");
    }
}
