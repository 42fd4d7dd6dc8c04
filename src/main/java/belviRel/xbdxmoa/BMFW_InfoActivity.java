package belviRel.xbdxmoa;

/**
 * 行政发文的表单（公文通用表单）。
 */
public class BMFW_InfoActivity extends GW_InfoActivity {
}
