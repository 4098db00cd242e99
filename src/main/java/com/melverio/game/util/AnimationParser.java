package com.melverio.game.util;

import com.melverio.game.global.GlobalSession;
import com.melverio.game.miraclecity.model.Building;
import com.melverio.game.miraclecity.model.Facility;
import com.melverio.game.opengl.scale.CoordinateMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The frame animations of facilities, read once from the asset anim.txt. Each line holds: facility
 * type (1 building, 2 farmland, 3 decor), facility id, level (0 = every level), animation id, ms
 * per frame, x, y, first frame, comma-separated frame paths. x and y place the animation from the
 * bottom centre of the face, in 800x480 units; '#' starts a comment.
 */
public class AnimationParser {

	public static class AnimationConfig {
		public long _id;
		public int _level;
		public long _timePerFrame;
		public float _x;
		public float _y;
		public int _index;
		public String[] _pics;
	}

	private static ArrayList<String[]> _lines;

	/**
	 * Null when the facility has no animation.
	 */
	public static ArrayList<AnimationConfig> parse(Facility facility) {
		if (facility.getAnimFlag() <= 0) {
			return null;
		}
		int level = facility instanceof Building ? ((Building) facility).getLevel() : 1;
		ArrayList<AnimationConfig> result = new ArrayList<AnimationConfig>();
		for (String[] f : lines()) {
			int l = Integer.parseInt(f[2]);
			if (Integer.parseInt(f[0]) != facility.getType() || Integer.parseInt(f[1]) != facility.getId()
					|| (l != 0 && l != level)) {
				continue;
			}
			AnimationConfig ac = new AnimationConfig();
			ac._level = l;
			ac._id = Long.parseLong(f[3]);
			ac._timePerFrame = Long.parseLong(f[4]);
			ac._x = CoordinateMapper.INSTANCE.genGameLength(Float.parseFloat(f[5]));
			ac._y = CoordinateMapper.INSTANCE.genGameLength(Float.parseFloat(f[6]));
			ac._index = Integer.parseInt(f[7]);
			ac._pics = f[8].split(",");
			result.add(ac);
		}
		return result.isEmpty() ? null : result;
	}

	private static synchronized ArrayList<String[]> lines() {
		if (_lines == null) {
			_lines = readAsset("anim.txt", 9);
		}
		return _lines;
	}

	/**
	 * The non-comment lines of a text asset split on blanks, those with too few fields left out.
	 */
	static ArrayList<String[]> readAsset(String name, int fields) {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(GlobalSession.getAssetMgr().open(name), "UTF-8"));
			try {
				for (String line; (line = in.readLine()) != null;) {
					line = line.replaceAll("#.*", "").trim();
					String[] f = line.split("\\s+");
					if (f.length >= fields) {
						lines.add(f);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}
}
