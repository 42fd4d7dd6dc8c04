package belviRel.xbdxmoa;

/**
 * 会议纪要的表单（公文通用表单）。
 */
public class HYJY_InfoActivity extends GW_InfoActivity {
}
