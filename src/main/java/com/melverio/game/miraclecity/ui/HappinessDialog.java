/*
 * Shows a modal panel that breaks the current user's happiness into total, miracles, type, decor
 * and building parts, each with a number and a face image. A single instance is kept in a static
 * field. show builds it once by inflating the layout into the activity's root view and caching
 * every child view, then refreshes the values from the user model on each call. hide removes the
 * view, recycles the layout's bitmaps and clears the instance, so the next show rebuilds
 * everything. Face images and the production bonus both come from the happiness config looked up
 * for a given value.
 */
package com.melverio.game.miraclecity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverio.game.global.Sounds;
import com.melverio.game.layout.HappinessLayout;
import com.melverio.game.layout.RotateImageView;
import com.melverio.game.miraclecity.R;
import com.melverio.game.miraclecity.model.ConfigsModel;
import com.melverio.game.miraclecity.model.Happiness;
import com.melverio.game.miraclecity.model.HappinessConfig;
import com.melverio.game.miraclecity.model.UserModel;

public class HappinessDialog {
	/**
	 * Current open instance; null whenever the panel is not attached.
	 */
	private static HappinessDialog _this;

	private MiracleCityActivity _activity;
	private Happiness _happiness;

	private HappinessLayout _happinessLayout;
	private View _dialog;
	private RotateImageView _totalhappiness;
	private TextView _happinesscastle;
	private TextView _happinesstypes;
	private TextView _happinessdecorate;
	private TextView _happinessbuilding;
	private TextView _happinessproduction;
	private TextView _productionText;
	private TextView _happinessintro;
	private TextView _castletext;
	private TextView _typetext;
	private TextView _decortext;
	private TextView _buildingtext;
	private ImageView _totalhappinessface;
	private ImageView _castlehappinessface;
	private ImageView _typehappinessface;
	private ImageView _decoratehappinessface;
	private ImageView _buildinghappinessface;

	private HappinessDialog(MiracleCityActivity activity) {
		_activity = activity;
		_happinessLayout = HappinessLayout.getLayout();
		_happinessLayout.fillUpInParent(_activity, _activity.getRootView(), _activity.getGameLayout());
		_dialog = _activity.findViewById(R.id.id_happiness_background);
		// An empty listener makes the background clickable, so taps on it are consumed here
		// instead of reaching the game views behind it.
		_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Only the close button uses the shared listener, which switches on the view id.
		_dialog.findViewById(R.id.id_happiness_close).setOnClickListener(_listener);

		_totalhappiness = (RotateImageView) _dialog.findViewById(R.id.id_happiness_num);
		_happinesscastle = (TextView) _dialog.findViewById(R.id.id_happiness_castle_happiness);
		_happinesstypes = (TextView) _dialog.findViewById(R.id.id_happiness_type_happiness);
		_happinessdecorate = (TextView) _dialog.findViewById(R.id.id_happiness_decorate_happiness);
		_happinessbuilding = (TextView) _dialog.findViewById(R.id.id_happiness_building_happiness);
		_happinessproduction = (TextView) _dialog.findViewById(R.id.id_happiness_production);
		_productionText = (TextView) _dialog.findViewById(R.id.id_happiness_production_text);
		_happinessintro = (TextView) _dialog.findViewById(R.id.id_happiness_intro);
		_castletext = (TextView) _dialog.findViewById(R.id.id_happiness_castle_text);
		_typetext = (TextView) _dialog.findViewById(R.id.id_happiness_type_text);
		_decortext = (TextView) _dialog.findViewById(R.id.id_happiness_decorate_text);
		_buildingtext = (TextView) _dialog.findViewById(R.id.id_happiness_building_text);
		_totalhappinessface = (ImageView) _dialog.findViewById(R.id.id_happiness_total_face);
		_castlehappinessface = (ImageView) _dialog.findViewById(R.id.id_happiness_castle_face);
		_typehappinessface = (ImageView) _dialog.findViewById(R.id.id_happiness_type_face);
		_decoratehappinessface = (ImageView) _dialog.findViewById(R.id.id_happiness_decorate_face);
		_buildinghappinessface = (ImageView) _dialog.findViewById(R.id.id_happiness_building_face);

	}

	/**
	 * Reads the happiness fresh from the user model on every call, so calling show again reflects
	 * the latest numbers.
	 */
	private void setHappiness() {
		_happiness = UserModel.getInstance().getUser().getHappiness();
		_totalhappiness.setNumber(_happiness.totalHappiness);
		setFace(_totalhappinessface, _happiness.totalHappiness);
		_happinesscastle.setText(String.valueOf(_happiness.happinessFromMiracles));
		setFace(_castlehappinessface, _happiness.happinessFromMiracles);
		_happinesstypes.setText(String.valueOf(_happiness.happinessFromType));
		setFace(_typehappinessface, _happiness.happinessFromType);
		_happinessdecorate.setText(String.valueOf(_happiness.happinessFromDecors));
		setFace(_decoratehappinessface, _happiness.happinessFromDecors);
		_happinessbuilding.setText(String.valueOf(_happiness.happinessFromBuildings));
		setFace(_buildinghappinessface, _happiness.happinessFromBuildings);
		// When no config matches, getpercentage hides the production views; a later refresh with a
		// matching config shows them again.
		_happinessproduction.setText(getpercentage(_happiness.totalHappiness));
		_productionText.setText(_activity.getString(R.string.happiness_production));
		_happinessintro.setText(_activity.getString(R.string.happiness_intro));
		_castletext.setText(_activity.getString(R.string.happiness_castle_text));
		_typetext.setText(_activity.getString(R.string.happiness_type_text));
		_decortext.setText(_activity.getString(R.string.happiness_decor_text));
		_buildingtext.setText(_activity.getString(R.string.happiness_building_text));

	}

	/**
	 * Formats the production modifier for the given total and shows or hides the production label
	 * and value to match; with no config it returns an empty string.
	 */
	private String getpercentage(int totalhappiness) {
		HappinessConfig config = ConfigsModel.getInstance().getHappinessConfig(totalhappiness);
		int _production;
		int _rate;
		String s;
		if (config == null) {
			_productionText.setVisibility(View.GONE);
			_happinessproduction.setVisibility(View.GONE);
			s = "";
		} else {
			_productionText.setVisibility(View.VISIBLE);
			_happinessproduction.setVisibility(View.VISIBLE);
			_rate = config.getRate();
			// The rate is read as thousandths around 1000: 1150 gives (1150-1000)/10 = 15 and 950
			// gives -5. Integer division truncates toward zero, so 995 gives 0, which still gets
			// the add sign because of the >= test.
			_production = (_rate - 1000) / 10;
			StringBuilder sb = new StringBuilder();
			if (_production >= 0) {
				sb.append(_activity.getString(R.string.add_sign));
			}
			sb.append(_production);
			sb.append(_activity.getString(R.string.percentage_sign));
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Picks a face image from the config for the given happiness value, defaulting to face 3 when
	 * no config matches. Face numbers map to files in reverse order, 1 to f_5 and 5 to f_1; any
	 * other number leaves the image as it was.
	 */
	private void setFace(ImageView image, int happiness) {
		HappinessConfig config = ConfigsModel.getInstance().getHappinessConfig(happiness);
		int face = 3;
		if (config != null) {
			face = config.getFace();
		}
		switch (face) {
		case 1:
			image.setImageBitmap(_happinessLayout.getBitmapRes().load(_activity, "f_5.png"));
			break;
		case 2:
			image.setImageBitmap(_happinessLayout.getBitmapRes().load(_activity, "f_4.png"));
			break;
		case 3:
			image.setImageBitmap(_happinessLayout.getBitmapRes().load(_activity, "f_3.png"));
			break;
		case 4:
			image.setImageBitmap(_happinessLayout.getBitmapRes().load(_activity, "f_2.png"));
			break;
		case 5:
			image.setImageBitmap(_happinessLayout.getBitmapRes().load(_activity, "f_1.png"));
			break;
		}

	}

	/**
	 * Builds the panel on first use only; later calls just refresh the values in the existing
	 * views.
	 */
	public static void show(MiracleCityActivity activity) {
		if (_this == null) {
			_this = new HappinessDialog(activity);
		}
		_this.setHappiness();
	}

	/**
	 * Does nothing when no panel is open. Bitmaps are recycled after the view is detached, and the
	 * instance is dropped so its views are never reused.
	 */
	public static void hide() {
		if (_this != null) {
			_this._activity.getRootView().removeView(_this._dialog);
			_this._happinessLayout.getBitmapRes().recycleAll();
			_this = null;
		}
	}

	/**
	 * True only while an instance exists and its root view is VISIBLE.
	 */
	public static boolean isVisible() {
		return _this != null && _this._dialog.getVisibility() == View.VISIBLE;
	}

	private View.OnClickListener _listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.id_happiness_close:
				MiracleCityActivity.playSound(Sounds.Close);
				HappinessDialog.hide();
				break;
			}
		}
	};

}
