/*
 * Shows a screen of local-service categories and sends each tap to a shared nearby search screen.
 * onCreate inflates the layout, fills the three annotated header views through xUtils injection,
 * then has initView set the header text and hide the right button. onclick switches on the tapped
 * view's id. The back button closes the screen with a rightward slide, and each category id starts
 * ActivityNearbySearch with a "title" string extra naming that category, followed by a leftward
 * slide. The only state is the injected header views, which are filled once during onCreate.
 */
package com.belrovo.kflifeclient.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Category hub screen where each category id maps to one fixed label string, and that label is the
 * only thing passed on to tell the search screen which category was picked.
 */
public class ActivityConvenience extends BaseActivity {
    /**
     * Header text view filled by ViewUtils.inject from R.id.title; it is null until inject runs,
     * so nothing may touch it earlier in onCreate.
     */
    @ViewInject(R.id.title)
    TextView title;
    /**
     * Back button in the header; its taps are handled by the R.id.back case in onclick, and no
     * listener is attached to it in this class.
     */
    @ViewInject(R.id.back)
    Button back;
    /**
     * Right-hand header button, hidden by initView because this screen gives it no action; its id
     * has no case in onclick.
     */
    @ViewInject(R.id.right)
    Button right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenience);
        ViewUtils.inject(this);// 初始化注解和类成员
        initView();
    }

    @Override
    public void initView() {
        title.setText("便民");
        right.setVisibility(View.GONE);

    }

    @Override
    public void onclick(View view) {
        switch (view.getId()) {

            case R.id.back:
                // Calling finish followed immediately by overridePendingTransition replaces the
                // default close animation with a slide out to the right, which mirrors the
                // leftward slide used when a category is opened.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.yinhang:
                // The "title" key must match the key ActivityNearbySearch reads. The value serves
                // as both the label and the category to search, so editing one of these strings
                // changes what the next screen receives.
                Intent intentyinhang = new Intent(this, ActivityNearbySearch.class);
                intentyinhang.putExtra("title", "银行");
                startActivity(intentyinhang);
                // overridePendingTransition only takes effect when called right after
                // startActivity, so it must stay directly below it in every case.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.zhengfu:
                Intent intentzhengfu = new Intent(this, ActivityNearbySearch.class);
                intentzhengfu.putExtra("title", "政府");
                startActivity(intentzhengfu);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.jiedaoban:
                Intent intentjiedaoban = new Intent(this, ActivityNearbySearch.class);
                intentjiedaoban.putExtra("title", "街道办");
                startActivity(intentjiedaoban);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.paichusuo:
                Intent intentpaichusuo = new Intent(this, ActivityNearbySearch.class);
                intentpaichusuo.putExtra("title", "派出所");
                startActivity(intentpaichusuo);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.fayuan:
                Intent intentfayuan = new Intent(this, ActivityNearbySearch.class);
                intentfayuan.putExtra("title", "法院");
                startActivity(intentfayuan);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.yiyuan:
                Intent intentyiyuan = new Intent(this, ActivityNearbySearch.class);
                intentyiyuan.putExtra("title", "医院");
                startActivity(intentyiyuan);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.yaodian:
                Intent intent_yaodian = new Intent(this, ActivityNearbySearch.class);
                intent_yaodian.putExtra("title", "药店");
                startActivity(intent_yaodian);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.xuexiao:
                Intent intent_xuexiao = new Intent(this, ActivityNearbySearch.class);
                intent_xuexiao.putExtra("title", "学校");
                startActivity(intent_xuexiao);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.meishi:
                Intent intent_meishi = new Intent(this, ActivityNearbySearch.class);
                intent_meishi.putExtra("title", "美食");
                startActivity(intent_meishi);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // The cases from here on follow the same pattern, so adding a category means adding a
            // view id to the layout plus a case here with its label and the same transition call.
            case R.id.bianlidian:
                Intent intent_bianlidian = new Intent(this, ActivityNearbySearch.class);
                intent_bianlidian.putExtra("title", "便利店");
                startActivity(intent_bianlidian);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.kafeidian:
                Intent intent_kafeidian = new Intent(this, ActivityNearbySearch.class);
                intent_kafeidian.putExtra("title", "咖啡店");
                startActivity(intent_kafeidian);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.jiuba:
                Intent intent_jiuba = new Intent(this, ActivityNearbySearch.class);
                intent_jiuba.putExtra("title", "酒吧");
                startActivity(intent_jiuba);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ktv:
                Intent intent_ktv = new Intent(this, ActivityNearbySearch.class);
                intent_ktv.putExtra("title", "KTV");
                startActivity(intent_ktv);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.muzu:
                Intent intent_muzu = new Intent(this, ActivityNearbySearch.class);
                intent_muzu.putExtra("title", "沐足");
                startActivity(intent_muzu);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.meirong:
                Intent intent_meirong = new Intent(this, ActivityNearbySearch.class);
                intent_meirong.putExtra("title", "美容");
                startActivity(intent_meirong);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.meifa:
                Intent intent_meifa = new Intent(this, ActivityNearbySearch.class);
                intent_meifa.putExtra("title", "美发");
                startActivity(intent_meifa);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.zhuangxiushutong:
                Intent intent_zhuangxiushutong = new Intent(this, ActivityNearbySearch.class);
                intent_zhuangxiushutong.putExtra("title", "装修疏通");
                startActivity(intent_zhuangxiushutong);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.jiadianqingxi:
                Intent intent_jiadianqingxi = new Intent(this, ActivityNearbySearch.class);
                intent_jiadianqingxi.putExtra("title", "家电清洗");
                startActivity(intent_jiadianqingxi);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.jiesuokaisuo:
                Intent intent_jiesuokaisuo = new Intent(this, ActivityNearbySearch.class);
                intent_jiesuokaisuo.putExtra("title", "解锁开锁");
                startActivity(intent_jiesuokaisuo);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.banjia:
                Intent intent_banjia = new Intent(this, ActivityNearbySearch.class);
                intent_banjia.putExtra("title", "搬家");
                startActivity(intent_banjia);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.xiyihuli:
                Intent intent_xiyihuli = new Intent(this, ActivityNearbySearch.class);
                intent_xiyihuli.putExtra("title", "洗衣护理");
                startActivity(intent_xiyihuli);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.chongwu:
                Intent intent_chongwu = new Intent(this, ActivityNearbySearch.class);
                intent_chongwu.putExtra("title", "宠物");
                startActivity(intent_chongwu);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.kuaidiwuliu:
                Intent intent_kuaidiwuliu = new Intent(this, ActivityNearbySearch.class);
                intent_kuaidiwuliu.putExtra("title", "快递物流");
                startActivity(intent_kuaidiwuliu);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Like every other category case, this one does not finish the activity, so pressing
            // back on the search screen returns here.
            case R.id.qinzi:
                Intent intent_qinzi = new Intent(this, ActivityNearbySearch.class);
                intent_qinzi.putExtra("title", "亲子");
                startActivity(intent_qinzi);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            // Unmatched ids are ignored silently and no error is reported.
            default:
                break;
        }

    }


}
