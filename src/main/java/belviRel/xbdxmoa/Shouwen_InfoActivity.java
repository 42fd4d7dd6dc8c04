package belviRel.xbdxmoa;

/**
 * 收文管理的表单（公文通用表单）。
 */
public class Shouwen_InfoActivity extends GW_InfoActivity {
}
