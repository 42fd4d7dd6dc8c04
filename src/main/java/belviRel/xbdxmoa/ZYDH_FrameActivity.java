/*
 * Displays one record in a three-page tab frame, after first checking that the login service holds
 * a usable NBBM value. If the value is empty, null or the fixed zero pattern, the activity
 * redirects to LoginActivity. Otherwise onCreate copies the launching intent's extras into string
 * fields, and the Init methods read those fields to pick a title and a first-page activity by the
 * BMMC code. Those fields are then forwarded to three tab pages: the detail page, MainTextActivity
 * and AttachmentActivity. InitImageView computes offset and bmpW, which onPageSelected later uses
 * to slide the cursor image under the three text tabs, with currIndex remembering the previous
 * page.
 */
package belviRel.xbdxmoa;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import belviRel.services.LoginServices;

public class ZYDH_FrameActivity extends TabPageActivity{

private ImageView cursor;
private TextView t1, t2,t3;
private int bmpW;
private Intent msgIntent = null;
private Intent msgShowIntent =null;
private Intent gwglIntent =null;
/**
 * Filled from the launching intent's extras in onCreate; InitTitle and InitViewPager branch on
 * BMMC, and the rest are passed on to the tab pages.
 */
String uno = null;
String BMMC      = "";
String NBBM 		  = "";
String WJBT 		  = "";
String DXNM 		  = "";
String ANYC 		  = "";
String HJMC 		  = "";
 /**
  * Left margin that centers the cursor bitmap inside the first third of the screen, computed in
  * InitImageView.
  */
 private int offset = 0;
 /**
  * Page the cursor currently sits under, which tells onPageSelected where the slide animation
  * starts.
  */
 private int  currIndex = 0; 
 private final String LOGTAG = "MsgFrameActivity";
	/**
	 * Handles only message code 0, by logging ANYC; other codes fall through to the default
	 * handling.
	 */
	Handler myHandler = new Handler()
	{
		 @Override
		 public void handleMessage(Message msg) 
		 {
			 switch(msg.what)
			 {
			 case 0:
				 Log.i("moa",ANYC);
				 break;
			 }
			 super.handleMessage(msg);
		 }		
	 };
@Override
public void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	// On a missing login value the user is sent to LoginActivity, and finish() drops this frame so
	// Back does not return to it; no content view is set in that case.
	if("".equals(LoginServices.GetNBBM())|| LoginServices.GetNBBM()==null||
		"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
	{
		Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
	}else
	{
		// The extras must be read before the Init calls because InitTitle and InitViewPager branch
		// on BMMC and copy the other fields into the page intents.
		setContentView(R.layout.msg_frame);
		Intent intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM    = intent.getStringExtra("NBBM");
		ANYC    = intent.getStringExtra("ANYC");
		WJBT    = intent.getStringExtra("WJBT");
		BMMC    = intent.getStringExtra("BMMC");
		DXNM    = intent.getStringExtra("DXNM");
		HJMC    = intent.getStringExtra("HJMC");
		InitTitle();
		InitImageView();
		InitViewPager();
		InitTextView();
		addControllListener();
	}
}
	private void addControllListener()
	{
		// The "one" layout closes the frame; the "san" layout opens ProgressRecords, passing NBBM
		// under the key "jlnm".
		LinearLayout img =findViewById(R.id.one);
		img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				finish();
			};
		});
		
		LinearLayout imgProgressRecord=findViewById(R.id.san);
		imgProgressRecord.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent=new Intent(ZYDH_FrameActivity.this,ProgressRecords.class);
				intent.putExtra("jlnm", NBBM);
				startActivity(intent);
			};
		});
	}
	/**
	 * Maps the BMMC code case-insensitively to a fixed Chinese title; a code not listed leaves the
	 * title view with its layout text.
	 */
	private void InitTitle()
	{
		TextView title =findViewById(R.id.dispTitle);
		if(BMMC.equalsIgnoreCase("XBDX_ZHBG_SWGL"))
		{
			title.setText("收文管理");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_DWFW"))
		{
			title.setText("党委发文");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XZFW"))
		{
			title.setText("行政发文");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XNCW"))
		{
			title.setText("校内呈文");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_HYSQ"))
		{
			title.setText("会议申请");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_ZHYB"))
		{
			title.setText("每周会议");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_HYYT"))
		{
			title.setText("校长办公会议题");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_DWYT"))
		{
			title.setText("党委常委议题");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_YTGL"))
		{
			title.setText("议题汇总");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_HYJY"))
		{
			title.setText("会议纪要");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XFGL"))
		{
			title.setText("信访管理");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_GGTZ"))
		{
			title.setText("校内通知");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_GZDB"))
		{
			title.setText("工作督办");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_YZGL"))
		{
			title.setText("印章管理");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_JDGL"))
		{
			title.setText("接待管理");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XXJB"))
		{
			title.setText("信息简报");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_LDYY"))
		{
			title.setText("领导预约");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_ZBGL"))
		{
			title.setText("值班管理");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_QJSP"))
		{
			title.setText("外出汇报");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XXBS"))
		{
			title.setText("信息报送");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_LDRC"))
		{
			title.setText("领导日程");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_GGZY_BGDH"))
		{
			title.setText("单位电话");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XMLX"))
		{
			title.setText("工程立项");
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XMCG"))
		{
			title.setText("设备采购");
		}
	}
	/**
	 * Builds the pages in a fixed order: index 0 is the detail activity chosen by BMMC, 1 is the
	 * main text and 2 is the attachments. These indices match the MyOnClickListener indices in
	 * InitTextView and the cursor positions in onPageSelected.
	 */
	private void InitViewPager() 
    {
		if(BMMC.equalsIgnoreCase("XBDX_ZHBG_SWGL"))
		{//收文管理
			msgIntent = new Intent(this,Shouwen_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_DWFW"))
		{//党委发文
			msgIntent = new Intent(this,fawenguanli.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XZFW"))
		{//行政发文
			msgIntent = new Intent(this,BMFW_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XNCW"))
		{//校内呈文
			msgIntent = new Intent(this,Cpj_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_HYSQ"))
		{//会议相关
			msgIntent = new Intent(this,HYS_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_ZHYB"))
		{//每周会议
			msgIntent = new Intent(this,ZHY_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_HYYT"))
		{//校长办公会议题相关
			msgIntent = new Intent(this,SQGK_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_HYJY"))
		{//会议纪要
			msgIntent = new Intent(this,HYJY_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XFGL"))
		{//信访管理
			msgIntent = new Intent(this,XFGL_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_GGTZ"))
		{//公告通知
			msgIntent = new Intent(this,GGTZ_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_GZDB"))
		{//工作督办
			msgIntent = new Intent(this,GongZuoDuBan_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_YZGL"))
		{//印章管理
			msgIntent = new Intent(this,ZZGL_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_JDGL"))
    	{//接待管理
	    	msgIntent = new Intent(this,JDGL_InfoActivity.class);
    	}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XXJB"))
		{//信息简报
			msgIntent = new Intent(this,XXJB_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_LDYY"))
		{//领导预约
			msgIntent = new Intent(this,QSBG_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_ZBGL"))
		{//值班管理
			msgIntent = new Intent(this,QJGL_Activity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_QJSP"))
		{//请假审批
			msgIntent = new Intent(this,QJSP_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XXBS"))
		{//信息报送
			msgIntent = new Intent(this,XXBS_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_LDRC"))
		{//领导日程
			msgIntent = new Intent(this,DAGL_Activity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_GGZY_BGDH"))
		{//办公电话
			msgIntent = new Intent(this,ZiLiaoShangBao_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XMLX"))
		{//工程立项
			msgIntent = new Intent(this,GCLX_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_XMCG"))
		{//设备采购
			msgIntent = new Intent(this,SBCG_InfoActivity.class);
		}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_DWYT"))
    	{//党委议题相关
	    	msgIntent = new Intent(this,CWYT_InfoActivity.class);
    	}
		else if(BMMC.equalsIgnoreCase("XBDX_ZHBG_YTGL"))
		{//议题汇总
			msgIntent = new Intent(this,YTHZ_InfoActivity.class);
		}
		// The putExtra calls below rely on BMMC having matched one of the codes above so that
		// msgIntent was assigned; all seven fields are passed on unchanged.
		msgIntent.putExtra("uno"   , uno);
		msgIntent.putExtra("BMMC"  , BMMC);
		msgIntent.putExtra("WJBT"  , WJBT);
		msgIntent.putExtra("NBBM"  , NBBM);
		msgIntent.putExtra("ANYC"  , ANYC);
		msgIntent.putExtra("DXNM"  , DXNM);
		msgIntent.putExtra("HJMC"  , HJMC);
		msgShowIntent = new Intent(this,MainTextActivity.class);
		// Only the main-text page receives NBBM Base64-encoded; the detail and attachment pages
		// receive it as is.
		msgShowIntent.putExtra("NBBM", Base64.encode(NBBM));
		msgShowIntent.putExtra("BMMC", BMMC );
		msgShowIntent.putExtra("WJBT", WJBT );
		gwglIntent = new Intent(this,AttachmentActivity.class);
		gwglIntent.putExtra("NBBM", NBBM );
		gwglIntent.putExtra("BMMC", BMMC );
		addTabPage(new TabPage("MsgmgActivity", msgIntent));
		addTabPage(new TabPage("MsgShowActivity", msgShowIntent));
		addTabPage(new TabPage("gwglIntent", gwglIntent));
		initTabPage();
    }
	/**
	 * Example: a 1080-pixel-wide screen and a 120-pixel bitmap give (1080 / 3 - 120) / 2 = 120, so
	 * the cursor starts centered in the first 360-pixel third.
	 */
	private void InitImageView() 
    {
        cursor = findViewById(R.id.cursor);
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();//获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        offset  = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }
	public void switchActivity(int index)	
	{
		setPage(index);
	}
	/**
	 * With offset 120 and bmpW 120, one = 360 (the width of one tab third) and two = 720. The
	 * cursor rests at 0 for page 0, at one for page 1 and at two for page 2. Each case picks the
	 * animation from the previous position, found via currIndex, to the new one.
	 */
	@Override
	protected void onPageSelected(int index) 
    {
        super.onPageSelected(index);
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        Animation animation = null;
        switch (index) 
        {
        case 0:
            if (currIndex == 1) 
            {
                animation = new TranslateAnimation(one, 0, 0, 0);
            } 
            else if (currIndex == 2) 
            {
                animation = new TranslateAnimation(two, 0, 0, 0);
            }

            break;

        case 1:
            if (currIndex == 0) 
            {
                animation = new TranslateAnimation(offset, one, 0, 0);
            } 
            else if (currIndex == 2) 
            {
                animation = new TranslateAnimation(two, one, 0, 0);
            }

            break;
        case 2:
            if (currIndex == 0) 
            {
                animation = new TranslateAnimation(offset, two, 0, 0);
            } 
            else if (currIndex == 1) 
            {
                animation = new TranslateAnimation(one, two, 0, 0);
            }

            break;
        }
        // currIndex is updated before the animation starts so the next page change slides from
        // this page's position.
        currIndex = index;
        // The 300 ms slide keeps its end position, so the cursor stays under the selected tab
        // instead of snapping back.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }
	/**
	 * Returns the detail-page intent built in InitViewPager; it is null until that method has run.
	 */
	public Intent getMsgIntent() 
	{
		return msgIntent;
	}
	/**
	 * Returns the main-text intent, whose NBBM extra is Base64-encoded; it is null until
	 * InitViewPager has run.
	 */
	public Intent getMsgShowIntent() 
	{
		return msgShowIntent;
	}
	private void InitTextView() 
	{
	    t1 = findViewById(R.id.text1);
	    t2 = findViewById(R.id.text2);
	    t3 = findViewById(R.id.text3);
        t1.setOnClickListener(new MyOnClickListener(0));
        t2.setOnClickListener(new MyOnClickListener(1));
        t3.setOnClickListener(new MyOnClickListener(2));
    }
	/**
	 * Each instance is bound to one fixed page index, so tapping text1, text2 or text3 switches to
	 * page 0, 1 or 2.
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
        private int index = 0;
        public MyOnClickListener(int pageIndex)
        {
            index = pageIndex;
        }

        public void onClick(View v) 
        {
        	setPage(index);
        }
    }
	/**
	 * Opens MainTopRightDialog, handing it the ANYC value received from the launching intent.
	 */
	public void btnmainright(View v)
	{
		Intent intent=new Intent(this,MainTopRightDialog.class);
		intent.putExtra("ANYC", ANYC);
		startActivity(intent);
	}
}
