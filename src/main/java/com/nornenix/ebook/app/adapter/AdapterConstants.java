package com.nornenix.ebook.app.adapter;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;

/**
 * Describe: 常量
 */
public class AdapterConstants {
    //item宽度
    public static final int ITEM_WIDTH = DensityUtils.dp2px(280);
    //item高度
    public static final int ITEM_HEIGHT =DensityUtils.dp2px(100);
    //书籍详情评分
    public static String SCORE_TXT = ResourceUtils.getString(R.string.book_detail_score_txt);
    //评论星级
    public static String COMMENT_STAR_TXT = ResourceUtils.getString(R.string.book_comment_star_txt);
    //默认标题
    public static String DEFAULT_TITLE_TXT = ResourceUtils.getString(R.string.element_create_element_defult_title_txt);
    //最新更新
    public static String NEWEST_HINT_TXT = ResourceUtils.getString(R.string.newest_hint_txt);
    //作者
    public static String AUTHOR_TXT = ResourceUtils.getString(R.string.author_txt);
    //导入书籍标题
    public static String IMPORT_BOOK_TITLE_TXT = ResourceUtils.getString(R.string.import_book_title_txt);
    //下载失败
    public static String DOWNLOAD_FAILED_TXT = ResourceUtils.getString(R.string.download_faild_txt);
    //下载中
    public static String DOWNLOAD_DING_TXT = ResourceUtils.getString(R.string.download_ding_txt);
    //下载暂停
    public static String DOWNLOAD_PAUSE_TXT = ResourceUtils.getString(R.string.download_pause_txt);
    //下载完成
    public static String DOWNLOAD_SUCCESS_TXT = ResourceUtils.getString(R.string.download_success_txt);
    //准备开始
    public static String DOWNLOAD_PREPARE_TXT = ResourceUtils.getString(R.string.download_prepare_txt);
}
