/*
 * Holds one mission target's counts and builds its display text once, in the constructor.
 * combineDescriptionString takes the item name from the config model or a string resource, chosen
 * by item type. It then fills the template's placeholders with the count and/or the name, in an
 * order chosen by target type and language. The completion flag is recomputed whenever the current
 * count is set.
 */
package com.melverio.game.miraclecity.model;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.ui.MiracleCityApplication;

public class MissionTarget {

	/**
	 * Type 26 has no case in the description formatting, so its template is kept as given.
	 */
	public final static int TARGET_TYPE_PHOTO_AND_SHARE = 26;
	private int _tid;
	private int _targetType;
	private int _itemType;
	private int _itemId;
	private int _currentCount;
	private int _needCount;
	private boolean _isCompleted;
	private int _needMojo;
	private boolean _showProgress;
	private String _description;

	public MissionTarget(int tid, int targetType, int itemType, int itemId, int currentCount, int needCount,
			int needMojo, String descriptionString, boolean showProgress) {
		_tid = tid;
		_targetType = targetType;
		_itemType = itemType;
		_itemId = itemId;
		_currentCount = currentCount;
		_needCount = needCount;
		// Completion means exact equality, so a current count above the need count does not count
		// as complete.
		_isCompleted = _currentCount == _needCount;
		_needMojo = needMojo;
		_showProgress = showProgress;
		_description = combineDescriptionString(descriptionString, targetType, itemType, itemId, needCount);
	}

	public boolean getShowProgress() {
		return _showProgress;
	}

	public String getDescription() {
		return _description;
	}

	public int getCurrentCount() {
		return _currentCount;
	}

	public int getNeedCount() {
		return _needCount;
	}

	public boolean getIsCompleted() {
		return _isCompleted;
	}

	public int getNeedMojo() {
		return _needMojo;
	}

	public int getTid() {
		return _tid;
	}

	protected int getTargetType() {
		return _targetType;
	}

	protected int getItemType() {
		return _itemType;
	}

	protected int getItemId() {
		return _itemId;
	}

	/**
	 * The only way to change the count after construction, and it refreshes completion with the
	 * same equality test.
	 */
	protected void setCurrentCount(int currentCount) {
		_currentCount = currentCount;
		_isCompleted = _currentCount == _needCount;
	}

	private String combineDescriptionString(String descriptionString, int targetType, int itemType, int itemId,
			int count) {
		// Item types with no case here leave the name null. Type 3 also leaves it null when the
		// material has no config, while types 1, 2, 4 and 5 fall back to a generic resource
		// string.
		String name = null;
		switch (itemType) {
		case 0: {
			name = "";
			break;
		}
		case 1: {
			BuildingConfig buildingConfig = ConfigsModel.getInstance().getBuildingConfig(itemId);
			if (buildingConfig != null) {
				name = buildingConfig.getName();
			} else {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_building);
			}
			break;
		}
		case 2: {
			DecorConfig decorConfig = ConfigsModel.getInstance().getDecorConfig(itemId);
			if (decorConfig != null) {
				name = decorConfig.getName();
			} else {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_decor);
			}
			break;
		}
		case 3: {
			MaterialConfig materialConfig = ConfigsModel.getInstance().getMaterialConfig(itemId);
			if (materialConfig != null) {
				name = materialConfig.getName();
			}
			break;
		}
		case 4: {
			BuildingConfig miracleConfig = ConfigsModel.getInstance().getBuildingConfig(itemId);
			if (miracleConfig != null) {
				name = miracleConfig.getName();
			} else {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_miracle);
			}
			break;
		}
		case 5: {
			PlantConfig plantConfig = ConfigsModel.getInstance().getPlantConfig(itemId);
			if (plantConfig != null) {
				name = plantConfig.getName();
			} else {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_plant);
			}
			break;
		}
		// Picks a direction-specific base name by item id: 2 south, 3 west, 4 east, 5 north. Any
		// other id gets the generic base name.
		case 6: {
			if (itemId == 4) {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_east_base);
			} else if (itemId == 5) {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_north_base);
			} else if (itemId == 2) {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_south_base);
			} else if (itemId == 3) {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_west_base);
			} else {
				name = GlobalSession.getApplicationContext().getString(R.string.mission_base);
			}
			break;
		}
		case 12: {
			name = GlobalSession.getApplicationContext().getString(R.string.mission_farmland);
			break;
		}
		default:
			break;
		}

		// the Chinese texts put the name and the count in a different order for some target types
		if (MiracleCityApplication.ZH_CN) {
			switch (targetType) {
			case 1:
			case 11:
			case 12:
			case 21:
			case 24:
			case 28:
				descriptionString = String.format(descriptionString, count, name);
				break;
			case 2:
			case 3:
			case 4:
			case 6:
			case 8:
			case 9:
			case 20:
				descriptionString = String.format(descriptionString, name, count);
				break;
			case 5:
			case 7:
			case 10:
			case 13:
			case 15:
			case 18:
			case 19:
			case 22:
			case 23:
			case 25:
			case 29:
			case 30:
				// Only the count is passed, so these templates must not ask for the name.
				descriptionString = String.format(descriptionString, count);
				break;
			case 14:
			case 27:
				descriptionString = String.format(descriptionString, name);
				break;
			// Target types not listed, such as 16, 17 and 26, keep the template unformatted.
			default:
				break;
			}
		} else {
			// Compared with the Chinese branch, target types 3, 4 and 20 switch to count then
			// name. All other types get the same arguments in both branches.
			switch (targetType) {
			case 1:
			case 3:
			case 4:
			case 11:
			case 12:
			case 20:
			case 21:
			case 24:
			case 28:
				descriptionString = String.format(descriptionString, count, name);
				break;
			case 2:
			case 6:
			case 8:
			case 9:
				descriptionString = String.format(descriptionString, name, count);
				break;
			case 5:
			case 7:
			case 10:
			case 13:
			case 15:
			case 18:
			case 19:
			case 22:
			case 23:
			case 25:
			case 29:
			case 30:
				descriptionString = String.format(descriptionString, count);
				break;
			case 14:
			case 27:
				descriptionString = String.format(descriptionString, name);
				break;
			default:
				break;
			}
		}
		return descriptionString;
	}
}
