/*
 * Holds the app's single static XMPP connection and drives login. smackLogin builds the connection
 * on its first call and attaches a connection listener and a stanza filter. It then connects on a
 * background thread, tries to register the account and logs in. Once authenticated, the listener
 * creates the IQHandler and MessageHandler, and the filter hands each incoming IQ or Message to
 * them. Progress and failure go through the static State.statu, and failures are posted on the
 * default EventBus.
 */
package com.melneza.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.melneza.R;
import com.melneza.interfaces.ExecuteResultListener;
import com.melneza.model.State;
import com.melneza.utils.EMLog;
import com.melneza.utils.NetUtils;
import com.melneza.xmpp.provider.ProviderMessageArchive;
import com.melneza.xmpp.xep0136.DateTimeFormat;
import com.melneza.xmpp.xep0136.DateTimeFormatProviderImpl;
import com.lanvinex.gztwoa.data_stroage.sharedpreferences.UserInfo_SF_Util;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.iqregister.packet.Registration;

public class Smack {

	public static AbstractXMPPConnection connection;

	public static IQHandler iqhandler;
	public static MessageHandler msghandler;
	/**
	 * Both host fields read the same system property with the same default: domain forms the user
	 * JIDs, and serverIP is the connection target.
	 */
	public static String domain = System.getProperty("gztwoa.xmpp.host", "203.0.113.10");
	private static String serverIP = System.getProperty("gztwoa.xmpp.host", "203.0.113.10");
	public static String userName = "";
	public static String userNameNick = "";
	public static String userHeadUrl = "";
	/**
	 * statu is written both through this instance and through the State class, and both reach the
	 * same static field.
	 */
	public static State state = new State();
	static {
		// Runs once, when the class loads, before any connection exists.
		DateTimeFormat.setProvider(new DateTimeFormatProviderImpl()); 
	}
	private static int serverPort = 5222;

	private static AbstractXMPPConnection getConnection(Context context) {
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration
				.builder();
		builder.setServiceName(serverIP);
		// The resource is the stored nickname, read once when the connection is first built.
		builder.setResource(UserInfo_SF_Util.getString( context,R.string.GZTWOA_USER_strNickName));// 客户端登录的标识
		builder.setHost(serverIP);
		builder.setPort(serverPort);
		builder.setCompressionEnabled(false);
		builder.setDebuggerEnabled(false);
		// TLS is required, so connecting fails if the server does not offer it.
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPTCPConnectionConfiguration config = builder.build();
		AbstractXMPPConnection conn = new XMPPTCPConnection(config);
		
		// ProviderManager is global, so this registration applies to every connection.
		ProviderManager.addIQProvider(ProviderMessageArchive.ELEMENT, ProviderMessageArchive.NAMESPACE, new ProviderMessageArchive());
		return conn;
	}

	public static void smacklogout() {
		if (connection != null) {
			// The connection object is kept, so a later smackLogin skips setup and reconnects this
			// same instance.
			connection.disconnect();
		}
	}

	private BroadcastReceiver connectivityBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context subContext, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				// Acts only once connectivity is back and NetUtils confirms data, and then only
				// unregisters itself; it starts no reconnect.
				if (noConnectivity == false) {
					if (subContext != null) {
						if (NetUtils.hasDataConnection(subContext)) {
							if (subContext != null) {
								subContext
										.unregisterReceiver(connectivityBroadcastReceiver);
							}
						}
					}
				}
			}
		}
	};

	public synchronized void registerConnectivityReceiver(Context context) {
		try {
			// Registered only while there is no data connection, so the receiver exists only to
			// wait for the connection to return.
			if (!NetUtils.hasDataConnection(context.getApplicationContext())) {
				
				IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(connectivityBroadcastReceiver, intentFilter);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void smackLogin(final Context context,
			final ExecuteResultListener listener) {
		// Setup runs only on the first call. The callbacks below keep the context and listener
		// from that call, and they never use the arguments of later calls.
		if (connection == null) {
			connection = getConnection(context);
			connection.addConnectionListener(new ConnectionListener() {

				@Override
				public void reconnectionSuccessful() {

				}

				@Override
				public void reconnectionFailed(Exception exception) {
					
					try {
						// Tries one direct connect after Smack gives up reconnecting; errors are
						// only printed.
						connection.connect();
					} catch (SmackException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					
					
				}

				@Override
				public void reconnectingIn(int seconds) {
					
					
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					
				}

				@Override
				public void connectionClosed() {
					
				}

				@Override
				public void connected(XMPPConnection xmppConnection) {
					
				
					
				}

				@Override
				public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
					
					 State.statu = State.LOGINSUCCESS;
					 // Creates new handlers on every authentication, including after a reconnect,
					 // and each new IQHandler registers its own roster listener.
					 iqhandler =  new IQHandler(xmppConnection);
					 msghandler =  new MessageHandler(xmppConnection, context);
					 
					// 添加回调
					if (listener != null) {
						listener.success(xmppConnection);
					}
				}
			});
			// The filter serves as a dispatch hook: accept routes each incoming stanza and returns
			// false, so the collector never keeps any. Stanzas that arrive before authentication
			// are dropped because the handlers are still null.
			connection.createPacketCollector(new StanzaFilter() {
				@Override
				public  boolean accept( Stanza stanza) {
				

					
					// ietQuery
					if (stanza instanceof IQ) {
						if(iqhandler != null){
							iqhandler.process(stanza);
						}
						
					}
					
					// 信息
					 else if (stanza instanceof Message) {
						 if(msghandler != null){
							 msghandler.process(stanza);
						 }
						
					}
					
					// 注册
					 else if(stanza instanceof org.jivesoftware.smackx.iqregister.packet.Registration){
						 Registration re = (Registration) stanza;
					 }
					
					
					return false;
				}
				
			});
			
			connection.addPacketSendingListener(new StanzaListener() {
				
				@Override
				public void processPacket(Stanza packet)
						throws SmackException.NotConnectedException {
					
				}
			}, new StanzaFilter() {
				
				@Override
				public  boolean accept( Stanza stanza) {
					return false;
				}
			});
		
			
		}
		// Recomputed on every call, e.g. user id 42 gives "42@" followed by domain, and
		// userNameNick appends "/" and the nickname.
		userName = UserInfo_SF_Util.getInt( context,R.string.GZTWOA_nUserId) + "@" + domain;
		userNameNick = userName + "/" + UserInfo_SF_Util.getString( context,R.string.GZTWOA_USER_strNickName);
		 new Thread(){

	            @Override
	            public void run() {
	            	
	            	try {
						if (!connection.isConnected()) {
							
							
								Log.e("===smack===", "Start Connect");
								connection.connect();
							
						}
						
						
						AccountManager account = AccountManager.getInstance(connection);
						try {
							state.statu = 1;
							// Registration is attempted on every login, with the user id as
							// account name. Its failures are only logged, so login still follows.
							account.createAccount(UserInfo_SF_Util.getInt( context, R.string.GZTWOA_nUserId)+"", "XMPP_PASSWORD");
						} catch (SmackException.NoResponseException e1) {
							EMLog.e("---------------regist----------------",
									e1.getMessage() + "");
							e1.printStackTrace();
						} catch (XMPPException.XMPPErrorException e1) {
							EMLog.e("---------------regist----------------",
									e1.getMessage() + "");
							e1.printStackTrace();
						} catch (SmackException.NotConnectedException e1) {
							EMLog.e("---------------regist----------------",
									e1.getMessage() + "");
							e1.printStackTrace();
						}
						
						if (!connection.isAuthenticated()) {
							Log.e("===smack===", "Start Login" + UserInfo_SF_Util.getInt( context, R.string.GZTWOA_nUserId));
							
							// 1 and 2 mark registering and logging in, and 3 marks failure. Only 3
							// is posted from this thread; success is signalled by the
							// authenticated callback.
							state.statu = 2;
							connection.login(UserInfo_SF_Util.getInt( context, R.string.GZTWOA_nUserId)+"", "XMPP_PASSWORD");
							
							
						}
	            	} catch (IOException e) {

						Log.e("===smack===", "IOException-"+e.getMessage());
						state.statu = 3;
						e.printStackTrace();
						EventBus.getDefault().post(state.statu);
					} catch (XMPPException e) {
						Log.e("===smack===", "XMPPException-"+e.getMessage());
						e.printStackTrace();
						state.statu = 3;
						
						EventBus.getDefault().post(state.statu);
					} catch (SmackException e) {
						e.printStackTrace();
						Log.e("===smack===", "SmackException-"+e.getMessage());
						state.statu = 3;
						EventBus.getDefault().post(state.statu);
					}
					
	            }
	        }.start();
			
	
	        

	}

}
