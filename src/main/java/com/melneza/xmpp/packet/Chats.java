/*
 * Holds one archived conversation parsed from an XMPP archive reply, plus its paging markers. The
 * parser calls setStart first, because setDate resolves offsets against start. Then, for each
 * entry, it calls setDate followed by setBody, so every body is filed under the most recent time.
 * The paging fields first, last, index and count are set separately.
 */
package com.melneza.xmpp.packet;

import com.melneza.xmpp.xep0136.DateTimeFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class Chats extends IQ {
    private int count;
    public static final String ELEMENT = "chat";
    public static final String NAMESPACE = "urn:xmpp:archive";
    private String last;
    public Date date; //消息发送时间
    private String first;
    public Date start;
    private Integer index;
    /**
     * Bodies keyed by send time, in document order; several may share one second. A body before
     * any "to" element is taken as sent at start.
     */
    public HashMap<Date,List<String>> message = new HashMap<Date, List<String>>(); //消息内容

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementBuilder) {
        return null;
    }

    /**
     * Index starts null so that a reply with no index on its first element stays distinguishable
     * from index 0.
     */
    public Chats() {
        super(ELEMENT, NAMESPACE);
        index = null;
        count = 0;
    }

    public Chats(IQ iq) {
        super(iq);
    }

    public HashMap<Date, List<String>> getMessage() {
        return message;
    }

    public void setMessage(HashMap<Date, List<String>> message) {
        this.message = message;
    }

    public void setStart(Date start){
        this.start = start;
    }

    /**
     * Sets the time that the following setBody calls use. secs is an offset in seconds from start
     * and wins over utc: start 10:00:00 with secs "90" gives 90000 ms, so 10:01:30. With neither
     * value, date keeps its previous value.
     */
    public void setDate(String secs, String utc, DateTimeFormat format){
        if(secs != null){
            long msecs = Long.parseLong(secs)*1000;
            date= new Date(start.getTime() + msecs);
        }else if (utc != null){
            try{
                date= format.parse(utc);
            }catch(Exception e){}
        }

    }

    /**
     * Before any date has been set, bodies fall under start. A list is created the first time a
     * time is seen, so later bodies for the same time append to it.
     */
    public void setBody(String body){
            Date at = date != null ? date : start;
            if (!message.containsKey(at))
                message.put(at, new ArrayList<String>());
            message.get(at).add(body);
    }

    public int getCount() {
        return count;
    }

    public String getFirst() {
        return first;
    }

    public Integer getIndex() {
        return index;
    }

    public String getLast() {
        return last;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setLast(String last) {
        this.last = last;
    }
}
