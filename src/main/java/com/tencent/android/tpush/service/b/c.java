/*
 * Runnable that, when run, passes three fields of its stored b to a.
 */
package com.tencent.android.tpush.service.b;

class c
  implements Runnable
{
  final b a_3;

  c(b parent)
  {
    a_3 = parent;
  }

  @Override
  public void run()
  {
    a.access$4200(a_3.d, a_3.b, a_3.c);
  }
}
