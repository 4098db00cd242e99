/*
 * Singleton that sends AMF remoting calls to the server gateway. Calls go either synchronously on
 * the caller's thread or through a queue served by one background thread, which reports each
 * outcome to a RequestControllerObserver. A call is wrapped as a six-slot header (user id, session
 * id, 17, news flag, php, function) followed by its own arguments. The thread unwraps queued tasks
 * back into Requests and merges runs of batchable ones into a single BATCH_COMMAND call. Ids and
 * the server clock offset come from onLoginSucceeded and setTimeDifference, and headers carry zero
 * ids until then.
 */
package com.melverio.game.miraclecity.model;

import android.text.format.Time;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestController {
	/**
	 * The host comes from the "miraclecity.host" system property when set, and both URLs are
	 * derived from it when the class loads.
	 */
	public static final String HOST = System.getProperty("miraclecity.host", "http://game-server.example");
	public static final String URL = HOST + "/amfphp/gateway.php";
	public static final String IMAGE_UPLOAD_URL = HOST + "/game/Upload.php";

	public static final String LOGIN_COMMAND = "Login.processLogin";
	public static final String GENERAL_COMMAND = "Command.sendCommand";
	public static final String BATCH_COMMAND = "BatchCommand.sendCommand";
	/**
	 * Created eagerly at class load, so the request thread starts as soon as the class is first
	 * used.
	 */
	private static RequestController _instance = new RequestController();

	protected static final int FLAG_NORMAL = 0;
	protected static final int FLAG_NEED_NEWS = 1;
	/**
	 * Header slots come before the caller's arguments: index 4 holds php and index 5 holds the
	 * function name.
	 */
	protected static final int APPEND_ARGUMENT_LENGTH = 6;
	// minimum interval between requests that ask the server for news
	private static final int NEW_FLAG_FETCH_INTERVAL = 60 * 1000;

	public static RequestController getInstance() {
		return _instance;
	}

	private AMFConnection _amfConnection;
	private boolean _connected;
	private RequestThread _requestThread = new RequestThread();
	private int _userId;
	private int _sessionId;

	public int getUserId() {
		return _userId;
	}

	public int getSessionId() {
		return _sessionId;
	}

	/**
	 * Local minus server milliseconds, so server time is now minus this value.
	 */
	private long _timeDifference;
	/**
	 * Shared by both wrap methods, so the news flag is requested at most once per interval across
	 * single and batch calls.
	 */
	private static long _lastFetchNewFlagTime = 0;
	/**
	 * UTC day of month of server time, or 0 before setTimeDifference, which disables the
	 * day-change check.
	 */
	private int _monthDay;

	private RequestController() {
		_requestThread.start();
	}

	/**
	 * Reuses one AMFConnection. On failure it prints the error and returns false, leaving
	 * _connected false so the next call tries again.
	 */
	private synchronized boolean connect() {
		if (!_connected) {
			if (_amfConnection == null) {
				_amfConnection = new AMFConnection();
			}
			try {
				_amfConnection.connect(URL);
				_connected = true;
			} catch (ClientStatusException cse) {
				cse.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Synchronized so that synchronous callers and the request thread never use the shared
	 * connection at the same time. The argument array is nested, so the gateway receives it as one
	 * parameter.
	 */
	private synchronized Object call(String command, Object[] arguments)
			throws ClientStatusException, ServerStatusException {
		connect();
		Object result = _amfConnection.call(command, new Object[] { arguments });
		return result;
	}

	/**
	 * Blocks on the caller's thread and discards the server's reply.
	 */
	public void login(int loginType, String passport, String password)
			throws ClientStatusException, ServerStatusException {
		long time = System.currentTimeMillis();
		call(LOGIN_COMMAND, new Object[] { loginType, passport, password,
				17, time });
	}

	/**
	 * Queued as non-batchable, so a login is always sent on its own.
	 */
	public void loginAsync(RequestControllerObserver observer, int loginType,
			String passport, String password) {
		long time = System.currentTimeMillis();
		_requestThread.addTask(observer, LOGIN_COMMAND, new Object[] { loginType,
				passport, password, 17, time }, false);
	}

	/**
	 * Wraps with send=true, so the news flag is decided here. The request thread also calls this
	 * for queued general commands, which puts the flag decision at send time rather than queue
	 * time.
	 */
	public Object sendCommend(String php, String function, Object[] arguments)
			throws ClientStatusException, ServerStatusException {
		arguments = wrapArguments(php, function, arguments, true);
		return call(GENERAL_COMMAND, arguments);
	}

	public void sendCommendAsync(RequestControllerObserver observer,
			String php, String function, Object[] arguments) {
		// At queue time the flag is left normal, because the thread unwraps and rewraps before
		// sending.
		arguments = wrapArguments(php, function, arguments, false);

		boolean batchFlag = false;
		// Only these six functions may be merged into a batch.
		if (function.equals("harvestBuilding")
				|| function.equals("harvestFarm")
				|| function.equals("harvestMaterial")
				|| function.equals("waterFarm")
				|| function.equals("createFarm")
				|| function.equals("createMaterial")) {
			batchFlag = true;
		}

		_requestThread.addTask(observer, GENERAL_COMMAND, arguments, batchFlag);
	}

	/**
	 * Sends all requests in one call on the caller's thread and returns the raw result without
	 * unwrapping it.
	 */
	public Object sendBatchCommend(Request[] requests)
			throws ClientStatusException, ServerStatusException {
		Object[] arguments = wrapBatchArguments(requests);
		return call(BATCH_COMMAND, arguments);
	}

	/**
	 * Single consumer of the queue; _tasks holds the group currently being sent and is reused on
	 * every loop.
	 */
	private class RequestThread extends Thread {
		private BlockingQueue<RequestTask> _queue = new LinkedBlockingQueue<RequestTask>();
		private ArrayList<RequestTask> _tasks = new ArrayList<RequestTask>();

		/**
		 * The queue is unbounded, so put does not wait for space. If interrupted, the task is
		 * printed and dropped.
		 */
		private void addTask(RequestTask task) {
			try {
				_queue.put(task);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private void addTask(RequestControllerObserver observer,
				String command, Object[] arguments, boolean batchFlag) {
			// Tasks are pooled and freed after processing, so an observer holding a task after its
			// callback may later see it reinitialized.
			RequestTask task = RequestTaskFactory.get();
			task.init(observer, command, arguments, batchFlag);
			addTask(task);
		}

		@Override
		public void run() {
			while (true) {
				try {
					// Checked before blocking in take. If the thread waits across UTC midnight,
					// the refresh happens only after the next task is handled and the loop comes
					// round.
					if (_monthDay != 0) {
						long time = System.currentTimeMillis()
								- _timeDifference;
						Time serverTime = new Time();
						serverTime.set(time);
						serverTime.switchTimezone("UTC");
						int day = serverTime.monthDay;
						if (day != _monthDay) {
							FriendsModel.getInstance().clearCache();
							GiftsModel.getInstance().loadOpenGiftChanceAsync();
							GiftsModel.getInstance().loadLuckyWheelLeftCount();
							MissionsModel.getInstance().updateDailyMissions();
							FreeCrystalsModel.getInstance().loadFreeCrystalsList();
							_monthDay = day;
						}
					}

					RequestTask task = _queue.take();
					_tasks.add(task);
					// gather the batchable tasks queued right after this one
					if (task.batchFlag) {
						// Only tasks already queued and contiguous join. For a queue of
						// harvestFarm, waterFarm, a non-batchable call, harvestFarm, the first two
						// form one batch and the last goes alone.
						RequestTask nextTask = _queue.peek();
						while (nextTask != null && nextTask.batchFlag) {
							_tasks.add(_queue.poll());
							nextTask = _queue.peek();
						}
					}
					int size = _tasks.size();
					try {
						// A lone batchable task has size 1 and goes through the general path
						// below.
						if (size > 1) {
							Request[] requests = new Request[size];
							for (int i = 0; i < size; i++) {
								// Unwrapping strips each task's header; wrapBatchArguments then
								// builds one fresh header for the whole batch.
								requests[i] = unwrapArguments(_tasks.get(i).arguments);
							}
							Object[] arguments = wrapBatchArguments(requests);
							Object[] result = (Object[]) _instance.call(
									BATCH_COMMAND, arguments);
							result = ResultUnwrapper
									.getBatchDataFromResult(BATCH_COMMAND,
											result);
							// An unreadable batch result fails every task with a null exception.
							if (result == null) {
								for (int i = 0; i < size; i++) {
									task = _tasks.get(i);
									task.observer.requestControllerDidFail(
											task, null);
								}
							} else if (result.length != size) {
								// A result count that differs from the task count is reported as
								// client error -5, and every task fails.
								ErrorHandler
										.getInstance()
										.reportClientError(
												BATCH_COMMAND,
												-5,
												null);
								for (int i = 0; i < size; i++) {
									task = _tasks.get(i);
									task.observer.requestControllerDidFail(
											task, null);
								}
							} else {
								for (int i = 0; i < size; i++) {
									task = _tasks.get(i);
									// Each entry is expected as [command, errorCode, data], where
									// code 0 means success and data goes to that task's observer
									// with fromBatch true.
									Object[] r = (Object[]) result[i];
									String command = (String) r[0];
									if (r.length != 3) {
										ErrorHandler
												.getInstance()
												.reportClientError(
														command,
														-5,
														null);
										task.observer.requestControllerDidFail(
												task, null);
										continue;
									}
									int errorCode = (Integer) r[1];
									if (errorCode != 0) {
										ErrorHandler.getInstance().onError(command,
												errorCode);
										task.observer.requestControllerDidFail(
												task, null);
									} else {
										task.observer.requestControllerDidReceiveResponse(
												task, (Object[]) r[2], true);
									}
								}
							}
						} else if (task.command.equals(GENERAL_COMMAND)) {
							// The stored header is discarded; sendCommend rewraps with current ids
							// and the news flag.
							Request request = unwrapArguments(task.arguments);
							Object result = _instance.sendCommend(request.php,
									request.function, request.arguments);
							task.observer.requestControllerDidReceiveResponse(
									task, (Object[]) result, false);

						} else {
							// Non-general tasks, such as login, are sent with their stored
							// arguments unchanged.
							Object[] result = (Object[]) _instance.call(
									task.command, task.arguments);
							task.observer.requestControllerDidReceiveResponse(
									task, result, false);
						}
					} catch (ClientStatusException cse) {
						cse.printStackTrace();
						// Login tasks report under the login command; other tasks report under the
						// function name in header slot 5. Every task in the group then fails with
						// this exception.
						String command = task.command.equals(LOGIN_COMMAND)
								|| task.command.equals(BATCH_COMMAND) ? task.command
								: (String) task.arguments[5];
						ErrorHandler.getInstance().onError(command, -2);
						for (int i = 0; i < size; i++) {
							task = _tasks.get(i);
							task.observer.requestControllerDidFail(task, cse);
						}
					} catch (ServerStatusException sse) {
						sse.printStackTrace();
						String command = task.command.equals(LOGIN_COMMAND)
								|| task.command.equals(BATCH_COMMAND) ? task.command
								: (String) task.arguments[5];
						ErrorHandler.getInstance().onError(command, -2);
						for (int i = 0; i < size; i++) {
							task = _tasks.get(i);
							task.observer.requestControllerDidFail(task, sse);
						}
					} catch (Exception e) {
						// Also catches cast errors from reading an unexpected result shape,
						// handled the same way as network failures.
						e.printStackTrace();
						String command = task.command.equals(LOGIN_COMMAND)
								|| task.command.equals(BATCH_COMMAND) ? task.command
								: (String) task.arguments[5];
						ErrorHandler.getInstance().onError(command, -2);
						for (int i = 0; i < size; i++) {
							task = _tasks.get(i);
							task.observer.requestControllerDidFail(task, e);
						}
					}

					// Runs after both success and failure, returning every task to the pool and
					// emptying the list for the next group.
					for (int i = 0; i < size; i++) {
						RequestTaskFactory.free(_tasks.get(i));
					}
					_tasks.clear();
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
			}
		}
	}

	/**
	 * Slots 0–3 match the single-call header. Slot 4 holds the php names, and slot 5 holds one
	 * [function, args...] array per request. For example, (A, f, [1,2]) and (B, g, null) give [A,
	 * B] and [[f,1,2],[g]]. A null or empty input returns null.
	 */
	private Object[] wrapBatchArguments(Request[] requests) {
		if (requests == null) {
			return null;
		}
		int len = requests.length;
		if (len > 0) {
			Object[] arguments = new Object[6];
			arguments[0] = _userId;
			arguments[1] = _sessionId;
			arguments[2] = 17;
			arguments[3] = FLAG_NORMAL;
			long time = System.currentTimeMillis();
			if (time - _lastFetchNewFlagTime > NEW_FLAG_FETCH_INTERVAL) {
				arguments[3] = FLAG_NEED_NEWS;
				_lastFetchNewFlagTime = time;
			}
			Object[] args1 = new Object[len];
			Object[] args2 = new Object[len];
			for (int i = 0; i < len; i++) {
				args1[i] = requests[i].php;
				int l = 0;
				if (requests[i].arguments != null) {
					l = requests[i].arguments.length;
				}
				Object[] temp = new Object[l + 1];
				temp[0] = requests[i].function;
				for (int j = 0; j < l; j++) {
					temp[j + 1] = requests[i].arguments[j];
				}
				args2[i] = temp;
			}
			arguments[4] = args1;
			arguments[5] = args2;
			return arguments;
		}
		return null;
	}

	/**
	 * With arguments [7, 8] the result is [userId, sessionId, 17, flag, php, function, 7, 8],
	 * length 8; null arguments give just the six-slot header.
	 */
	private Object[] wrapArguments(String php, String function,
			Object[] arguments, boolean send) {
		int len = 0;
		if (arguments != null) {
			len = arguments.length;
		}
		Object[] result = new Object[len + APPEND_ARGUMENT_LENGTH];
		result[0] = _userId;
		result[1] = _sessionId;
		result[2] = 17;
		result[3] = FLAG_NORMAL;
		if (send) {
			long time = System.currentTimeMillis();
			if (time - _lastFetchNewFlagTime > NEW_FLAG_FETCH_INTERVAL) {
				result[3] = FLAG_NEED_NEWS;
				_lastFetchNewFlagTime = time;
			}
		}
		result[4] = php;
		result[5] = function;
		for (int i = 0; i < len; i++) {
			result[i + APPEND_ARGUMENT_LENGTH] = arguments[i];
		}
		return result;
	}

	/**
	 * Reverses wrapArguments, returning null for arrays shorter than the header. realArguments
	 * stays null when there are no caller arguments, and the Request comes from RequestFactory's
	 * pool.
	 */
	private Request unwrapArguments(Object[] arguments) {

		if (arguments != null && arguments.length >= APPEND_ARGUMENT_LENGTH) {
			String php = (String) arguments[4];
			String function = (String) arguments[5];
			Object[] realArguments = null;
			int len = arguments.length - APPEND_ARGUMENT_LENGTH;
			if (len > 0) {
				realArguments = new Object[len];
				for (int i = 0; i < len; i++) {
					realArguments[i] = arguments[i + APPEND_ARGUMENT_LENGTH];
				}
			}
			Request request = RequestFactory.get();
			request.init(php, function, realArguments);
			return request;
		} else {
			return null;
		}
	}

	protected void onLoginSucceeded(int userId, int sessionId) {
		_userId = userId;
		_sessionId = sessionId;
	}

	/**
	 * Also records the current server UTC day, which turns on the request thread's day-change
	 * refresh.
	 */
	protected void setTimeDifference(long difference) {
		_timeDifference = difference;
		Time time = new Time();
		time.set(System.currentTimeMillis() - _timeDifference);
		time.switchTimezone("UTC");
		_monthDay = time.monthDay;
	}

	protected long getTimeDifference() {
		return _timeDifference;
	}

	public long getServerTime() {
		long time = System.currentTimeMillis();
		time -= _timeDifference;
		return time;
	}

}
