/*
 * Loads the player's coin and gold totals with a blocking server call and keeps them as one
 * Currency value for getCurrency. loadCurrency() sends the request and unwraps it, then passes the
 * data array to loadCurrency(Object[]), which builds the value. The asynchronous callbacks are
 * empty, so only this synchronous path updates it.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.util.Utils;

import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

public class CurrencyModel extends BaseModel {
	
	/**
	 * Volatile so that the double-checked creation in getInstance gives other threads a fully
	 * built instance.
	 */
	private static volatile CurrencyModel _instance;
	private RequestController _requestController;
	private Currency _currency;

	public static CurrencyModel getInstance() {
		if (_instance == null) {
			synchronized (CurrencyModel.class) {
				if (_instance == null) {
					_instance = new CurrencyModel();
				}
			}
		}
		return _instance;
	}

	private CurrencyModel() {
		_requestController = RequestController.getInstance();
	}

	protected boolean loadCurrency() {
		try{
			Object[] result = (Object[])_requestController.sendCommend(
					"Currency.php", "loadCurrencyInfo", null);
			Object[] objs = ResultUnwrapper.getDataFromResult("loadCurrencyInfo", result); 
			return loadCurrency(objs);
			
		}catch(ClientStatusException e){
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadCurrencyInfo", -2);
		}catch(ServerStatusException e){
			e.printStackTrace();
			ErrorHandler.getInstance().onError("loadCurrencyInfo", -2);
		}catch(Exception e){
			e.printStackTrace();
			ErrorHandler.getInstance().reportClientError("loadCurrencyInfo",
					-3, e);
		}
		return false;
	}

	protected boolean loadCurrency(Object[] objs){
		boolean success = false;
		if(objs != null){
			int coin = Utils.parseInt(objs[0]);
			int gold = Utils.parseInt(objs[1]);
			
			_currency = new Currency(coin, gold);
			success = true;
		}
		return success;
	}
	
	public Currency getCurrency(){
		return _currency;
	}
	
	@Override
	public void requestControllerDidFail(RequestTask task, Exception ex) {
	}

	@Override
	public void requestControllerDidReceiveResponse(RequestTask task,Object[] result, boolean batchFlag) {
	}
}
