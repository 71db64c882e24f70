/*
 * Runs a tap-to-toggle Bluetooth LE scan and places a button on screen for each distinct beacon id
 * it finds. A tap on the radar image starts a session, or else ends it and undoes those steps;
 * radarFlag decides which. Starting switches Bluetooth on, clears earlier ids and buttons, starts
 * the wave and spin animations and calls scanLeDevice(true). If Bluetooth is still switching on,
 * mStateReceiver starts the pending scan once it is on, and a one-minute handler timeout ends any
 * scan. mLeScanCallback turns each advertisement into an id and adds its button on the UI thread;
 * tapping a button opens ActivitySignInfoNew2 for that id.
 */
package com.belrovo.kflifeclient.homepage;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovo.kflifeclient.R;
import com.belrovo.kflifeclient.utils.utils;
import com.belrovo.kflifeclient.widget.CircleWaveView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

@SuppressLint("NewApi")
/** 类描述:surprise 雷达 */
public class FragmentRadar extends Fragment {
	@ViewInject(R.id.radar)
	ImageView radar;
	@ViewInject(R.id.text)
	TextView text;
	@ViewInject(R.id.wave)
	CircleWaveView wave;
	@ViewInject(R.id.layout)
	RelativeLayout layout;
	/**
	 * true means idle and the next radar tap starts a session; false means a session is showing
	 * and the next tap ends it.
	 */
	private boolean radarFlag = true;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set from scanLeDevice(true) until the timeout or scanLeDevice(false); mStateReceiver checks
	 * it before starting a scan that was waiting for Bluetooth.
	 */
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Ids already seen in the current session, "0" included, so repeated advertisements from one
	 * beacon add a single button; cleared when the next session starts.
	 */
	ArrayList<String> idsList;
	private ArrayList<Button> buttonList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_radar, null);
		ViewUtils.inject(this, v);
		initView(v);
		return v;
	}

	private void initView(View v) {
		idsList = new ArrayList<String>();
		buttonList = new ArrayList<Button>();
		mHandler = new Handler();

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		radar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A device without Bluetooth gives a null adapter from getAdapter, so the toast
				// replaces all scanning.
				if (mBluetoothAdapter == null) {
					Toast.makeText(getActivity(), "您的手机不支持蓝牙4.0",
							Toast.LENGTH_SHORT).show();
				} else {
					// enable() switches Bluetooth on asynchronously; if it was off, isEnabled() is
					// still false inside scanLeDevice and the scan starts later from
					// mStateReceiver.
					mBluetoothAdapter.enable();

					if (radarFlag) {
						buttonList.clear();
						idsList.clear();
						radarFlag = false;
						text.setText("正在搜索周边设备");
						// 启动动画
						wave.init();
						// 启动动画
						Animation operatingAnim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.leida);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						radar.startAnimation(operatingAnim);
						// 扫描iBeacon设备
						scanLeDevice(true);
					} else {
						text.setText("点击雷达,搜索周边标牌");
						radarFlag = true;
						wave.stop();
						// The buttons leave the layout here, but buttonList itself is cleared only
						// when the next session starts.
						int size = buttonList.size();
						for (int i = 0; i < size; i++) {
							layout.removeView(buttonList.get(i));
						}
						radar.clearAnimation();
						scanLeDevice(false);
					}

				}
			}
		});

	}

	// 扫描iBeacon设备
	private void scanLeDevice(final boolean enable) {
		// A timeout left from an earlier scan must not stop this one.
		mHandler.removeCallbacksAndMessages(null);
		if (enable) {

			// After 60000 ms the scan stops while the radar keeps spinning; radarFlag stays false,
			// so the next tap runs the stop branch.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, 60000);

			mScanning = true;
			// Bluetooth that the tap has only begun to switch on can't scan yet: mStateReceiver
			// starts the scan once it is on.
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Starts the scan asked for while Bluetooth was still switching on.
	private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_STATE defaults to -1, which never equals STATE_ON, so broadcasts without it,
			// and the turning-on or off states, start nothing.
			if (mScanning && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		}
	};

	// 此为扫描到设备后的接口
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// 解析广播到的数据
			iBeaconClass.fromScanData(device, rssi, scanRecord);
			// 广播转换成Hex字符串
			String data = utils.byte2HexStr(scanRecord);
			String temp_id = "";
			data = data.replace(" ", "");
			data = data.trim();
			utils.l("data=====" + data);
			// A record shorter than 38 hex characters cannot hold the id field, so it is skipped.
			if (data.length() < 38) {
				return;
			}
			// Takes the 12 hex characters ending 26 before the end: for a 60-character string this
			// is substring(22, 34).
			temp_id = data.substring(data.length() - 38, data.length() - 26);
			// 去掉前导的0
			while ("0".equals(temp_id.substring(0, 1))) {
				if ("0".equals(temp_id)) {
					break;
				} else {
					temp_id = temp_id.substring(1, temp_id.length());
				}
			}
			final String id = temp_id;
			if (!idsList.contains(id)) {
				idsList.add(id);
				// Id "0" is remembered in idsList but gets no button.
				if (!"0".equals(id)) {
					// Views may be changed only on the UI thread, so creating and placing the
					// button is posted there.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Button b = new Button(getActivity());
							buttonList.add(b);
							b.setBackgroundResource(R.drawable.icon_signs);
							DisplayMetrics dm = getResources().getDisplayMetrics();

							// The 120 by 120 size is in pixels, not dp.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(120, 120);

							// randoma falls in [0.1, 0.9) and randomb in [0.1, 0.6); the loops
							// draw again only when a value equals exactly 0.4, 0.5 or 0.6.
							double randoma = Math.random() * 8 + 1;
							randoma /= 10;
							double randomb = Math.random() * 5 + 1;
							randomb /= 10;
							while (randoma == 0.5 || randoma == 0.4
									|| randoma == 0.6) {
								randoma = Math.random() * 8 + 1;
								randoma /= 10;
							}
							while (randomb == 0.5 || randomb == 0.4
									|| randomb == 0.6) {
								randomb = Math.random() * 5 + 1;
								randomb /= 10;
							}
							// Margins scale with the screen: randoma 0.3 on a 1080-pixel-wide
							// screen gives leftMargin 324.
							params.leftMargin = (int) (dm.widthPixels * randoma);
							params.topMargin = (int) (dm.heightPixels * randomb);
							b.setLayoutParams(params);
							layout.addView(b);
							b.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),ActivitySignInfoNew2.class);
									intent.putExtra("sign", "附近标牌");
									intent.putExtra("id", id);
									startActivity(intent);
									getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});
						}
					});
				}
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Stops the wave again; onPause, which runs before onStop, has already reset the rest of
		// the session.
		wave.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
		text.setText("点击雷达,搜索周边标牌");
		radarFlag = true;
		wave.stop();
		int size = buttonList.size();
		for (int i = 0; i < size; i++) {
			layout.removeView(buttonList.get(i));
		}
		radar.clearAnimation();
		// With no adapter no scan can have run, and scanLeDevice would call stopLeScan on null.
		if (mBluetoothAdapter != null) {
			scanLeDevice(false);
		}
		// Pairs with the registration in onResume, so the receiver is only registered while the
		// fragment is resumed.
		getActivity().unregisterReceiver(mStateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}
}
