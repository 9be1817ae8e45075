package com.melneza.xmpp.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melneza.model.ConversationDao;
import com.melneza.model.GroupChatUsersDao;
import com.melneza.model.MessageDao;
import com.melneza.model.Users;
import com.melneza.utils.BitmapUtil;
import com.melneza.utils.EMLog;
import com.melneza.xmpp.Smack;
import com.lanvinex.gztwoa.application.GZTWOAApplication;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XMPPConversation2 {

	private static final String TAG = "conversation";
	/**
	 * 单聊类型
	 */
	public static final int CHATTYPE_SINGLE = 0;

	public static final String KEFU_ID="010@"+Smack.domain;

	public static final int CHATTYPE_ADDFRIEND = 2;
	public static final int CHATTYPE_KEFU = 3;


	static Hashtable<String ,XMPPConversation2> conversations = new Hashtable<String,XMPPConversation2>();

	public static final String GROUPCHAT_AVR="http://media.example/photo_group.png";

	public static final String KEFU_AVR="http://assets.example/kefu.png";
	public static final String KEFU_NAME="青年之声客服";

	public static final String KEFU_CONTENT="hi！欢迎使用广州青年！我是您的专属客服，有什么问题您都可以在这里向我提问哦！我会尽快为您解答的~mua~";

	/** 用户名 */
	public String username;
	/** 头像外链 */
	public String headURL;
	/** 会话ID */
	public String converId;
	/**
	 * 聊天类型
	 */
	public int type = 0;

	/** 消息缓存列表 */
	public CopyOnWriteArrayList<XMPPMessage> messages;

	public HashMap<String, Users> users;

	public static final int CHATTYPE_GROUP = 1;

	private int unreadMsgCount = 0;
	List<MessageDao> dbBuffer;

	ConversationDao converDao;
	long lastsaveTime = 0;
	int filledBitmaps = 0;
	public Bitmap combineBitmap = null;
	/**
	 * Rebuilds a conversation from a stored row. It does not register itself in the table;
	 * loadConversations does that.
	 */
	private XMPPConversation2(ConversationDao dao){

		if (messages == null) {
			messages = new CopyOnWriteArrayList<XMPPMessage>();
		}
		if (dbBuffer==null){
			dbBuffer= Collections.synchronizedList(new ArrayList<MessageDao>());
		}

		this.converDao=dao;
		this.username=converDao.getUsername();
		this.headURL=converDao.getHeadURL();
		this.converId=converDao.getConverId();
		this.type=converDao.getType();

		installAllMessage();

		if (type == CHATTYPE_GROUP) {
			if (users == null) {
				users = new HashMap<>();
			}
			installAllUser();
		}
		//后台定时保存
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				save();
			}
		},10000,5000);
	}

	private XMPPConversation2(String username, String headURL, String converId, int type) {


		this.username = username;
		this.headURL = headURL;
		this.converId = converId;

		if (messages == null) {
			messages = new CopyOnWriteArrayList<XMPPMessage>();
		}

		if (dbBuffer==null){
			dbBuffer= Collections.synchronizedList(new ArrayList<MessageDao>());
		}


		Realm realm=Realm.getDefaultInstance();
		realm.beginTransaction();

		converDao=realm.where(ConversationDao.class).equalTo("converId",converId).findFirst();
		if (converDao==null) {
			converDao = realm.createObject(ConversationDao.class);
			converDao.setUsername(username);
			converDao.setHeadURL(headURL);
			converDao.setConverId(converId);
			converDao.setUnreadMsgCount(0);
			converDao.setType(type);
		}
		this.type = converDao.getType();
		// Registering inside the transaction means a second getConversation call with the same id
		// returns this instance instead of building another one.
		conversations.put(converDao.getConverId(),this);

		realm.commitTransaction();
		realm.close();

		installAllMessage();
		if (type == CHATTYPE_GROUP) {
			if (users == null) {
				users = new HashMap<>();
			}
			installAllUser();
		}
		//后台定时保存

		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				save();
			}
		},10000,5000);
	}

	public static XMPPConversation2 getConversation(Context context,
													String username,String headURL,String converId,int type) {
		mContext=context.getApplicationContext();
	    // A new instance registers itself in the table from its constructor, so later calls for
	    // the same converId reuse it.
	    return  conversations.get(converId)!=null?conversations.get(converId):new XMPPConversation2(username,headURL,converId,type);
	}

	public static void changeType(String converid,int type){

		Realm realm=Realm.getDefaultInstance();
		realm.beginTransaction();
		ConversationDao converDao=realm.where(ConversationDao.class).equalTo("converId",converid).findFirst();

		if (converDao!=null){
			converDao.setType(type);
		}
		if (conversations.get(converid)!=null){
			conversations.get(converid).type=type;
		}

		realm.commitTransaction();
		realm.close();
	}


	public void changeName(String name){
		Realm realm=Realm.getDefaultInstance();
		realm.beginTransaction();
		ConversationDao converDao=realm.where(ConversationDao.class).equalTo("converId",converId).findFirst();

		if (converDao!=null){
			converDao.setUsername(name);
		}
		if (conversations.get(converId)!=null){
			conversations.get(converId).username=name;
			username=name;
		}

		realm.commitTransaction();
		realm.close();
	}


	/**
	 * 保存消息到缓存列表
	 */
	public synchronized void saveMessage(XMPPMessage message) {



		boolean isnew=true;
		int i=0;
		for (XMPPMessage m:messages){
			i++;
			if (i>messages.size()-4){
				System.out.println(i);
			}
			// A duplicate has the same send time and body text (a room's history sends a message again).
			if (m.msgTime == message.msgTime && m.getBody().toString().equals(message.getBody().toString()))
			{
				isnew=false;
			}
		}

		if (isnew) {
			MessageDao msg = new MessageDao();
			msg.setMsgid(message.msgId);
			msg.setMsgtime(message.msgTime);
			msg.setIsacked(message.isAcked);
			msg.setMsgdir(message.direct.ordinal());
			msg.setStatus(message.status.ordinal());
			msg.setNick("" + message.nickname);
			msg.setUserid("" + message.userId);
			msg.setParticipant(converId);
			msg.setMsgbody(MessageEncoder.getJSONMsg(message, true));

			if (message.getChatType() == XMPPMessage.ChatType.GroupChat)
				msg.setGroupname(message.getTo());
			else
				msg.setGroupname("null");

			// The message goes to the write buffer and to the in-memory list together; it reaches
			// the database only when save runs.
			dbBuffer.add(msg);

			// 缓存列表添加
			messages.add(message);

			if (message.direct == XMPPMessage.Direct.RECEIVE && message.unread) {
				unreadMsgCount++;
			}
			// The unread count only grows for received messages still marked unread.
			lastsaveTime=System.currentTimeMillis();

		}


	}

	/**
	 * The caller's Realm is closed here, so it must not be used again after this call.
	 */
	public void deleteMessage(Realm realm,String msgId){


		realm.beginTransaction();
		RealmResults<MessageDao> result=realm.where(MessageDao.class).equalTo("msgid",msgId).findAll();
		result.clear();
		realm.commitTransaction();
		realm.close();
	}
	public void changeMessage(XMPPMessage message){

		XMPPMessage xmppmsg=null;

		for (XMPPMessage msg:messages){
			// Matching is by toString equality; when several match, the last one in the list wins.
			if (msg.toString().equals(message.toString())){
				xmppmsg=msg;
			}
		}
		if (xmppmsg!=null)
		{xmppmsg.status=message.status;}

		save(); // the row of a buffered message is written first
		Realm realm=Realm.getInstance(GZTWOAApplication.messageConfig);
		realm.beginTransaction();
		RealmResults<MessageDao> result=realm.where(MessageDao.class).equalTo("msgid",message.getMsgId()).findAll();
		MessageDao messageDao=null;
		for (MessageDao dao:result){
			messageDao=dao;
			Log.e("------------------CHANGE DATA---",dao.toString());
		}
		if (messageDao!=null){
			messageDao.setStatus(message.status.ordinal());
		}

		realm.commitTransaction();
		realm.close();
	}

	public static  void deleteConversation(String converId){
		Realm realm=Realm.getDefaultInstance();
		realm.beginTransaction();
		RealmResults<ConversationDao> result=realm.where(ConversationDao.class).equalTo("converId",converId).findAll();
		result.clear();
		conversations.remove(converId);
		realm.commitTransaction();
		realm.close();
	}

	public void installAllMessage(){
		Realm realm=Realm.getInstance(GZTWOAApplication.messageConfig);
		realm.beginTransaction();
		RealmResults<MessageDao> result=realm.where(MessageDao.class).equalTo("participant",converId).findAll();
		// Messages are ordered by time before they fill the list, so getLastMessage returns the
		// newest stored one.
		result.sort("msgtime");
		messages.clear();
		for (MessageDao msg : result) {
			try {
				XMPPMessage message = MessageEncoder.getMsgFromJson(msg.getMsgbody());
				message.msgId = msg.getMsgid();
				message.nickname = msg.getNick();
				message.msgTime = msg.getMsgtime();
				int dir = msg.getMsgdir();
				if (dir == XMPPMessage.Direct.SEND.ordinal()) {
					message.direct = XMPPMessage.Direct.SEND;
				} else {
					message.direct = XMPPMessage.Direct.RECEIVE;
				}

				int status = msg.getStatus();
				if (status == XMPPMessage.Status.CREATE.ordinal()) {
					message.status = XMPPMessage.Status.CREATE;
				} else if (status == XMPPMessage.Status.INPROGRESS.ordinal()) {
					message.status = XMPPMessage.Status.INPROGRESS;
				} else if (status == XMPPMessage.Status.SUCCESS.ordinal()) {
					message.status = XMPPMessage.Status.SUCCESS;
				} else if (status == XMPPMessage.Status.FAIL.ordinal()) {
					message.status = XMPPMessage.Status.FAIL;
				}
				message.isAcked = msg.isIsacked();
				message.setUserId(msg.getUserid());
				// Messages reloaded from storage never count as unread, so unreadMsgCount is not
				// rebuilt here.
				message.unread = false;
				String groupname = msg.getGroupname();

				// The text "null" written by saveMessage marks a one-to-one chat; any other value
				// is taken as the group name.
				if ("null".equals(groupname)) {

					message.setChatType(XMPPMessage.ChatType.Chat);
				} else {
					message.setChatType(XMPPMessage.ChatType.GroupChat);
					message.setTo(groupname);
				}
				messages.add(message);

			}
			catch (Exception e){
				// a row that cannot be read is passed over; the others are kept
				e.printStackTrace();
			}
		}

		realm.commitTransaction();
		realm.close();

	}

	/**
	 * Loads group members from storage, then builds the combined group avatar on a background
	 * thread.
	 */
	public void installAllUser(){

		Realm realm=Realm.getInstance(GZTWOAApplication.usersConfig);
		realm.beginTransaction();
		RealmResults<GroupChatUsersDao> result=realm.where(GroupChatUsersDao.class).equalTo("converId",converId).findAll();
		users.clear();
		for (GroupChatUsersDao usr:result){
			Users user=new Users();
			user.nUserID=usr.getnUserID();
			user.strAvatar=usr.getStrAvatar();
			user.strNickName=usr.getStrNickName();
			user.nRole=usr.getnRole();
			users.put(""+user.nUserID,user);
		}
		realm.commitTransaction();
		realm.close();

		new Thread(new Runnable() {
			@Override
			public void run() {



				if (mContext!=null) {


					if (users.size()==0){
						 return ;
					}

					//获取 头像url
					int count = users.size() <= 9 ? users.size() : 9;

					int position = 0;
					if (count != 0) {
						position = count - 1;
					}
					List<BitmapUtil.MyBitmapEntity> mEntityList = new LinkedList<>();
					String value = GZTWOAApplication.getInstance().propValues[position];

					BitmapUtil.MyBitmapEntity entity = null;

					// The layout string holds one "x,y,width,height" rectangle per avatar, with
					// rectangles separated by ";". The inner loop rebuilds the same entity for
					// every field, so only one entity per rectangle is added.
					String[] rects = value.split(";");
					final List<Users> userslist=new ArrayList<>();
					userslist.addAll(users.values());


					for (String rect : rects) {
						String[] coords = rect.split(",");
						for (int i = 0; i < coords.length; i++) {
							entity = new BitmapUtil.MyBitmapEntity();
							entity.x = Float.valueOf(coords[0]);
							entity.y = Float.valueOf(coords[1]);

							entity.width = Float.valueOf(coords[2]);
							entity.height = Float.valueOf(coords[3]);
						}
						mEntityList.add(entity);
					}

					//不足9个，填充默认
					final Bitmap[] mBitmaps=new Bitmap[count];

					Bitmap bitmap= BitmapUtil.getScaleBitmap(mContext.getResources(),com.melneza.R.drawable.default_contact);
					// The placeholder is cropped to a square whose side is the width of the first
					// rectangle.
					bitmap=ThumbnailUtils.extractThumbnail(bitmap,(int)mEntityList.get(0).width,(int)mEntityList.get(0).width);
					for (int i = 0; i < mEntityList.size(); i++) {
						final int index = i;
						mBitmaps[index]=bitmap;
						Handler mainhandler = new Handler(Looper.getMainLooper());
						final Context postcontext=mContext.getApplicationContext();
						// Glide loads are started from the main looper; each finished avatar
						// replaces its placeholder, and the composite is rebuilt every time one
						// arrives.
						mainhandler.post(new Runnable() {
							@Override
							public void run() {
								Log.e("-------------debug","userslist.size("+userslist.size()+")index="+index);
								Log.e("-------------debug","userslist.get(index).strAvatar="+userslist.get(index).strAvatar);

								Glide.with(postcontext).load(userslist.get(index).strAvatar)
										.asBitmap()
										.into(new SimpleTarget<Bitmap>((int)mEntityList.get(index).width,(int)mEntityList.get(index).width) { // Width and height
											@Override
											public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
												mBitmaps[index] = resource;
												combineBitmap=BitmapUtil.getCombineBitmaps(mEntityList,mBitmaps);
											}
										});

							}
						});

					}
				}
			}
		}).start();
	}

	/**
	 * Replaces the stored member list of this conversation with the given list, then rebuilds the
	 * combined avatar.
	 */
	public void initAllUser(List<Users> list){

		Realm realm=Realm.getInstance(GZTWOAApplication.usersConfig);

		realm.beginTransaction();
		RealmResults<GroupChatUsersDao> result=realm.where(GroupChatUsersDao.class).equalTo("converId",converId).findAll();
		// Old member rows are removed in the same transaction that writes the new ones, so no
		// stale members remain.
		result.clear();

		users.clear();
		for (Users usr:list){
			GroupChatUsersDao userDao=realm.createObject(GroupChatUsersDao.class);
			userDao.setConverId(converId);
			userDao.setnUserID(usr.nUserID);
			userDao.setStrAvatar(usr.strAvatar);
			userDao.setStrNickName(usr.strNickName);
			userDao.setnRole(usr.nRole);
			users.put(""+usr.nUserID,usr);
		}
		realm.commitTransaction();
		realm.close();
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (mContext!=null) {

					if (users.size()==0){
						return ;
					}

					//获取 头像url
					int count = users.size() <= 9 ? users.size() : 9;

					int position = 0;
					if (count != 0) {
						position = count - 1;
					}
					List<BitmapUtil.MyBitmapEntity> mEntityList = new LinkedList<>();
					String value = GZTWOAApplication.getInstance().propValues[position];

					BitmapUtil.MyBitmapEntity entity = null;

					String[] rects = value.split(";");
					final List<Users> userslist=new ArrayList<>();
					userslist.addAll(users.values());


					for (String rect : rects) {
						String[] coords = rect.split(",");
						for (int i = 0; i < coords.length; i++) {
							entity = new BitmapUtil.MyBitmapEntity();
							entity.x = Float.valueOf(coords[0]);
							entity.y = Float.valueOf(coords[1]);

							entity.width = Float.valueOf(coords[2]);
							entity.height = Float.valueOf(coords[3]);
						}
						mEntityList.add(entity);
					}

					final Bitmap[] mBitmaps=new Bitmap[count];

					Bitmap bitmap= BitmapUtil.getScaleBitmap(mContext.getResources(),com.melneza.R.drawable.default_contact);
					// The thumbnail produced here is discarded and no placeholders are filled into
					// mBitmaps, so slots stay null until their avatar loads.
					ThumbnailUtils.extractThumbnail(bitmap,(int)mEntityList.get(0).width,(int)mEntityList.get(0).width);
					// The composite is built only after every slot has loaded once; with 4
					// members, the fourth callback triggers it.
					filledBitmaps=0;
					for (int i = 0; i < mEntityList.size(); i++) {
						final int index = i;

						Handler mainhandler = new Handler(Looper.getMainLooper());
						mainhandler.post(new Runnable() {
							@Override
							public void run() {
								Log.e("-------------debug","userslist.size("+userslist.size()+")index="+index);
								Log.e("-------------debug","userslist.get(index).strAvatar="+userslist.get(index).strAvatar);

								Glide.with(mContext).load(userslist.get(index).strAvatar)
										.asBitmap()
										.into(new SimpleTarget<Bitmap>((int)mEntityList.get(index).width,(int)mEntityList.get(index).width) { // Width and height
											@Override
											public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
												mBitmaps[index] = resource;
												filledBitmaps++;
												// 全部头像加载完成后再合成
												if (filledBitmaps>=mBitmaps.length)
													combineBitmap=BitmapUtil.getCombineBitmaps(mEntityList,mBitmaps);
											}
										});

							}
						});

					}
				}
			}
		}).start();

	}



	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/**
	 * Clears the counter only; the unread flags on the messages themselves are left as they are.
	 */
	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	public int getMsgCount() {
		return messages.size();
	}

	/**
	 * 获取指定位置的消息
	 */
	public XMPPMessage getMessage(int index) {
		XMPPMessage message = null;
		// Only an index past the end is checked; a negative index still throws.
		if (index >= messages.size()) {
			EMLog.e(TAG, "outofbound, messages.size:" + messages.size());
			return null;
		}

		message = messages.get(index);
		// Reading a message marks it as read, and the counter never goes below zero.
		if (message != null && message.unread) {
			message.unread = false;
			if (unreadMsgCount > 0) {
				unreadMsgCount--;
			}
		}
		return message;
	}

	/**
	 * 获取最后一条消息
	 */
	public XMPPMessage getLastMessage() {
		if (messages.size() == 0) {
			return null;
		}
		return messages.get(messages.size() - 1);
	}




	/**
	 * 获取所有对话列表
	 */
	public static Hashtable<String, XMPPConversation2> getAllConversations() {
		// The live table is returned, not a copy, so changes made by callers affect every user of
		// it.
		return conversations;
	}


	/**
	 * Each conversation owns its own timer thread.
	 */
	Timer mTimer=new Timer();
	ThreadPoolExecutor mExecutor=new ThreadPoolExecutor(1,1,0L, TimeUnit.MILLISECONDS,new  LinkedBlockingQueue());
	/**
	 * Writes buffered messages in one transaction and then empties the buffer; saveMessage waits
	 * meanwhile, so no message is cleared unwritten.
	 */
	public synchronized void save(){
		if (dbBuffer.size()>0) {
			//写入缓冲中的消息
			Realm realm = Realm.getInstance(GZTWOAApplication.messageConfig);
			realm.beginTransaction();
			realm.copyToRealm(dbBuffer);
			realm.commitTransaction();
			realm.close();
			dbBuffer.clear();
		}
	}
	static Context mContext;

	/**
	 * 加载对话
	 */
	public static void loadConversations(Context context) {
		/*
		需要加载对话和所有消息
		 */
		mContext=context;
		Realm  realm=Realm.getDefaultInstance();
		realm.beginTransaction();
		RealmResults<ConversationDao> result = realm.where(ConversationDao.class).findAll();
		conversations.clear();
		for (ConversationDao dao:result){
			conversations.put(dao.getConverId(),new XMPPConversation2(dao));
		}
		realm.commitTransaction();
		realm.close();
	}
}
