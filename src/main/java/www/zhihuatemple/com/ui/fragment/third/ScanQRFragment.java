package www.zhihuatemple.com.ui.fragment.third;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import www.zhihuatemple.com.R;
import www.zhihuatemple.com.base.BaseBackFragment;

/**
 * 扫描二维码Fragment；
 */
public class ScanQRFragment extends BaseBackFragment implements View.OnClickListener {
    private Gson gson = new Gson();
    /**
     * Arguments are passed straight through to setArguments, so the caller decides what the Bundle
     * holds.
     */
    public static ScanQRFragment newInstance(Bundle args) {
        ScanQRFragment fragment = new ScanQRFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_hallgoods_detail, container, false);
        // The layout must contain a Toolbar with id toolbar, because the cast and navigation setup
        // run on it directly.
        initToolbarNav((Toolbar) view.findViewById(R.id.toolbar));
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here rather than in onCreateView because getView() only returns the inflated
        // view once onCreateView has returned.
        initView(getView());
        Bundle bundle = getArguments();
    }

    private void initView(View view) {
        initNonHomeToolBar(view,false,false, R.string.scan,null);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
