package belviRel.xbdxmoa;

/**
 * 每周会议的表单（公文通用表单）。
 */
public class ZHY_InfoActivity extends GW_InfoActivity {
}
