/*
 * Shows a settings list with three rows: log out, pick a default city from a context menu, and an
 * about dialog. Logging out clears the saved name, password and Weibo tokens, both in Myapp and in
 * the "android" preferences. It then sends a logout request through Jason.getRequest with mHandler
 * and shows the progress dialog. mHandler dismisses the dialog and moves on to Activity_Plusone.
 * Picking a city writes the chosen index and id into the shared Myapp object.
 */
package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONObject;

//设置界面
public class Activity_Option extends Activity {
	private Myapp app;
	private Context context;
	private ProgressDialog progressdialog;
    private ListView list;
    
    /**
     * Handles the logout request's result on the UI thread. It dismisses the progress dialog first
     * because the logout click showed it; both what 1 and what 2 end by opening Activity_Plusone
     * and finishing this screen.
     */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{ 
			progressdialog.dismiss();
			
			switch (msg.what)
	        { 
				case 1:
					try{
						// Jason.Jason_String is read as the reply text. A parse error or a missing
						// Status key is swallowed, and the finally block still leaves the screen,
						// so the move happens whether or not Status is OK.
						JSONObject jobj = new JSONObject(Jason.Jason_String);
						String status = jobj.getString("Status");
						System.out.println("status = " + status);
					
						if (status.equals("OK")){
						}			
					} catch (Exception err){	
					} finally {
						startActivity(new Intent(Activity_Option.this, Activity_Plusone.class));
						// The fade transition is requested only when app.Android_Version is above
						// 5; otherwise the default animation runs.
						if(app.Android_Version>5)
				       		overridePendingTransition(R.anim.fade, R.anim.hold);
						finish();	
					}
		        	break;
		        // A result of 2 skips parsing but takes the same exit path as 1.
		        case 2:
					startActivity(new Intent(Activity_Option.this, Activity_Plusone.class));
					if(app.Android_Version>5)
			       		overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();	
				break;
			}
		}
	};
    
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);	//加入退出管理列表
        
        // requestFeature has to run before setContentView below, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON); //屏幕常量
        
        app = (Myapp)getApplication();
        context = this;
        
        progressdialog = new ProgressDialog(context);
 	    progressdialog.setMessage("载入中，请稍候");
 		progressdialog.setIndeterminate(true);
 		progressdialog.setCancelable(true);
        
        setContentView(R.layout.option);
        list = (ListView) findViewById(R.id.list);
		list.setSelector(R.drawable.cell_press);
		
		// The click switch further down assumes rows 0, 1 and 2 are logout, default city and
		// about, in that order of Const.STRING_OPTIONLIST.
		Adapter_EventCategoryList ada = new Adapter_EventCategoryList(this, app.getData(Const.STRING_OPTIONLIST,Const.STRING_OPTIONLIST.length));
		list.setAdapter(ada);
		// Each city's position in STRING_CITYLIST is used as both its menu item id and its order.
		// This lets onContextItemSelected index the table directly; column 1 is the label shown.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
        	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        	{
        		menu.setHeaderTitle(Const.STRING_OPTIONLIST[1]);
        		for(int i=0;i<Const.STRING_CITYLIST.length;i++)
        		{
        			menu.add(0, i, i , Const.STRING_CITYLIST[i][1]);
        		}
        	}
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{	
	            switch(arg2)
	            {
		            case 0:	//用户注销
		            	new AlertDialog.Builder(context)
						.setTitle(Const.STRING_OPTIONLIST[0])
						.setMessage("您确定要注销您的帐号吗？")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton)
								{
									// Values are cleared in memory first and then written, so the
									// stored entries become empty strings rather than being
									// removed; each putString is committed with its own editor.
									app.User_Name = "";
							     	app.User_Password = "";
							     	
							     	app.SinaUser_Token = "";
							     	app.SinaUser_TokenSecret = "";
							     	
							     	SharedPreferences settings = getSharedPreferences("android", MODE_PRIVATE);
							     	settings.edit().putString("User_Name",app.User_Name).commit();
									settings.edit().putString("User_Password",app.User_Password).commit();
									
									settings.edit().putString("SinaUser_Token",app.SinaUser_Token).commit();
									settings.edit().putString("SinaUser_TokenSecret",app.SinaUser_TokenSecret).commit();
									
									// Sharing is switched off along with login, so the check-in
									// screen starts with the Weibo toggle off.
									app.isLogin = false;
									app.isShareSina = false;
									
				            		// The request carries no parameters. The progress dialog shown
				            		// next is dismissed by mHandler when the result arrives.
				            		Jason.getRequest(Jason.LOGOUT, null, mHandler);//注销
									progressdialog.show();
								}
							})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton)
								{
								}
							})
						.show();
			            break; 
			            
		            case 1:	//用户设置默认城市
		            	// arg1 is the tapped row, and opening its context menu brings up the city
		            	// list built above.
		            	arg1.showContextMenu();
		            	break;
		            
		            case 2:	//软件信息
		            	new AlertDialog.Builder(context)
						.setTitle(Const.STRING_OPTIONLIST[2])
						.setMessage("    +1, 集交友、位置、娱乐于一体的移动社交应用程序。由不断的+1产生交集指数，你可以找到与你有着相同生活轨迹和兴趣爱好的陌生人，让你在繁忙的都市中结交素未谋面且兴趣相投的同城好友。 \n\n<活动／地点签到>\n当你身处活动现场，不要错过+1的签到功能，除了可以分享自已的活动位置外，还能看到置身于同一现场使用+1签到的朋友。你能以最快的速度融入其中，打破陌生和尴尬的局面，和你“熟悉”的陌生人不期而遇。\n\n<交集指数>\n生活在相同城市的你们也许看过同一场电影，听过同一场演唱会，却每次都擦肩而过。+1签到后，每个人物头像下显示出你们生命中的交集数值，告诉你曾经和Ta擦肩而过几次，帮你找到兴趣相投的Ta。\n\n<交友聊天>\n不断的+1，你可以发现陌生朋友与你更多的生活交集，通过便捷的短信功能，开始一场愉快的相识之旅。\n\n<发现城市热点>\n假如你今天不知道去哪里，那就打开+1。它网罗了你所在城市最HOT的活动和地点。如演唱会、音乐会、话剧、展览、体育赛事、品牌活动、热门餐厅、咖啡甜品店等。\n\n<摇摇抽奖>\n手机摇一摇，更多惊喜等你拿。只需每天摇一下手机，自动生成抽奖彩票，大量免费入场礼品等你来摇。")
						.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton)
								{
								}
							})
						.show();
		               	break;
	            }  
			}	
		});	
	}
	
    public boolean onContextItemSelected(MenuItem item)	//上下文选择回调
	{
		// The item id is the city's index in STRING_CITYLIST, set when the menu was built, and
		// column 0 of that row is stored as app.CityId. The choice is held only in the Myapp
		// fields.
		int index = item.getItemId();
        app.Cityindex = index;
        app.CityId = Const.STRING_CITYLIST[index][0];
        return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)	//重载按键事件
	{		
		// Back finishes the screen explicitly and still passes the key on to the default handling.
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			finish();				
		}
		return super.onKeyDown(keyCode, event);
	}
}
