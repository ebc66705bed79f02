/*
 * Read-only holder of one article's content string, set by no code here.
 */
package www.zhihuatemple.com.orm;

/**
 * 系统文章（关于、服务、隐私为 HTML 片段，常见问题为网址）
 */
public class SysArticleResp {
    private String content;

    public String getContent() {
        return content;
    }
}
