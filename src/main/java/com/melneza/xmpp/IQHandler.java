/*
 * Keeps a thread-safe map from user JIDs to vCards for the logged-in user and the roster. The
 * constructor registers a roster listener that adds each new address with a null placeholder.
 * getFriends later fills the same map, loading the user's own vCard synchronously and each roster
 * entry's vCard on its own thread. Failures set the shared State.statu and are posted on the
 * default EventBus. cn2FirstSpell is a static helper that gives the lowercase initial of a name's
 * first character.
 */
package com.melneza.xmpp;

import com.melneza.model.ContactInfo;
import com.melneza.model.State;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smackx.vcardtemp.VCardManager;

/**
 * 联系人列表接收
 * 
 */

public class IQHandler extends StanzaHandler {

	/**
	 * Left empty, so IQ stanzas routed here are ignored.
	 */
	void process(Stanza stanza) {

	}

	public void getFriends() {
		final VCardManager vcard = VCardManager.getInstanceFor(connection);
		
		try {
			// Blocks the calling thread until the server answers. A failure is posted, but the
			// roster loop below still runs.
			infoCollection.put(Smack.userName, vcard.loadVCard(Smack.userName));
		} catch (SmackException.NoResponseException e) {
			State.statu =  State.GETFRIENDFAIL;
			EventBus.getDefault().post(State.statu);
			
			e.printStackTrace();
		} catch (XMPPException.XMPPErrorException e) {
			State.statu =  State.GETFRIENDFAIL;
			EventBus.getDefault().post(State.statu);
			
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			State.statu =  State.GETFRIENDFAIL;
			EventBus.getDefault().post(State.statu);
			
			e.printStackTrace();
		}
		
		for (final RosterEntry item : Roster.getInstanceFor(connection).getEntries()) {
			
			// One thread per roster entry, so vCards land in the map in any order; the
			// synchronized map keeps these concurrent puts consistent.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						infoCollection.put(item.getUser(), vcard.loadVCard(item.getUser()));
					} catch (SmackException.NoResponseException e) {
						State.statu =  State.GETFRIENDFAIL;
						EventBus.getDefault().post(Smack.state);
						e.printStackTrace();
					} catch (XMPPException.XMPPErrorException e) {
						State.statu =  State.GETFRIENDFAIL;
						EventBus.getDefault().post(Smack.state);
						
						e.printStackTrace();
					} catch (SmackException.NotConnectedException e) {
						State.statu =  State.GETFRIENDFAIL;
						EventBus.getDefault().post(Smack.state);
						e.printStackTrace();
					}
					
					
				}
			}).start();
			
			
		}

		// Set as soon as the threads start, not when they finish, so a thread that fails
		// afterwards overwrites it with GETFRIENDFAIL.
		State.statu =  State.GETFRIEND;

	}
	
	public IQHandler(XMPPConnection connection) {
		super(connection);
		Roster roster = Roster.getInstanceFor(connection);
	    roster.addRosterListener(new RosterListener() {
	        public void entriesAdded(Collection<String> addresses) {
				
	        	for (String address : addresses) {
					infoCollection.put(address, null);
					
				}
			}
	        public void entriesUpdated(Collection<String> addresses) {}
			public void entriesDeleted(Collection<String> addresses) {}
	        public void presenceChanged(Presence presence) {
	           
	        }
	    });
	}

	List<ContactInfo> contactlist = new ArrayList<ContactInfo>();
	
	public static String cn2FirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		if (arr.length <= 0)
			return chinese;
		// Characters above 128 go through pinyin4j and give the first letter of their first
		// reading; other characters are kept as they are. For "-x" the '-' is kept here and then
		// stripped by the \W filter, which gives an empty string.
		if (arr[0] > 128) {
			try {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[0],
						defaultFormat);
				if (temp != null) {
					pybf.append(temp[0].charAt(0));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		} else {
			pybf.append(arr[0]);
		}
		return pybf.toString().replaceAll("\\W", "").trim();
	}
	
	/**
	 * Field initializers run before the constructor body, so the roster listener registered there
	 * always finds this map non-null. A null value means that contact's vCard has not been loaded
	 * yet.
	 */
	public Map infoCollection = Collections.synchronizedMap(new HashMap());


	
	
}
