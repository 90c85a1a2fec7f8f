/*
 * Declares a class whose fields are all static and whose methods are all native, so its behaviour
 * cannot be traced from Java. The static factory a(Context) is the only shown method that returns
 * a b instance.
 */
package com.bun.miitmdid.supplier.g.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

// All logic lives in the native library, which binds to these class, field and method names.
public class b {
  private static Context a;
  private static boolean b = false;
  private static b c = null;
  private static a d = null;
  private static c e = null;
  private static c f = null;
  private static c g = null;
  /**
   * Only this field starts as a new object, while every other reference field starts null.
   */
  private static Object h = new Object();
  private static HandlerThread i = null;
  private static Handler j = null;
  private static String k = null;
  private static String l = null;
  private static String m = null;
  private static String n = null;

  /**
   * Private, so no other class can construct b directly.
   */
  private b() {

  }

  public static native b a(Context context);

  public static native String a(String name, String defaultValue);

  private static native void a(Context context, int type, String packageName);

  private native void b(int bindRes, String msg);

  static native String access$2900(String value);

  public static native void c();

  static native a access$3000();

  static native Object access$3100();

  private static native void f();

  public native String a(String packageName);

  public native void a(int type, String id);

  public native boolean a();

  public native String b();

  public native String b(String packageName);
}
