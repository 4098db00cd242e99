/*
 * Lays out the game screen: a GL2DView with id id_game fills the parent, and an ad view is centred
 * at the bottom. The constructor clears the shared large-screen scaling flag after the superclass
 * runs.
 */
package com.melverio.game.layout;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.melverio.api.promptclient.R;
import com.melverio.game.opengl.GL2DView;

public class GameLayout extends LayoutFactory {

	public GameLayout(Activity context) {
		super(context, true);
		LayoutSize.NEED_SCALED_IN_LARGE_SCREEN = false;
	}

	@Override
	public void fillup(RelativeLayout parent) {
		GL2DView gameView = new GL2DView(_context);

		gameView.setId(R.id.id_game);

		addChild(parent, gameView, LayoutSize.getFullSize());

		addAdView(parent, RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.ALIGN_PARENT_BOTTOM
		);
	}

}
