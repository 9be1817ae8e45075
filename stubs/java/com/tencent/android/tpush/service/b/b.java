// Stand-in for the Tencent XG push SDK, which no registry serves: the values the Runnable c passes to a.
package com.tencent.android.tpush.service.b;

import android.content.Context;

class b {

	Context d;
	String b;
	String c;
}
