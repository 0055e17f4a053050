/*
 * Lazily created singleton, built on the first getInstance call without a separate Initialize
 * step, that asks the telephony service for the device's network operator name.
 */
package com.elvero.g1net.base.managers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneNumberValidationDataManager {
	private static volatile PhoneNumberValidationDataManager instance = null;
	private String mType = "nexmo";

	private PhoneNumberValidationDataManager() {
	}

	public static PhoneNumberValidationDataManager getInstance() {
		if (instance == null) {
			synchronized (PhoneNumberValidationDataManager.class) {
				if (instance == null) {
					instance = new PhoneNumberValidationDataManager();
				}
			}
		}
		
		return instance;
	}

	/*
	 * returns the network operator name for this device and null if the telephony service isn't available
	 */
	public String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// The returned name may be empty, for example when the device isn't registered on a
			// network.
			return tm.getNetworkOperatorName();
		} 

		return null;
	}
}
