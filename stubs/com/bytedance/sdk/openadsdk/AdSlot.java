// Stand-in for the CSJ ad SDK: a plain stand-in ad network for running the project's code
// without the real SDK.

package com.bytedance.sdk.openadsdk;

/**
 * A load request. Only the values the stand-in ads are built from are kept; the rest are dropped.
 */
public final class AdSlot {

	final String codeId;
	final int adCount;
	final float expressWidth;
	final float expressHeight;
	final String rewardName;
	final int rewardAmount;

	private AdSlot(Builder b) {
		codeId = b.codeId;
		adCount = b.adCount;
		expressWidth = b.expressWidth;
		expressHeight = b.expressHeight;
		rewardName = b.rewardName;
		rewardAmount = b.rewardAmount;
	}

	public static class Builder {

		private String codeId;
		private int adCount = 1;
		private float expressWidth;
		private float expressHeight;
		private String rewardName;
		private int rewardAmount;

		public Builder setCodeId(String codeId) {
			this.codeId = codeId;
			return this;
		}

		public Builder setAdCount(int adCount) {
			this.adCount = adCount;
			return this;
		}

		public Builder setExpressViewAcceptedSize(float width, float height) {
			expressWidth = width;
			expressHeight = height;
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			return this;
		}

		public Builder setSupportDeepLink(boolean support) {
			return this;
		}

		public Builder setRewardName(String rewardName) {
			this.rewardName = rewardName;
			return this;
		}

		public Builder setRewardAmount(int rewardAmount) {
			this.rewardAmount = rewardAmount;
			return this;
		}

		public Builder setUserID(String userId) {
			return this;
		}

		public Builder setMediaExtra(String mediaExtra) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public AdSlot build() {
			return new AdSlot(this);
		}
	}
}
