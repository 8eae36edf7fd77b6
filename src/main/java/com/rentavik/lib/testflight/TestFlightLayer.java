/*
 * Adapts ITestFlightLayer to the TestFlight library by forwarding start, stop and checkpoint calls
 * straight to its static takeOff, land and passCheckpoint methods.
 */
package com.rentavik.lib.testflight;

import android.app.Application;

import com.rentavik.lib.feature.testflight.ITestFlightLayer;
import com.testflightapp.lib.TestFlight;

public class TestFlightLayer implements ITestFlightLayer {

	@Override
	public void startFlightPath(Application application, String apiToken) {
		TestFlight.takeOff(application, apiToken);
	}

	@Override
	public void stopFlightPath() {
		TestFlight.land();
	}

	@Override
	public void passCheckpoint(String message) {
		TestFlight.passCheckpoint(message);
	}
}
