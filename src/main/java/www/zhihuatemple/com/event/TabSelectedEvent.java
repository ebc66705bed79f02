package www.zhihuatemple.com.event;

/**
 * 底部栏再次选中某个 tab 时发出的事件（EventBus），position 为 tab 的位置
 */
public class TabSelectedEvent {
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
