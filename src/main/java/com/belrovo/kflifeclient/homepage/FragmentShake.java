/*
 * Sends a coupon request when the phone is shaken hard and, if the server returns a coupon, shows
 * its image and opens its page on tap. The accelerometer listener is registered in onResume and
 * removed in onPause, so shakes count only while the fragment is resumed. A strong enough shake
 * that ButtonTimeUtil.isFastDoubleClick_3000 does not hold back calls initShake, plays the shake
 * animation and vibrates. initShake posts the request with the saved token and, when known, the
 * location. The callback shows the first coupon returned or passes a non-zero code to
 * utils.auto_Login.
 */
package com.belrovo.kflifeclient.homepage;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.belrovo.kflifeclient.ActivityWebView;
import com.belrovo.kflifeclient.MyApplication;
import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.bean.ShakeCouponBean;
import com.belrovo.kflifeclient.utils.ButtonTimeUtil;
import com.belrovo.kflifeclient.utils.Const;
import com.belrovo.kflifeclient.utils.utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

@SuppressLint("NewApi")
/**
 * 摇一摇优惠卷
 */
public class FragmentShake extends Fragment {

	@ViewInject(R.id.coupons)
	ImageView coupons;

	@ViewInject(R.id.shake)
	ImageView shake;

	/**
	 * Set in initView, which runs from onCreateView, so onResume and onPause can rely on them
	 * afterward.
	 */
	SensorManager sensorManager = null;
	Vibrator vibrator = null;
	SensorListener sensorListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shake, null);
		ViewUtils.inject(this, v);
		initView(v);
		return v;
	}

	private void initView(View v) {
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		sensorListener = new SensorListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(sensorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	class SensorListener implements SensorEventListener {

		// 当传感器精度改变时系统调用
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void onSensorChanged(SensorEvent event) {

			// 传感器信息改变时执行该方法
			float[] values = event.values;
			int sensorType = event.sensor.getType();

			// 这里我们可以得到数据，然后根据需要来处理
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// Fires when any one axis exceeds 17 m/s²; gravity alone gives about 9.8 on the
				// down axis, so holding the phone still does not trigger it.
				if (Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17
						|| Math.abs(values[2]) > 17) {
					Log.d("sensor x ", "============ values[0] = " + values[0]);
					Log.d("sensor y ", "============ values[1] = " + values[1]);
					Log.d("sensor z ", "============ values[2] = " + values[2]);
					// 摇动手机后,使手机震动1秒
					
					if(!ButtonTimeUtil.isFastDoubleClick_3000()){//不做快速处理
						// The request is sent before the animation and vibration start, so it is
						// already under way while they play.
						initShake();
						 Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.shake);
						 LinearInterpolator lin = new LinearInterpolator();  
						    operatingAnim.setInterpolator(lin);  
						    shake.startAnimation(operatingAnim);
						    vibrator.vibrate(1000);	
					}
					
					
				}
			}
		}
	}
	
	/**
	 * A message with what 1 sends another coupon request; any other what is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				initShake();
				break;

			default:
				break;
			}
		}
	};
	
	public void initShake() {
		// token is null when no login has been saved, and it is still added as a parameter below.
		String token = MyApplication.sp.getString(Const.TOKEN, null);
		RequestParams para = new RequestParams();
		para.addBodyParameter("method", "coupon_shake");
		para.addBodyParameter(Const.TOKEN, token);
		// Longitude and latitude are sent only once Const.MYLatLng has been set; until then the
		// request carries no location.
		if (Const.MYLatLng != null) {
			para.addBodyParameter("lng", Const.MYLatLng.longitude + "");
			para.addBodyParameter("lat", Const.MYLatLng.latitude + "");
		}
		para.addBodyParameter("format", "json");
		para.addBodyParameter("v", Const.APIVersion);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.apiUrl, para,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// A failed request changes nothing on screen.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A reply that lands after the fragment has left its activity is dropped.
						if (getActivity() == null) {
							return;
						}
						final ShakeCouponBean Result = utils.json2Bean(
								responseInfo.result, ShakeCouponBean.class);
						// A null bean from json2Bean is ignored.
						if (Result == null) {

						} else if (Result.getCode() == 0) {
							// Code 0 with no coupons leaves the screen as it was; with one or
							// more, only the first is shown.
							if(null != Result.getData() && !Result.getData().isEmpty()){
								utils.t("找到一张优惠券");
								coupons.setVisibility(View.VISIBLE);
								BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
								bitmapUtils.display(coupons, Result.getData().get(0).getImage());
								coupons.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										 Intent intent_lingqu = new Intent(
												 getActivity(), ActivityWebView.class);
										 intent_lingqu.putExtra("title", "优惠券");
										 // The token is read again at click time, with "" as
										 // default: token "abc" and coupon "7" give Const.COUPON +
										 // "?token=abc&id=7".
										 intent_lingqu.putExtra(
												 "url",
												 Const.COUPON
												 + "?token="
												 + MyApplication.sp.getString(
														 Const.TOKEN,
														 "")+"&id="+Result.getData().get(0).getCoupon());
										 startActivity(intent_lingqu);
										 getActivity().overridePendingTransition(
												 R.anim.push_left_in,
												 R.anim.push_left_out);
									}
								});
							}
						} else {
							// Every non-zero code goes to utils.auto_Login together with the
							// current activity.
							utils.auto_Login(Result.getCode(), getActivity());
						}
					}
				});
	}
}
