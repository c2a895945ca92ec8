/*
 * Shows a spoken menu whose title and item names arrive as Intent extras, passes key presses to a
 * MenuView, and returns the chosen item to the caller through setResult before finishing. A
 * selection comes either from the view's enter callback or from speech. The TTS listener passes
 * recognised text to enterRecognizedItem, which enters a matching item or turns a common command
 * into a key press. Finished speech posts message 1 to the handler, which calls
 * MenuView.processLongKey. selectItem is kept across lifecycle steps: it is read from the Intent,
 * applied on first window focus, saved in onPause and spoken in onResume.
 */
package com.zalrator.common.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrator.common.menu.menulistadapter.OnEnterListener;
import com.zalrator.common.menu.menuview.OnMenuKeyListener;
import com.zalrator.common.tts.TtsCompletedListener;
import com.zalrator.common.tts.TtsListener;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.ArrayUtils;
import com.zalrator.common.utils.CommonUtils;
import com.zalrator.common.utils.ResourceUtils;
import com.zalrator.common.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 菜单类Activity
 * 如果想获取菜单选择结果，需要在调用方实现onActivityResult()方法
 * 例如:
 *  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode)
		{
			case KEY_ONE:		//方法1
				break;
				
			case KEY_TWO:		//方法2
				break;
				
			default:
				break;
		}
	}
 */
@SuppressLint("HandlerLeak")
public class MenuActivity extends BaseActivity
{  
	public String 	mTitle;
	public ArrayList mMenuList;
	/**
	 * Index into mMenuList, taken from the "selectItem" extra and reset to 0 when out of range;
	 * for example an extra of 5 with 3 items gives 0.
	 */
	public int 		selectItem = 0;		//当前选中项
	public int 		menu_view_id = 0;	
	public	TtsCompletedListener	mTtsCompletedListener = null;
	
	private FrameLayout	container = null;
	public MenuView	mMenuView = null;
	public ViewPara	mViewPara = null;
	/**
	 * Set on the first window focus; until then onResume speaks the stored selectItem instead of
	 * reading it back from the view.
	 */
	public Boolean	isDrawingEnd = false;
	
	/**
	 * Given to the MenuView in onCreate so the view can post messages back to this activity.
	 */
	MyHandler handler = new MyHandler( this );
	/**
	 * Set when a shutdown message finishes the activity, so a later onResume speaks nothing.
	 */
	public boolean shutdhownPending = false;
	 
	protected static class MyHandler extends Handler
	{
		/**
		 * A weak reference, so queued messages do not keep a finished activity alive.
		 */
		WeakReference<MenuActivity >reference; 

		MyHandler( MenuActivity menuActivity )
		{
			reference = new WeakReference<MenuActivity>( menuActivity );
		}
		
		@Override
        public void handleMessage( Message msg )
		{
			MenuActivity menuActivity = reference.get();
			// If the activity has already been collected, the message is dropped without handling.
			if( null == menuActivity )
			{		
				super.handleMessage( msg );
				return;
			}

			switch( msg.what )
			{			
			case BaseActivity.MSG_SHUTDOWN:
				menuActivity.shutdhownPending = true;
				menuActivity.finish();
				break;

			case 1:		// a speech finished, from onTtsCompleted: a scan moves on
				if( null != menuActivity.mMenuView )
				{
					menuActivity.mMenuView.processLongKey();
				}
				break;

			case 5:		// recognised speech, from MenuView.onResult
				menuActivity.enterRecognizedItem( (String)msg.obj );
				break;
				
			default:
				break;
			}
			
			super.handleMessage( msg );
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );		

		// A subclass may fill mTitle and mMenuList before calling super.onCreate; the "title",
		// "list" and "selectItem" extras are read only when mTitle is still null.
		if( null == mTitle)
		{
			Intent intent = getIntent();
			mTitle = intent.getStringExtra("title");
			String[] nameList = intent.getStringArrayExtra("list");
			
			if( null == mTitle || null == nameList )
			{
				finish();
			}
			else
			{
				mMenuList = ArrayUtils.strArray2List( nameList );	// 设置枚举菜单项
				selectItem = intent.getIntExtra("selectItem", selectItem);	// 上次选中项
				if( selectItem >= mMenuList.size() )
				{
					selectItem = 0;
				}
			}
		}

		setContentView( ResourceUtils.getIdByName(getApplication(), "layout", "common_menu_activity") );		
		getWindow().setBackgroundDrawable( new ColorDrawable( new Tools(this).getBackgroundColor() ) );

		container = (FrameLayout)findViewById( ResourceUtils.getIdByName(getApplication(), "id", "common_menu_fl_container") );
		
		try 
		{
			// A subclass may also preset mViewPara; otherwise these default layout and id names
			// are used.
			if( null == mViewPara )
			{
				mViewPara = new ViewPara();
				mViewPara.layoutName  = "common_menu_view";
				mViewPara.idTitle = "common_menu_view_title";
				mViewPara.idLine = "common_menu_view_line";
				mViewPara.idList = "common_menu_view_menu_list";
			}
			// If building the view throws, the activity finishes without showing a menu.
			mMenuView = new MenuView( this, mTitle, mMenuList, enterListener, mViewPara );
		} catch (Exception e) 
		{
			e.printStackTrace();
			finish();
			return;
		}
		   
		container.removeAllViews();
		container.addView( mMenuView.getView() );

		// Stops any speech in progress before the new menu is announced.
		TtsUtils.getInstance( this, mTtsListener ).stop();
		mMenuView.setHandler( handler );
		// The selection is applied here and again on the first window focus in
		// onWindowFocusChanged.
		if ( ( null != mMenuList ) && ( mMenuList.size() > selectItem ) )
		{
			mMenuView.getListView().requestFocusFromTouch();
			mMenuView.setSelectItem( selectItem );
			boolean inTouchMode = mMenuView.getListView().isInTouchMode();
			int select = mMenuView.getListView().getSelectedItemPosition();
			MenuGlobal.debug("[MenuActivity][initView] selectItem = " + selectItem + ", select = " + select + ", isInTouchMode = " + inTouchMode);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged( hasFocus );
		// Runs only once, the first time the window gains focus.
		if( hasFocus && !isDrawingEnd )
		{
			isDrawingEnd = true;
			if( ( null != mMenuList ) && ( mMenuList.size() > selectItem ) )
			{
				mMenuView.getListView().requestFocusFromTouch();
				mMenuView.setSelectItem( selectItem );
				boolean inTouchMode = mMenuView.getListView().isInTouchMode();
				int select = mMenuView.getListView().getSelectedItemPosition();
				MenuGlobal.debug( "[MenuActivity][onWindowFocusChanged] selectItem = " + selectItem + ", select = " + select + ", isInTouchMode = " + inTouchMode );
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The recogniser is created here and destroyed in onPause, so it exists only while the
		// activity is in the foreground.
		TtsUtils.getInstance( this, mTtsListener);
		if ( mMenuView != null )
		{
			mMenuView.createTtsRecognizer();
		}

		try 
		{
			if ( mMenuView == null ) 
			{
				MenuGlobal.debug( "[MenuActivity-onResume] mMenuView = null" );
				return;
			}

			mMenuView.onResume();
			// wakeupFlag comes from BaseActivity; when it or shutdhownPending is set, nothing is
			// spoken and wakeupFlag is cleared.
			if( wakeupFlag || shutdhownPending )
			{
				wakeupFlag = false;
				return;
			}
			
			// Before the first focus the stored index is spoken; after it, the view's current
			// selection is used. With the title "Settings" and item 1 "Sound", the speech is
			// "Settings,Sound".
			if( isDrawingEnd )
			{
				selectItem = getSelectItem();
			}
			String speakStr = mTitle + "," + (String)mMenuList.get( selectItem );
    		TtsUtils.getInstance().speak( speakStr );
		} catch (Exception e) 
		{
			e.printStackTrace();
			MenuGlobal.debug("[MenuActivity-onResume] error!");
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if ( mMenuView != null )
		{
			mMenuView.destroyTtsRecognizer(); 
		}
		try
		{
			// Saves the view's selection so the next onResume speaks the same item; if that fails,
			// the index falls back to 0.
			selectItem = getSelectItem();
		} 
		catch( Exception e )
		{
			selectItem = 0;
			e.printStackTrace();
			return;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( mMenuView != null )
		{
			mMenuView.onDestroy();
		}
	}
	
	/**
	 * 设置返回结果,并结束Activity
	 * @param resultCode	整型 返回结果
	 * @param selectItem	整型 选中项的下标
	 * @param selectStr		String 选中项的名称
	 */
	public void setResultCode( final int resultCode, final int selectItem, final String selectStr)
	{
		// Records the index in the field, then returns it to the caller through returnResultCode.
		this.selectItem = selectItem;
		returnResultCode( resultCode, selectItem, selectStr);
	}
	
	/**
	 * The caller gets resultCode in onActivityResult, and the index and name as the "selectItem"
	 * and "selectStr" extras.
	 */
	public void returnResultCode( final int resultCode, final int selectItem, final String selectStr)
	{
		Intent intent = new Intent();
		intent.putExtra( "selectItem", selectItem );
		intent.putExtra( "selectStr", selectStr );
		setResult( resultCode, intent );		
		finish();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	/**
	 * These accessors delegate to mMenuView, so they work only after onCreate has built it.
	 */
	public int getSelectItem()
	{
		return mMenuView.getSelectItem();
	}
	
	public String getSelectItemContent()
	{
		return mMenuView.getSelectItemContent();
	}
	
	public String getSelectItemContent( int id )
	{
		return mMenuView.getSelectItemContent( id );
	}
	
	@SuppressWarnings("rawtypes")
	public ArrayList getListData()
	{
		return mMenuView.getListData();
	}
	
	public void setListDataItem( int id, String data )
	{
		mMenuView.setListDataItem( id, data );
	}
	
	public void setMenuKeyListener( OnMenuKeyListener menuKeyListener )
	{
		mMenuView.setMenuKeyListener( menuKeyListener );
	}

	@SuppressWarnings("rawtypes")
	public void setListData( ArrayList dataList )
	{
		mMenuView.setListData( dataList );
	}
	
	/**
	 * 设置该页的标题名称
	 * @param titleStr
	 */
	public void setTitle( String titleStr )
	{
		mTitle = titleStr;
		mMenuView.setTitle( titleStr );
	}
	
	public ListView getListView()
	{
		return mMenuView.getListView();
	}
	
	/**
	 * 重写按键按下事件
	 * @param int					键码值，具体参照特定的类，例如KeyEvent.KEYCODE_*	
	 * @param KeyEvent event		按键事件
	 * @return boolean				事件获得结果，true:获得；false:未获得
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// With no items, keys go straight to the base class; otherwise MenuView handles the key
		// first, and the base class gets it only if MenuView does not consume it.
		if ( mMenuList == null || mMenuList.size() == 0 ) 
		{
			return super.onKeyDown( keyCode, event );
		}
		
		if ( mMenuView.onKeyDown( keyCode, event) )
		{
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}
	
	/**
	 * 重写按键松开事件
	 * @param int					键码值，具体参照特定的类，例如KeyEvent.KEYCODE_*	
	 * @param KeyEvent event		按键事件
	 * @return boolean				事件获得结果，true:获得；false:未获得
	 */
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		if ( mMenuList == null || mMenuList.size() == 0 ) 
		{
			return super.onKeyUp( keyCode, event );
		}
		
		if ( mMenuView.onKeyUp( keyCode, event ) )
		{
			return true;
		}
		return super.onKeyUp( keyCode, event );
	}
	
	/**
	 * 按确定键时的回调，完成菜单结果处理
	 */
	OnEnterListener enterListener = new OnEnterListener() 
	{
		// The item index is also the result code, so the caller's switch in onActivityResult works
		// on indexes; entering the third item returns code 2.
		@Override
		public void onEnterCompleted( int select, String content ) 
		{				
			String menuItem = (String)mMenuList.get( select );
			MenuGlobal.debug("[MenuActivity][enterListener][onEnterCompleted] selectedItem = " + select );	
			setResultCode( select, select, menuItem );
		}
	};
	
	public TtsListener mTtsListener = new TtsListener()
	{
		@Override
		public void onCompleted( String s ) 
		{
			onTtsCompleted( s );
		}
		@Override
		public void onError( String error ) 
		{
			showToast( error );
		}
		@Override
		public void onResult( String result ) 
		{
			enterRecognizedItem( result );
		}
	};
	
	/**
	 * Returns the index of the first item whose name is contained in the recognised text, or -1
	 * when none is. List order decides between overlapping names: with items "Play" at 0 and "Play
	 * all" at 1, the text "Play all" gives 0.
	 */
	final int findItemIndex( String recognizer_result )
	{
		int select = -1;

		for( int i = 0; i < mMenuList.size(); i++ )
		{
			if( recognizer_result.contains( (CharSequence)mMenuList.get(i) ) )
			{
				select = i;
				break;
			}
		}
		
		return select;
	}
	
	/**
	 * Posts message 1 first, then notifies the optional mTtsCompletedListener.
	 */
	private void onTtsCompleted( String s )
	{
		handler.sendEmptyMessage( 1 );
		if( null != mTtsCompletedListener )
		{
			mTtsCompletedListener.onCompleted( s );
		}
	}
	
	private void showToast( String s )
	{
		if( null != s )
		{
			Toast.makeText( this, s, Toast.LENGTH_SHORT ).show();
		}
	}
	
	/**
	 * 按语音识别结果选中菜单项；未匹配到菜单项时，按通用命令发送对应的按键
	 */
	private void enterRecognizedItem( String result )
	{
		MenuGlobal.debug( "[enterRecognizedItem] speechRecognizer result: " + result );
		ArrayUtils.arrayList2StrArray( mMenuList );
		int index = findItemIndex( result );
		// A matched item is selected and entered just as an Enter press would be, which finishes
		// the activity with that result.
		if( index >= 0 && index < mMenuList.size() )
		{
			mMenuView.setSelectItem( index );
			enterListener.onEnterCompleted( index, result );
			return;
		}
		
		// With no item matched, the text is checked against the commoncmd_list string array, and
		// the first entry contained in the text wins.
		int id = ResourceUtils.getIdByName( this, "array", "commoncmd_list" );
		String[] cmdList = getResources().getStringArray( id );
		int cmd = -1;
		for( int i = 0; i < cmdList.length; i++ )
		{
			if( result.contains( cmdList[i] ) )
			{
				cmd = i;
				break;
			}
		}
		// The order of the commoncmd_list resource must match these cases: up, down, center, back.
		// 0 means no command matched and no key is sent.
		int keyCode = 0;
		switch( cmd )
		{
		case 0:
			keyCode = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 1:
			keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 2:
			keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
			break;
		case 3:
			keyCode = KeyEvent.KEYCODE_BACK;
			break;
		default:
			break;
		}
		if( keyCode != 0 )
		{
			CommonUtils.sendKeyEvent( keyCode );
		}
	}
	
}
