package belviRel.xbdxmoa;

/**
 * 会议申请的表单（公文通用表单）。
 */
public class HYS_InfoActivity extends GW_InfoActivity {
}
