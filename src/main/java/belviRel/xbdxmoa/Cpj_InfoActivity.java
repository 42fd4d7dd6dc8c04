package belviRel.xbdxmoa;

/**
 * 校内呈文的表单（公文通用表单）。
 */
public class Cpj_InfoActivity extends GW_InfoActivity {
}
