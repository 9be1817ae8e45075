package com.melneza.model;

/**
 * Holds a cluster name and a cluster id, and both are stored as strings.
 */
public class GroupChatNotify {

	public String strClusterName;
	public String nClusterID;
}
