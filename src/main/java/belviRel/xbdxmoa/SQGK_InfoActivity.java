package belviRel.xbdxmoa;

/**
 * 校长办公会议题的表单（议题表单）。
 */
public class SQGK_InfoActivity extends YTHZ_InfoActivity {
}
