/*
 * Single-method callback that hands a chat message back to be sent again.
 */
package com.melneza.interfaces;

import com.melneza.xmpp.chat.XMPPMessage;

/** 重新发送消息接口*/
public interface ResendListener {
	public void resend(XMPPMessage message);
}
