// Stand-in for the MSA OAID SDK: the holder of the device ids, for running the project's code
// without the real SDK.

package com.bun.miitmdid.supplier;

public interface IdSupplier {

	String getOAID();

	void shutDown();
}
