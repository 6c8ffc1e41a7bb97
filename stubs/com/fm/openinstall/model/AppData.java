// Stand-in for the OpenInstall SDK: the channel and data of an install or wake-up, for running the
// project's code without the real SDK.

package com.fm.openinstall.model;

public class AppData {

	private final String channel;
	private final String data;

	/**
	 * Null values are kept as empty strings.
	 */
	public AppData(String channel, String data) {
		this.channel = channel == null ? "" : channel;
		this.data = data == null ? "" : data;
	}

	public String getChannel() {
		return channel;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return "AppData{channel='" + channel + "', data='" + data + "'}";
	}
}
