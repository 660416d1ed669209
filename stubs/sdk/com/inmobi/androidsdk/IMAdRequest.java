/* Stand-in for the InMobi ad SDK (com.inmobi.androidsdk), written for this project's tests: not the vendor's code. */
package com.inmobi.androidsdk;

public class IMAdRequest {

	public enum GenderType {
		MALE, FEMALE
	}

	public enum ErrorCode {
		NO_FILL
	}

	/** Targeting values as received, for tests to check. */
	public boolean testMode;
	public GenderType gender;

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public void setGender(GenderType gender) {
		this.gender = gender;
	}
}
