/*
 * Holds a single view rectangle resolved for the current screen, either picked from per-screen
 * data or scaled from one reference design. Data stores a position, a size and a reference parent
 * size. Its scaling constructor multiplies sizes by the smaller of the width and height ratios and
 * keeps left and top at the same fraction of the free space. getLeft and getTop resolve the
 * CENTER, TAIL and HEAD markers against the screen size. The single-Data constructor reads
 * NEED_SCALED_IN_LARGE_SCREEN when it runs, so callers set the flag before creating sizes.
 */
package com.melverio.game.layout;

public class LayoutSize {
    /**
     * Read only at construction, so changing it later does not affect sizes already created.
     */
    public static boolean NEED_SCALED_IN_LARGE_SCREEN = false;
    public static final int CENTER = -1;
    public static final int TAIL = -2;//bottom/right
    public static final int HEAD = -3;//top/left

    private Data _currentData;

    /**
     * Picks the first Data whose screen is the current screen object, and throws if there is none.
     * A call with a single Data goes to the other constructor because Java prefers the non-varargs
     * overload.
     */
    public LayoutSize(Data... seeds) { // Used to define the absolute layout value for different screen
        for (Data data : seeds) {
            if (data._screen == Screen.CURRENT_SCREEN) {
                _currentData = data;
                return;
            }
        }
        throw new RuntimeException("Can't find the matched layout data");
    }

    public LayoutSize(Data standardData) {
        Screen screen = Screen.CURRENT_SCREEN;
        // Only applies when the flag is on and the data does not span its whole reference screen.
        // For an 800x480 reference on a 1600x960 screen, the scale is 2, the revise is 1.5 and the
        // correction is 0.75, so the data is fitted to 1200x720.
        if (NEED_SCALED_IN_LARGE_SCREEN
                && (standardData._width != standardData._screen.getWidth() || standardData._height != standardData._screen.getHeight())) {
            float scaleH = Screen.CURRENT_SCREEN.getWidth() * 1.0f
                    / standardData._screen.getWidth();
            float scaleW = Screen.CURRENT_SCREEN.getHeight() * 1.0f
                    / standardData._screen.getHeight();
            float scale = Math.min(scaleH, scaleW);
            if (scale > 1.0f) {
                float scaleRevise = 1.0f + (scale - 1.0f) / 2.0f;
                float correct = scaleRevise / scale;
                int targetW = (int) (Screen.CURRENT_SCREEN.getWidth() * correct);
                int targetH = (int) (Screen.CURRENT_SCREEN.getHeight() * correct);

                screen = new Screen(targetW, targetH, true);
            }
        }
        _currentData = new Data(screen, standardData);
        // After scaling, the screen is set back to the real one, so markers in getLeft and getTop
        // resolve against the full screen size.
        _currentData._screen = Screen.CURRENT_SCREEN;
    }

    public static LayoutSize getFullSize() {
        Screen scr = Screen.CURRENT_SCREEN;
        return new LayoutSize(new Data(scr, 0, 0, scr.getWidth(), scr
                .getHeight()));
    }

    /**
     * In landscape the screen's height is used as the width. Example: CENTER with a width of 800
     * and a view of 578 gives (800 - 578) / 2 = 111.
     */
    public int getLeft(boolean isLandscape) {
        int screenW;
        if (isLandscape) {
            screenW = _currentData._screen.getHeight();
        } else {
            screenW = _currentData._screen.getWidth();
        }
        int left = 0;
        switch (_currentData._left) {
        case TAIL:
            left = screenW - _currentData._width;
            break;
        case HEAD:
            left = 0;
            break;
        case CENTER:
            left = (screenW - _currentData._width) / 2;
            break;
        default:
            left = _currentData._left;
            break;
        }
        return left;
    }

    /**
     * Mirrors getLeft: landscape uses the screen's width as the height, and non-negative values
     * pass through unchanged.
     */
    public int getTop(boolean isLandscape) {
        int screenH;
        if (isLandscape) {
            screenH = _currentData._screen.getWidth();
        } else {
            screenH = _currentData._screen.getHeight();
        }
        int top = 0;
        switch (_currentData._top) {
        case TAIL:
            top = screenH - _currentData._height;
            break;
        case HEAD:
            top = 0;
            break;
        case CENTER:
            top = (screenH - _currentData._height) / 2;
            break;
        default:
            top = _currentData._top;
            break;
        }
        return top;
    }

    public int getWidth() {
        return _currentData._width;
    }

    public int getHeight() {
        return _currentData._height;
    }

    public static class Data {
        private Screen _screen;
        private int _left;
        private int _top;
        private int _width;
        private int _height;
        /**
         * A negative parent size means the whole screen is the parent.
         */
        private float _parentWidth;
        private float _parentHeight;

        public Data(Screen screen, int left, int top, int width, int height,
                int baseScreenW, int baseScreenH) {
            _screen = screen;
            _left = left;
            _top = top;
            _width = width;
            _height = height;
            _parentHeight = baseScreenH;
            _parentWidth = baseScreenW;
        }

        public Data(Screen screen, int left, int top, int width, int height) {
            this(screen, left, top, width, height, -1, -1);
        }

        /**
         * Example: left 33 and width 728 in an 800-wide parent leave a free space of 72, so the
         * left is 45.8% of it. On a 1200x720 target the scale is 1.5, the width becomes 1092 and
         * the free space 108, giving a left of 49.
         */
        public Data(Screen screen, Data seed) {
            _screen = screen;
            float scaleH = _screen.getWidth() * 1.0f / seed._screen.getWidth();
            float scaleW = _screen.getHeight() * 1.0f
                    / seed._screen.getHeight();
            float scale = Math.min(scaleH, scaleW);
            _width = (int) (seed._width * scale);
            _height = (int) (seed._height * scale);
            _parentWidth = seed._parentWidth * scale;
            _parentHeight = seed._parentHeight * scale;
            // Negative values are the CENTER, TAIL and HEAD markers, and they are copied unscaled.
            if (seed._left < 0) {
                _left = seed._left;
            } else {
                // A parent of -1 stays negative after scaling, so the fallback to screen size
                // still applies.
                float parentWidth = _parentWidth < 0 ? screen.getWidth()
                        : _parentWidth;
                float seedParentWdith = seed._parentWidth < 0 ? seed._screen
                        .getWidth() : seed._parentWidth;
                float actWidth = seedParentWdith - seed._width;
                // With a full-width view the free space is 0. A left of 0 gives 0/0, which is NaN,
                // and casting NaN to int gives 0, as in getFullSize.
                float pctWidth = seed._left / actWidth;
                _left = (int) ((parentWidth - _width) * pctWidth);
            }
            if (seed._top < 0) {
                _top = seed._top;
            } else {
                float parentHeight = _parentHeight < 0 ? screen.getHeight()
                        : _parentHeight;
                float seedParentHeight = seed._parentHeight < 0 ? seed._screen
                        .getHeight() : seed._parentHeight;
                float actHeight = seedParentHeight - seed._height;
                float pctHeight = seed._top / actHeight;
                _top = (int) ((parentHeight - _height) * pctHeight);
            }
        }
    }

}
