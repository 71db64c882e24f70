/*
 * Lists every property notice handed over by ActivityProperty. initView unpacks the "list" extra
 * into list and shows it through PropertyAdApter, and back closes the screen with the slide-out
 * animation.
 */
package com.belrovo.kflifeclient.life;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.PropertyBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ActivityPropertyMore extends BaseActivity{
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.back)
    Button back;
    @ViewInject(R.id.right)
    Button right;
    private PropertyAdApter adapter;
    private List<PropertyBean.Data> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitypropertymore);
        ViewUtils.inject(this);
        initView();
    }
    @Override
    public void initView() {
        title.setText("物业通知");
        right.setText("");
        // The extra is the Object[] that ActivityProperty builds with toArray, so the array cannot
        // be cast to a Data array; each element is cast to PropertyBean.Data one by one, and an
        // empty array gives an empty list.
        Object[] cobjs = (Object[]) getIntent().getSerializableExtra("list");

        for (int i = 0; i < cobjs.length; i++) {
            //得到每一条通知
            PropertyBean.Data data = (PropertyBean.Data) cobjs[i];
            list.add(data);
        }
        adapter = new PropertyAdApter(ActivityPropertyMore.this,list);
        listview.setAdapter(adapter);
    }

    @Override
    public void onclick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
