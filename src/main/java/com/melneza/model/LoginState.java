/*
 * Wrapper for an int login state that is set once in the constructor and only read after that.
 */
package com.melneza.model;

/**
 * 登录状态实体类
 *
 */
public class LoginState {
	private int state;

	public LoginState(int loginstate){
		this.state = loginstate;
	}
	public int getState(){
		return this.state;
	}
}
