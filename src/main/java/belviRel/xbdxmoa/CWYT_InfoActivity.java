package belviRel.xbdxmoa;

/**
 * 党委常委议题的表单（议题表单）。
 */
public class CWYT_InfoActivity extends YTHZ_InfoActivity {
}
