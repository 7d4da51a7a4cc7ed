package com.solvevan.juntaro.jwez;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvevan.juntaro.jwez.data.DataSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part under Robolectric, which stands in for the phone: hands each service intent the
 * app starts to that service and delivers the broadcasts, as Android would. reset() drops the
 * app's static state, which Robolectric keeps from one run to the next.
 */
public class Host {
	public static void reset() throws Exception {
		java.lang.reflect.Field field = DataSetting.class.getDeclaredField("mThis");
		field.setAccessible(true);
		field.set(null, null);
		ServiceWez.mWezData = null;
		ServiceWez.mGrpData = null;
	}

	/** Runs every started ServiceWez intent, in order, and delivers what they broadcast. */
	public static void runServices() {
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			ServiceWez service = Robolectric.buildService(ServiceWez.class, intent).create().get();
			service.onHandleIntent(intent);
			ShadowLooper.idleMainLooper();
		}
	}
}
