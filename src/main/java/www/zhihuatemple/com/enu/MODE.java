package www.zhihuatemple.com.enu;

/**
 * 列表请求的方式：DOWN 下拉刷新（替换列表），UP 上拉加载更多（追加到列表）
 */
public enum MODE {
    DOWN, UP
}
