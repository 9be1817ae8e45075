// Stand-in for the Tencent XG push SDK, which no registry serves: the values the Runnable e passes to a.
package com.tencent.android.tpush.service.b;

import android.content.Context;

class d {

	Context b;
	String a_3;
}
