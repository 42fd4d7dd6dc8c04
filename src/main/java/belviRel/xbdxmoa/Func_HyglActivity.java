/*
 * Shows a grid of office functions when a login value is present, and opens the matching list
 * screen when a cell is tapped. onCreate checks LoginServices.GetNBBM(). If the check passes, it
 * reads the "uno" extra, sets the func_selector layout and calls initFuncGrids; otherwise it
 * starts LoginActivity and finishes. initFuncGrids builds one map per cell in a fixed order, binds
 * them to the GridView through a SimpleAdapter and attaches ItemClickListener. The listener turns
 * the clicked position into an Intent carrying uno, dbfl and TableName, so the list order in
 * initFuncGrids and the case numbers in the switch must stay in step.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import belviRel.services.LoginServices;

public class Func_HyglActivity extends Activity {
	//定义菜单项中的常量  
	private static final int TAKE_PHOTO_ID = Menu.FIRST;
	private static final int UPLOAD_PHOTO_ID = Menu.FIRST + 1;
	private static final int EXIT_ID = Menu.FIRST + 3;
	
	//定义Progress Dgi.
	ProgressDialog pd = null;
	
	//更新线程标识符
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	protected static final int GUIUPDATEIDENTIFIER1 = 0x102;
	String strjw;
	String strLog;
	
	//接收到的工号信息
	String uno;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grid is built only when GetNBBM() returns a value that is not empty, not null and
		// not the literal compared here. Calling "".equals(...) first means a null result gives
		// false instead of throwing, so the later null test is what rejects null.
		if(!"".equals(LoginServices.GetNBBM()) && LoginServices.GetNBBM() != null && !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
		{
			//接收启动本界面的Intent。
			Intent requestIntent=this.getIntent();
			//取得Intent中关联的Bundle信息。
			uno = requestIntent.getStringExtra("uno");
			// The layout must be set before initFuncGrids runs, because that method looks up
			// R.id.func_selector and would get null without it.
			setContentView(R.layout.func_selector);
			initFuncGrids();
		}else{
			// The else branch opens LoginActivity and then finishes. Because of finish, pressing
			// back from the login screen does not return to this activity, which has no content
			// view at that point. In this branch uno stays null.
			Intent intentLogin = new Intent(this,LoginActivity.class);
			startActivity(intentLogin);
			finish();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initFuncGrids()
	{
		// The GridView comes from the func_selector layout set in onCreate. It gets one cell per
		// map added below, in the order they are added.
		GridView funcSeleView = findViewById(R.id.func_selector);
		
		//生成动态数组，加入数据  
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Each map is one grid cell. "ItemImage" holds a drawable resource id and "ItemText" holds
		// the label. These keys must match the from-array passed to the SimpleAdapter below, or
		// the cell shows nothing for that key.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.ybsy);
		// The first three labels come from string resources; the remaining labels are literal
		// strings.
		map.put("ItemText", this.getResources().getString(R.string.ybsy));
		lstImageItem.add(map);
				
		//邮件传送
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.wdyj);
		map.put("ItemText", this.getResources().getString(R.string.bgyj));
		lstImageItem.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.wdsc);
		map.put("ItemText", this.getResources().getString(R.string.wdsc));
		lstImageItem.add(map);
		
		//收文管理
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxsw);
		map.put("ItemText", "收文管理");
		// This cell is index 3 in lstImageItem, so case 3 of the click switch handles it.
		// Inserting or removing a map here shifts every later case by one.
		lstImageItem.add(map);
		
		//发文管理
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.dwhyjy);
		map.put("ItemText", "党委发文");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxfw);
		map.put("ItemText", "行政发文");
		lstImageItem.add(map);
	
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bmsw);
		map.put("ItemText", "校内呈文");
		lstImageItem.add(map);

		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xfgl);
		map.put("ItemText", "会议管理");
		// Index 7. From this cell onward, the click handler sends each tap to
		// TableAllList_ManageActivity with dbfl "01", except index 17.
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.qthyjy);
		map.put("ItemText", "每周会议");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.gzdb);
		map.put("ItemText", "会议纪要");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.dwhyjy);
		map.put("ItemText", "党委常委会议题");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bmsw);
		map.put("ItemText", "校长办公会议题");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxsw);
		map.put("ItemText", "议题汇总");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.zlbs);
		map.put("ItemText", "信访管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.wcbb);
		map.put("ItemText", "校内通知");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.hysq);
		map.put("ItemText", "工作督办");
		lstImageItem.add(map);

		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xxjb);
		map.put("ItemText", "印章管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.ggtz);
		map.put("ItemText", "接待管理");
		// Index 17. Its case, like cases 3, 5 and 6, sends an empty dbfl instead of "01".
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xwhyjy);
		map.put("ItemText", "信息简报");
		lstImageItem.add(map);
				
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.khgl);
		map.put("ItemText", "领导预约");
		lstImageItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.mybb);
		map.put("ItemText", "值班管理");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.zzsq);
		map.put("ItemText", "外出汇报");
		lstImageItem.add(map);
		
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bgyp);
		map.put("ItemText", "信息报送");
		lstImageItem.add(map);
				
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.xwhyjy);
		map.put("ItemText", "工程立项");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.bmsw);
		map.put("ItemText", "设备采购");
		lstImageItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.mzbb);
		map.put("ItemText", "单位电话");
		// Last cell, index 25. The grid therefore has 26 cells, at positions 0 to 25.
		lstImageItem.add(map);
		
		
		// SimpleAdapter inflates night_item for each map and copies "ItemImage" into the view
		// R.id.ItemImage and "ItemText" into R.id.ItemText. An Integer value bound to an ImageView
		// is treated as a drawable resource id.
		SimpleAdapter saImageItems = new SimpleAdapter(this, 
				lstImageItem,
				R.layout.night_item,
				new String[] {"ItemImage","ItemText"}, 
				new int[] {R.id.ItemImage,R.id.ItemText});
		
		//添加并且显示  
		funcSeleView.setAdapter(saImageItems);
		//添加消息处理  
		funcSeleView.setOnItemClickListener(new ItemClickListener());
	}
	
	//当GridView中的Item被点击时，根据所点Item的顺序号，显示相应的其它Activity。
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
	  /**
	   * position is the cell's index in lstImageItem, and the switch below relies on that index alone.
	   */
	  public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened  
	    View view,//The view within the AdapterView that was clicked  
	    int position,//The position of the view in the adapter  
	    long id//The row id of the item that was clicked  
	    )
	  {   
	   //在本例中position=id  
	   HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);  
	   //更新
	   SimpleAdapter gridViewAdapter = (SimpleAdapter) parent.getAdapter();
	   // notifyDataSetChanged makes the grid redraw from the same unchanged list before the target
	   // screen is started. The list itself is not modified here.
	   gridViewAdapter.notifyDataSetChanged();
	   
       // Only the position decides the target; item is not consulted. Every launched Intent
       // carries "uno" from onCreate, plus a "dbfl" and a "TableName" chosen per case.
       switch (position) {
	   case 0:
			Intent i02 = new Intent();
		    //要跳转到的界面
		    i02.setClass(Func_HyglActivity.this, TodoList_ManageActivity.class);
	        i02.putExtra("dbfl", "02");
	        i02.putExtra("uno", uno);
	        i02.putExtra("TableName", "all");
	        startActivity(i02);
		   break;
	   case 1:
			Intent i03 = new Intent();
		    //要跳转到的界面
		     i03.setClass(Func_HyglActivity.this, Emal_Transmit.class);
	         i03.putExtra("uno", uno);
	         // Case 1 is the only case that opens Emal_Transmit. It passes dbfl "01" and an empty
	         // TableName.
	         i03.putExtra("dbfl", "01");
	         i03.putExtra("TableName", "");
	         
	         startActivity(i03);
		   break;
	   case 2:
			Intent i04 = new Intent();
		    //要跳转到的界面
		     i04.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
	         i04.putExtra("uno", uno);
	         i04.putExtra("dbfl", "02");
	         // Case 2 and case 0 are the only ones that send dbfl "02". This case opens the shared
	         // list screen for the GRBG_GRBG_GRSC table.
	         i04.putExtra("TableName", "GRBG_GRBG_GRSC");
	         startActivity(i04);
		   break;
	   case 3:
		   Intent i05 = new Intent();
		    //要跳转到的界面
		     i05.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     // Example: tapping the fourth cell gives position 3, which starts
		     // TableAllList_ManageActivity with an empty dbfl, the current uno and TableName
		     // "XBDX_ZHBG_SWGL".
		     i05.putExtra("dbfl", "");
	         i05.putExtra("uno", uno);
	         i05.putExtra("TableName", "XBDX_ZHBG_SWGL");
	     	 startActivity(i05);
		   break;
	   case 4:
		   Intent i06 = new Intent();
		    //要跳转到的界面
		    i06.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
	         i06.putExtra("uno", uno);
	         i06.putExtra("dbfl", "01");
	         // Positions 4 and 5 open the same activity; only TableName (XBDX_ZHBG_DWFW here) and
	         // dbfl ("01" here, empty for position 5) differ.
	         i06.putExtra("TableName", "XBDX_ZHBG_DWFW");
	     	 startActivity(i06);
		   break;
	   case 5:
			Intent i07 = new Intent();
		    //要跳转到的界面
		     i07.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i07.putExtra("dbfl", "");
	         i07.putExtra("uno", uno);
	         i07.putExtra("TableName", "XBDX_ZHBG_XZFW");
	     	 startActivity(i07);
		   break;
	   case 6:
		   Intent i09 = new Intent();
		    //要跳转到的界面
		     i09.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i09.putExtra("dbfl", "");
	         i09.putExtra("uno", uno);
	         i09.putExtra("TableName", "XBDX_ZHBG_XNCW");
	     	 startActivity(i09);
		   break;
	   case 7:
		   Intent i10 = new Intent();
		    //要跳转到的界面
		     i10.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i10.putExtra("uno", uno);
	         i10.putExtra("dbfl", "01");
	         i10.putExtra("TableName", "XBDX_ZHBG_HYSQ");
	     	 startActivity(i10);
		   break;
	   case 8:
		   Intent i11 = new Intent();
		    //要跳转到的界面
		     i11.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i11.putExtra("uno", uno);
	         i11.putExtra("dbfl", "01");
	         i11.putExtra("TableName", "XBDX_ZHBG_ZHYB");
	     	 startActivity(i11);
		   break;
	   case 9:
		   Intent i12 = new Intent();
		    //要跳转到的界面
		     i12.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i12.putExtra("uno", uno);
	         i12.putExtra("dbfl", "01");
	     	 // Cases 7 through 16 differ only in the TableName they pass. Changing a table here
	     	 // changes which list opens for that cell, not the cell's label or icon.
	     	 i12.putExtra("TableName", "XBDX_ZHBG_HYJY");
	     	 startActivity(i12);
		   break;
	   case 10:
		   Intent i1121 = new Intent();
		    //要跳转到的界面
		     i1121.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1121.putExtra("uno", uno);
	         i1121.putExtra("dbfl", "01");
	     	 i1121.putExtra("TableName", "XBDX_ZHBG_DWYT");
	     	 startActivity(i1121);
		   break;	 
	   case 11:
		   Intent i1122 = new Intent();
		    //要跳转到的界面
		     i1122.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1122.putExtra("uno", uno);
	         i1122.putExtra("dbfl", "01");
	     	 i1122.putExtra("TableName", "XBDX_ZHBG_HYYT");
	     	 startActivity(i1122);
		   break;
	   case 12:
		   Intent i1123 = new Intent();
		    //要跳转到的界面
		     i1123.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1123.putExtra("uno", uno);
	         i1123.putExtra("dbfl", "01");
	     	 i1123.putExtra("TableName", "XBDX_ZHBG_YTGL");
	     	 startActivity(i1123);
		   break;
	   case 13:
		   Intent i1124 = new Intent();
		    //要跳转到的界面
		     i1124.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1124.putExtra("uno", uno);
	         i1124.putExtra("dbfl", "01");
	     	 i1124.putExtra("TableName", "XBDX_ZHBG_XFGL");
	     	 startActivity(i1124);
		   break; 
	   case 14:
		   Intent i1125 = new Intent();
		    //要跳转到的界面
		     i1125.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1125.putExtra("uno", uno);
	         i1125.putExtra("dbfl", "01");
	     	 // Position 14 is the cell built in initFuncGrids with the ggtz drawable. It sends
	     	 // TableName "XBDX_ZHBG_GGTZ".
	     	 i1125.putExtra("TableName", "XBDX_ZHBG_GGTZ");
	     	 startActivity(i1125);
		   break; 
	   case 15:
		   Intent i1126 = new Intent();
		    //要跳转到的界面
		     i1126.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1126.putExtra("uno", uno);
	         i1126.putExtra("dbfl", "01");
	     	 i1126.putExtra("TableName", "XBDX_ZHBG_GZDB");
	     	 startActivity(i1126);
		   break;
	   case 16:
		   Intent i1127 = new Intent();
		    //要跳转到的界面
		     i1127.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1127.putExtra("uno", uno);
	         i1127.putExtra("dbfl", "01");
	     	 i1127.putExtra("TableName", "XBDX_ZHBG_YZGL");
	     	 startActivity(i1127);
		   break;
	   case 17:
		   Intent i1128 = new Intent();
		     // Case 17 builds its Intent like the other shared-list cases, but with an empty dbfl.
		     i1128.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1128.putExtra("uno", uno);
	         i1128.putExtra("dbfl", "");
	     	 i1128.putExtra("TableName", "XBDX_ZHBG_JDGL");
	     	 startActivity(i1128);
		   break; 
	   case 18:
		   Intent i1129 = new Intent();
		    //要跳转到的界面
		     i1129.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1129.putExtra("uno", uno);
	         i1129.putExtra("dbfl", "01");
	     	 i1129.putExtra("TableName", "XBDX_ZHBG_XXJB");
	     	 startActivity(i1129);
		   break;
	   case 19:
		   Intent i1130 = new Intent();
		    //要跳转到的界面
		     i1130.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1130.putExtra("uno", uno);
	         i1130.putExtra("dbfl", "01");
	     	 i1130.putExtra("TableName", "XBDX_ZHBG_LDYY");
	     	 startActivity(i1130);
		   break;
	   case 20:
		   Intent i13 = new Intent();
		    //要跳转到的界面
		     i13.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i13.putExtra("uno", uno);
	         i13.putExtra("dbfl", "01");
	         // Position 20 is the 值班管理 cell. It passes XBDX_ZHBG_ZBGL to the shared list screen.
	         i13.putExtra("TableName", "XBDX_ZHBG_ZBGL");
	     	 startActivity(i13);
		   break;
	   case 21:
		   Intent i1206 = new Intent();
		    //要跳转到的界面
		     i1206.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1206.putExtra("uno", uno);
	         i1206.putExtra("dbfl", "01");
	         // Position 21 is the 外出汇报 cell. It passes XBDX_ZHBG_QJSP as its table.
	         i1206.putExtra("TableName", "XBDX_ZHBG_QJSP");
	     	 startActivity(i1206);
		   break;
	   case 22:
		   Intent i1208 = new Intent();
		    //要跳转到的界面
		     i1208.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1208.putExtra("uno", uno);
	         i1208.putExtra("dbfl", "01");
	         i1208.putExtra("TableName", "XBDX_ZHBG_XXBS");
	     	 startActivity(i1208);
		   break;
	   case 23:
		   Intent i1209 = new Intent();
		    //要跳转到的界面
		     i1209.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1209.putExtra("uno", uno);
	         i1209.putExtra("dbfl", "01");
	     	 // Positions 23 and 24 open the XBDX_ZHBG_XMLX and XBDX_ZHBG_XMCG tables, both with
	     	 // dbfl "01".
	     	 i1209.putExtra("TableName", "XBDX_ZHBG_XMLX");
	     	 startActivity(i1209);
		   break;
	   case 24:
		   Intent i1210 = new Intent();
		    //要跳转到的界面
		     i1210.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1210.putExtra("uno", uno);
	         i1210.putExtra("dbfl", "01");
	     	 i1210.putExtra("TableName", "XBDX_ZHBG_XMCG");
	     	 startActivity(i1210);
		   break;	   
	   case 25:
		   Intent i1215 = new Intent();
		    //要跳转到的界面
		     i1215.setClass(Func_HyglActivity.this, TableAllList_ManageActivity.class);
		     i1215.putExtra("uno", uno);
	         i1215.putExtra("dbfl", "01");
	     	 // Position 25, the last cell, is the only case whose table name starts with XBDX_GGZY
	     	 // instead of XBDX_ZHBG.
	     	 i1215.putExtra("TableName", "XBDX_GGZY_BGDH");
	     	 startActivity(i1215);
		   break;
	   case 26:
		   Toast.makeText(getApplicationContext(), "该子模块尚未开通", Toast.LENGTH_SHORT)
		   .show();
		   break;
		}
	  }
	}
}
