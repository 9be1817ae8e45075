package com.melneza.interfaces;

/**三个按钮的点击监听接口*/
public interface OnClickResultListener {
	/**点击闪光点*/
	public void onClickFlick();
	
	/** 点击加好友*/
	public void onClickAddfriend();
	
	/**点击群聊*/
	public void onClickGroupChat();
}
