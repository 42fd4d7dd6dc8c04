package belviRel.xbdxmoa;

/**
 * 党委发文的表单（公文通用表单）。
 */
public class fawenguanli extends GW_InfoActivity {
}
