package ir.dalvevo.parental.agent;

public final class R {
  private R() {}

  public static final class color {
    public static int background = 0x7f030002;
    public static int ic_launcher_background = 0x7f030005;
    public static int primary = 0x7f030008;
    public static int secondary = 0x7f030009;
    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f050006;
    public static int ic_shield = 0x7f050007;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_round = 0x7f090001;
    private mipmap() {}
  }

  public static final class string {
    public static int accessibility_description = 0x7f0a0000;
    public static int accessibility_label = 0x7f0a0001;
    public static int admin_description = 0x7f0a0002;
    public static int app_name = 0x7f0a0004;
    public static int block_body = 0x7f0a0005;
    public static int block_parent_unlock = 0x7f0a0006;
    public static int block_pin_error = 0x7f0a0007;
    public static int block_pin_label = 0x7f0a0008;
    public static int block_pin_wrong = 0x7f0a0009;
    public static int block_title = 0x7f0a000a;
    public static int block_unlock_button = 0x7f0a000b;
    public static int enroll_baseurl_label = 0x7f0a0018;
    public static int enroll_button = 0x7f0a0019;
    public static int enroll_error = 0x7f0a001a;
    public static int enroll_loading = 0x7f0a001b;
    public static int enroll_secret_label = 0x7f0a001c;
    public static int enroll_subtitle = 0x7f0a001d;
    public static int enroll_title = 0x7f0a001e;
    public static int notif_active = 0x7f0a005c;
    public static int notif_channel_desc = 0x7f0a005d;
    public static int notif_channel_name = 0x7f0a005e;
    public static int notif_paused = 0x7f0a005f;
    public static int notif_remaining = 0x7f0a0060;
    public static int notif_title = 0x7f0a0061;
    public static int perm_accessibility = 0x7f0a0062;
    public static int perm_admin = 0x7f0a0063;
    public static int perm_done = 0x7f0a0064;
    public static int perm_grant = 0x7f0a0065;
    public static int perm_overlay = 0x7f0a0066;
    public static int perm_usage = 0x7f0a0067;
    public static int perms_continue = 0x7f0a0068;
    public static int perms_title = 0x7f0a0069;
    public static int status_blocked = 0x7f0a0071;
    public static int status_paused = 0x7f0a0072;
    public static int status_remaining_label = 0x7f0a0073;
    public static int status_service_on = 0x7f0a0074;
    public static int status_syncing = 0x7f0a0075;
    public static int status_unknown_child = 0x7f0a0076;
    private string() {}
  }

  public static final class style {
    public static int Theme_ParentalAgent = 0x7f0b000a;
    private style() {}
  }

  public static final class xml {
    public static int accessibility_service_config = 0x7f0d0000;
    public static int backup_rules = 0x7f0d0001;
    public static int data_extraction_rules = 0x7f0d0002;
    public static int device_admin = 0x7f0d0003;
    public static int locales_config = 0x7f0d0004;
    private xml() {}
  }
}
