package belviRel.xbdxmoa;

/**
 * 信息简报的表单（公文通用表单）。
 */
public class XXJB_InfoActivity extends GW_InfoActivity {
}
