package belviRel.xbdxmoa;

/**
 * 校内通知的表单（公文通用表单）。
 */
public class GGTZ_InfoActivity extends GW_InfoActivity {
}
