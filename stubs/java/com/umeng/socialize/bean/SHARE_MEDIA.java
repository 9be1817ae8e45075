// Stand-in for the Umeng social share SDK, which no registry serves: the platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SMS, WEIXIN
}
