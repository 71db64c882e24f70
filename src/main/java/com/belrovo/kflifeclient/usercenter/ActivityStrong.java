/*
 * Edits a short signature text and returns it to ActivityMyInfo. The launching intent supplies the
 * title and the current text, which prefills the editor. The right button validates the input and
 * only then sets the result and finishes, while back finishes without setting a result here.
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
 * 个性签名Activity
 *
 */
public class ActivityStrong extends BaseActivity {


    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.right)
    private Button right;

    @ViewInject(R.id.back)
    private Button back;

    @ViewInject(R.id.strong_edittext)
    private EditText strong_edittext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_strong);
        ViewUtils.inject(this);
        initView();
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        title.setText(intent.getStringExtra("title"));
        strong_edittext.setText(intent.getStringExtra("content"));
        right.setText("完成");
    }

    @Override
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // Each failed check shows a toast and breaks out of the switch, so the activity
                // stays open and no result is set; only the exact empty string fails here, so an
                // entry of spaces passes.
                if ("".equals(strong_edittext.getText().toString())) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                // length() counts UTF-16 chars, so up to five characters are accepted and a
                // six-character entry is rejected.
                if (strong_edittext.getText().toString().length() > 5) {
                    Toast.makeText(this, "内容不得大于五个字", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, ActivityMyInfo.class);
                intent.putExtra("strong", strong_edittext.getText().toString());
                setResult(ActivityMyInfo.MODIFY_KEY_Strong, intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }

    }
}
