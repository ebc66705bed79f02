/*
 * Single-method callback that carries a hall's number and name as two strings.
 */
package www.zhihuatemple.com.listener;

/**
 * 导览图弹窗（EyeDialog）被点击时的回调：佛堂编号与名称
 */
public interface EyeDialogListener {
    void onItemClickListener(String hall_no, String hall_name);
}
