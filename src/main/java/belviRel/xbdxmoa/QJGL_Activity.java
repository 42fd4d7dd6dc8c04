package belviRel.xbdxmoa;

/**
 * 值班管理的表单（公文通用表单）。
 */
public class QJGL_Activity extends GW_InfoActivity {
}
