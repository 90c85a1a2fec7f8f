// Stand-in for the bytedance common utility library (com.bytedance.common.utility): the per-request
// context handed to NetworkClient. Nothing reads it.
package com.bytedance.common.utility;

public class RequestContext {
}
