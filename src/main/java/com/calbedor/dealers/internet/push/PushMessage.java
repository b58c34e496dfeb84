/*
 * Holds one pass-through push payload: content and an untyped param set at construction, plus a
 * receipt flag, push id and message type filled in afterwards.
 */
package com.calbedor.dealers.internet.push;

/**
 * 个推透传消息
 */
public class PushMessage {

	public enum Type {
		pending, driver, phone400, imText, imImage, imVoice, noticePush
	}

	private String content;
	/**
	 * Untyped, so readers must cast it to whatever the sender stored.
	 */
	private Object param;
	private int flag;// 1 需要回执
	private int pushId;
	/**
	 * Null until setType is called.
	 */
	private Type type;

	public PushMessage(String content, Object param) {
		this.content = content;
		this.param = param;
	}

	public String getContent() {
		return content;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getPushId() {
		return pushId;
	}

	public void setPushId(int pushId) {
		this.pushId = pushId;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
