/*
 * Holds one mailbox message. The display date is formatted once in the constructor, and only the
 * read state can change afterwards.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.util.Utils;

public class Message {

	public final static int UNREAD = 1;
	public final static int READ = 2;

	/** 用户Id */
	private int _uid;
	/** 邮件内容自增Id. */
	private long _mid;
	/** 发信人昵称 */
	private String _title;
	/** 邮件内容 */
	private String _content;
	/** 邮件内容~服务器~时间戳 */
	private long _timeStamp;
	/** 是否已读，1：未读，2：已读 */
	private int _read;

	/**
	 * Formatted from the timestamp in the constructor and never refreshed. The raw timestamp has
	 * no getter, so this text is the only form callers see.
	 */
	private String _time;

	protected Message(int uid, long mid, String title, String content, long timeStamp, int read) {
		_uid = uid;
		_mid = mid;
		_title = title;
		_content = content;
		_timeStamp = timeStamp;
		_read = read;

		_time = Utils.formatTime(_timeStamp, "%Y/%m/%d");
	}

	public int getUid() {
		return _uid;
	}

	public String getTitle() {
		return _title;
	}

	public String getContent() {
		return _content;
	}

	public String getTime() {
		return _time;
	}

	public int getRead() {
		return _read;
	}

	public void setRead(int read){
		_read =read;
	}
	public long getMid() {
		return _mid;
	}
}
