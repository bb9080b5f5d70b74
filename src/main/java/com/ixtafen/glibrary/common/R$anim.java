/*
 * Holds int identifiers for animation resources as static constants, one per name, so callers can
 * refer to an animation by field rather than by literal. Most fields get their value at
 * declaration, three are filled in by the static block, and the class cannot be instantiated.
 */
package com.ixtafen.glibrary.common;

public final class R$anim {
  public static final int abc_fade_in = 0x7f010000;
  public static final int abc_fade_out = 0x7f010001;
  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
  public static final int abc_popup_enter = 0x7f010003;
  public static final int abc_popup_exit = 0x7f010004;
  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
  public static final int abc_slide_in_bottom = 0x7f010006;
  public static final int abc_slide_in_top = 0x7f010007;
  public static final int abc_slide_out_bottom = 0x7f010008;
  public static final int abc_slide_out_top = 0x7f010009;
  public static final int abc_tooltip_enter = 0x7f01000a;
  public static final int abc_tooltip_exit = 0x7f01000b;
  /**
   * Declared without an initializer, so this is not a compile-time constant: javac does not inline
   * it into other classes, and each read goes through this class after its static initializer has
   * run.
   */
  public static final int activity_enter_of_in;

  public static final int activity_enter_of_out = 0x7f01000d;
  public static final int activity_exit_of_in;
  public static final int activity_exit_of_out;
  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010010;
  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010011;
  public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010012;
  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010013;
  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010014;
  public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010015;
  public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010016;
  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010017;
  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010018;
  public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010019;
  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001a;
  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001b;
  public static final int design_bottom_sheet_slide_in = 0x7f01001c;
  public static final int design_bottom_sheet_slide_out = 0x7f01001d;
  public static final int design_snackbar_in = 0x7f01001e;
  public static final int design_snackbar_out = 0x7f01001f;
  /**
   * Values mostly rise by one per field, but the jump from 0x7f01001f to 0x7f010024 shows that not
   * every value in the range has a field here.
   */
  public static final int fragment_fast_out_extra_slow_in = 0x7f010024;
  public static final int mbridge_reward_activity_open = 0x7f010029;
  public static final int mbridge_reward_activity_stay = 0x7f01002a;
  public static final int mtrl_bottom_sheet_slide_in = 0x7f01002b;
  public static final int mtrl_bottom_sheet_slide_out = 0x7f01002c;
  public static final int mtrl_card_lowers_interpolator = 0x7f01002d;
  public static final int tt_dislike_animation_dismiss = 0x7f010032;
  public static final int tt_dislike_animation_show = 0x7f010033;

  static {
    // Each blank final must be assigned exactly once in this block, or compilation fails; the
    // order does not matter because none reads another.
    activity_exit_of_out = 0x7f01000f;
    activity_exit_of_in = 0x7f01000e;
    activity_enter_of_in = 0x7f01000c;
  }

  /**
   * Private so no instance can be made.
   */
  private R$anim() {}
}
