// Stand-in for the MSA device-id SDK (com.bun.miitmdid): the holder of the device identifiers.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getAAID();

    String getVAID();

    /** Releases the supplier once the identifiers are read. */
    void shutDown();
}
