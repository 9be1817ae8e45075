// Stand-in for the Umeng social share SDK, which no registry serves: the share service's state, handed to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
