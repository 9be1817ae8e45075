/*
 * Stanza whose XML is a single space, used as a heartbeat write.
 */
package com.melneza.xmpp;

import org.jivesoftware.smack.packet.Stanza;

/**
 * 心跳包事件
 * 
 */

public class PingPacket extends Stanza {

	@Override
	public String toXML() {

		return " ";
	}

}
