/*
 * Building configuration that passes null as the base constructor's last argument and keeps its
 * own list of production rows instead. getInfo scans that list in order and returns the first row
 * whose level and durationId both match, or null when no row does.
 */
package com.melverio.game.miraclecity.model;

import java.util.List;

public class ManufacturerConfig extends BuildingConfig {

	protected ManufacturerConfig(int bid, String name, int size, int needLevel, int extraType, int imageId,int animationFlag,boolean landflag,int constructType,int disappearLevel,int priceAdFlag, boolean specialBuild,int forSale,int point,int priceType,List<BuildingConditionInfo> conditionInfos,List<ManufacturerProduceInfo> infos) {
		super(bid, name, size, needLevel, extraType, imageId,animationFlag,landflag,constructType,disappearLevel,priceAdFlag,specialBuild,forSale,point,priceType,conditionInfos, null);
		_infos = infos;
	}
	
	public ManufacturerProduceInfo getInfo(int level,int durationId){
		for(int i=0;i<_infos.size();i++){
			ManufacturerProduceInfo info = _infos.get(i);
			if(info.level == level && info.durationId == durationId ){
				return info;
			}
		}
		return null;
	}
	
	private List<ManufacturerProduceInfo> _infos;
}
