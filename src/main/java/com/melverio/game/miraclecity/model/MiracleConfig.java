/*
 * Building config that also carries a table of rates per level. It passes null for the base
 * class's last constructor argument and keeps its own MiracleRateInfo list, which getInfo searches
 * by level.
 */
package com.melverio.game.miraclecity.model;

import java.util.List;

public class MiracleConfig extends BuildingConfig {

	private List<MiracleRateInfo> _miracleRateInfos;

	protected MiracleConfig(int bid, String name, int size, int needLevel, int extraType, int imageId, int animFlag,
			boolean permitWalk, int laborFlag, int disappearLevel, int discount, boolean validate, int type,
			int happiness, int priceType, List<BuildingConditionInfo> conditionInfos,
			List<MiracleRateInfo> miracleRateInfos) {
		super(bid, name, size, needLevel, extraType, imageId, animFlag, permitWalk, laborFlag, disappearLevel, discount,
				validate, type, happiness, priceType, conditionInfos, null);
		_miracleRateInfos = miracleRateInfos;
	}

	/**
	 * Returns the first entry whose level matches, or null when none matches or no table was
	 * given.
	 */
	public MiracleRateInfo getInfo(int level) {
		if (_miracleRateInfos != null) {
			for (int i = 0; i < _miracleRateInfos.size(); i++) {
				MiracleRateInfo info = _miracleRateInfos.get(i);
				if (info.level == level) {
					return info;
				}
			}
			return null;
		} else {
			return null;
		}
	}
}
