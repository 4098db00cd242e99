/*
 * Describes one mission with its targets and rewards. progressTarget sets the count of the target
 * with a given id and reports whether all targets are complete. If they are, and this mission is
 * the one configured for the next castle level, the user's castle mission is marked completed.
 */
package com.melverio.game.miraclecity.model;

public class Mission {

	public final static int TYPE_DAILY = 1;
	public final static int TYPE_LEVEL = 2;
	public final static int TYPE_MAIN = 3;
	public final static int TYPE_FESTIVAL = 4;

	/** 任务自增ID */
	private int _mid;
	/** 任务名称 */
	private String _name;
	/** 任务描述 */
	private String _description;
	private String _compeleteDescription;
	/** 任务类型 */
	private int _type;
	private int _needLevel;
	/** 主任务章节ID */
	private int _chapter;
	/** 任务图标 */
	private int _imageId;
	/** 目标 */
	private MissionTarget[] _targets;
	/** 奖品 */
	private Reward[] _rewards;

	protected Mission(int mid, String name, String description, String completeDescription, int type, int chapter,
			int needLevel, int imageId, MissionTarget[] targets, Reward[] rewards) {
		_mid = mid;
		_name = name;
		_description = description;
		_compeleteDescription = completeDescription;
		_type = type;
		_needLevel = needLevel;
		_chapter = chapter;
		_imageId = imageId;
		_targets = targets;
		_rewards = rewards;
	}

	public String getName() {
		return _name;
	}

	public String getDescription() {
		return _description;
	}

	public String getCompeleteDescription() {
		return _compeleteDescription;
	}

	public int getChapter() {
		return _chapter;
	}

	public int getImageId() {
		return _imageId;
	}

	public MissionTarget[] getTargets() {
		return _targets;
	}

	public Reward[] getRewards() {
		return _rewards;
	}

	public int getType() {
		return _type;
	}

	public int getMid() {
		return _mid;
	}

	protected int getNeedLevel() {
		return _needLevel;
	}

	/**
	 * The new count is needCount minus count. A target needing 10 with count 3 becomes 7, and it
	 * is complete only when count is 0. Completion is gathered in order, and if an earlier target
	 * was already incomplete, the scan stops right after updating the match.
	 */
	protected boolean progressTarget(int tid, int count) {
		boolean isComplete = true;
		for (int i = 0; i < _targets.length; i++) {
			MissionTarget target = _targets[i];
			if (target.getTid() == tid) {
				int newCount = target.getNeedCount() - count;
				target.setCurrentCount(newCount);
				if (!isComplete) {
					break;
				}
			}

			if (!target.getIsCompleted()) {
				isComplete = false;
			}
		}

		if (isComplete) {
			try {
				// Checks the mission configured for one level above the current castle, so a level
				// 3 castle checks level 4's config. Exceptions here are only logged, and
				// isComplete is still returned.
				int temp = BuildingsModel.getInstance().getCastle().getLevel() + 1;
				CastleUpgradeConfig config = ConfigsModel.getInstance().getCastleMissionConfig(temp);
				if (config != null)
					if (_mid == config.getMid()) {
						UserModel.getInstance().getUser().setCastleMissionCompleted(true);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isComplete;
	}
}
