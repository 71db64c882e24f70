/*
 * Lets the user pick one of three gender options and returns the choice to ActivityMyInfo as an
 * activity result. onCreate inflates the layout, injects the annotated views and fills the title
 * from the launching intent. Tapping an option row records its label in infoTitle and moves a
 * single visible check image, and curr remembers which image is shown so jizhu can hide it first.
 * The right button returns infoTitle in the "secrecy" extra with result code MODIFY_KEY_SEX.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 性别
 *
 */
public class ActivitySex extends BaseActivity {


    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.right)
    Button right;

    @ViewInject(R.id.back)
    Button back;

    @ViewInject(R.id.content)
    EditText content;

    @ViewInject(R.id.secrecy)
    TextView secrecy;

    @ViewInject(R.id.boy)
    TextView boy;

    @ViewInject(R.id.girl)
    TextView girl;
    private String infoTitle;
    @ViewInject(R.id.imagesecrecy)
    private ImageView imagesecrecy;

    @ViewInject(R.id.imageboy)
    private ImageView imageboy;

    @ViewInject(R.id.imagegirl)
    private ImageView imagegirl;

    /**
     * Which check image is visible: 0 before any pick, then 1, 2 or 3 for the secrecy, boy and
     * girl rows.
     */
    private int curr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        title.setText(intent.getStringExtra("title"));
        right.setText("完成");

    }

    @Override
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.right:
                Intent intent = new Intent(this, ActivityMyInfo.class);
                // infoTitle stays null if no option was tapped, so the extra then carries null.
                intent.putExtra("secrecy", infoTitle);
                setResult(ActivityMyInfo.MODIFY_KEY_SEX, intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.secrecy:
                // jizhu must run before curr changes because it reads the old value to hide the
                // previous check; e.g. tapping boy after secrecy hides imagesecrecy (curr 1), then
                // shows imageboy and sets curr to 2.
                jizhu();
                curr = 1;
                imagesecrecy.setVisibility(View.VISIBLE);
                infoTitle = "保密";
                break;
            case R.id.boy:
                jizhu();
                curr = 2;
                imageboy.setVisibility(View.VISIBLE);
                infoTitle = "男";
                break;
            case R.id.girl:
                jizhu();
                curr = 3;
                imagegirl.setVisibility(View.VISIBLE);
                infoTitle = "女";
                break;
        }

    }

    public void jizhu(){

        if (curr==1){
            imagesecrecy.setVisibility(View.GONE);
        }else if (curr==2){
            imageboy.setVisibility(View.GONE);
        }else if (curr==3){
            imagegirl.setVisibility(View.GONE);
        }
    }
}
