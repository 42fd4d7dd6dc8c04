package belviRel.xbdxmoa;

/**
 * 信息报送的表单（公文通用表单）。
 */
public class XXBS_InfoActivity extends GW_InfoActivity {
}
