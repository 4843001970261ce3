package com.qualelio.tmsdk_unity_bridge;

public final class R {

  private R() {}

  public static final class layout {
    public static final int activity_game = 0x7f0a001c;
    public static final int activity_qualelio = 0x7f0a001d;
    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_default = 0x7f0b0002;
    public static final int ic_union = 0x7f0b0005;
    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0c0023;
    private string() {}
  }

  public static final class style {
    public static final int AppTheme = 0x7f0d0005;
    private style() {}
  }

  public static final class xml {
    public static final int provider_paths = 0x7f0f0001;
    private xml() {}
  }
}
