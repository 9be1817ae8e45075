/*
 * Shows the user's chat conversations in a swipeable list, newest first, with each row giving the
 * conversation name, a preview of its last message, its time and an avatar. The constructor takes
 * a one-time snapshot of the conversations into mDatas, sorted by MyComparator, and registers the
 * adapter as the SwipeListView's listener. getView binds rows from that snapshot and attaches a
 * delete handler that removes the conversation from storage and from mDatas. onClickFrontView
 * opens a different screen depending on the conversation type. Of the swipe callbacks, only
 * onClickFrontView does any work.
 */
package com.melneza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melneza.R;
import com.melneza.activity.ChatActivity;
import com.melneza.activity.ContactDetailActivity;
import com.melneza.customview.SwipeListView;
import com.melneza.customview.SwipeListViewListener;
import com.melneza.utils.CustomFont;
import com.melneza.utils.DateUtils;
import com.melneza.utils.GlideRoundTransform;
import com.melneza.utils.SmileUtils;
import com.melneza.xmpp.Smack;
import com.melneza.xmpp.chat.ImageMessageBody;
import com.melneza.xmpp.chat.TextMessageBody;
import com.melneza.xmpp.chat.XMPPConversation2;
import com.melneza.xmpp.chat.XMPPMessage;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter implements SwipeListViewListener {

    Context context;
    Fragment fragment;
    private Hashtable<String, XMPPConversation2> conversations;
    private LayoutInflater mInflater;
    /**
     * Rows in display order. getCount, getItem, getView and onClickFrontView all index into this
     * list, and the delete handler removes from it. Once the constructor has built it, later
     * changes to the source table do not reach it.
     */
    private List<XMPPConversation2> mDatas = new ArrayList<XMPPConversation2>();
    /**
     * Lets the anonymous delete listener in getView call notifyDataSetChanged on this adapter.
     */
    ConversationListAdapter adapter;
    private SwipeListView mSwipeListView;
    /**
     * Rounds corners with a radius of 5 on every Glide avatar load in getView.
     */
    GlideRoundTransform transform;

    public ConversationListAdapter(Fragment fragment, Hashtable<String, XMPPConversation2> conversations, SwipeListView swipeListView) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.conversations = conversations;
        adapter = this;
        ArrayList<XMPPConversation2> convers = new ArrayList<XMPPConversation2>();
        for (String key : conversations.keySet()) {
            XMPPConversation2 conversation = conversations.get(key);
            // Conversations with no last message are left out. This also means MyComparator never
            // receives a null message.
            if (conversation.getLastMessage() != null) {
                convers.add(conversation);
            }
        }
        // Sorts newest first. For last-message times of 200 and 100, compare returns -1, so the
        // 200 conversation comes first.
        Collections.sort(convers, new MyComparator());
        for (XMPPConversation2 conversation : convers) {
            mDatas.add(conversation);
        }
        mInflater = LayoutInflater.from(context);
        mSwipeListView = swipeListView;
        // Registers this adapter so that taps on a row's front view reach onClickFrontView.
        mSwipeListView.setSwipeListViewListener(this);
        transform = new GlideRoundTransform(fragment.getActivity(), 5);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after a row is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConversationHolder holder;
        // Views are looked up and the custom font applied only when a row is first inflated.
        // Recycled rows get their cached holder back from the tag.
        if (convertView == null) {
            holder = new ConversationHolder();
            convertView = mInflater.inflate(R.layout.conversationlist_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.del = (Button) convertView.findViewById(R.id.id_remove);
            holder.tv = (TextView) convertView.findViewById(R.id.id_text);
            holder.img = (ImageView) convertView.findViewById(R.id.icon);
            holder.front = convertView.findViewById(R.id.id_front);
            holder.time = (TextView) convertView.findViewById(R.id.id_time);
            CustomFont.setCustomFont(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ConversationHolder) convertView.getTag();
        }
        XMPPConversation2 conversation = mDatas.get(position);
        holder.name.setText(conversation.username);
        // For text, the preview uses the message body with smiley spans applied. Image, voice and
        // subscription messages show fixed labels instead of their content.
        if (conversation.getLastMessage() != null) {
            XMPPMessage message = conversation.getLastMessage();
            switch (message.getType()) {
                case IMAGE:
                    ImageMessageBody body = (ImageMessageBody) message.getBody();
                    holder.tv.setText("[图片]");
                    break;
                case TXT:
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    Spannable span;
                    // group chats prefix the sender's nickname
                    if (conversation.type == XMPPConversation2.CHATTYPE_GROUP) {
                        span = SmileUtils.getSmiledText(context, message.getNickname() + ":" + txtBody.getMessage());
                    } else {
                        span = SmileUtils.getSmiledText(context, txtBody.getMessage());
                    }
                    holder.tv.setText(span, TextView.BufferType.SPANNABLE);
                    break;
                case VOICE:
                    holder.tv.setText("[语音]");
                    break;
                case SUB:
                    holder.tv.setText("[订阅号]");
                    break;
                default:
                    break;
            }
            // The message time is passed to Date as milliseconds and formatted by DateUtils.
            holder.time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
        }
        String headURL = conversation.headURL;
        Bitmap combineBitmap = conversation.combineBitmap;
        // A composed bitmap takes precedence over headURL. If neither is set, the default avatar is
        // shown. Clearing first stops a recycled row's pending load from landing here.
        Glide.clear(holder.img);
        if (combineBitmap != null) {
            holder.img.setBackgroundResource(R.drawable.photo_bg);
            holder.img.setImageBitmap(combineBitmap);
        } else if (headURL != null && !headURL.isEmpty()) {
            Glide.with(fragment)
                    .load(headURL)
                    .centerCrop()
                    .transform(transform)
                    .placeholder(R.drawable.default_contact)
                    .error(R.drawable.default_contact)
                    .into(holder.img);
        } else {
            holder.img.setImageResource(R.drawable.default_contact);
        }

        // A new listener is made on every bind, so it captures the position this row is showing
        // now.
        holder.deleteListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The conversation is deleted from the table and the store, then its row from mDatas.
                XMPPConversation2.deleteConversation(mDatas.get(position).converId);
                mDatas.remove(position);
                adapter.notifyDataSetChanged();
                // Closes any rows that were swiped open, so the delete button does not stay
                // visible on the row that moves into the deleted position.
                mSwipeListView.closeOpenedItems();
            }
        };
        holder.del.setOnClickListener(holder.deleteListener);
        // Stores the row's identity in the holder so that code reading the view's tag can find the
        // conversation behind it.
        holder.headUrl = headURL;
        holder.username = conversation.username;
        holder.userId = conversation.converId;
        return convertView;
    }

    /**
     * Orders conversations by last-message time, descending, with equal times returning 0. It
     * casts both arguments, so it only accepts conversations whose getLastMessage is non-null.
     */
    class MyComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            XMPPMessage m1 = ((XMPPConversation2) o1).getLastMessage();
            XMPPMessage m2 = ((XMPPConversation2) o2).getLastMessage();
            return m1.getMsgTime() > m2.getMsgTime() ? -1 : (m1.getMsgTime() < m2.getMsgTime() ? 1 : 0);
        }
    }

    /**
     * Cached child views of one row, plus the identity of the conversation bound to it.
     * openListener is never assigned in this adapter.
     */
    public class ConversationHolder {
        View front;
        TextView name;
        Button del;
        TextView tv;
        ImageView img;
        TextView time;
        View.OnClickListener openListener;
        View.OnClickListener deleteListener;
        public String headUrl;
        public String username;
        public String userId;
    }

    /**
     * The swipe callbacks from here to the end are empty, except onClickFrontView.
     */
    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
        XMPPConversation2 conversation = mDatas.get(position);
        // Friend-request conversations open the requester's contact detail instead of a chat.
        if (conversation.type == XMPPConversation2.CHATTYPE_ADDFRIEND) {
            Bundle bundle = new Bundle();
            // Keeps only the part of the conversation id before "@". For example, "42@host"
            // becomes "42".
            bundle.putString("userId", conversation.converId.split("@")[0]);
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (conversation.type == XMPPConversation2.CHATTYPE_KEFU) {
            Intent intent = new Intent(context, MQConversationActivity.class);
            // The customer-service conversation opens the chat screen from the support library,
            // identified by the logged-in XMPP user name.
            intent.putExtra("customizedId", Smack.userName);
            context.startActivity(intent);
        } else {
            // All other types open ChatActivity with the name, id, avatar URL and chat type it
            // needs.
            Bundle bundle = new Bundle();
            bundle.putString("username", conversation.username);
            bundle.putString("userId", conversation.converId);
            bundle.putString("headUrl", conversation.headURL);
            bundle.putInt("chatType", conversation.type);
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    @Override
    public int onChangeSwipeMode(int position) {
        // Returns 0 for every position.
        return 0;
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

}
