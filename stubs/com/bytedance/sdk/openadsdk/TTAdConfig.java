// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

/**
 * The stand-in network needs none of these settings, so the builder accepts and drops them.
 */
public final class TTAdConfig {

	private TTAdConfig() {}

	public static class Builder {

		public Builder appId(String appId) {
			return this;
		}

		public Builder appName(String appName) {
			return this;
		}

		public Builder useTextureView(boolean useTextureView) {
			return this;
		}

		public Builder titleBarTheme(int theme) {
			return this;
		}

		public Builder allowShowNotify(boolean allow) {
			return this;
		}

		public Builder allowShowPageWhenScreenLock(boolean allow) {
			return this;
		}

		public Builder debug(boolean debug) {
			return this;
		}

		public Builder directDownloadNetworkType(int... networkTypes) {
			return this;
		}

		public Builder supportMultiProcess(boolean support) {
			return this;
		}

		public TTAdConfig build() {
			return new TTAdConfig();
		}
	}
}
