// Stand-in for the Vungle SDK's play settings.
package com.vungle.warren;

public class AdConfig {
	private boolean muted = false;

	public void setMuted(boolean muted) {
		this.muted = muted;
	}
}
