package com.melneza.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Request for archived messages with one contact, paged through a result-set element.
 */
public class MessageArchive extends IQ {
    public static final String ELEMENT = "retrieve";
    public static final String NAMESPACE = "urn:xmpp:archive";
    public String with;
    /** The window (either may be null) and, for a later page, the last id of the page before. */
    public String start, end, after;
    public MessageArchive() {
        super(ELEMENT, NAMESPACE);
    }

    public MessageArchive(IQ iq) {
        super(iq);
    }

    public void setWith(String with) {
        this.with = with;
    }

    @Override
    protected void addCommonAttributes(XmlStringBuilder xml) {
        super.addCommonAttributes(xml);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Attributes must be written before rightAngleBracket closes the opening tag.
        xml.optAttribute("with",with);
        // Pages of 30: the caller sets the window and, for the next page, after.
        xml.optAttribute("start",start);
        xml.optAttribute("end",end);
        xml.rightAngleBracket();
        xml.halfOpenElement("set");
        xml.optAttribute("xmlns","http://jabber.org/protocol/rsm");
        xml.rightAngleBracket();
        xml.optElement("max","30");
        xml.optElement("after",after);
        xml.closeElement("set");
        return xml;
    }
}
