/*
 * Implements a menu button with normal, selected and disabled bitmaps and a callback reached by
 * reflection. Bitmaps are fetched without download, and while the item is visible each draw
 * fetches any that are still missing, so an image that becomes available later starts to show.
 * draw chooses the bitmap from the enabled and selected flags that Menu sets. callback calls the
 * named method on the target, passing this item as its single argument.
 */
package com.melverio.game.sprite;

import com.melverio.game.miraclecity.ui.BitmapManager;
import com.melverio.game.opengl.Bitmap;
import com.melverio.game.opengl.scale.ScaleType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

public class MenuItem extends AbstractSprite {
	protected boolean _isEnabled;
	protected boolean _isSelected;
	protected String _callbackMethod;
	protected Object _callbackObject;
	private Method _invocation;
	private Bitmap _normalImage;
	private Bitmap _selectedImage;
	private Bitmap _disabledImage;

	private String _normalImagePath;
	private String _selectedImagePath;
	private String _disabledImagePath;

	public MenuItem(String normalImagePath, String disabledImagePath,
			String selectedImagePath, Object callbackTarget,
			String callbackMethod) {
		_normalImagePath = normalImagePath;
		_disabledImagePath = disabledImagePath;
		_selectedImagePath = selectedImagePath;

		if (_normalImagePath != null) {
			_normalImage = BitmapManager.getInstance()
					.getBitmapByPathWithoutDownload(_normalImagePath,
							ScaleType.KeepRatio, 1);	
		}
		if (_disabledImagePath != null) {
			_disabledImage = BitmapManager.getInstance()
					.getBitmapByPathWithoutDownload(_disabledImagePath,
							ScaleType.KeepRatio, 1);			
		}
		if (_selectedImagePath != null) {
			_selectedImage = BitmapManager.getInstance()
					.getBitmapByPathWithoutDownload(_selectedImagePath,
							ScaleType.KeepRatio, 1);			
		}
		if (_normalImage != null) {
			// The size follows the normal image only; if that image is not available yet, draw
			// sets the size once it arrives.
			this.setSize(_normalImage.getWidth(), _normalImage.getHeight());
		}

		_callbackObject = callbackTarget;
		_callbackMethod = callbackMethod;
		_invocation = null;
		if (callbackTarget != null && callbackMethod != null) {
			Class<?> classType = callbackTarget.getClass();
			try {
				// getMethod finds only public methods, inherited ones included, whose single
				// parameter is declared as Object; if the lookup fails, _invocation stays null and
				// callback does nothing.
				_invocation = classType.getMethod(callbackMethod, Object.class);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		_isEnabled = true;
		_isSelected = false;
	}

	public boolean isEnabled() {
		return _isEnabled;
	}

	public void setIsEnable(boolean enable) {
		_isEnabled = enable;
	}

	public void selected() {
		_isSelected = true;
	}

	public void unselected() {
		_isSelected = false;
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public void draw(GL10 gl) {
		if (_visible) {
			if (_normalImage == null) {
				if (_normalImagePath != null) {
					_normalImage = BitmapManager.getInstance()
							.getBitmapByPathWithoutDownload(_normalImagePath,
									ScaleType.KeepRatio, 1);
					if (_normalImage != null) {
						this.setSize(_normalImage.getWidth(), _normalImage
								.getHeight());
					}
				}

			}
			
			if (_disabledImage == null && _disabledImagePath != null) {
				_disabledImage = BitmapManager.getInstance()
				.getBitmapByPathWithoutDownload(_disabledImagePath,
						ScaleType.KeepRatio, 1);
			}
			
			if (_selectedImage == null && _selectedImagePath != null) {
				_selectedImage = BitmapManager.getInstance()
				.getBitmapByPathWithoutDownload(_selectedImagePath,
						ScaleType.KeepRatio, 1);
			}
			

			Bitmap bmp = null;
			// An enabled, selected item shows the selected image and an enabled item shows the
			// normal one. A disabled item falls back to the normal image when it has no disabled
			// image. A null choice draws nothing.
			if (_isEnabled) {
				if (_isSelected) {
					bmp = _selectedImage;
				} else {
					bmp = _normalImage;
				}
			} else {
				if (_disabledImage != null) {
					bmp = _disabledImage;
				} else {
					bmp = _normalImage;
				}
			}
			if (bmp != null) {
				gl.glPushMatrix();
				gl.glTranslatef(_x, _y, 0);

				bmp.draw(gl);

				gl.glPopMatrix();
			}
		}

	}

	public void callback() {
		// A disabled item, a null target or an unresolved method skips the call; exceptions from
		// the invoked method are printed and not rethrown.
		if (_isEnabled & (_callbackObject != null) & (_invocation != null)) {
				try {
					_invocation.invoke(_callbackObject, this);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}		
		}
	}

	public boolean isGLSynchronize() {
		// Returning true makes Menu queue every release of this item for executeGLCallBacks
		// instead of calling back inside dhTouchesUp, unless a subclass overrides this.
		return true;
	}

}
