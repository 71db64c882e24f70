/*
 * Static helpers shared across the screens. Token renewal and the version check send asynchronous
 * POSTs to Const.apiUrl and do their work in the callbacks: renewal writes login fields to
 * MyApplication's preferences, and the version check shows a dialog. The list height helpers
 * inflate and measure every adapter item so that a ListView inside a ScrollView can be sized to
 * its whole content. The date helpers create a new SimpleDateFormat on each call and format in the
 * default time zone.
 */
package com.belrovo.kflifeclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belrovo.kflifeclient.ActivityLogin;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.bean.LoginBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具方法
 */
public class utils {

	// 提示
	public static void t(String msg) {
		// Uses the application context, so callers need no live activity.
		Toast.makeText(MyApplication.getinstance(), msg, Toast.LENGTH_SHORT).show();
	}

	// 日志
	public static void l(String msg) {
		// The concatenation turns a null msg into the text "null".
		Log.i("kflifeclient", "" + msg);
	}

	// json转实体，格式错误返回null
	public static <T> T json2Bean(String json, Class<T> cls) {
		try {
			// Any Gson failure becomes null, so callers must check the result before use.
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * code 1001 表示token失效：用保存的账号密码重新登录并保存新token，没有保存的账号则转到登录页
	 */
	public static void auto_Login(int code, final Activity activity) {
		// Only 1001 does anything, so callers can pass any nonzero code unchecked.
		if (code != 1001) {
			return;
		}
		String username = MyApplication.sp.getString(Const.USERNAME, null);
		String password = MyApplication.sp.getString(Const.PASSWORD, null);
		// Without both stored credentials, no request is made and the login screen opens at once.
		if (username == null || password == null) {
			toLogin(activity);
			return;
		}
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "user_login");
		para.addBodyParameter("username", username);
		para.addBodyParameter("v", Const.APIVersion);
		para.addBodyParameter("password", password);
		para.addBodyParameter("format", "json");
		// The request runs asynchronously and auto_Login returns immediately. The caller's own
		// request is not repeated here, and a network failure does nothing.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoginBean result = json2Bean(responseInfo.result, LoginBean.class);
						// A parse failure, a nonzero code or missing data all send the user to the
						// login screen.
						if (result == null || result.getCode() != 0 || result.getData() == null) {
							toLogin(activity);
							return;
						}
						LoginBean.Data data = result.getData();
						// The raw response is kept along with the single fields, and all of them
						// are written by one commit.
						MyApplication.editor.putString("user_login", responseInfo.result);
						MyApplication.editor.putString(Const.TOKEN, data.getToken());
						MyApplication.editor.putString(Const.IS_EXIST_DISPLAY, data.getIs_exist_display());
						MyApplication.editor.putString(Const.NAME, data.getName());
						MyApplication.editor.putString(Const.COMMUNITYNAME, data.getCompound_name());
						MyApplication.editor.putString(Const.ID, data.getId());
						// 是否是商家
						MyApplication.editor.putString(Const.JUDGE, "1".equals(data.getShop()) ? "0" : "1");
						MyApplication.editor.commit();
					}
				});
	}

	private static void toLogin(Activity activity) {
		// A null activity means no navigation takes place.
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, ActivityLogin.class);
		intent.putExtra("flag", "other");
		activity.startActivity(intent);
	}

	/**
	 * 检查新版本，有新版本时弹框，确定后打开下载地址
	 */
	public static void update_version(final Context context) {
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "app_version");
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Const.apiUrl, para, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					JSONObject data = obj.optJSONObject("data");
					// A missing or non-numeric code counts as -1 and stops the check, and so does
					// a missing data object.
					if (obj.optInt("code", -1) != 0 || data == null) {
						return;
					}
					int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// The dialog appears only when the server's version_code is strictly greater
					// than the installed one. For example, server 12 against installed 12 returns
					// quietly, while 13 shows the dialog. It is also skipped when the activity is
					// already finishing.
					if (data.optInt("version_code") <= versionCode
							|| context instanceof Activity && ((Activity) context).isFinishing()) {
						return;
					}
					final String url = data.optString("url");
					new AlertDialog.Builder(context).setTitle("发现新版本 " + data.optString("version_name"))
							.setMessage(data.optString("content"))
							.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
							}).setNegativeButton("以后再说", null).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Whether the link points to the app's own host (that of Const.mainUrl), the only one the token is sent to. */
	public static boolean isAppHost(String link) {
		// Hosts are compared exactly, so a subdomain counts as a different host. A relative link
		// has a null host and gives false.
		return Uri.parse(Const.mainUrl).getHost().equals(Uri.parse(link).getHost());
	}

	// 手机号
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 1 followed by a digit from 3 to 9. A number
		// starting with 12, or one with a country prefix, fails.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	// 保存图片到文件
	public static boolean saveBitmap2file(Bitmap bmp, String path) {
		try {
			File file = new File(path);
			// A bare file name has no parent directory. The resulting exception is caught and the
			// method returns false.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Only a lowercase ".png" suffix selects PNG; everything else, ".PNG" included, is
			// written as JPEG at quality 100.
			boolean ok = bmp.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// SD卡根目录
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	// 屏幕宽度(px)
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 列表项的测量宽度，即屏幕宽度
	public static int getWidth(Context context) {
		return getScreenWidth(context);
	}

	// 把未显示的view画成图片
	public static Bitmap getViewBitmap(View view) {
		// An unspecified spec lets the view measure at its own wanted size, because the view has
		// never been laid out by a parent.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Each side is at least 1 because Bitmap.createBitmap rejects zero sizes, which an empty
		// view would otherwise produce.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// ListView嵌套在ScrollView中时，按全部子项设置高度
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// With an unspecified width, items that wrap text can measure shorter than they draw. The
		// overload below measures at an exact width instead.
		setHeight(listView, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	// 按给定宽度测量子项
	public static void setListViewHeightBasedOnChildren(ListView listView, int width) {
		setHeight(listView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
	}

	// 设置高度后滚回ScrollView顶部
	public static void setListViewHeightBasedOnChildrenScroll(ListView listView, ScrollView scroll) {
		setListViewHeightBasedOnChildren(listView);
		// Scrolling back to the top undoes the jump that the ScrollView can make after the list
		// grows.
		scroll.smoothScrollTo(0, 0);
	}

	/**
	 * Each item comes from adapter.getView with no recycled view and is measured with the given
	 * width and unbounded height. The heights are summed, and one divider is added per gap. For
	 * example, 3 items of 100 px with 2 px dividers give 300 + 2 * 2 = 304. A null adapter leaves
	 * the height unchanged, and no items give 0. Call it again after the data changes.
	 */
	private static void setHeight(ListView listView, int widthSpec) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	// 秒 -> 日期时间
	public static String LongToDate(long seconds) {
		// The argument is in seconds, unlike the helpers below, which take milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	// 毫秒 -> 2015-06-01 12:30:00
	public static String getYearDateHourMinSS(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	// 毫秒 -> 2015-06-01
	public static String getYearDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	// 毫秒 -> 123000（文件名用）
	public static String getHourMinSS(long time) {
		return new SimpleDateFormat("HHmmss").format(new Date(time));
	}

	// 毫秒 -> 20150601（目录名用）
	public static String getYHourMinSS(long time) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
	}

	// 字节转十六进制字符串，如 "02 01 1A"
	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// The & 0xFF makes a negative byte such as -1 print as FF. Each byte gets a trailing
			// space, and trim removes the last one.
			sb.append(String.format("%02X ", b[i] & 0xFF));
		}
		return sb.toString().trim();
	}
}
