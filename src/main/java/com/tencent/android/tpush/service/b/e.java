/*
 * Runnable that, when run, passes two fields of its stored d, plus null, to a.
 */
package com.tencent.android.tpush.service.b;

class e
  implements Runnable
{
  final d a_3;

  e(d parent)
  {
    a_3 = parent;
  }

  @Override
  public void run()
  {
    a.access$4300(a_3.b, a_3.a_3, null);
  }
}
