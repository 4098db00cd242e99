/*
 * Keeps the player's warehouse avatars in a process-wide singleton list. loadAvatars() fetches the
 * list from the server in a blocking call, unwraps it and passes it to loadAvatars(Object[]). That
 * method rebuilds the list from (aid, count) pairs and drops ids that have no AvatarConfig.
 * addAvatar appends single entries, and getAvatar scans the list by id. Both asynchronous observer
 * callbacks are empty, so the model relies only on the blocking request path.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.List;

public class AvatarsModel extends BaseModel {

    private static volatile AvatarsModel _instance;

    private ArrayList<Avatar> _avatars;

    private RequestController _requestController;

    public static AvatarsModel getInstance() {
        if (_instance == null) {
            synchronized (AvatarsModel.class) {
                if (_instance == null) {
                    _instance = new AvatarsModel();
                }
            }
        }
        return _instance;
    }

    private AvatarsModel() {
        _requestController = RequestController.getInstance();
    }

    /**
     * Blocks until the request returns. Client and server status exceptions go to the error
     * handler with code -2, and any other exception is reported as a client error with code -3.
     * Every failure path ends by returning false.
     */
    protected boolean loadAvatars() {
        try {
            Object[] result = (Object[]) _requestController
                    .sendCommend("Warehouse.php",
                            "loadWarehouseAvatarList", null);
            Object[] objs = ResultUnwrapper.getDataFromResult(
                    "loadMaterialList", result);
            return loadAvatars(objs);
        } catch (ClientStatusException e) {
            e.printStackTrace();
            ErrorHandler.getInstance().onError("loadMaterialList", -2);
        } catch (ServerStatusException e) {
            e.printStackTrace();
            ErrorHandler.getInstance().onError("loadMaterialList", -2);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.getInstance().reportClientError("loadMaterialList",
                    -3, e);
        }
        return false;
    }

    /**
     * Returns false only when the payload is null. Otherwise the old list is emptied first, so a
     * non-zero code in objs[0] leaves an empty list and still returns true.
     */
    protected boolean loadAvatars(Object[] objs) {
        if (objs == null) {
            return false;
        }
        if (_avatars == null) {
            _avatars = new ArrayList<Avatar>();
        } else {
            _avatars.clear();
        }

        // Payload layout: [0] result code and [1] an array of entries, where each entry is an
        // array of id and count.
        int code = (Integer) objs[0];
        if (code == 0) {
            Object[] datas = (Object[]) objs[1];
            for (int i = 0; i < datas.length; i++) {
                Object[] obj = (Object[]) datas[i];

                // aid, count
                int id = (Integer) obj[0];
                
                // The id is cast, so it must arrive as an Integer; the count goes through
                // Utils.parseInt instead.
                int count = Utils.parseInt(obj[1]);

                // Entries whose id has no config in ConfigsModel are skipped, so the list can end
                // up shorter than datas.
                AvatarConfig config = ConfigsModel.getInstance().getAvatarConfig(id);
                if(config != null){
                    Avatar avatar = new Avatar(id, count, config);
                    _avatars.add(avatar);
                }
                
            }
        }
        return true;
    }

    @Override
    public void requestControllerDidFail(RequestTask task, Exception e) {
    }

    @Override
    public void requestControllerDidReceiveResponse(RequestTask task,
            Object[] result, boolean batchFlag) {
    }
    
    /**
     * Creates the list on first use, so adding works even before loadAvatars has run.
     */
    protected void addAvatar(Avatar avatar) {
        if(_avatars == null) {
            _avatars = new ArrayList<Avatar>();
        }
        _avatars.add(avatar);
    }

    /**
     * Returns the live list rather than a copy. It is null until loadAvatars or addAvatar has run.
     */
    public List<Avatar> getAvatarList() {
        return _avatars;
    }

    /**
     * Linear scan that returns the first avatar with the given id. It returns null when no avatar
     * matches or nothing has been loaded yet.
     */
    public Avatar getAvatar(int aid) {
        if (_avatars != null) {
            for (int i = 0; i < _avatars.size(); i++) {
                Avatar avatar = _avatars.get(i);
                if (avatar.getAid() == aid) {
                    return avatar;
                }
            }
        }else {
            return null;
        }

        return null;
    }

}
