/*
 * Hosts the single fragment stack and passes two results that only an Activity receives on to the
 * profile page: the paths chosen in the image picker and the answers to storage-permission
 * requests. It also owns the MusicService instance, creating it in onCreate and stopping its
 * player in onDestroy.
 */
package www.zhihuatemple.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;
import www.zhihuatemple.com.service.MusicService;
import www.zhihuatemple.com.ui.fragment.MainFragment;
import www.zhihuatemple.com.ui.fragment.fifth.PersonalFragment;

/**
 * 唯一的 Activity: 承载 Fragment 栈 (根为 MainFragment, 底部五个标签)
 */
public class MainActivity extends SupportActivity {
    /** 个人资料页选头像: MultiImageSelector 的请求码与返回的路径列表 */
    private static final int REQUEST_IMAGE = 2;
    private static final String EXTRA_SELECT_RESULT = "select_result";
    /** 个人资料页经由本 Activity 申请读存储权限的请求码 */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    /** 音乐播放服务 (MusicListenerFargment 使用) */
    public MusicService musicService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        musicService = new MusicService(this);

        // After a configuration change or a state restore, the fragment manager already holds
        // MainFragment, so loading it again would stack a second root.
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data is handled here; a cancelled picker or any
        // other request code is left to the super call.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_SELECT_RESULT);
            PersonalFragment personalFragment = findFragment(PersonalFragment.class);
            // Only the first path is used, and if the profile page is no longer in the stack the
            // result is dropped.
            if (paths != null && !paths.isEmpty() && personalFragment != null) {
                // 选中的头像交给个人资料页上传 (onNewBundle 读取 "pic_str")
                Bundle bundle = new Bundle();
                bundle.putString("pic_str", paths.get(0));
                personalFragment.putNewBundle(bundle);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards storage-permission results to the profile page, which asked through this
        // Activity; other request codes are not forwarded.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            PersonalFragment personalFragment = findFragment(PersonalFragment.class);
            if (personalFragment != null) {
                personalFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player while the Activity is being destroyed, so audio does not
        // keep playing without it.
        if (musicService != null) {
            musicService.stopMediaPlayer();
        }
        super.onDestroy();
    }
}
