/*
 * Builds, once per instance, the Android view tree for a gift screen: a window root with a close
 * button, three tab buttons, a lottery wheel panel, "open more" and return controls, a gift circle
 * with lock and opened-gift overlays, arrows, a new-gift badge and a friend list. Each position
 * and size comes from a LayoutSize field written in an 800x480 WVGA reference frame and handed to
 * a LayoutFactory, which adds the view to its parent. fillUpInParent must run first because it
 * stores the context and factory that getUtilRoot later uses to build one friend-list row. Views
 * get resource IDs so other code can look them up, and several share one rectangle, stacked in the
 * order they are added.
 */
package com.melverio.game.layout;

import static com.melverio.game.layout.Screen.WVGA;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.api.promptclient.R;
import com.melverio.game.layout.LayoutSize.Data;
import com.melverio.game.util.BitmapRes;
import com.melverio.game.util.CustomizeFontMgr;
import com.melverio.game.util.Utils;

public class GiftLayout {

  private RelativeLayout _root;
  private RelativeLayout _circle;
  private Context _context;
  private LayoutFactory _factory;
  private RelativeLayout _new;
  private RelativeLayout _opengiftbg;
  private RelativeLayout _friend;

  /**
   * Clears the static LayoutSize.NEED_SCALED_IN_LARGE_SCREEN flag before the constructor runs, so
   * the flag is already false while this instance's LayoutSize fields are being initialized.
   * Because the flag is static, it stays false for any later LayoutSize user too.
   */
  public static GiftLayout getLayout(){
    LayoutSize.NEED_SCALED_IN_LARGE_SCREEN=false;
    return new GiftLayout();
  }

  /**
   * Private so that getLayout is the only way to get an instance, which guarantees the scaling
   * flag is set before any field initializer runs.
   */
  private GiftLayout() {

  }
  
  /**
   * One bitmap loader per layout; both build methods hand it to the factory, and every background
   * set directly in this class is loaded through it.
   */
  private BitmapRes _bitmapRes = new BitmapRes();

  
  public BitmapRes getBitmapRes(){
    return _bitmapRes;
  }

  /**
   * The root covers the whole 800x480 reference frame; every other rectangle below is given in
   * that same frame.
   */
  LayoutSize _rootSize = new LayoutSize(new Data(WVGA, 0, 0, 800, 480, 800, 480));
  LayoutSize _closeSize = new LayoutSize(new Data(WVGA, 0, 0, 84, 79, 800, 480));
  /**
   * Panel height 429 plus the 51-high margin strip adds up to the 480 reference height; the margin
   * becomes the panel's top margin, leaving room for the tab row.
   */
  LayoutSize _panelSize = new LayoutSize(new Data(WVGA, 0, 0, 800, 429, 800, 480));
  LayoutSize _panelMarginSize = new LayoutSize(new Data(WVGA, 0, 0, 800, 51, 800, 480));

  LayoutSize _openIDSize = new LayoutSize(new Data(WVGA, 0, 0, 231, 60, 800, 480));
  /**
   * Each click variant has the same rectangle as its normal tab, so the two images sit exactly on
   * top of each other.
   */
  LayoutSize _openClickIDSize = new LayoutSize(new Data(WVGA, 0, 0, 231, 60, 800, 480));

  /**
   * The tabs are laid edge to edge: send starts at x 231, where the 231-wide open tab ends, and
   * lottery starts at 231 + 219 = 450, so the strip spans x 0 to 669.
   */
  LayoutSize _sendIDSize = new LayoutSize(new Data(WVGA, 231, 0, 219, 60, 800, 480));
  LayoutSize _sendClickIDSize = new LayoutSize(new Data(WVGA, 231, 0, 219, 60, 800, 480));

  LayoutSize _lotteryIDSize = new LayoutSize(new Data(WVGA, 450, 0, 219, 60, 800, 480));
  LayoutSize _lotteryClickIDSize = new LayoutSize(new Data(WVGA, 450, 0, 219, 60, 800, 480));
  // -------LOTTERY-------

  LayoutSize _lotteryMachineSize = new LayoutSize(new Data(WVGA, 274, 0, 514, 412, 800, 480));
  /**
   * Machine background has the machine's own 514x412 size at offset 0,0, so it fills the machine
   * container.
   */
  LayoutSize _lotteryMachineBgSize = new LayoutSize(new Data(WVGA, 0, 0, 514, 412, 800, 480));
  LayoutSize _lotteryButtonSize = new LayoutSize(new Data(WVGA, 0, 325, 252, 58, 800, 480));
  /**
   * The 290x290 round area hosts the 290 foreground ring, the 270 wheel and the 162 pointer, all
   * centred inside it.
   */
  LayoutSize _lotteryRoundAreaSize = new LayoutSize(new Data(WVGA, 110, 37, 290, 290, 800, 480));
  LayoutSize _lotteryRoundBgSize = new LayoutSize(new Data(WVGA, 0, 0, 290, 290, 800, 480));
  LayoutSize _lotteryRoundColorSize = new LayoutSize(new Data(WVGA, 0, 0, 270, 270, 800, 480));
  LayoutSize _lotteryRoundPointerSize = new LayoutSize(new Data(WVGA, 0, 0, 162, 162, 800, 480));
  LayoutSize _lotteryTitle1Size = new LayoutSize(new Data(WVGA, 38, 12, 246, 101, 800, 480));
  LayoutSize _lotteryTitle2Size = new LayoutSize(new Data(WVGA, 38, 111, 38, 250, 800, 480));

  /**
   * The six item backgrounds step down by 42 in y (113, 155, ..., 323) and are 37 high, leaving a
   * 5-unit gap between rows.
   */
  LayoutSize _lotteryItem1Size = new LayoutSize(new Data(WVGA, 80, 113, 193, 37, 800, 480));
  LayoutSize _lotteryItem2Size = new LayoutSize(new Data(WVGA, 80, 155, 193, 37, 800, 480));
  LayoutSize _lotteryItem3Size = new LayoutSize(new Data(WVGA, 80, 197, 193, 37, 800, 480));
  LayoutSize _lotteryItem4Size = new LayoutSize(new Data(WVGA, 80, 239, 193, 37, 800, 480));
  LayoutSize _lotteryItem5Size = new LayoutSize(new Data(WVGA, 80, 281, 193, 37, 800, 480));
  LayoutSize _lotteryItem6Size = new LayoutSize(new Data(WVGA, 80, 323, 193, 37, 800, 480));

  /**
   * Text rows use the same y values as their backgrounds but start 20 further right and are 2
   * units taller than the 37-high bars.
   */
  LayoutSize _lotteryItem1TSize = new LayoutSize(new Data(WVGA, 100, 113, 180, 39, 800, 480));
  LayoutSize _lotteryItem2TSize = new LayoutSize(new Data(WVGA, 100, 155, 180, 39, 800, 480));
  LayoutSize _lotteryItem3TSize = new LayoutSize(new Data(WVGA, 100, 197, 180, 39, 800, 480));
  LayoutSize _lotteryItem4TSize = new LayoutSize(new Data(WVGA, 100, 239, 180, 39, 800, 480));
  LayoutSize _lotteryItem5TSize = new LayoutSize(new Data(WVGA, 100, 281, 180, 39, 800, 480));
  LayoutSize _lotteryItem6TSize = new LayoutSize(new Data(WVGA, 100, 323, 180, 39, 800, 480));

// -------MOJO-------
  LayoutSize _mojoClickIDSize = new LayoutSize(new Data(WVGA, 38, 367, 138, 52, 800, 480));
  /**
   * The mojo text starts 37 units right of the mojo button's x of 38 and lies inside its 52-high
   * band, so it is drawn over the button.
   */
  LayoutSize _mojoTxtIDSize = new LayoutSize(new Data(WVGA, 75, 374, 100, 40, 800, 480));

// -------OPENMORE-------
  LayoutSize _openmoreBtnSize = new LayoutSize(new Data(WVGA, 30, 300, 209, 47, 800, 480));
  LayoutSize _openmoreExplanationSize = new LayoutSize(new Data(WVGA, 30, 100, 300, 120, 800, 480));
  LayoutSize _limitExplanationSize = new LayoutSize(new Data(WVGA, 30, 190, 270, 120, 800, 480));
  /**
   * The cost text at x 202 to 222 falls inside the open-more button, which spans x 30 to 239 and y
   * 300 to 347.
   */
  LayoutSize _openmoreCostSize = new LayoutSize(new Data(WVGA, 202, 312, 20, 35, 800, 480));
  /**
   * Shared by the return, reply and no-return buttons, so all three occupy the same spot.
   */
  LayoutSize _returnSize = new LayoutSize(new Data(WVGA, 30, 370, 307, 88, 800, 480));

// -------GIFT-------

  LayoutSize _circlebgSize = new LayoutSize(new Data(WVGA, 340, 75, 394, 394, 800, 480));
  /**
   * Same 394x394 size as the circle at offset 0,0, so the light fills the whole circle behind the
   * gift.
   */
  LayoutSize _giftlightSize = new LayoutSize(new Data(WVGA, 0, 0, 394, 394, 800, 480));
  LayoutSize _giftpicSize = new LayoutSize(new Data(WVGA, 91, 40, 212, 247, 800, 480));
  /**
   * The lock at x 150 to 244 and y 138 to 256 lies inside the gift picture, which spans x 91 to
   * 303 and y 40 to 287, so it sits over the gift.
   */
  LayoutSize _lockSize = new LayoutSize(new Data(WVGA, 150, 138, 94, 118, 800, 480));                        

  LayoutSize _opengiftbgSize = new LayoutSize(new Data(WVGA, 128, 125, 137, 144, 800, 480));
  LayoutSize _opengifticonSize = new LayoutSize(new Data(WVGA, 0, 0, 95, 95, 800, 480));
  LayoutSize _fromSize = new LayoutSize(new Data(WVGA, 160, 280, 80, 38, 800, 480));
  /**
   * Spans the full 394 width of the circle so that centred text centres on the circle.
   */
  LayoutSize _fromnameSize = new LayoutSize(new Data(WVGA, 0, 310, 394, 38, 800, 480));

  /**
   * The arrows flank the circle: the left one ends at x 349, just past the circle's x of 340, and
   * the right one starts at 725, just before the circle ends at 340 + 394 = 734.
   */
  LayoutSize _leftClickSize = new LayoutSize(new Data(WVGA, 295, 240, 54, 63, 800, 480));
  LayoutSize _rightClickSize = new LayoutSize(new Data(WVGA, 725, 240, 54, 63, 800, 480));

  LayoutSize _newpicSize = new LayoutSize(new Data(WVGA, 691, 370, 89, 96, 800, 480));
  LayoutSize _numSize = new LayoutSize(new Data(WVGA, 0, 14, 89, 40, 800, 480));

  LayoutSize _friendbgSize = new LayoutSize(new Data(WVGA, 150, 80, 608, 355, 800, 480));                            
  /**
   * List rectangle inside the friend panel: it starts 20 down and is 320 high, ending at 340 of
   * the panel's 355.
   */
  LayoutSize _friendListSize = new LayoutSize(new Data(WVGA, 0, 20, 608, 320, 800, 480));
  /**
   * Only the width, 20, is used in the code shown, as both the left and right padding of the
   * friend list.
   */
  LayoutSize _firendListPadding = new LayoutSize(new Data(WVGA, 0, 0, 20, 40, 800, 480));
  /**
   * The top, previous and next buttons sit at y 430 with height 50, so their bottom edge meets the
   * 480 reference edge.
   */
  LayoutSize _topSize = new LayoutSize(new Data(WVGA, 140, 430, 113, 50, 800, 480));
  LayoutSize _previousSize = new LayoutSize(new Data(WVGA, 270, 430, 113, 50, 800, 480));
  LayoutSize _nextSize = new LayoutSize(new Data(WVGA, 640, 430, 113, 50, 800, 480));

  LayoutSize _giftsendiconSize = new LayoutSize(new Data(WVGA, 0, 80, 167, 167, 800, 480));


// -------FRIENDS-------

  LayoutSize _unitSize = new LayoutSize(new Data(WVGA, 0, 0, 608, 60, 800, 480));
  /**
   * One friend row is 608 wide, matching the friend list width, and 60 high; the face, name and
   * send rectangles below are relative to the row.
   */
  LayoutSize _faceSize = new LayoutSize(new Data(WVGA, 20, 0, 55, 55, 800, 480));
  LayoutSize _nameSize = new LayoutSize(new Data(WVGA, 105, 0, 250, 40, 800, 480));
  LayoutSize _sendSize = new LayoutSize(new Data(WVGA, 350, 0, 208, 50, 800, 480));

  /**
   * Builds the whole tree on the first call and caches it in _root. Later calls return the cached
   * root at once, ignoring the new context, parent and factory, so the tree is never attached to a
   * second parent.
   */
  public RelativeLayout fillUpInParent(Context context, RelativeLayout parent, LayoutFactory ff) {
    if (_root != null) {
      return _root;
    }

    // Must come before the first addImageView so the factory loads this screen's images through
    // this layout's BitmapRes.
    ff.setBitmapRes(_bitmapRes);

    // Context and factory are kept because getUtilRoot has no parameters and builds its rows with
    // them.
    _context = context;
    _factory = ff;

    // This font (ariblk.ttf) is applied only to the free-explanation text further down; the
    // lottery rows get a separate arial instance.
    CustomizeFontMgr font = new CustomizeFontMgr();
    font.init(_context, "ariblk.ttf");

    _root = new RelativeLayout(_context);
    _root.setId(R.id.id_gift);
    _root.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.window)));
    // The root is added with the factory's full-size rectangle rather than _rootSize.
    ff.addChild(parent, _root, LayoutSize.getFullSize());

    View close;
    // Large screens use the l_ drawables and other screens the b_ ones; both branches use the same
    // rectangle and ID.
    if (Utils.isLargeScreen(context)) {
      close = ff.addImageView(R.drawable.l_close_a, _root, _closeSize);
    } else {
      close = ff.addImageView(R.drawable.b_close_a, _root, _closeSize);
    }
    close.setId(R.id.id_gift_close);
    RelativeLayout.LayoutParams closePM = (RelativeLayout.LayoutParams)close.getLayoutParams();
    // ALIGN_PARENT_RIGHT pins the close button to the right edge, even though its size data gives
    // x 0.
    closePM.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    ImageView _panel = (ImageView) ff.addImageView(R.drawable.inner_border, _root, _panelSize);
    _panel.setId(R.id.id_gift_panel);
    _panel.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams _panelPM = (RelativeLayout.LayoutParams)_panel.getLayoutParams();
    
    // MATCH_PARENT replaces the 800x429 reference size. Together with ALIGN_PARENT_BOTTOM and the
    // 51-high top margin, the border fills the root below the tab strip.
    _panelPM.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    _panelPM.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    _panelPM.topMargin = _panelMarginSize.getHeight();
    _panelPM.height = RelativeLayout.LayoutParams.MATCH_PARENT;


    // The click variants are added before the normal ones, so in the RelativeLayout the normal tab
    // images, added later at the same rectangles, are drawn over them.
    if (Utils.isLargeScreen(context)) {
      ff.addImageView(R.drawable.l_opengift_b, _root, _openClickIDSize).setId(R.id.id_gift_open_click);
      ff.addImageView(R.drawable.l_sendgift_b, _root, _sendClickIDSize).setId(R.id.id_gift_send_click);
      ff.addImageView(R.drawable.l_lucky_b, _root, _lotteryClickIDSize).setId(R.id.id_gift_lottery_click);

      ff.addImageView(R.drawable.l_opengift_a, _root, _openIDSize).setId(R.id.id_gift_open);
      ff.addImageView(R.drawable.l_sendgift_a, _root, _sendIDSize).setId(R.id.id_gift_send);
      ff.addImageView(R.drawable.l_lucky_a, _root, _lotteryIDSize).setId(R.id.id_gift_lottery);
    } else {
      ff.addImageView(R.drawable.b_gift_open_b, _root, _openClickIDSize).setId(R.id.id_gift_open_click);
      ff.addImageView(R.drawable.b_gift_send_b, _root, _sendClickIDSize).setId(R.id.id_gift_send_click);
      ff.addImageView(R.drawable.b_gift_lucky_b, _root, _lotteryClickIDSize).setId(R.id.id_gift_lottery_click);

      ff.addImageView(R.drawable.b_gift_open_a, _root, _openIDSize).setId(R.id.id_gift_open);
      ff.addImageView(R.drawable.b_gift_send_a, _root, _sendIDSize).setId(R.id.id_gift_send);
      ff.addImageView(R.drawable.b_gift_lucky_a, _root, _lotteryIDSize).setId(R.id.id_gift_lottery);
    }

    // The lottery container gets the same size, bottom alignment, top margin and full height as
    // the panel, so it covers exactly the panel area, and it is centred horizontally as well.
    RelativeLayout lottery = new RelativeLayout(context);
    ff.addChild(_root, lottery, _panelSize);
    lottery.setId(R.id.id_gift_lottery_body);
    RelativeLayout.LayoutParams lotteryP = (RelativeLayout.LayoutParams)lottery.getLayoutParams();
    lotteryP.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lotteryP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    lotteryP.topMargin = _panelMarginSize.getHeight();
    lotteryP.height = RelativeLayout.LayoutParams.MATCH_PARENT;

    RelativeLayout machineL = new RelativeLayout(context);
    // Aligning the 412-high machine to the container bottom places it at the bottom of the panel
    // area, regardless of the y of 0 in its size data.
    ff.addChild(lottery, machineL, _lotteryMachineSize);
    RelativeLayout.LayoutParams slotsP = (RelativeLayout.LayoutParams)machineL.getLayoutParams();
    slotsP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    ff.addImageView(R.drawable.gift_lottery_bg, machineL, _lotteryMachineBgSize);

    RelativeLayout round = new RelativeLayout(context);
    ff.addChild(machineL, round, _lotteryRoundAreaSize);
    RelativeLayout.LayoutParams roundP = (RelativeLayout.LayoutParams)round.getLayoutParams();
    roundP.addRule(RelativeLayout.CENTER_HORIZONTAL);

    // The wheel gets its size twice: setWidthAndHeight receives the 270x270 color size, and
    // addChild below uses the same rectangle. Its foreground is named by asset file name, not by a
    // drawable ID.
    RoundImageView roundBg = new RoundImageView(context, _bitmapRes);
    roundBg.setWidthAndHeight(_lotteryRoundColorSize.getWidth(), _lotteryRoundColorSize.getHeight());
    roundBg.setFgResource("gift_lottery_round_fg2.png");
    roundBg.setId(R.id.id_gift_lottery_round);

    ff.addChild(round, roundBg, _lotteryRoundColorSize);
    RelativeLayout.LayoutParams roundBgP = (RelativeLayout.LayoutParams)roundBg.getLayoutParams();
    roundBgP.addRule(RelativeLayout.CENTER_IN_PARENT);

    // The 290x290 ring is added after the 270x270 wheel and centred in the 290 area, so it is
    // drawn over the wheel's edge; the pointer, added next, is drawn on top of both.
    RelativeLayout.LayoutParams roundFg1P =
        (RelativeLayout.LayoutParams)ff.addImageView(R.drawable.gift_lottery_round_fg1, round, _lotteryRoundBgSize)
            .getLayoutParams();
    roundFg1P.addRule(RelativeLayout.CENTER_IN_PARENT);

    ImageView pointer = (ImageView) ff.addImageView(R.drawable.gift_lottery_pointer, round, _lotteryRoundPointerSize);
    pointer.setId(R.id.id_gift_lottery_pointer);
    RelativeLayout.LayoutParams pointerP = (RelativeLayout.LayoutParams)pointer.getLayoutParams();
    pointerP.addRule(RelativeLayout.CENTER_IN_PARENT);

    // The normal spin, normal stop, mojo spin and mojo stop buttons all use _lotteryButtonSize
    // with CENTER_HORIZONTAL, so the four overlap at one spot; each gets its own ID so each can be
    // found separately.
    ImageView normalspin = (ImageView) ff.addImageView(R.drawable.b_nspin_a, machineL, _lotteryButtonSize);
    normalspin.setId(R.id.id_gift_lottery_normal_spin);
    RelativeLayout.LayoutParams normalspinP = (RelativeLayout.LayoutParams)normalspin.getLayoutParams();
    normalspinP.addRule(RelativeLayout.CENTER_HORIZONTAL);

    ImageView normalstop = (ImageView) ff.addImageView(R.drawable.b_stop_a, machineL, _lotteryButtonSize);
    normalstop.setId(R.id.id_gift_lottery_normal_stop);
    RelativeLayout.LayoutParams normalstopP = (RelativeLayout.LayoutParams)normalstop.getLayoutParams();
    normalstopP.addRule(RelativeLayout.CENTER_HORIZONTAL);

    ImageView mojospin = (ImageView) ff.addImageView(R.drawable.b_mspin_a, machineL, _lotteryButtonSize);
    mojospin.setId(R.id.id_gift_lottery_mojo_spin);
    RelativeLayout.LayoutParams mojospinP = (RelativeLayout.LayoutParams)mojospin.getLayoutParams();
    mojospinP.addRule(RelativeLayout.CENTER_HORIZONTAL);

    ImageView mojostop = (ImageView) ff.addImageView(R.drawable.b_stop_a, machineL, _lotteryButtonSize);
    mojostop.setId(R.id.id_gift_lottery_mojo_stop);
    RelativeLayout.LayoutParams mojostopP = (RelativeLayout.LayoutParams)mojostop.getLayoutParams();
    mojostopP.addRule(RelativeLayout.CENTER_HORIZONTAL);

    // The title images and item rows below go into the lottery container itself, not the machine,
    // so their coordinates are measured from the panel's top-left.
    ff.addImageView(R.drawable.gift_lottery_title1, lottery, _lotteryTitle1Size);
    ff.addImageView(R.drawable.gift_lottery_title2, lottery, _lotteryTitle2Size);


    // All six bars use the same drawable; only the rectangle and ID differ.
    ff.addImageView(R.drawable.gift_lottery_bg2_a, lottery, _lotteryItem1Size).setId(R.id.id_gift_lottery_item_1_bg);
    ff.addImageView(R.drawable.gift_lottery_bg2_a, lottery, _lotteryItem2Size).setId(R.id.id_gift_lottery_item_2_bg);
    ff.addImageView(R.drawable.gift_lottery_bg2_a, lottery, _lotteryItem3Size).setId(R.id.id_gift_lottery_item_3_bg);
    ff.addImageView(R.drawable.gift_lottery_bg2_a, lottery, _lotteryItem4Size).setId(R.id.id_gift_lottery_item_4_bg);
    ff.addImageView(R.drawable.gift_lottery_bg2_a, lottery, _lotteryItem5Size).setId(R.id.id_gift_lottery_item_5_bg);
    ff.addImageView(R.drawable.gift_lottery_bg2_a, lottery, _lotteryItem6Size).setId(R.id.id_gift_lottery_item_6_bg);



    // The text size is the row height divided by 1.7, then by the factory density; for example, a
    // height of 39 at density 1.5 gives 39 / 1.7 / 1.5, about 15.3. The text starts as null.
    TextView t1 = ff.addTextView(lottery, R.id.id_gift_lottery_item_1, null, 0xff563504, (_lotteryItem1TSize.getHeight() / 1.7F) / ff._density, Gravity.CENTER_VERTICAL, true, _lotteryItem1TSize);
    TextView t2 = ff.addTextView(lottery, R.id.id_gift_lottery_item_2, null, 0xff563504, (_lotteryItem2TSize.getHeight() / 1.7F) / ff._density, Gravity.CENTER_VERTICAL, true, _lotteryItem2TSize);
    TextView t3 = ff.addTextView(lottery, R.id.id_gift_lottery_item_3, null, 0xff563504, (_lotteryItem3TSize.getHeight() / 1.7F) / ff._density, Gravity.CENTER_VERTICAL, true, _lotteryItem3TSize);
    TextView t4 = ff.addTextView(lottery, R.id.id_gift_lottery_item_4, null, 0xff563504, (_lotteryItem4TSize.getHeight() / 1.7F) / ff._density, Gravity.CENTER_VERTICAL, true, _lotteryItem4TSize);
    TextView t5 = ff.addTextView(lottery, R.id.id_gift_lottery_item_5, null, 0xff563504, (_lotteryItem5TSize.getHeight() / 1.7F) / ff._density, Gravity.CENTER_VERTICAL, true, _lotteryItem5TSize);
    TextView t6 = ff.addTextView(lottery, R.id.id_gift_lottery_item_6, null, 0xff563504, (_lotteryItem6TSize.getHeight() / 1.7F) / ff._density, Gravity.CENTER_VERTICAL, true, _lotteryItem6TSize);
    // A second font manager loaded with arial gives all six item texts the font and bold style;
    // the order of the six calls has no effect.
    CustomizeFontMgr ft = new CustomizeFontMgr();
    ft.init(context, "arial.ttf");
    ft.setFontAndBoldStyle(t6);
    ft.setFontAndBoldStyle(t5);
    ft.setFontAndBoldStyle(t4);
    ft.setFontAndBoldStyle(t3);
    ft.setFontAndBoldStyle(t2);
    ft.setFontAndBoldStyle(t1);

    // The mojo button is built with addImageView2, which takes two drawables, an a and a b
    // variant.
    ff.addImageView2(R.drawable.mojo_bg_a, R.drawable.mojo_bg_b, lottery, _mojoClickIDSize).setId(R.id.id_mojo_click);

    // Divisor 2.2: with the 40-high text box and density 1, the size is about 18.2.
    TextView mojo_text =
        ff.addTextView(lottery, R.id.id_mojo_txt, null, 0xff235d86, (_mojoTxtIDSize.getHeight() / 2.2F) / ff._density,
            Gravity.CENTER_VERTICAL, true, _mojoTxtIDSize);
    mojo_text.setTypeface(null, Typeface.BOLD);

// ////////////////////openmore//////////////////////

    ff.addImageView2(R.drawable.b_openmore_a, R.drawable.b_openmore_b, _root, _openmoreBtnSize).setId(
        R.id.id_gift_openmore_btn);
    // The cannot-open-more image shares the open-more button's rectangle and is added after it, so
    // it is drawn above it.
    ff.addImageView(R.drawable.b_openmore_c, _root, _openmoreBtnSize).setId(R.id.id_gift_cannot_openmore);

    // A divisor of 4.5 keeps the text small enough for several lines in the 120-high box: 120 /
    // 4.5 is about 26.7 before the density division. Up to 8 lines are allowed.
    TextView _freeexplanation =
        ff.addTextView(_root, R.id.id_gift_openmore_explanation, _context.getString(R.string.gift_free_explanation),
            0xff563504, (_openmoreExplanationSize.getHeight() / 4.5F) / ff._density, Gravity.LEFT, false,
            _openmoreExplanationSize);
    _freeexplanation.setMaxLines(8);
    // Only this text gets the ariblk font loaded at the start of the method.
    font.setFont(_freeexplanation);

    // Same size formula as the others, height / 2 / density, despite the different parentheses.
    TextView openmoreCost =
        ff.addTextView(_root, R.id.id_gift_openmore_cost, null, 0xff154465,(_openmoreCostSize.getHeight() / 2.0F / ff._density),
            Gravity.LEFT, true, _openmoreCostSize);
    openmoreCost.setTypeface(null, Typeface.BOLD);

    // Divisor 5 is smaller than the free explanation's 4.5 per unit of height: 120 / 5 = 24 before
    // density.
    TextView _limitexplanation =
        ff.addTextView(_root, R.id.id_gift_limit_explanation, _context.getString(R.string.gift_limit_explanation),
            0xff563504, (_limitExplanationSize.getHeight() / 5F) / ff._density, Gravity.LEFT, false,
            _limitExplanationSize);
    _limitexplanation.setMaxLines(8);

    // Return, reply and no-return all use _returnSize and are stacked in that order; no-return
    // passes the same drawable for both of its images.
    ff.addImageView2(R.drawable.b_return_a, R.drawable.b_return_b, _root, _returnSize).setId(R.id.id_gift_return);
    ff.addImageView2(R.drawable.b_gift_reply_a, R.drawable.b_gift_reply_b, _root, _returnSize).setId(
        R.id.id_gift_reply);
    ff.addImageView2(R.drawable.b_return_c, R.drawable.b_return_c, _root, _returnSize).setId(R.id.id_gift_noreturn);
    // ///////////////////gift//////////////////////////////
    _circle = new RelativeLayout(_context);
    // The circle container is placed at x 340, y 75 at 394x394; the light, picture, lock, open
    // overlay and from-texts are positioned inside it.
    _circle.setId(R.id.id_gift_circle);
    _circle.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.gift_circle_background)));

    ff.addChild(_root, _circle, _circlebgSize);

    // Added first among the circle's children, so the light is drawn behind the gift, the lock and
    // the overlay.
    ImageView _giftlight = new ImageView(_context);
    _giftlight.setId(R.id.id_gift_light);
    _giftlight.setScaleType(ImageView.ScaleType.FIT_XY);
    _giftlight.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.gift_light)));
    ff.addChild(_circle, _giftlight, _giftlightSize);

    ImageView _giftpic = new ImageView(context);
    _giftpic.setId(R.id.id_gift_pic);
    _giftpic.setScaleType(ImageView.ScaleType.FIT_XY);
    _giftpic.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.gift)));
    ff.addChild(_circle, _giftpic, _giftpicSize);

    ImageView _lock = new ImageView(context);
    _lock.setId(R.id.id_gift_lock);
    _lock.setScaleType(ImageView.ScaleType.FIT_XY);
    _lock.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.gift_locked)));
    ff.addChild(_circle, _lock, _lockSize);

    // The opened-gift background at x 128 to 265 and y 125 to 269 overlaps the gift picture and
    // the lock, and is drawn over them because it is added later.
    _opengiftbg = new RelativeLayout(_context);
    _opengiftbg.setId(R.id.id_gift_isopen_bg);
    _opengiftbg.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.gift_isopen_bg)));

    ff.addChild(_circle, _opengiftbg, _opengiftbgSize);

    ImageView _opengifticon = new ImageView(_context);
    _opengifticon.setId(R.id.id_gift_isopen_icon);
    // No drawable is set here. CENTER_INSIDE will keep a later image's aspect ratio within the
    // 95x95 centred box.
    _opengifticon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    ff.addChild(_opengiftbg, _opengifticon, _opengifticonSize);
    RelativeLayout.LayoutParams opengifticonPM = (RelativeLayout.LayoutParams) _opengifticon.getLayoutParams();
    opengifticonPM.addRule(RelativeLayout.CENTER_IN_PARENT);

    // Uses _factory._density, which is the same object as ff after the assignment above; a divisor
    // of 1.3 makes the text close to the 38-high box.
    ff.addTextView(_circle, R.id.id_gift_from, context.getString(R.string.gift_from), 0xffffffff, (_fromSize
        .getHeight() / 1.3F) / _factory._density, Gravity.LEFT, true, _fromSize);

    TextView _fromname =
        ff.addTextView(_circle, R.id.id_gift_from_name, null, 0xffffffff, (_fromnameSize.getHeight() / 1.3F)
            / _factory._density, Gravity.CENTER_HORIZONTAL, true, _fromnameSize);
    _fromname.setTypeface(null, Typeface.BOLD);

    View left_click = ff.addImageView(R.drawable.b_left_arrow, _root, _leftClickSize);
    left_click.setId(R.id.id_gift_left_click);

    View right_click = ff.addImageView(R.drawable.b_right_arrow, _root, _rightClickSize);
    right_click.setId(R.id.id_gift_right_click);

    // The new-gift badge sits at the bottom right, x 691 to 780 and y 370 to 466, with its count
    // text 14 units from the badge top.
    _new = new RelativeLayout(_context);
    _new.setId(R.id.id_gift_new_gift);
    _new.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.new_gift)));
    ff.addChild(_root, _new, _newpicSize);
    TextView _num =
        ff.addTextView(_new, R.id.id_gift_num, null, 0xfffad84e, (_numSize.getHeight() / 1.2F) / ff._density,
            Gravity.CENTER_HORIZONTAL, false, _numSize);
    _num.setTypeface(null, Typeface.BOLD);

    // Top and previous sit at the bottom left, and next at the bottom right; each is built with
    // addImageView2 from its a and b drawables.
    ff.addImageView2(R.drawable.b_gift_top_a, R.drawable.b_gift_top_b, _root, _topSize).setId(R.id.id_gift_friend_top);
    ff.addImageView2(R.drawable.b_gift_previous_a, R.drawable.b_gift_previous_b, _root, _previousSize).setId(
        R.id.id_gift_friend_previous);
    ff.addImageView2(R.drawable.b_gift_next_a, R.drawable.b_gift_next_b, _root, _nextSize).setId(
        R.id.id_gift_friend_next);
    ImageView _giftsendicon = new ImageView(context);
    _giftsendicon.setScaleType(ImageView.ScaleType.FIT_XY);
    _giftsendicon.setId(R.id.id_gift_friend_icon);
    _giftsendicon.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.gift_send_icon)));
    // The send icon is 167x167 at x 0, y 80; the friend panel to its right starts at x 150, so the
    // two overlap by 17 units.
    ff.addChild(_root, _giftsendicon, _giftsendiconSize);

    _friend = new RelativeLayout(_context);
    _friend.setId(R.id.id_gift_friend);
    _friend.setBackgroundDrawable(new BitmapDrawable(_bitmapRes.load(ff._res, R.drawable.gift_friend_bg)));
    ff.addChild(_root, _friend, _friendbgSize);
    ListView friendList = new ListView(context);
    // Horizontal padding only, 20 on each side, taken from the padding size's width.
    friendList.setPadding(_firendListPadding.getWidth(), 0, _firendListPadding.getWidth(), 0);
    // A cache color hint of 0 is transparent, so while the list scrolls Android does not paint a
    // solid color over the panel's background bitmap.
    friendList.setCacheColorHint(0);
    friendList.setId(R.id.id_gift_friend_list);
    friendList.setScrollbarFadingEnabled(true);
    ff.addChild(_friend, friendList, _friendListSize);

    return _root;
  }

  /**
   * Builds a fresh row for the friend ListView on each call. It depends on _context and _factory
   * from fillUpInParent, so calling it first fails on null fields. Every row repeats the same
   * child IDs, so look children up within the row.
   */
  public View getUtilRoot() {
    // Points the shared factory back at this layout's BitmapRes, so the row's images load through
    // it even if the factory was given another one since.
    _factory.setBitmapRes(_bitmapRes);

    RelativeLayout unitRoot = new RelativeLayout(_context);
    // AbsListView.LayoutParams is used because the row is a direct child of the ListView, not of a
    // RelativeLayout; the size is 608x60 from _unitSize.
    unitRoot.setLayoutParams(new AbsListView.LayoutParams(_unitSize.getWidth(), _unitSize.getHeight()));
    View touxiang = _factory.addImageView(R.drawable.touxiang, unitRoot, _faceSize);
    touxiang.setId(R.id.id_gift_friend_face);
    RelativeLayout.LayoutParams touxiangPM = (RelativeLayout.LayoutParams) touxiang.getLayoutParams();
    // Vertical centring places the 55-high face inside the 60-high row, keeping its x of 20.
    touxiangPM.addRule(RelativeLayout.CENTER_VERTICAL);
    // The name text size is half the 40-unit box height divided by density, and the text starts as
    // null.
    View name =
        _factory.addTextView(unitRoot, R.id.id_gift_friend_name, null, 0xffffffff, (_nameSize.getHeight() / 2.0F)
            / _factory._density, Gravity.CENTER_VERTICAL, true, _nameSize);
    RelativeLayout.LayoutParams namePM = (RelativeLayout.LayoutParams) name.getLayoutParams();
    namePM.addRule(RelativeLayout.CENTER_VERTICAL);
    // The send button uses the a and b drawables; the is-sent image added next uses the same
    // _sendSize and is drawn over it.
    View send = _factory.addImageView2(R.drawable.b_sendgift_a, R.drawable.b_sendgift_b, unitRoot, _sendSize);
    send.setId(R.id.id_gift_friend_send);
    RelativeLayout.LayoutParams sendPM = (RelativeLayout.LayoutParams) send.getLayoutParams();
    sendPM.addRule(RelativeLayout.CENTER_VERTICAL);
    // Both drawables are the same c image, so the is-sent view looks the same in either state.
    View issent = _factory.addImageView2(R.drawable.b_sendgift_c, R.drawable.b_sendgift_c, unitRoot, _sendSize);
    issent.setId(R.id.id_gift_friend_issent);
    RelativeLayout.LayoutParams issentPM = (RelativeLayout.LayoutParams) issent.getLayoutParams();
    issentPM.addRule(RelativeLayout.CENTER_VERTICAL);
    return unitRoot;
  }

}
