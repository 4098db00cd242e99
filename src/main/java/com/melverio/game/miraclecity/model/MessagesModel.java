/*
 * Holds the player's mailbox and an unread flag. A full load uses a blocking call whose data
 * rebuilds the list. Sending, deleting and fetching new messages go out asynchronously with this
 * model as the callback. Their results return through requestControllerDidReceiveResponse to
 * unwrapResult, which branches on the function name kept in the task. Outcomes reach the UI as
 * fixed-code empty messages posted to the handler from setHandler, and they are dropped while no
 * handler is set.
 */
package com.melverio.game.miraclecity.model;

import android.os.Handler;

import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.List;

public class MessagesModel extends BaseModel {

	private static volatile MessagesModel _instance;

	private ArrayList<Message> _messages;

	/**
	 * True when a loaded message has read state UNREAD. A full load recomputes it, while a
	 * new-message fetch can only raise it.
	 */
	private boolean _unreadMessageFlag = false;

	private Handler _handler;

	private RequestController _requestController;

	private MessagesModel() {
		_requestController = RequestController.getInstance();
	}

	public static MessagesModel getInstance() {
		if (_instance == null) {
			synchronized (MessagesModel.class) {
				if (_instance == null) {
					_instance = new MessagesModel();
				}
			}
		}
		return _instance;
	}

	public void setHandler(Handler handler) {
		_handler = handler;
	}

	public boolean getUnreadMessageFlag() {
		return _unreadMessageFlag;
	}

	public void setUnreadMessageFlag(boolean flag) {
		_unreadMessageFlag = flag;
	}

	/**
	 * Returns true only when data came back and was parsed. Any exception is logged, reported and
	 * yields false.
	 */
	protected boolean loadMessages() {
		try {
			Object[] result = (Object[]) _requestController.sendCommend("Message.php", "loadMsgList", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadMsgList", result);
			return loadMessages(objs);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMsgList", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMsgList", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadMsgList", -3, e);
		}
		return false;
	}

	/**
	 * Each row holds mid, uid, sender name, a timestamp in seconds, read state and content. The
	 * timestamp is scaled to milliseconds, so 60 becomes 60000. Null input keeps the list and flag
	 * unchanged and returns false.
	 */
	protected boolean loadMessages(Object[] objs) {
		if (objs != null) {
			if (_messages == null) {
				_messages = new ArrayList<Message>();
			} else {
				_messages.clear();
			}
			_unreadMessageFlag = false;
			for (int i = 0; i < objs.length; i++) {
				Object[] obj = (Object[]) objs[i];
				long mid = Utils.parseLong(obj[0]);
				int uid = Utils.parseInt(obj[1]);
				String name = (String) obj[2];
				long time = Utils.parseLong(obj[3]) * 1000;
				int read = (Integer) obj[4];
				String content = (String) obj[5];
				Message message = new Message(uid, mid, name, content, time, read);
				_messages.add(message);

				if (read == Message.UNREAD) {
					_unreadMessageFlag = true;
				}
			}
			return true;
		}
		return false;
	}

	protected void loadNewMessages() {
		_requestController.sendCommendAsync(this, "Message.php", "loadNewMsgList", null);
	}

	public void sendMessage(int uid, String message) {
		_requestController.sendCommendAsync(this, "Message.php", "sendMsg", new Object[] { uid, message });
	}

	/**
	 * The id travels in the task's arguments and is read back on success to drop the local copy.
	 */
	public void deleteMessage(long mid) {
		_requestController.sendCommendAsync(this, "Message.php", "deleteReceivedMsg", new Object[] { mid });
	}

	public void deleteAllMessages() {
		_requestController.sendCommendAsync(this, "Message.php", "deleteAllReceivedMsg", null);
	}

	public List<Message> getMessages() {
		return _messages;
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception error) {
		// Slot 5 of the task's arguments holds the function name and drives both callbacks. Send
		// and delete failures post the same codes as server-side errors, while a failed
		// new-message fetch posts nothing.
		String function = (String) task.arguments[5];
		if (function.equals("sendMsg")) {
			onMessageSendFailed();
		} else if (function.equals("deleteReceivedMsg")) {
			onMessageDeleteFailed();
		} else if (function.equals("deleteAllReceivedMsg")) {
			onMessageDeleteFailed();
		} else if (function.equals("loadNewMsgList")) {

		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task, Object[] result, boolean batchFlag) {
		String function = (String) task.arguments[5];

		// Batched results go to unwrapResult as they are, while single results first go through
		// ResultUnwrapper for this function.
		if (batchFlag) {
			unwrapResult(task, result);
		} else {
			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			unwrapResult(task, objs);
		}
	}

	/**
	 * For send and delete, the first data element is an error code. A code of 0 posts 62 for a
	 * send or 65 for a delete. Any other code is reported to the error handler and then posts 63
	 * or 66. Null data posts 63 or 66 without a report.
	 */
	private void unwrapResult(RequestTask task, Object[] objs) {
		String function = (String) task.arguments[5];
		if (function.equals("sendMsg")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					if (_handler != null) {
						_handler.sendEmptyMessage(62);
					}
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onMessageSendFailed();
				}
			} else {
				onMessageSendFailed();
			}
		} else if (function.equals("deleteReceivedMsg")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					// Cast to Long because deleteMessage boxed the id from a long.
					long mid = (Long) task.arguments[6];
					removeMessage(mid);
					if (_handler != null) {
						_handler.sendEmptyMessage(65);
					}
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onMessageDeleteFailed();
				}
			} else {
				onMessageDeleteFailed();
			}
		} else if (function.equals("deleteAllReceivedMsg")) {
			if (objs != null) {
				int errorCode = (Integer) objs[0];
				if (errorCode == 0) {
					// Clears the shared list in place, so holders of getMessages see it empty.
					_messages.clear();
					if (_handler != null) {
						_handler.sendEmptyMessage(65);
					}
				} else {
					ErrorHandler.getInstance().onError(function, errorCode);
					onMessageDeleteFailed();
				}
			} else {
				onMessageDeleteFailed();
			}
		} else if (function.equals("loadNewMsgList")) {
			// Unlike a full load, nothing is cleared. Fetched rows are inserted ahead of the
			// existing ones and can set the unread flag but not reset it.
			if (objs != null) {
				if (_messages == null) {
					_messages = new ArrayList<Message>();
				}
				for (int i = 0; i < objs.length; i++) {
					Object[] obj = (Object[]) objs[i];
					long mid = Utils.parseLong(obj[0]);
					int uid = Utils.parseInt(obj[1]);
					String name = (String) obj[2];
					long time = Utils.parseLong(obj[3]) * 1000;
					int read = (Integer) obj[4];
					String content = (String) obj[5];
					Message message = new Message(uid, mid, name, content, time, read);
					// new messages go to the front, keeping their order
					_messages.add(i, message);

					if (read == Message.UNREAD) {
						_unreadMessageFlag = true;
					}
				}
			}
		}
	}

	/**
	 * Removes only the first message with this id. An unknown id or an unloaded list does nothing.
	 */
	private void removeMessage(long mid) {
		if (_messages != null) {
			for (int i = 0; i < _messages.size(); i++) {
				Message message = _messages.get(i);
				if (message.getMid() == mid) {
					_messages.remove(i);
					return;
				}
			}
		}
	}

	private void onMessageSendFailed() {
		if (_handler != null) {
			_handler.sendEmptyMessage(63);
		}
	}

	private void onMessageDeleteFailed() {
		if (_handler != null) {
			_handler.sendEmptyMessage(66);
		}
	}
}
