package belviRel.xbdxmoa;

/**
 * 印章管理的表单（公文通用表单）。
 */
public class ZZGL_InfoActivity extends GW_InfoActivity {
}
