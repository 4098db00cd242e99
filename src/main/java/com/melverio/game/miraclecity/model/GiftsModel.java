/*
 * Keeps the player's friend gifts, the count of free gift openings and the lucky wheel state, and
 * talks to "Gift.php" through RequestController. loadGifts asks for the list synchronously. The
 * other requests are async, and their answers come back through
 * requestControllerDidReceiveResponse or requestControllerDidFail, which send them by function
 * name to unwrapResult or to an on...Failed helper. unwrapResult updates the warehouse, materials,
 * avatars and friends models and posts numbered messages through MessageSender. Each answer is
 * read as an array whose slot 0 is an Integer error code, where 0 means success, followed by the
 * payload.
 */
package com.melverio.game.miraclecity.model;

import android.os.Bundle;
import android.os.Message;

import com.melverio.game.miraclecity.ui.MiracleCityApplication;
import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.List;

public class GiftsModel extends BaseModel {
	
	/**
	 * Values of _luckyWheelGrid. When a reward is received, only grids 3, 4 and 5 change local
	 * state; 1, 2 and 6 only move the wheel on.
	 */
	public static final int LUCKY_WHEEL_SMALL_COIN = 1;
	public static final int LUCKY_WHEEL_BIG_COIN = 2;
	public static final int LUCKY_WHEEL_MATERIAL = 3;//material
	public static final int LUCKY_WHEEL_DECOR = 4;//decor
	public static final int LUCKY_WHEEL_BUILDING = 5;//building
	public static final int LUCKY_WHEEL_MOJO = 6;//mojo
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so no thread sees a
	 * half-built instance.
	 */
	private static volatile GiftsModel _instance;
	
	/**
	 * Stays null until the first successful list load. Each later load clears it and refills it in
	 * place.
	 */
	private ArrayList<Gift> _gifts;
	
	private RequestController _requestController;
	
	/**
	 * -1, -1 and 0 until a showLuckyChance answer arrives. receiveLuckyWheelGift sends the current
	 * three values, so that answer must come first.
	 */
	private int _luckyWheelGrid = -1;
	
	private int _luckyWheelLeftCount = 0;
	
	private int _luckyWheelGift = -1;
	
	private int _luckyWheelGiftCount = 0;
	
	/**
	 * Set true by loadGifts when the list is non-empty. Only setUnreadGiftFlag clears it.
	 */
	private boolean _unreadGiftFlag = false;
	
	/**
	 * Free openings left. When it is above 0, openGift asks for no mojo and a successful open
	 * lowers it by one.
	 */
	private int _openGiftLeftCount = 0;
	
	/**
	 * The gift passed to the latest openGift. findOpenedGift checks it before the list, and it is
	 * cleared on failure or once its own open succeeds.
	 */
	private Gift _openingGift;
	
	private GiftsModel(){
		_requestController = RequestController.getInstance();
	}
	
	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from making two instances.
	 */
	public static GiftsModel getInstance(){
		if (_instance == null) {
			synchronized (GiftsModel.class) {
				if (_instance == null) {
					_instance = new GiftsModel();
				}
			}
		}
		return _instance;
	}
	
	public boolean getUnreadGiftFlag() {
		return _unreadGiftFlag;
	}
	
	public void setUnreadGiftFlag(boolean flag) {
		_unreadGiftFlag = flag;
	}
	
	/**
	 * Blocks until the server answers. Client and server status errors are reported with code -2,
	 * any other exception with -3, and all of them return false.
	 */
	protected boolean loadGifts(){
		try{
			Object[] result = (Object[]) _requestController.sendCommend("Gift.php", "listFriendGifts", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("listFriendGifts", result);
			return loadGifts(objs);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("listFriendGifts", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("listFriendGifts", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("listFriendGifts", -3, e);
		}
		return false;
	}
	
	/**
	 * objs[1] holds one row per gift. For example, the row {gid, 7, name, 0} becomes a Gift from
	 * uid 7 with sent false, because any non-zero sent value means true. A null objs returns false
	 * without reporting an error.
	 */
	protected boolean loadGifts(Object[] objs){
		boolean success = false;
		if (objs != null) {
            int errorCode = (Integer) objs[0];
            if (errorCode == 0) {
            	if (_gifts == null) {
            		_gifts = new ArrayList<Gift>();
            	} else {
            		_gifts.clear();
				}
            	Object[] giftsObj = (Object[]) objs[1];
            	for (int i = 0; i < giftsObj.length; i++) {
					Object[] obj = (Object[]) giftsObj[i];
					long gid = Utils.parseLong(obj[0]);
					int fromUid = Utils.parseInt(obj[1]);
					String fromUname = (String) obj[2];
					int sent = (Integer) obj[3];
					Gift gift = new Gift(gid, fromUid, fromUname, sent != 0);
					_gifts.add(gift);
				}
            	// Only sets the flag. An empty list leaves any earlier unread state as it was.
            	if (_gifts.size() > 0) {
					_unreadGiftFlag = true;
				}
            	success = true;
            } else {
                ErrorHandler.getInstance().onError("listFriendGifts", errorCode);
            }
        }
		return success;
	}
	
	/**
	 * On success objs[1] replaces _openGiftLeftCount. Null input or a non-zero code leaves the
	 * count unchanged.
	 */
	protected boolean loadOpenGiftChance(Object[] objs){
		boolean success = false;
		if(objs == null){
			success = false;
		} else{
			int errorCode = (Integer) objs[0];
			if(errorCode != 0){
				ErrorHandler.getInstance().onError("showOpenGiftChance", errorCode);
				success = false;
			} else{
				_openGiftLeftCount = (Integer) objs[1];
				success = true;
			}
		}
		return success;
	}
    
    /**
     * The answer is stored through unwrapResult. A failure is ignored in requestControllerDidFail.
     */
    protected void loadGiftsAsync(){
    	_requestController.sendCommendAsync(this, "Gift.php", "listFriendGifts", null);
    }
    
    protected void loadOpenGiftChanceAsync(){
    	_requestController.sendCommendAsync(this, "Gift.php", "showOpenGiftChance", null);
    }
	
	/**
	 * needMojo is 0 while free openings remain, otherwise 1. For example, with _openGiftLeftCount
	 * 2 the request sends {gid, 0}, and with 0 it sends {gid, 1}.
	 */
	public void openGift(Gift gift){
		_openingGift = gift;
		int needMojo = 1; 
		if(_openGiftLeftCount > 0){
			needMojo = 0;
		}
		_requestController.sendCommendAsync(this, "Gift.php", "openFriendGift", new Object[]{gift.getGid(), needMojo});
	}
	
	public void sendGift(int uid) {
		_requestController.sendCommendAsync(this, "Gift.php", "sendFriendGift", new Object[]{uid});
	}
	
	public void loadLuckyWheelLeftCount() {
		_requestController.sendCommendAsync(this, "Gift.php", "showLuckyChance", null);
	}
	
	/**
	 * Claims the reward described by the last showLuckyChance or receiveLuckyWheelGift answer, by
	 * echoing grid, gift and count back to the server.
	 */
	public void receiveLuckyWheelGift() {
		_requestController.sendCommendAsync(this, "Gift.php", "receiveLuckyWheelGift", new Object[]{_luckyWheelGrid, _luckyWheelGift, _luckyWheelGiftCount});
	}
	
	public int getLuckyWheelGift() {
		return _luckyWheelGift;
	}
	
	public int getLuckyWheelGiftCount() {
		return _luckyWheelGiftCount;
	}
	
	public int getLuckyWheelLeftCount() {
		return _luckyWheelLeftCount;
	}
	
	public int getLuckyWheelGrid() {
		return _luckyWheelGrid;
	}
	
	public int getOpenGiftLeftCount(){
		return _openGiftLeftCount;
	}
	
	public List<Gift> getGiftList(){
		return _gifts;
	}
	
	/**
	 * Walks backwards so that removing an entry doesn't shift a not-yet-checked gift into an index
	 * already passed.
	 */
	public void removeOpenGifts(){
		for (int i = _gifts.size() - 1; i >= 0; i--) {
			Gift gift = _gifts.get(i);
			if(gift.getGiftOpen()){
				_gifts.remove(gift);
			}
		}
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception e) {
		String function = (String) task.arguments[5];
		if(function.equals("openFriendGift")){
			onGiftOpenFailed();
		} else if(function.equals("sendFriendGift")){
			onGiftSendFailed(task);
		} else if(function.equals("showLuckyChance")){
			onLuckyWheelLeftCountLoadFailed();
		} else if(function.equals("receiveLuckyWheelGift")){
			onLuckyWheelGiftReceiveFailed();
		} else if(function.equals("listFriendGifts")){
			
		} else if(function.equals("showOpenGiftChance")){
			
		} else{
			
		}
	}
	
	@Override
	public void requestControllerDidReceiveResponse(RequestTask task, Object[] result, boolean batchFlag) {
		String function = (String) task.arguments[5];
		if(batchFlag){
			unwrapResult(task, result);
		}else{
			Object[] objs = ResultUnwrapper.getDataFromResult(function, result);
			unwrapResult(task, objs);
		}
	}
	
	private void unwrapResult(RequestTask task, Object[] objs){
		String function = (String) task.arguments[5];
		// On success objs[1..3] are the gift type, the item id and the count. The slots after them
		// depend on the type.
		if(function.equals("openFriendGift")){
			if (objs != null) {
                int errorCode = (Integer) objs[0];
                if (errorCode == 0) {
                	int giftType = (Integer) objs[1];
                	int itemId = (Integer) objs[2];
                	int count = (Integer) objs[3];
					int aid = 0;
                	// Type 1 is a decor, with its sid in objs[4] and the avatar id in objs[5].
                	// Type 2 is a material, added to the stock or created from its config. Types 3
                	// and 4 only carry an avatar id in objs[4]. Any other type leaves aid at 0.
                	switch(giftType){
                		case 1:
                			long sdid = Utils.parseLong(objs[4]);
                			aid = (Integer) objs[5];
                			int did = itemId;
                			DecorConfig config = ConfigsModel.getInstance().getDecorConfig(did);
                			if(config != null){
                				Decor decor = new Decor(sdid, did, 0, config, 3);
                				WarehouseModel.getInstance().getWarehouse().addDecor(decor);
                			}
                			break;
                		case 2:
                			aid = (Integer) objs[4];
                			int mid = itemId;
                			Material material = MaterialsModel.getInstance().getMaterial(mid);
                			if(material != null){
                				material.addCount(count);
                			}else{
                				MaterialConfig materialConfig = ConfigsModel.getInstance().getMaterialConfig(mid);
                				if(materialConfig != null){
                					Material newMaterial = new Material(mid, count, materialConfig.getName());
                					MaterialsModel.getInstance().addMaterial(newMaterial);
                				}
                			}
                			break;
                		case 3:
                			aid = (Integer) objs[4];
                			break;
                		case 4:
                			aid = (Integer) objs[4];
                			break;
                	}
                	// The gid sent with the request picks the gift, so the right gift is marked
                	// even if openGift was called again before this answer arrived.
                	Gift openedGift = findOpenedGift(task);
                	if (openedGift != null) {
                		openedGift.setGiftOpen(true);
                	}
                	Message msg = Message.obtain();
                	msg.what = 46;
                	msg.arg1 = 4;
                	// The sender's name is null in the bundle when no matching gift is found.
                	msg.arg2 = itemId;
                	Bundle data = new Bundle();
                	data.putInt("gift_count", count);
                	data.putString("gift_from_name", openedGift != null ? openedGift.getFromUname() : null);
                	data.putInt("gift_type", giftType);
                	msg.setData(data);
                	// A free opening is used up first. Only when none is left is the
                	// "crystal"/"gift" event tracked, matching the needMojo 1 case in openGift.
                	if(_openGiftLeftCount > 0){
                		_openGiftLeftCount--;
                	} else{
                		MiracleCityApplication.tracker.trackEvent("crystal", "gift", "", 1);
                	}
                	MessageSender.getInstance().sendMessage(msg);
                	// An avatar id of 0 means none. Otherwise one avatar is added, or created from
                	// its config, and message 126 is posted with type 4 and count 1.
                	if (aid != 0) {
						Avatar avatar = AvatarsModel.getInstance().getAvatar(aid);
						if (avatar != null) {
							avatar.addCount(1);
						} else {
							AvatarConfig avatarConfig = ConfigsModel.getInstance().getAvatarConfig(aid);
							if (avatarConfig != null) {
								avatar = new Avatar(aid, 1, avatarConfig);
								AvatarsModel.getInstance().addAvatar(avatar);
							}
						}
						sendReceiveChristmasGiftMsg(4, aid, 1);
					}
                	// Cleared only when the answer belongs to the stored gift, so an answer for an
                	// older gift leaves a newer pending one in place.
                	if (_openingGift == openedGift) {
                		_openingGift = null;
                	}
                } else {
                	ErrorHandler.getInstance().onError(function, errorCode);
                    onGiftOpenFailed();
                }
            } else {
            	onGiftOpenFailed();
            }
		} else if(function.equals("sendFriendGift")){
			if(objs != null){
            	int errorCode = (Integer) objs[0];
            	if(errorCode == 0){
            		// Slot 6 holds the uid sent with the request. Both the friend and every listed
            		// gift from that uid are marked as sent.
            		int uid = (Integer) task.arguments[6];
            		User user = FriendsModel.getInstance().getUser(uid);
            		if(user != null){
            			user.setGiftSent(true);
            		}
            		int size = _gifts.size();
            		for (int i = 0; i < size; i++) {
						Gift gift = _gifts.get(i);
						if(gift.getFromUid() == uid){
							gift.setGiftSent(true);
						}
					}
            		Message msg = Message.obtain();
                	msg.what = 43;
                	msg.arg1 = uid;
                	MessageSender.getInstance().sendMessage(msg);
            	}else{
            		ErrorHandler.getInstance().onError(function, errorCode);
            		onGiftSendFailed(task);
            	}
            } else {
            	onGiftSendFailed(task);
            }
		} else if(function.equals("showLuckyChance")){
			if(objs != null){
            	int errorCode = (Integer) objs[0];
            	if(errorCode == 0){
            		// objs[1..4] are the spins left, then the grid, gift and count of the next
            		// reward, in that order.
            		_luckyWheelLeftCount = (Integer) objs[1];
            		_luckyWheelGrid = (Integer) objs[2];
            		_luckyWheelGift = (Integer) objs[3];
            		_luckyWheelGiftCount = (Integer) objs[4];
            		MessageSender.getInstance().sendEmptyMessage(113);
            	}else{
            		ErrorHandler.getInstance().onError(function, errorCode);
            		onLuckyWheelLeftCountLoadFailed();
            	}
            } else {
            	onLuckyWheelLeftCountLoadFailed();
            }
		} else if(function.equals("receiveLuckyWheelGift")){
			if(objs != null){
            	int errorCode = (Integer) objs[0];
            	if(errorCode == 0){
            		int newLuckyWheelGrid = (Integer) objs[1];
            		int newLuckyWheelGift = (Integer) objs[2];
            		int newLuckyWheelGiftCount = (Integer) objs[3];
            		// The reward given is the one stored from the previous answer, not the one in
            		// this response. For example, with grid 3, gift 12 and count 5, material 12
            		// gains 5.
            		switch(_luckyWheelGrid){
            			case LUCKY_WHEEL_SMALL_COIN:
            				break;
            			case LUCKY_WHEEL_BIG_COIN:
            				break;
            			case 3:
            				int mid = _luckyWheelGift;
                			Material material = MaterialsModel.getInstance().getMaterial(mid);
                			if(material != null){
                				material.addCount(_luckyWheelGiftCount);
                			}else{
                				MaterialConfig materialConfig = ConfigsModel.getInstance().getMaterialConfig(mid);
                				if(materialConfig != null){
                					Material newMaterial = new Material(mid, _luckyWheelGiftCount, materialConfig.getName());
                					MaterialsModel.getInstance().addMaterial(newMaterial);
                				}
                			}
            				break;
            			case LUCKY_WHEEL_DECOR:
            				// For decor and building rewards the server returns the new sid in
            				// objs[4].
            				long sdid = Utils.parseLong(objs[4]);
            				int did = _luckyWheelGift;
                			DecorConfig decorConfig = ConfigsModel.getInstance().getDecorConfig(did);
            				Decor decor = new Decor(sdid, did, 0, decorConfig, 3);
            				WarehouseModel.getInstance().getWarehouse().addDecor(decor);
            				break;
            			case LUCKY_WHEEL_BUILDING:
            				long sbid = Utils.parseLong(objs[4]);
                			int bid = _luckyWheelGift;
                			BuildingConfig buildingConfig = ConfigsModel.getInstance().getBuildingConfig(bid);
                			if(buildingConfig != null){
                				Building building;
                				// A ManufacturerConfig yields a Manufacturer. Any other building
                				// config yields a plain Building, and both are placed in the
                				// warehouse.
                				if(buildingConfig instanceof ManufacturerConfig){
                					building = new Manufacturer(sbid, bid, 0, 1, 0, buildingConfig, 3, 0L);
                				} else{
                					building = new Building(sbid, bid, 0, 1, 0, buildingConfig, 3, 0L);
                				}
                				WarehouseModel.getInstance().getWarehouse().addBuilding(building);
                			}
            				break;
            			case LUCKY_WHEEL_MOJO:
            				break;
            		}
            		
            		// Only after the old reward has been applied is it replaced by the next one
            		// from this answer.
            		_luckyWheelGrid = newLuckyWheelGrid;
                	_luckyWheelGift = newLuckyWheelGift;
                	_luckyWheelGiftCount = newLuckyWheelGiftCount;
                	// Free spins are used up first. With none left the "crystal"/"wheel" event is
                	// tracked instead.
                	if(_luckyWheelLeftCount > 0){
                		_luckyWheelLeftCount--;
                	} else{
                		MiracleCityApplication.tracker.trackEvent("crystal", "wheel", "", 1);
                	}
                	MessageSender.getInstance().sendEmptyMessage(115);
            	}else{
            		ErrorHandler.getInstance().onError(function, errorCode);
            		onLuckyWheelGiftReceiveFailed();
            	}
            } else {
            	onLuckyWheelGiftReceiveFailed();
            }
		} else if(function.equals("listFriendGifts")){
			// unlock sits in finally so that an exception while parsing the list still releases
			// the lock.
			lock();
			try{
				loadGifts(objs);
			}finally{
				unlock();
			}
		} else if(function.equals("showOpenGiftChance")){
			loadOpenGiftChance(objs);
		}
		
	}
	
	private void sendReceiveChristmasGiftMsg(int type, int id, int count){
		Message msg = Message.obtain();
    	msg.what = 126;
    	Bundle data = new Bundle();
    	data.putInt("type", type);
    	data.putInt("id", id);
    	data.putInt("count", count);
    	msg.setData(data);
    	MessageSender.getInstance().sendMessage(msg);
	}
	
	/**
	 * Finds the gift whose gid was sent with this open request in task.arguments[6].
	 */
	private Gift findOpenedGift(RequestTask task){
		// Checks the pending _openingGift before the list. It returns null if neither matches or
		// the list was never loaded.
		long gid = Utils.parseLong(task.arguments[6]);
		if (_openingGift != null && _openingGift.getGid() == gid) {
			return _openingGift;
		}
		if (_gifts != null) {
			for (Gift gift : _gifts) {
				if (gift.getGid() == gid) {
					return gift;
				}
			}
		}
		return null;
	}
	
	/**
	 * Drops the pending gift so a later answer can't match it through the shortcut in
	 * findOpenedGift.
	 */
	private void onGiftOpenFailed(){
		_openingGift = null;
		MessageSender.getInstance().sendEmptyMessage(47);
	}
	
	/**
	 * Slot 6 holds the uid, which message 44 carries in arg1.
	 */
	private void onGiftSendFailed(RequestTask task){
		int uid = (Integer) task.arguments[6];
		Message msg = Message.obtain();
        msg.what = 44;
        msg.arg1 = uid;
        MessageSender.getInstance().sendMessage(msg);
	}
	
	private void onLuckyWheelLeftCountLoadFailed(){
		MessageSender.getInstance().sendEmptyMessage(114);
	}
	
	private void onLuckyWheelGiftReceiveFailed(){
		MessageSender.getInstance().sendEmptyMessage(116);
	}

}
