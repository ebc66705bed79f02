/*
 * Holds the server base address and the relative endpoint paths for system, member, hall, article,
 * literature, music and message requests. A full address comes from HTTP_PRE followed by one of
 * the paths: each path starts with a slash and the default base has no trailing one.
 */
package www.zhihuatemple.com.api;

/**
 * @description: 接口地址！
 */
public class ApiContext {

    /**
     * Read once from the "api.base" system property when the class is initialised, falling back to
     * the default address. Setting the property after the class has loaded does not change it.
     */
    public static final String HTTP_PRE = System.getProperty("api.base", "https://app.museum-guide.example");

    public static final String UPLOAD_FILE = "/api/v1/sys/upload";

    public static final String APP_UPDATE = "/api/v1/sys/upgrade";

    public static final String FEED_BACK = "/api/v1/sys/feed_back";

    /**
     * One endpoint serves several fixed texts (about, service, privacy and common questions)
     * rather than one path per text.
     */
    public static final String SYS_ARTICLE = "/api/v1/sys/article";  //关于、服务、隐私、常见问题

    public static final String MOBILE_REGISTER = "/api/v1/member/mobile/register";

    /**
     * The path is not under the mobile group, so it is not mobile-prefixed like the register and
     * login paths around it.
     */
    public static final String VALID_CODE = "/api/v1/member/sms/valid_code";

    public static final String MOBILE_LOGIN = "/api/v1/member/mobile/login";

    public static final String WECHAT_LOGIN = "/api/v1/member/wechat/login";

    public static final String WECHAT_BIND = "/api/v1/member/wechat/bind";

    public static final String HEAD_MODIFY = "/api/v1/member/head/modify";

    public static final String NICK_MODIFY = "/api/v1/member/nick/modify";

    public static final String PWD_FIND = "/api/v1/member/pwd/find";

    public static final String PWD_MODIFY = "/api/v1/member/pwd/modify";

    public static final String HALL_LIST = "/api/v1/hall/list";

    public static final String HALL_DETAIL = "/api/v1/hall/detail";

    public static final String HALL_CHILD_LIST = "/api/v1/hall/child";

    /**
     * The article group is spelled "artcile" in every path that uses it, and the server must match
     * that exact spelling.
     */
    public static final String ARTICLE_LIST = "/api/v1/artcile/list";

    public static final String LITER_TYPE_LIST = "/api/v1/literature/type/list";

    public static final String LITER_LIST = "/api/v1/literature/list";

    public static final String MUSIC_LIST = "/api/v1/music/list";

    /**
     * Ends in "detailv" and is a separate endpoint from ARTICLE_DETAIL, used for audio and
     * building details.
     */
    public static final String MUSIC_OR_BUILDING = "/api/v1/artcile/detailv";  //音频、建筑 详情

    public static final String ARTICLE_PRAISE = "/api/v1/artcile/praise"; //点赞

    public static final String ARTICLE_COMMENT = "/api/v1/artcile/comment"; //评论 (包含文学、音频)

    public static final String ARTICLE_COMMENT_LIST = "/api/v1/artcile/comment/list"; //评论列表  (包含文学、音频)

    /**
     * There are two share-return endpoints: this one under the article group, and
     * HALL_GOODS_SHARE_RETURN under the hall goods group, whose comment also lists literature and
     * audio.
     */
    public static final String ARTICLE_SHARE_RETURN = "/api/v1/artcile/share/return"; //分享邀请注册  (包含文学、音频)

    public static final String ARTICLE_DETAIL = "/api/v1/artcile/detail";  //文学 详情

    public static final String EXHIBITION = "/api/v1/hall/exhibition";  //展会 详情

    public static final String HALL_GOODS_DETAIL = "/api/v1/hall/goods/detail";  //展品 详情

    public static final String HALL_GOODS_PRAISE = "/api/v1/hall/goods/praise";  //展品 点赞

    public static final String HALL_GOODS_COLLECT = "/api/v1/hall/goods/collect";  //展品 收藏

    public static final String HALL_GOODS_COMMENT = "/api/v1/hall/goods/comment";  //展品 评论

    public static final String HALL_GOODS_COLLECT_LIST = "/api/v1/hall/goods/collect/list";  //展品 收藏列表

    /**
     * The exhibit comment list has its own path, apart from ARTICLE_COMMENT_LIST, which covers
     * literature and audio.
     */
    public static final String HALL_GOODS_COMMENT_LIST = "/api/v1/hall/goods/comment/list"; //评论列表  (展品)

    public static final String HALL_GOODS_SHARE_RETURN = "/api/v1/hall/goods/share/return"; //分享邀请注册  (展品、文学、音频)

    public static final String HALL_COLLECT = "/api/v1/hall/collect";  //展会 收藏

    public static final String HALL_COLLECT_LIST = "/api/v1/hall/collect/list";  //展会收藏列表

    public static final String MSG_LIST = "/api/v1/msg/list"; //消息列表

}
