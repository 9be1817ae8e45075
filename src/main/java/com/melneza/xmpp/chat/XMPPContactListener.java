/*
 * Callbacks for contact-list changes: additions and deletions pass username lists; invitations
 * (with a reason), agreements and refusals pass one username.
 */
package com.melneza.xmpp.chat;

import java.util.List;

/**
 * Listener for receiving contactlist changing
 */
public interface XMPPContactListener {

	void onContactAdded(List<String> usernameList);

	void onContactDeleted(List<String> usernameList);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
