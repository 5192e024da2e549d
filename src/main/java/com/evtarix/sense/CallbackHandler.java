/*
 * Hands messages to the owner object given at construction, on the looper of the thread that
 * created the handler. The what code picks the owner type and the payload type that msg.obj and
 * the owner are cast to.
 */
package com.evtarix.sense;

import android.os.Handler;
import android.os.Message;

import com.evtarix.sense.constants.Bluetooth_State;

final public class CallbackHandler extends Handler
{
	private Object mObject = null;

	public CallbackHandler( Object aObject )
	{
		mObject = aObject;
	}
	@Override
	public void handleMessage( Message msg )
	{
		// The owner must be of the class the code names, or the cast throws. Codes that match no
		// case are ignored.
		switch (msg.what) {
		case ConnectionManager.HANDLER_RAISE_SENSE_CONNECTION:
				((ConnectionManager)mObject).sendSenseConnectionCallback
					((Bluetooth_State)msg.obj);
			break;
		case ConnectionManager.HANDLER_RAISE_DEVICE_DISCOVERED:
				((ConnectionManager)mObject).sendDeviceDiscoveredCallback
					((Device)msg.obj);
			break;
		case AzoiDevice.HANDLER_RAISE_CHARACTERISTICS_CHANGED:
				((AzoiDevice)mObject).sendSensorEventListener
					((SensorEvent)msg.obj);
			break;
		case OverTheAirUpgradeHandler.UPGRADE_EVENT:
			((OverTheAirUpgradeHandler)mObject).sendOverTheUpgradeCallback((UpgradeEvent)msg.obj);
			break;
		default:
			break;
		}
	}
}
