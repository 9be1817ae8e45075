package com.melneza.xmpp;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Generic base class to handle incoming Stanzas
 */
public abstract class StanzaHandler {
	
	XMPPConnection connection;

    /**
     * Create a new StanzaHandler
     * 
     * @param connection
     *            Connection upon which to listen
     */
    StanzaHandler(XMPPConnection connection) {
        this.connection = connection;
    }

    /**
     * Process the stanza
     * 
     * @param stanza
     *            Stanza that has been delivered
     */
    abstract void process(Stanza stanza );
    
}
