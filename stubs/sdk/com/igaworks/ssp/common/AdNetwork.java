// Stand-in for the AdPopcorn SSP SDK's mediation network names (vendor AAR, not served here).
package com.igaworks.ssp.common;

public enum AdNetwork {
	IGAW("IGAW");

	private final String name;

	AdNetwork(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
