package com.belrovo.kflifeclient.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * 系统变量Const
 *
 */
public class Const {
    //地图当前位lat lng
    public static LatLng MYLatLng;
    //广告地址
    public static String SD_AD_path = "/KFlifeClient/ad/";
    //接口地址
    public static String apiUrl = "http://center.example/api.php";
    //主接口地址
    public static String mainUrl = "http://center.example";
    //接口版本
    public static String APIVersion = "app2.0.3";
    //保存token值
    public static String TOKEN = "token";
    //保存用户名
    public static String USERNAME = "username";
    //昵称
    public static String NAME = "name";
    //保存密码
    public static String PASSWORD = "password";
    //id
    public static String ID = "ID";
    //计算距离
    public static String JUDGE = "judge";
    //复合接口
    public static String COMPOUND = "compound";
    //小区名称
    public static String COMMUNITYNAME = "communityName";

    //卡券列表
    public static String COUPON = "http://center.example/app/coupon.php";
    //附近功能
    public static String NEARBY = "http://center.example/app/shop.php";
    //用户消费记录
    public static String HISTORY = "http://center.example/app/history.php";
    //优惠卷列表
    public static String WALLET_YOUHUI = "http://center.example/app/ticket.php";

    //是否有广告展示 0 默认 不展示  1 展示广告
    public static String IS_EXIST_DISPLAY="0";

}
