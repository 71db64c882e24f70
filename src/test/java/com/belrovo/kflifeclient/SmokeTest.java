package com.belrovo.kflifeclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import org.junit.Test;

public class SmokeTest extends AppTestBase {
	@Test
	public void main() throws Exception {
		System.out.println("STEP0");
		MainActivity g = start(MainActivity.class, new Intent());
		System.out.println("STEP1 " + text(g.getWindow().getDecorView()));
		for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); System.out.println("STEP i" + i);}
		System.out.println("STEP2 " + text(g.getWindow().getDecorView()));
	}
}
