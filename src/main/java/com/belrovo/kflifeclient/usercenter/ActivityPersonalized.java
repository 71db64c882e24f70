/*
 * Lets the user edit a personal signature. The caller passes the title and the current text as
 * extras. Tapping the right button sends back any non-empty text under the extra "personalized"
 * with result code ActivityMyInfo.MODIFY_KEY_Personalized.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 个性签名修改界面
 */
public class ActivityPersonalized extends BaseActivity {
    @ViewInject(R.id.back)
    private Button back;
    @ViewInject(R.id.right)
    private Button right;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.personalized_edittext)
    private EditText personalized_edittext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_personalized);
        ViewUtils.inject(this);
        initView();
    }
    /**
     * 初始化操作
     */
    @Override
    public void initView() {
        // 获取传递过来的数据，并且分别将他们设置到相应的控件
        Intent intent=getIntent();
        title.setText(intent.getStringExtra("title"));
        personalized_edittext.setText(intent.getStringExtra("content"));
        right.setText("完成");
    }
    /**
     * 所有控件的点击操作
     */
    @Override
    public void onclick(View v) {
        switch (v.getId()){
            //完成按钮
            case R.id.right:
            // Only the exact empty string is refused. The text isn't trimmed, so spaces alone
            // count as content.
            if("".equals(personalized_edittext.getText().toString())){
                //如果输入内容为空，则提示操作失败
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
            }else{
                // This Intent is never used to start ActivityMyInfo. setResult only hands its
                // extras back to the activity that launched this one.
                Intent intent=new Intent(ActivityPersonalized.this,ActivityMyInfo.class);
                intent.putExtra("personalized", personalized_edittext.getText().toString());
                setResult(ActivityMyInfo.MODIFY_KEY_Personalized, intent);
                finish();
            }
                break;
            case R.id.back:
                // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and
                // no data.
                finish();
                break;
        }
    }
}
