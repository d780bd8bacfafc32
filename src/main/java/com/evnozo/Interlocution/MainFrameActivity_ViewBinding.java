/*
 * Wires the main screen's bottom tab bar to MainFrameActivity. The constructor looks up every view
 * by id in source and stores each one in a field of the target activity. It also hangs a
 * debouncing click listener on each of the six tab cells, and that listener calls the matching
 * click method. The six cell views are also kept in this object's own fields, because unbind needs
 * them to detach the listeners after it has cleared the target's fields. The constructor runs
 * once, and unbind may run at most once afterward; a second call throws.
 */
package com.evnozo.Interlocution;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds MainFrameActivity's bottom bar, its icons and dots, and the tab container, and routes the
 * six bottom cells' clicks to clickHome, clickBirth, clickActivity, clickDivine, clickGift and
 * clickCenter.
 */
public class MainFrameActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value here is how unbind tells that the
   * bindings were already cleared.
   */
  private MainFrameActivity target;

  /**
   * Kept only so unbind can remove the click listener, because the target's own bottomHomeLayout
   * field is nulled before that step.
   */
  private View bottomHomeLayoutView;

  private View bottomActivityLayoutView;

  private View bottomDivineLayoutView;

  private View bottomGiftLayoutView;

  private View bottomCenterLayoutView;

  private View bottomBirthLayoutView;

  /**
   * Each required lookup throws with a message naming the field in two cases: the id is not found
   * in source, or, for the AsType and castView calls, the view is of another class. So the layout
   * must contain all eighteen ids.
   */
  public MainFrameActivity_ViewBinding(MainFrameActivity target, View source) {
    this.target = target;

    View view;
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    // The cell is fetched once as a plain View, cast for the field, and reused as the listener's
    // host. The field, the stored reference and the click target are therefore the same object.
    view = Utils.findRequiredView(source, R.id.bottom_home_layout, "field 'bottomHomeLayout' and method 'clickHome'");
    target.bottomHomeLayout = Utils.castView(view, R.id.bottom_home_layout, "field 'bottomHomeLayout'", RelativeLayout.class);
    bottomHomeLayoutView = view;
    // DebouncingOnClickListener drops further clicks on debounced views until the main thread has
    // handled the first one, so a fast double tap calls clickHome only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_activity_layout, "field 'bottomActivityLayout' and method 'clickActivity'");
    target.bottomActivityLayout = Utils.castView(view, R.id.bottom_activity_layout, "field 'bottomActivityLayout'", RelativeLayout.class);
    bottomActivityLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_divine_layout, "field 'bottomDivineLayout' and method 'clickDivine'");
    target.bottomDivineLayout = Utils.castView(view, R.id.bottom_divine_layout, "field 'bottomDivineLayout'", RelativeLayout.class);
    bottomDivineLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickDivine();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_gift_layout, "field 'bottomGiftLayout' and method 'clickGift'");
    target.bottomGiftLayout = Utils.castView(view, R.id.bottom_gift_layout, "field 'bottomGiftLayout'", RelativeLayout.class);
    bottomGiftLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickGift();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_center_layout, "field 'bottomCenterLayout' and method 'clickCenter'");
    target.bottomCenterLayout = Utils.castView(view, R.id.bottom_center_layout, "field 'bottomCenterLayout'", RelativeLayout.class);
    bottomCenterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickCenter();
      }
    });
    target.bottomHomeIcon = Utils.findRequiredViewAsType(source, R.id.bottom_home_icon, "field 'bottomHomeIcon'", ImageView.class);
    target.bottomActivityIcon = Utils.findRequiredViewAsType(source, R.id.bottom_activity_icon, "field 'bottomActivityIcon'", ImageView.class);
    target.bottomDivineIcon = Utils.findRequiredViewAsType(source, R.id.bottom_divine_icon, "field 'bottomDivineIcon'", ImageView.class);
    target.bottomGiftIcon = Utils.findRequiredViewAsType(source, R.id.bottom_gift_icon, "field 'bottomGiftIcon'", ImageView.class);
    target.bottomCenterIcon = Utils.findRequiredViewAsType(source, R.id.bottom_center_icon, "field 'bottomCenterIcon'", ImageView.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", FrameLayout.class);
    target.bottomGiftDot = Utils.findRequiredViewAsType(source, R.id.bottom_gift_dot, "field 'bottomGiftDot'", ImageView.class);
    target.bottomCenterDot = Utils.findRequiredViewAsType(source, R.id.bottom_center_dot, "field 'bottomCenterDot'", ImageView.class);
    // The birth cell is bound after the dots rather than with the other cells. Each lookup reads
    // only source, so the order of these steps does not change the result.
    view = Utils.findRequiredView(source, R.id.bottom_birth_layout, "field 'bottomBirthLayout' and method 'clickBirth'");
    target.bottomBirthLayout = Utils.castView(view, R.id.bottom_birth_layout, "field 'bottomBirthLayout'", RelativeLayout.class);
    bottomBirthLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBirth();
      }
    });
    target.bottomBirthIcon = Utils.findRequiredViewAsType(source, R.id.bottom_birth_icon, "field 'bottomBirthIcon'", ImageView.class);
    target.bottomBirthDot = Utils.findRequiredViewAsType(source, R.id.bottom_birth_dot, "field 'bottomBirthDot'", ImageView.class);
    target.bottomDivineDot = Utils.findRequiredViewAsType(source, R.id.bottom_divine_dot, "field 'bottomDivineDot'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field nulled before anything else, so a repeated
    // call hits the exception instead of clearing twice.
    MainFrameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the activity drop its references to the views. The icons and dots
    // have no listeners, so this is all they need.
    target.bottomLayout = null;
    target.bottomHomeLayout = null;
    target.bottomActivityLayout = null;
    target.bottomDivineLayout = null;
    target.bottomGiftLayout = null;
    target.bottomCenterLayout = null;
    target.bottomHomeIcon = null;
    target.bottomActivityIcon = null;
    target.bottomDivineIcon = null;
    target.bottomGiftIcon = null;
    target.bottomCenterIcon = null;
    target.containerLayout = null;
    target.bottomGiftDot = null;
    target.bottomCenterDot = null;
    target.bottomBirthLayout = null;
    target.bottomBirthIcon = null;
    target.bottomBirthDot = null;
    target.bottomDivineDot = null;

    // Each anonymous listener captures the target, so removing it breaks the link from the view
    // back to the activity. The view field is then nulled as well. These six views are the same
    // objects as the cell fields cleared above.
    bottomHomeLayoutView.setOnClickListener(null);
    bottomHomeLayoutView = null;
    bottomActivityLayoutView.setOnClickListener(null);
    bottomActivityLayoutView = null;
    bottomDivineLayoutView.setOnClickListener(null);
    bottomDivineLayoutView = null;
    bottomGiftLayoutView.setOnClickListener(null);
    bottomGiftLayoutView = null;
    bottomCenterLayoutView.setOnClickListener(null);
    bottomCenterLayoutView = null;
    bottomBirthLayoutView.setOnClickListener(null);
    bottomBirthLayoutView = null;
  }
}
