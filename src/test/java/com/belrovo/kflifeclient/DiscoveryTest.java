/*
 * Exercises ActivityDiscovery, reached from the map tab. Its radar runs a Bluetooth LE scan and
 * adds one button per sign found, and its shake page reads the accelerometer and shows a coupon.
 * beacon builds the advertisement bytes passed to the scan callback. SlowBluetooth makes enable()
 * leave the adapter turning on, so the test drives the switch to on with a state broadcast. The
 * shake test also recreates the activity, then sends a late shake and destroys the screen before
 * the reply is settled.
 */
package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrovo.kflifeclient.homepage.ActivityDiscovery;
import com.belrovo.kflifeclient.homepage.ActivitySignInfoNew2;
import com.belrovo.kflifeclient.utils.ButtonTimeUtil;
import com.belrovo.kflifeclient.utils.Const;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** J24: the radar finds a sign by Bluetooth LE, a shake finds a coupon. */
public class DiscoveryTest extends AppTestBase {

	/** An iBeacon advertisement whose proximity UUID carries the sign id 0x0201 in its bytes 2..7. */
	static byte[] beacon(int id) {
		// A fixed advertisement template in which only the bytes at indices 15 and 16 change with
		// the id.
		byte[] r = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
				(byte) 0xe2, (byte) 0xc5, 0, 0, 0, 0, 0, 0, 0x6d, 0x13, 0x6f, 0x71, 0x7a, 0x50, 0x4b, 0x3c,
				0x00, 0x01, 0x00, 0x02, (byte) 0xc5};
		// Writes the id big-endian. For 0x0201, index 15 gets 0x02 and index 16 gets 0x01; bits
		// above the low 16 are dropped by the byte casts.
		r[15] = (byte) (id >> 8);
		r[16] = (byte) id;
		return r;
	}

	/** Bluetooth as on a device: enable() only begins to switch it on. */
	@Implements(BluetoothAdapter.class)
	public static class SlowBluetooth extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			// Leaves the state at STATE_TURNING_ON and reports success, so the activity must wait
			// for ACTION_STATE_CHANGED before it can scan. An adapter that is already on is left
			// unchanged.
			if (!isEnabled()) setState(BluetoothAdapter.STATE_TURNING_ON);
			return true;
		}
	}

	static ActivityDiscovery openFromTheMap() throws Exception {
		CommunityTest.loginNewUser();
		MainActivity m = start(MainActivity.class, new Intent());
		m.findViewById(R.id.radio_map).performClick();
		// The map tab must be laid out before myRadar can be found and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.myRadar).performClick();
		return start(ActivityDiscovery.class, shadowOf(m).getNextStartedActivity());
	}

	@Test
	@Config(shadows = SlowBluetooth.class)
	public void radarScanPutsASignButtonThatOpensTheSign() throws Exception {
		ActivityDiscovery d = openFromTheMap();
		ViewGroup layout = (ViewGroup) d.findViewById(R.id.layout);
		int before = layout.getChildCount();
		BluetoothAdapter adapter = ((BluetoothManager) d.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// With the adapter already on, the first radar tap starts scanning directly.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		d.findViewById(R.id.radar).performClick();
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// The same device reports twice and a third reports id 0. Only one button may result: the
		// repeated sign is not added again, and id 0 adds none.
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, beacon(0x0201));
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, beacon(0x0201));
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:66"), -70, beacon(0));
		assertEquals(before + 1, layout.getChildCount());
		layout.getChildAt(before).performClick();
		Intent sign = shadowOf(d).getNextStartedActivity();
		assertEquals(ActivitySignInfoNew2.class.getName(), sign.getComponent().getClassName());
		assertEquals("201", sign.getStringExtra("id"));
		// A second tap stops the radar, which removes the sign button and unregisters the
		// callback.
		d.findViewById(R.id.radar).performClick();
		assertEquals(before, layout.getChildCount());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		// With Bluetooth off, the tap switches it on and the scan starts once it is on.
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		// With the adapter off and LE scanning not always available, the tap has to call enable().
		shadowOf(adapter).setBleScanAlwaysAvailable(false);
		d.findViewById(R.id.radar).performClick();
		assertEquals(BluetoothAdapter.STATE_TURNING_ON, adapter.getState());
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		d.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// The scan that resumes after the state broadcast must reuse the first callback object.
		assertSame(scan, shadowOf(adapter).getSingleLeScanCallback());
	}

	@Test
	public void shakeAboveTheThresholdFindsACouponThatOpensItsPage() throws Exception {
		ActivityDiscovery d = openFromTheMap();
		SensorManager sm = (SensorManager) d.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the shake tab is chosen, so the page finds a
		// sensor to listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		d.findViewById(R.id.radio_shake).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreated (as on a rotation), the screen shows the shake page, once.
		d = (ActivityDiscovery) started.get(started.size() - 1).recreate().get();
		ViewGroup content = (ViewGroup) d.findViewById(R.id.content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
		assertEquals(1, shown);
		assertNotNull(d.findViewById(R.id.shake));
		View coupons = d.findViewById(R.id.coupons);
		// A reading of gravity alone, 9.8 on z, must not count as a shake.
		SensorEvent still = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).setTimestamp(1).build();
		shadowOf(sm).sendSensorEventToListeners(still);
		assertNotEquals(View.VISIBLE, coupons.getVisibility());
		// A later timestamp with x at 20 is a reading that can count as a shake.
		SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 3f, 9.8f}).setTimestamp(2).build();
		// A shake within 3 s of the last one (or of a login tap) is ignored, so shake until one counts.
		waitFor(() -> {
			shadowOf(sm).sendSensorEventToListeners(shake);
			return coupons.getVisibility() == View.VISIBLE;
		});
		coupons.performClick();
		String url = shadowOf(d).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.startsWith(Const.COUPON + "?token=" + MyApplication.sp.getString(Const.TOKEN, null) + "&id=50"));

		// A coupon that arrives after the screen has closed is dropped.
		ReflectionHelpers.setStaticField(ButtonTimeUtil.class, "lastClickTime_3000", 0L);
		shadowOf(sm).sendSensorEventToListeners(shake);
		click(d, R.id.back);
		// The controller is taken out of started and destroyed, and settle then runs the pending
		// reply. The test passes if nothing throws.
		started.remove(started.size() - 1).destroy();
		settle();
	}
}
