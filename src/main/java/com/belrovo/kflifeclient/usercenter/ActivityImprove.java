/*
 * Shows a screen with two image entries. Each opens ActivityWebView on a server page, passing a
 * display title and a URL that carries the stored session token. The back button closes the
 * screen.
 */
package com.belrovo.kflifeclient.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.BaseActivity;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.Const;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActivityImprove extends BaseActivity{
	@ViewInject(R.id.suggestion)
	private ImageView suggestion;
	@ViewInject(R.id.examine)
	private ImageView examine;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back)
	private Button back;
	@ViewInject(R.id.right)
	private Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_improve);
		
		// Injection must follow setContentView because the annotated views are looked up in the
		// inflated layout; otherwise initView would dereference null fields.
		ViewUtils.inject(this);
		
		initView();
	}

	@Override
	public void initView() {
		title.setText("参与改进");
		// The right header button is left in place but given empty text instead of being hidden.
		right.setText("");
	}

	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.suggestion:
			Intent it = new Intent(ActivityImprove.this, ActivityWebView.class);
			it.putExtra("title", "意见反馈");
			// The token is read from shared preferences; if none is stored, Java string
			// concatenation appends the text "null" to the query.
			it.putExtra("url", "http://center.lifeapp.example/app/feedback.php?token=" + MyApplication.sp.getString(Const.TOKEN, null));
			startActivity(it);
			// The slide transition is applied right after startActivity so it governs this launch;
			// both entries use the same pair.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.examine:
			Intent itt = new Intent(ActivityImprove.this, ActivityWebView.class);
			itt.putExtra("title", "调查问卷");
			itt.putExtra("url", "http://center.lifeapp.example/app/survey.php?token=" + MyApplication.sp.getString(Const.TOKEN, null));
			startActivity(itt);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

}
