// Stand-in for the MSA device-id SDK (com.bun.miitmdid): the lookup result listener.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    /**
     * @param isSupport whether the device offers the identifiers
     * @param supplier  the identifiers, null when not supported
     */
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
