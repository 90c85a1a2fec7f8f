// Stand-in for the MSA device-id SDK (com.bun.miitmdid): a class of the native binding that
// b.java in this package names as a field type. Nothing uses its members.
package com.bun.miitmdid.supplier.g.a;

class c {
}
