package belviRel.xbdxmoa;

/**
 * 接待管理的表单（公文通用表单）。
 */
public class JDGL_InfoActivity extends GW_InfoActivity {
}
