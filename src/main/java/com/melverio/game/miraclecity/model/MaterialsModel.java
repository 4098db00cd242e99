/*
 * Keeps the player's material list in a lazily created singleton. The no-argument loadMaterials
 * makes a blocking "loadMaterialList" call on "Material.php" through the request controller,
 * unwraps the data and hands it to the array overload, which rebuilds the list. getMaterial then
 * scans that list by id. Network and parse failures are reported to the error handler and come
 * back as false.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

import java.util.ArrayList;
import java.util.List;

public class MaterialsModel extends BaseModel {

	private ArrayList<Material> _materials;

	private RequestController _requestController;

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile MaterialsModel _instance = null;

	public static MaterialsModel getInstance() {
		if (_instance == null) {
			synchronized (MaterialsModel.class) {
				if (_instance == null) {
					_instance = new MaterialsModel();
				}
			}
		}
		return _instance;
	}

	private MaterialsModel() {
		_requestController = RequestController.getInstance();
	}

	/**
	 * Returns true only when data came back and was parsed. Each caught exception is logged and
	 * reported to the error handler, and the method then falls through to false.
	 */
	protected boolean loadMaterials() {
		try {
			Object[] result = (Object[]) _requestController.sendCommend("Material.php", "loadMaterialList", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadMaterialList", result);
			return loadMaterials(objs);
		} catch (ClientStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMaterialList", -2);
		} catch (ServerStatusException e) {
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadMaterialList", -2);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadMaterialList", -3, e);
		}
		return false;
	}

	/**
	 * Each entry is an array of id and count, and ids with no material config are dropped. Null
	 * input leaves the current list untouched and returns false. An existing list object is
	 * cleared and refilled rather than replaced, so a list already returned by getMaterialList
	 * shows the new contents.
	 */
	protected boolean loadMaterials(Object[] objs) {
		if (objs != null) {
			if (_materials == null) {
				_materials = new ArrayList<Material>();
			} else {
				_materials.clear();
			}
			for (int i = 0; i < objs.length; i++) {
				Object[] obj = (Object[]) objs[i];
				int id = (Integer) obj[0];
				int count = Utils.parseInt(obj[1]);
				MaterialConfig config = ConfigsModel.getInstance().getMaterialConfig(id);
				if (config != null) {
					Material material = new Material(id, count, config.getName());
					_materials.add(material);
				}
			}
			return true;
		}
		return false;
	}

	protected void addMaterial(Material material) {
		if (_materials == null) {
			_materials = new ArrayList<Material>();
		}
		_materials.add(material);
	}

	public List<Material> getMaterialList() {
		return _materials;
	}

	/**
	 * Linear scan that returns the first match, or null when nothing matches or nothing has been
	 * loaded.
	 */
	public Material getMaterial(int mid) {
		if (_materials != null) {
			for (int i = 0; i < _materials.size(); i++) {
				Material material = _materials.get(i);
				if (material.getMid() == mid) {
					return material;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public void requestControllerDidFail(RequestTask task, Exception error) {
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task, Object[] result, boolean batchFlag) {
	}
}
