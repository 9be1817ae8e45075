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
        // The window is fixed and the page size is fixed at 30, so neither depends on the caller.
        xml.optAttribute("start","2014-03-13T08:56:06.000+0000");
        xml.optAttribute("end","2017-03-13T08:56:06.000+0000");
        xml.rightAngleBracket();
        xml.halfOpenElement("set");
        xml.optAttribute("xmlns","http://jabber.org/protocol/rsm");
        xml.rightAngleBracket();
        xml.optElement("max","30");
        xml.closeElement("set");
        return xml;
    }
}
