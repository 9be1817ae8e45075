/*
 * Builds a Chats object from an archive chat element by pulling XML events until the element that
 * opened the parse closes. The start attribute is read first so that later "to" offsets can be
 * resolved against it. Each "to" updates the current time, and each "body" is filed under that
 * time. The "first", "last" and "count" children fill the paging fields.
 */
package com.melneza.xmpp.provider;

import android.util.Log;

import com.melneza.xmpp.packet.Chats;
import com.melneza.xmpp.xep0136.DateTimeFormat;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProviderMessageArchive extends IQProvider<Chats> {

    public ProviderMessageArchive() {
    }

    public static final String NAMESPACE = "urn:xmpp:archive";
    public static final String ELEMENT = "chat";

    @Override
    public Chats parse(XmlPullParser xmlPullParser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        Chats chats = new Chats();
        boolean done = false;
        String elementName = null;
        DateTimeFormat format =new DateTimeFormat();
        // This must be read while the parser still sits on the opening chat tag, since attributes
        // are only readable on a start tag. A missing or empty value leaves start null.
        String startTimeStamp = xmlPullParser.getAttributeValue("", "start");
        if(startTimeStamp!=null&&!"".equals(startTimeStamp)) {
            chats.setStart(format.parse(startTimeStamp));
        }

        do{
            int eventType = xmlPullParser.next();
            elementName = xmlPullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    Log.e("-ProviderMessageArchive-","-----name="+elementName);
                    // The string switch runs only on START_TAG, where the name is non-null.
                    // Unknown children are skipped, but their nested tags are still visited on
                    // later passes.
                    switch(elementName){
                        case "to":chats.setDate(xmlPullParser.getAttributeValue("", "secs"), xmlPullParser.getAttributeValue("", "utc"),format);break;
                        // nextText consumes up to the body's end tag, so that END_TAG never
                        // reaches the depth check below.
                        case "body":chats.setBody(xmlPullParser.nextText());break;
                        case "first":{
                                        // The attribute is read before nextText moves the parser
                                        // off the start tag, after which it could no longer be
                                        // read.
                                        String index = xmlPullParser.getAttributeValue("", "index");
                                        String first = xmlPullParser.nextText();
                                        if(index!=null)
                                            chats.setIndex(Integer.valueOf(index));
                                        if(first!=null)
                                            chats.setFirst(first);
                                     };break;
                        case "last":chats.setLast(xmlPullParser.nextText());break;
                        case "count":{
                                        String count = xmlPullParser.nextText();
                                        if(count !=null)
                                            chats.setCount(Integer.valueOf(count));
                                     }break;
                    };
                    break;
                case XmlPullParser.END_TAG:
                    // Only the end tag back at initialDepth stops the loop; deeper end tags, such
                    // as a "to", pass through.
                    if (xmlPullParser.getDepth() == initialDepth) {
                            done = true;
                    }
                    break;
            }
        }while (!done);
        return chats;
    }
}
