package belviRel.xbdxmoa;

/**
 * 信访管理的表单（信箱表单）。
 */
public class XFGL_InfoActivity extends XZXX_InfoActivity {
}
