package belviRel.xbdxmoa;

/**
 * 工作督办的表单（公文通用表单）。
 */
public class GongZuoDuBan_InfoActivity extends GW_InfoActivity {
}
