package com.melverio.game.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melverio.game.miraclecity.model.BuildingConfig;
import com.melverio.game.miraclecity.model.DecorConfig;
import com.melverio.game.miraclecity.model.FacilityConfig;
import com.melverio.game.miraclecity.model.PlantConfig;
import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.opengl.scale.CoordinateMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The bitmaps of one set of views. Every bitmap loaded here is kept, so that recycleAll frees them
 * once the views are gone. Images by name come from the assets, else from the downloaded files.
 * Facility names are those of BitmapManager; head icons are head/<id>.png (small head/<id>_s.png)
 * for the presets 1..8 and head/custom_<id>.png for an uploaded one.
 */
public class BitmapRes {
	private static final int PRESET_PHOTOS = 8;

	private ArrayList<Bitmap> _bitmaps = new ArrayList<Bitmap>();

	public static String getIconPath(int photoId, boolean small) {
		if (photoId > PRESET_PHOTOS) {
			return "head/custom_" + photoId + ".png";
		}
		if (photoId < 1) {
			return getDefaultIconPath(small);
		}
		return "head/" + photoId + (small ? "_s.png" : ".png");
	}

	public static String getDefaultIconPath(boolean small) {
		return small ? "head/default_s.png" : "head/default.png";
	}

	private Bitmap keep(Bitmap bitmap) {
		if (bitmap != null) {
			_bitmaps.add(bitmap);
		}
		return bitmap;
	}

	public Bitmap load(Resources res, int drawableId) {
		return keep(BitmapFactory.decodeResource(res, drawableId));
	}

	/** Null when the image is nowhere. */
	public Bitmap load(Context context, String path) {
		try {
			InputStream in;
			try {
				in = context.getAssets().open(path);
			} catch (IOException e) {
				File file = BitmapManager.getDownloadedFile(context, path);
				if (!file.isFile()) {
					return null;
				}
				in = new FileInputStream(file);
			}
			try {
				return keep(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public Bitmap load(Context context, String path, float scale) {
		return scale(load(context, path), scale);
	}

	private Bitmap scale(Bitmap bitmap, float scale) {
		if (bitmap == null || scale == 1f) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			_bitmaps.remove(bitmap);
			bitmap.recycle();
		}
		return keep(scaled);
	}

	/** Scaled to the screen when asked to. */
	public Bitmap load(Context context, String path, boolean scaled) {
		return scaled ? load(context, path, CoordinateMapper.getScale()) : load(context, path);
	}

	/** A head icon; the default one when the image is not there. */
	public Bitmap load(Context context, int photoId, boolean small) {
		Bitmap bitmap = load(context, getIconPath(photoId, small));
		return bitmap != null ? bitmap : load(context, getDefaultIconPath(small));
	}

	public Bitmap load(Context context, FacilityConfig config) {
		return load(context, config, 1);
	}

	/** A facility face; the plain face of its type and size when the image is not there. */
	public Bitmap load(Context context, FacilityConfig config, int level) {
		int type;
		String path;
		if (config instanceof BuildingConfig) {
			type = 1;
			path = "building/" + config.getId() + "_" + level + ".png";
		} else if (config instanceof DecorConfig) {
			type = 3;
			path = "decor/" + config.getId() + ".png";
		} else {
			type = 2;
			path = "farmland/" + config.getId() + ".png";
		}
		Bitmap bitmap = load(context, path);
		return bitmap != null ? bitmap : load(context, "default/" + type + "_" + config.getSize() + ".png");
	}

	/** Scaled to the screen when asked to. */
	public Bitmap load(Context context, FacilityConfig config, int level, boolean scaled) {
		Bitmap bitmap = load(context, config, level);
		return scaled ? scale(bitmap, CoordinateMapper.getScale()) : bitmap;
	}

	public Bitmap load(Context context, PlantConfig config) {
		return load(context, "farm/" + config.getFid() + ".png");
	}

	public void recycleAll() {
		for (Bitmap bitmap : _bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		_bitmaps.clear();
	}
}
