// Stand-in for the MSA OAID SDK: the callback that receives the device ids, for running the
// project's code without the real SDK.

package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

	void OnSupport(boolean isSupport, IdSupplier supplier);
}
