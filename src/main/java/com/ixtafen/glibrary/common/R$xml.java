/*
 * Declares int constants identifying XML resources, one per named file, grouped in a holder class
 * with no instances.
 */
package com.ixtafen.glibrary.common;

public final class R$xml {
  public static final int dummy_paths = 0x7f160003;

  public static final int image_share_filepaths = 0x7f160006;

  public static final int network_security_config = 0x7f160007;

  public static final int standalone_badge = 0x7f160009;

  public static final int standalone_badge_gravity_bottom_end = 0x7f16000a;

  public static final int standalone_badge_gravity_bottom_start = 0x7f16000b;

  public static final int standalone_badge_gravity_top_start = 0x7f16000c;

  public static final int standalone_badge_offset = 0x7f16000d;

  /**
   * The private constructor blocks instantiation, so the constants are reached only statically.
   */
  private R$xml() {}
}
