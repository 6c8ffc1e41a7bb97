// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

/**
 * A reason a user may give for not wanting an ad. Stand-in ads carry none.
 */
public class FilterWord {

	private final String name;

	FilterWord(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
