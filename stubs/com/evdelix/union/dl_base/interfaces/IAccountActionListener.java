// Stand-in for the union channel host framework (com.evdelix.union.dl_base): the host's listener of
// account actions, handed to a channel's login. The channel code calls none of its members.
package com.evdelix.union.dl_base.interfaces;

public interface IAccountActionListener {
}
