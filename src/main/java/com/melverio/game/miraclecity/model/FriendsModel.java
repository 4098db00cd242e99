/*
 * Keeps the player's friend list as one shared instance: loadFriends serves a page from
 * _friendsCache when every slot in it is filled, and otherwise sends an asynchronous request whose
 * reply or failure comes back through the two request controller callbacks. Those callbacks
 * dispatch on the function name stored in the task, update _friends and _friendsCache under lock()
 * and unlock(), and post a numbered message through MessageSender, one number for success and the
 * next for failure. _friends holds whichever of the friend page or the neighbor list arrived last,
 * and successful delete, invite and add replies discard the cache.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsModel extends BaseModel{
	
	private static volatile FriendsModel _instance;
	
	/**
	 * Total friend count from the last successful friend list reply; it clips page ends and sizes
	 * the cache.
	 */
	private int _count;
	private int _page;
	private int _pageSize;

	/**
	 * User objects awaiting a delete reply, keyed by user id; created lazily by deleteFriend and
	 * emptied by the reply or failure handler.
	 */
	private HashMap<Integer, User> _deletingFriend;

	/**
	 * The current page of friends, or the neighbors after a neighbor reply; the same list is
	 * cleared and refilled rather than replaced.
	 */
	private ArrayList<User> _friends;
	
	/**
	 * Indexed by absolute position, page times pageSize plus offset; a null slot is a friend not
	 * fetched yet.
	 */
	private User[] _friendsCache;
	
	private RequestController _requestController;
	
	private boolean _cacheClearFlag = false;
	
	public static FriendsModel getInstance(){
		if(_instance == null){
			synchronized (FriendsModel.class) {
				if(_instance == null){
					_instance = new FriendsModel();
				}
			}
		}
		
		return _instance;
	}
	
	private FriendsModel() {
		_requestController = RequestController.getInstance();
	}
	
	/**
	 * Example: page 2, pageSize 10, _count 25 gives start 20 and end 25, so the page is served
	 * from cache only if slots 20 to 24 are all filled; a negative page does nothing.
	 */
	public void loadFriends(int page, int pageSize){
		if(page < 0) return;
		
		// Stored before any reply, so hasNextPage and getPage reflect the requested page even
		// while its request is pending.
		_page = page;
		_pageSize = pageSize;
		
		if(_cacheClearFlag){
			_friendsCache = null;
			_cacheClearFlag = false;
		}
		
		if(_friendsCache != null && _friendsCache.length>0){
			
			int start = page * pageSize;
			int end = start + pageSize;
			if(end > _count){
				end = _count;
			}
			
			// the page can be served from cache only if every slot in it is filled
			boolean flag = true;
			if(start>=_friendsCache.length || end>_friendsCache.length){
				flag = false;
			} else {
				for(int i=start; i<end; i++){
					if(_friendsCache[i] == null){
						flag = false;
						break;
					}
				}
			}
			
			
			if(flag){
				if(_friends == null){
					_friends = new ArrayList<User>();
				} else {
					_friends.clear();
				}
				for(int i=start; i<end; i++){
					_friends.add(_friendsCache[i]);	
				}
				
				MessageSender.getInstance().sendEmptyMessage(52);
				
				return;
			}
		}
		
		// The reply is stored using the page and pageSize sent here, carried with the request.
		_requestController.sendCommendAsync(this, FRIEND_PHP, LIST_FRIENDS, new Object[]{page, pageSize});
	}
	
	/**
	 * The reply replaces _friends with neighbors and leaves _count and the cache untouched.
	 */
	public void loadNeighbors(){
		_requestController.sendCommendAsync(this, FRIEND_PHP, LIST_NEIGHBORS, null);
	}
	
	/**
	 * The user is recorded before the request so the reply can find the same object to remove from
	 * _friends; a second delete for the same id replaces the entry.
	 */
	public void deleteFriend(User user){
		int uid = user.getUserId();
		if(_deletingFriend == null){
			_deletingFriend = new HashMap<Integer, User>();
		}
		_deletingFriend.put(uid, user);
		_requestController.sendCommendAsync(this, FRIEND_PHP, DELETE_FRIEND, new Object[]{uid});
	}
	
	public void addFriend(String passport){
		_requestController.sendCommendAsync(this, FRIEND_PHP, INVITE_FRIEND, new Object[]{passport});
	}
	
	public void addFriend(User user){
		_requestController.sendCommendAsync(this, FRIEND_PHP, ADD_FRIEND, new Object[]{user.getUserId()});
	}
	
	/**
	 * Returns the live list, not a copy; it is null before any load and is cleared and refilled by
	 * each list or neighbor reply.
	 */
	public List<User> getFriendList(){
		return _friends;
	}
	
	public User getUser(int id){
		if(_friends!=null){
			int count = _friends.size();
			for(int i=0;i<count;i++){
				User friend = _friends.get(i);
				if(friend.getUserId() == id){
					return friend;
				}
			}
			
		}
		
		return null;
	}
	
	/**
	 * Example: _page 1, _pageSize 10, _count 25 gives 20 < 25, true; on page 2, 30 < 25 is false,
	 * and before any load all three are zero, so it is false.
	 */
	public boolean hasNextPage(){
		return ((_page+1) * _pageSize) < _count;
	}
	
	public int getCount(){
		return _count;
	}
	
	public int getPage(){
		return _page;
	}
	
	public int getPageSize(){
		return _pageSize;
	}
	
	/**
	 * Only sets the flag; the cache itself is dropped at the start of the next loadFriends.
	 */
	protected void clearCache(){
		_cacheClearFlag = true;
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception exception) {
		// The task's arguments hold the function name at index 5 and the request parameters from
		// index 6 on, as the handlers here read them.
		String function_name = (String) task.arguments[5];
		if(function_name.equals(LIST_FRIENDS)){
			onFriendListFailed();
		} else if(function_name.equals(DELETE_FRIEND)) {
			onFriendDeleteFailed(task);
		} else if(function_name.equals(INVITE_FRIEND)) {
			onFriendInviteFailed();
		} else if(function_name.equals(LIST_NEIGHBORS)) {
			onNeighborListFailed();
		} else if(function_name.equals(ADD_FRIEND)) {
			onFriendAddFailed();
		}
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,Object[] result, boolean unwraped) {
		
		String function_name = (String) task.arguments[5];
		
		if(unwraped){
			unwrapResult(task, result);
		} else {
			result = ResultUnwrapper.getDataFromResult(function_name, result);
			unwrapResult(task, result);
		}
	}

	/**
	 * For each function result[0] is a status code where 0 means success; a nonzero code goes to
	 * ErrorHandler before the failure message, while a null result posts only the failure message.
	 */
	private void unwrapResult(RequestTask task, Object[] result) {
		String function_name = (String) task.arguments[5];
		if(function_name.equals(LIST_FRIENDS)){
			
			if(result != null){
				
				int code = (Integer)result[0];
				if(code == 0){
					_count = (Integer)result[1];
					
					Object[] list = (Object[]) result[2];
					
					lock();
					
					try{
						if(_friends == null){
							_friends = new ArrayList<User>();
						} else {
							_friends.clear();
						}
						
						int size = list.length;
						
						if(size > 0){
							// Only a non-empty page sets the flag; an empty page leaves it as it
							// was.
							PreferencesStore.saveHasFriend(true);
						}
						
						// The cache is allocated when it is null or shorter than the count in
						// this reply, sized from that count.
						if(_friendsCache == null || _friendsCache.length < _count){
							_friendsCache = new User[_count];
						}
						
						// Start index from the page and pageSize sent with this request, not the
						// current fields, e.g. page 1 of size 10 starts at 10.
						int start = (Integer)task.arguments[6] * (Integer)task.arguments[7];
						
						for (int i = 0; i < size; i++) {
							// Rows past _count are dropped, which keeps start + i inside the
							// cache, whose length is at least _count.
							if((start + i) < _count){
								Object[] friend = (Object[]) list[i];
								
								int userid = Utils.parseInt(friend[0]);
								String name = (String) friend[1];
								int level = (Integer)friend[2];
								int pid = Utils.parseInt(friend[3]);
								int giftSent = (Integer) friend[4];
								
								boolean _giftSent = giftSent != 0;
									
								User user = new User(userid, name, level);
								user.setPhotoId(pid);
								user.setGiftSent(_giftSent);
								_friends.add(user);
								
								_friendsCache[start + i] = user;
							} else {
								break;
							}
						}
						
					} finally {
						unlock();
					}
					
					MessageSender.getInstance().sendEmptyMessage(52);
				} else {
					ErrorHandler.getInstance().onError(function_name, code);
					onFriendListFailed();
				}
			} else {
				onFriendListFailed();
			}
			
			
		} else if(function_name.equals(DELETE_FRIEND)){
			
			if(result != null){
				
				int code = (Integer)result[0];
				if(code == 0){
					if(_friends != null){
						
						int userid = (Integer)task.arguments[6];
						User user = _deletingFriend.remove(userid);
						
						lock();

						try{
							_friends.remove(user);
							
							if(_friends.size() == 0){
								PreferencesStore.saveHasFriend(false);
							}
							
							// Positions shift after a delete, so the whole cache is dropped and
							// the pending clear flag is no longer needed.
							_friendsCache = null;
							_cacheClearFlag = false;
						} finally {
							unlock();
						}
						
						MessageSender.getInstance().sendEmptyMessage(54);
					}
				} else {
					ErrorHandler.getInstance().onError(function_name, code);
					onFriendDeleteFailed(task);
				}
				
			} else {
				onFriendDeleteFailed(task);
			}

		} else if(function_name.equals(INVITE_FRIEND)){
			
			if(result != null){
				int code = (Integer)result[0];
				if(code == 0){
					_friendsCache = null;
					_cacheClearFlag = false;
					MessageSender.getInstance().sendEmptyMessage(50);
					
					PreferencesStore.saveHasFriend(true);
				} else {
					ErrorHandler.getInstance().onError(function_name, code);
					onFriendInviteFailed();
				}
			} else {
				onFriendInviteFailed();
			}
			
		} else if(function_name.equals(LIST_NEIGHBORS)){
			
			if(result != null){
				int code = (Integer)result[0];
				
				if(code == 0){
					// The neighbor reply has its list at index 1 and no count, and its rows carry
					// no gift flag.
					Object[] list = (Object[]) result[1];
					
					lock();
					
					try{
						if(_friends == null){
							_friends = new ArrayList<User>();
						} else {
							_friends.clear();
						}
						
						int size = list.length;
						
						for (int i = 0; i < size; i++) {
							Object[] friend = (Object[]) list[i];
							
							int userid = Utils.parseInt(friend[0]);
							String name = (String) friend[1];
							int level = (Integer)friend[2];
							int pid = Utils.parseInt(friend[3]);
									
							User user = new User(userid, name, level);
							user.setPhotoId(pid);
							_friends.add(user);
							
						}
						
					} finally {
						unlock();
					}
					
					MessageSender.getInstance().sendEmptyMessage(56);
				} else {
					ErrorHandler.getInstance().onError(function_name, code);
					onNeighborListFailed();
				}
				
			} else {
				onNeighborListFailed();
			}
			
		} else if(function_name.equals(ADD_FRIEND)){
			
			if(result!=null){
				int code = (Integer)result[0];
				if(code == 0){
					_friendsCache = null;
					_cacheClearFlag = false;
					MessageSender.getInstance().sendEmptyMessage(58);
					
					PreferencesStore.saveHasFriend(true);
				} else {
					ErrorHandler.getInstance().onError(function_name, code);
					onFriendAddFailed();
				}
			} else {
				onFriendAddFailed();
			}
			
		}
	}
	
	private void onFriendListFailed(){
		MessageSender.getInstance().sendEmptyMessage(53);
	}
	
	/**
	 * Clears the pending entry for the uid sent with the request; the map is non-null here because
	 * deleteFriend creates it before sending.
	 */
	private void onFriendDeleteFailed(RequestTask task){
		int userid = (Integer)task.arguments[6];
		_deletingFriend.remove(userid);
		MessageSender.getInstance().sendEmptyMessage(55);
	}
	
	private void onFriendInviteFailed(){
		MessageSender.getInstance().sendEmptyMessage(51);
	}
	
	private void onNeighborListFailed(){
		MessageSender.getInstance().sendEmptyMessage(57);
	}
	
	private void onFriendAddFailed(){
		MessageSender.getInstance().sendEmptyMessage(59);
	}
	
}
