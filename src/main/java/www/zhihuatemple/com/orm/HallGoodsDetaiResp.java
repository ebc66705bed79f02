/*
 * Read-only detail record filled by JSON parsing: text fields, two audio strings, a focus image
 * list, four counters and two flag strings.
 */
package www.zhihuatemple.com.orm;

import java.util.List;

/**
 * 展品详情（/api/v1/hall/goods/detail），音频、建筑详情（/api/v1/artcile/detailv）也用它
 */
public class HallGoodsDetaiResp {
    /**
     * article_id is a boxed Integer and may be null, while the counters below are ints that
     * default to 0 when absent.
     */
    private Integer article_id;
    private String name;
    private String describe;
    private String cover;
    private String detail;
    private String share_url;
    /**
     * audio_cn and audio_en are independent, and either one is null when the response omits it.
     */
    private String audio_cn;
    private String audio_en;
    private List<ImageResp> focus;
    private int collect_cnt;
    private int comment_cnt;
    private int praise_cnt;
    private int share_cnt;
    /**
     * Both flags are strings, not booleans, so callers compare their text.
     */
    private String is_collect;
    private String is_praise;

    public Integer getArticle_id() {
        return article_id;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getCover() {
        return cover;
    }

    public String getDetail() {
        return detail;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getAudio_cn() {
        return audio_cn;
    }

    public String getAudio_en() {
        return audio_en;
    }

    public List<ImageResp> getFocus() {
        return focus;
    }

    public int getCollect_cnt() {
        return collect_cnt;
    }

    public int getComment_cnt() {
        return comment_cnt;
    }

    public int getPraise_cnt() {
        return praise_cnt;
    }

    public int getShare_cnt() {
        return share_cnt;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public String getIs_praise() {
        return is_praise;
    }
}
