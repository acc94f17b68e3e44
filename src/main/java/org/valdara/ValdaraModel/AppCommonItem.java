/*
 * Generic list-row holder: TYPE picks one of the int constants and datas carries whatever payload
 * objects that row type needs. The payload list is typed as Object, so a reader casts each element
 * according to TYPE, and nothing here checks that the two match. The constant values are not
 * contiguous or in declaration order, so code must compare against the named constants rather than
 * by range.
 */
package org.valdara.ValdaraModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppCommonItem implements Serializable {

    public static final int TYPE_AD = 1; // banner

    public static final int TYPE_APP_ClASSIFY = 2; // 应用分类标题
    public static final int TYPE_APP = 3;          // 普通DApp应用（无分类）
    public static final int TYPE_HOT_CLASSIFY_TITLE = 4; // 1+3分类标题
    public static final int TYPE_HOT_CLASSIFY = 5; // 1+3分类应用

    public static final int TYPE_QUICK_LINK_TITLE = 6;  //  快捷链接（1+4）
    public static final int TYPE_QUICK_LINK = 7;   // 快捷链接（1+4）

    public static final int TYPE_PRODUCT = 8;   // 产品板块（1+2KOL）
    public static final int TYPE_DEVIDE_LINE = 9;   //分割线

    public static final int TYPE_MALL_BANNER = 11;  // 游戏娱乐头部
    public static final int TYPE_MALL_MENU = 12;  // 游戏娱乐头部菜单
    public static final int TYPE_MALL_TOUTIAO = 13;  // 游戏娱乐头条
    public static final int TYPE_MALL_TITLE_BUTTOM = 14;  // 1+6多加个底部标题
    public static final int TYPE_MALL_TITLE_MORE = 15;  // 游戏娱乐"更多活动"
    public static final int TYPE_MALL_TITLE = 16;  // 游戏娱乐标题
    public static final int TYPE_MALL_SELECT = 17;  // 游戏娱乐 轮播
    public static final int TYPE_MALL_ENTERTAIN = 18;   // 娱乐一设
    public static final int TYPE_MALL_RECOMEND = 19;   // 推荐
    public static final int TYPE_MALL_TITLE_LINE = 20;   // 杂项（荐）

    public static final int TYPE_HOME_SLOGAN = 33;   // 首页搜索推荐词


    public static final int TYPE_HOME_GALLERY = 32;   // 首页专辑


    public static final int TYPE_HOME_RECOMMEND = 37;   // V推荐

    public static final int TYPE_BRAND_ONE_PLUS_THREE = 41;   // banner下接3个


    public static final int TYPE_MENU_TITLE = 51;   // V榜按钮 标题
    public static final int TYPE_MENU_ITEM = 52;   // V榜按钮  左右
    public static final int TYPE_MENU_ITEM_EXT = 53;   // V榜按钮  左右——（扩展）



    public static final int  TYPE_HOME_ONE_PLUS_THREE = 36; // 发现：一加三
    public static final int  TYPE_HOME_PINTUAN = 38; // 主页拼团
    public static final int  TYPE_HOME_MENU_AND_NEWS = 34; // 菜单与资讯
    public static final int  TYPE_HOME_ONE_PLUS_FOUR = 35;
    public static final int  TYPE_HOME_ALBUM = 31;


    /**
     * Public and mutable, and -1 matches none of the constants, so a row whose TYPE is never
     * assigned stays unclassified.
     */
    public int TYPE = -1;
    /**
     * Starts as an empty list, never null, so callers can add payloads at once; being public, it
     * can still be replaced.
     */
    public List<Object> datas = new ArrayList<>();

}
