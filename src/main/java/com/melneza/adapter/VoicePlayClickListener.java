/*
 * Plays a chat voice message when its bubble is clicked, and first downloads the audio when a
 * received message has no local file. The static isPlaying, currentPlayListener and currentMessage
 * are shared by every instance. A click therefore first stops whatever clip is playing, and a
 * click on the message already playing only stops it. playVoice prepares a MediaPlayer on the
 * speaker, starts the icon animation and marks an unacknowledged received message as heard.
 * Completion or stopPlayVoice restores the still icon and releases the player.
 */
package com.melneza.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.melneza.R;
import com.melneza.utils.EMLog;
import com.melneza.utils.PathUtil;
import com.melneza.xmpp.chat.VoiceMessageBody;
import com.melneza.xmpp.chat.XMPPChatDB;
import com.melneza.xmpp.chat.XMPPChatManager;
import com.melneza.xmpp.chat.XMPPMessage;
import com.melneza.xmpp.chat.XMPPMessage.ChatType;
import com.melneza.xmpp.chat.XMPPMessage.Direct;
import com.melneza.xmpp.chat.XMPPMessage.Status;
import com.lanvinex.gztwoa.application.GZTWOAApplication;

import java.io.File;
import java.io.IOException;

public class VoicePlayClickListener implements View.OnClickListener {

      
    XMPPMessage message;
    VoiceMessageBody voiceBody;
    ImageView voiceIconView;
    Activity activity;
    private  String username;
    private ChatType chatType;
    /**
     * Static, so any listener can tell that a clip is playing and can reach the listener that
     * started it in order to stop it.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;
    static XMPPMessage currentMessage = null;
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer=null;

    interface OnVoiceStopListener {
        void onStart();
        void onStop();
    }
 
    ImageView iv_read_status;
    private Context context;
    
    public VoicePlayClickListener(XMPPMessage message, ImageView voiceIconView,ImageView iv_read_status,
            Context context, Activity activity,String username) {
        this.message = message;
        voiceBody = (VoiceMessageBody) message.getBody();
        this.iv_read_status = iv_read_status;
        this.context = context;
        this.voiceIconView = voiceIconView;
        this.activity = activity;
        this.username=username;
        chatType=message.getChatType();
        
    }

    /**
     * Needs showAnimation to have run on this instance, because voiceAnimation is assigned only
     * there. onClick calls this on currentPlayListener, which playVoice sets just before starting.
     */
    public void stopPlayVoice() {

        voiceAnimation.stop();
        if (message.direct == Direct.RECEIVE) {
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        } else {
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        }
        
      //stop play voice
       if(mediaPlayer!=null){
           // The completion callback sets mediaPlayer to null before calling this method, so a
           // finished player is not stopped or released a second time.
           mediaPlayer.stop();
           mediaPlayer.release();
       }
       isPlaying = false;
    }
    

    public void playVoice(String filePath) {
        if (!(new File(filePath).exists())) {
            return;
        }
       
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        
            
            //强制在扬声器播放      
            mediaPlayer= new MediaPlayer();
        
            
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            
         
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() blocks until the file is ready, so start() below never runs on an
            // unprepared player. Any failure here skips every state change through the outer
            // catch.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer=null;
                    stopPlayVoice(); 
                }

            });
            // Shared state is set before start(), so a click that arrives during playback finds
            // this listener and can stop it.
            isPlaying = true;
            currentPlayListener = this;
            currentMessage = message;
            mediaPlayer.start();
            showAnimation();
            

            // 如果是接收的消息
			try {
				if (!message.isAcked && message.direct == Direct.RECEIVE
						) {
						// The message is marked acknowledged before the database and network
						// calls. If either call throws, the catch below resets the flag so a later
						// play tries again.
						message.isAcked = true;
						// 隐藏自己未播放这条语音消息的标志
						if (iv_read_status != null
								&& iv_read_status.getVisibility() == View.VISIBLE) {
							iv_read_status.setVisibility(View.INVISIBLE);
							XMPPChatDB.getInstance().updateMessageAck(
								message.getMsgId(), true);
						}
						// Group chats send no per-message read acknowledgement; only other chat
						// types notify the sender.
						if (chatType != ChatType.GroupChat){
							XMPPChatManager.getInstance().ackMessageRead(message.getFrom(),
									message.getMsgId());
						}
				}
			} catch (Exception e) {
				message.isAcked = false;
			}
        }  catch (Exception e) {
         
        }

    }
    
   
    /**
     * Compares canonical paths, so "..", symlinks and relative parts are resolved first. A
     * separator is appended so that a sibling such as voice2 is not taken as inside voice. For a
     * dir of /data/voice, the file /data/voice/a.amr passes and /data/voice/../x.amr fails. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private void showAnimation() {
        // 播放动画
        if (message.direct == Direct.RECEIVE) {
            voiceIconView.setImageResource(R.anim.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.anim.voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }
    


	@Override
    public void onClick(View v) {
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
            // Clicking the message that is already playing only stops it. Clicking another message
            // stops the old clip and goes on to play this one. Messages are matched by hashCode.
            if (currentMessage != null && currentMessage.hashCode() == message.hashCode()) {
                currentMessage = null;
                return;
            }
        }
        if (message.direct == Direct.SEND) {
            // 播放本地语音文件
            playVoice(voiceBody.getLocalUrl());
        } else {
            //播放服务器语音文件
        	if (message.status == Status.SUCCESS) {
        		// A received message plays at once when its local path already names an existing
        		// file. Otherwise its file name is resolved under the voice directory and
        		// downloaded.
        		if(new File(voiceBody.getLocalUrl()).exists()&& new File(voiceBody.getLocalUrl()).isFile()){
        			playVoice(voiceBody.getLocalUrl());
        		}else{
            		File voiceDir = new File(PathUtil.getInstance().getVoicePath(), "");
            		File voiceFile = new File(PathUtil.getInstance().getVoicePath(), voiceBody.getFileName());
            		// A file name that leads out of the voice directory marks the message failed,
            		// and no download starts.
            		if (!isInsideDir(voiceDir, voiceFile)) {
            			message.status = Status.FAIL;
            			return;
            		}
            		voiceFile.getParentFile().mkdirs();
            		final String path = voiceFile.getAbsolutePath();
            		EMLog.e("开始下载--------------", path);
        			GZTWOAApplication.getInstance().resumableDownload(path, new GetFileCallback() {
						
						@Override
						public void onSuccess(String objectKey, String filePath) {
	                		EMLog.e("开始下载---------onSuccess-----", objectKey + "  /s1=" +filePath);
	                		// On success the local path is stored but nothing plays; the next
	                		// click finds the file and plays it.
	                		voiceBody.setLocalUrl(path);
	                        message.status = Status.SUCCESS;
						}
						
						@Override
						public void onProgress(String objectKey, int byteCount, int totalSize) {
                    		// Percent done: for example, 512 of 2048 bytes gives 51200 / 2048 =
                    		// 25.
                    		EMLog.e("开始下载---------onProgress-----", (byteCount * 100) / (totalSize ) + "");
							if (voiceBody.downloadCallback != null)
								voiceBody.downloadCallback.onProgress((byteCount * 100) / (totalSize ),null);

                            // Once progress arrives, further clicks show the still-downloading
                            // toast instead of requesting the file again.
                            message.status = Status.INPROGRESS;
						}
						
						@Override
						public void onFailure(String objectKey, OSSException e) {
                    		EMLog.e("开始下载---------onFailure-----", objectKey + "   OSSException:" +e.toString());
                            message.status = Status.FAIL;
							if (voiceBody.downloadCallback != null)
								voiceBody.downloadCallback.onError(0, null);
						}
					});
                		// This toast shows right after the download request, before any result
                		// arrives, and asks the user to click again later.
                		Toast.makeText(context,"开始下载语音，稍后点击",Toast.LENGTH_SHORT).show();
        		} 
                
            } else if (message.status == Status.INPROGRESS) {
                Toast.makeText(context,"正在下载语音，稍后点击",Toast.LENGTH_SHORT).show();
            } else if(message.status == Status.FAIL) {
                Toast.makeText(context,"语音下载失败",Toast.LENGTH_SHORT).show();
                // The next click tries the download again.
                message.status = Status.SUCCESS;
            }
        }
    }

}
