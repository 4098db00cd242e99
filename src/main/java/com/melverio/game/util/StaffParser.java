package com.melverio.game.util;

import com.melverio.game.miraclecity.model.Facility;

import java.util.ArrayList;

/**
 * The ten frames of a walking staff, read once from the asset staff.txt. Each line holds a key and
 * the ten comma-separated frame paths: south stand, four south steps, north stand, four north steps.
 * Keys: man and woman (the castle pair), <type>:<id> for a facility with labor flag 1, labor<flag>
 * for the festival staff of flag 2 and up.
 */
public class StaffParser {
	private static final int FRAMES = 10;

	private static ArrayList<String[]> _lines;

	/** 0 the man, 1 the woman. */
	public static String[] parse(int characterType) {
		return find(characterType == 0 ? "man" : "woman");
	}

	public static String[] parse(Facility facility) {
		int flag = facility.getLaborFlag();
		if (flag >= 2) {
			return find("labor" + flag);
		}
		return flag == 1 ? find(facility.getType() + ":" + facility.getId()) : null;
	}

	private static synchronized String[] find(String key) {
		if (_lines == null) {
			_lines = AnimationParser.readAsset("staff.txt", 2);
		}
		for (String[] f : _lines) {
			if (f[0].equals(key)) {
				String[] frames = f[1].split(",");
				return frames.length == FRAMES ? frames : null;
			}
		}
		return null;
	}
}
