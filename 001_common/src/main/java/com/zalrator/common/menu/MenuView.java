/*
 * Builds a menu screen from an inflated layout with a title, a divider and a ListView driven by a
 * MenuListAdapter; callers attach the layout returned by getView. Forwarded key presses move the
 * selection, at most once per second while a key repeats. After UP or DOWN is held two seconds and
 * released, processLongKey keeps stepping under a screen-dim wake lock. Releasing ENTER reports
 * the selection, MENU calls the menu-key listener, and 0 opens a prompt that loads the menu
 * entries into the speech recognizer's lexicon; recognized text goes to the handler.
 */
package com.zalrator.common.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrator.common.menu.menulistadapter.OnEnterListener;
import com.zalrator.common.menu.menulistadapter.ShowView;
import com.zalrator.common.menu.menuview.OnMenuKeyListener;
import com.zalrator.common.tts.SpeechRecognizerListener;
import com.zalrator.common.tts.SpeechRecognizerUtils;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.CommonUtils;
import com.zalrator.common.utils.PromptDialog;
import com.zalrator.common.utils.ResourceUtils;
import com.zalrator.common.utils.Tools;
import com.zalrator.common.utils.dialog.PromptListener;

import java.util.ArrayList;

public class MenuView extends View implements SpeechRecognizerListener{

	Context context = null;
	private Handler handler;
	private View rootView = null;
	private TextView titleView = null;
	private View dividerView = null;
	private ListView listView = null;

	MenuListAdapter listAdapter = null;

	/**
	 * Set once DPAD_UP or DPAD_DOWN has been held for 2000 ms, and cleared by the next fresh key
	 * press.
	 */
	private boolean scanning = false;
	private long keyDownTime = 0;
	private long lastRepeatTime = 0;
	/**
	 * True between a release and the next press: onKeyDown clears it on the first down, and
	 * onKeyUp sets it after processing the release.
	 */
	private boolean keyUpReady = true;
	/**
	 * Key held at least 2000 ms; processLongKey steps in its direction, and a fresh press resets
	 * it to 0.
	 */
	private int longPressKeyCode = 0;

	SpeechRecognizerUtils speechRecognizer = null;
	private OnMenuKeyListener menuKeyListener = null;
	
	private boolean wakeupFlag = false;
	private WakeLock wakeLock = null;
	
	public MenuView( Context context, String title, ArrayList data,
			OnEnterListener listener) {
		
		super(context);
		
		rootView = LayoutInflater.from(context).inflate( 
				ResourceUtils.getIdByName(context.getApplicationContext(), "layout", "common_menu_view" ), null );

		titleView = (TextView) rootView.findViewById( ResourceUtils.getIdByName( context.getApplicationContext(), "id",
				"common_menu_view_title" ) );

		dividerView = rootView.findViewById( 
			ResourceUtils.getIdByName( context.getApplicationContext(), "id", "common_menu_view_line" ) );
		
		listView = (ListView) rootView.findViewById( ResourceUtils.getIdByName( context.getApplicationContext(), "id",
				"common_menu_view_menu_list" ) );
		
		initMenu( context, title, data, listener );
	}
	
	public MenuView( Context context, String title, ArrayList data,
			OnEnterListener listener, ViewPara viewPara ) {
		
		super(context);
		
		rootView = LayoutInflater.from(context).inflate( ResourceUtils.getIdByName(context, "layout", viewPara.layoutName), null );
		titleView = (TextView) rootView.findViewById( ResourceUtils.getIdByName( context, "id", viewPara.idTitle ) );
		dividerView = rootView.findViewById( ResourceUtils.getIdByName( context, "id", viewPara.idLine ) );
		listView = (ListView) rootView.findViewById( ResourceUtils.getIdByName( context, "id", viewPara.idList ) );
		
		initMenu( context, title, data, listener );
	}

	private void initMenu( Context context, String title, ArrayList data,
			OnEnterListener listener) {
		
		this.context = context;

		titleView.setText(title);
		listView.setSelected(true);
		listAdapter = new MenuListAdapter(this.context, listView, data, listener );
		listView.setAdapter(listAdapter);
		// The ListView is kept unfocusable so it does not move its own selection; navigation goes
		// through the adapter from this class's key handlers.
		listView.setFocusable( false );
	}
	
	public void setHandler( Handler handler )
	{
		this.handler = handler;
	}
	
	public View getView() {

		return rootView;
	}
	
	public int getSelectItem() {
		
		return listAdapter.getSelectItem();
	}
	
	public String getSelectItemContent() {
		
		return listAdapter.getSelectItemContent();
	}
	
	public String getSelectItemContent( int index ) {
		
		return listAdapter.getSelectItemContent( index );
	}

	/**
	 * Unlike the adapter's one-argument form, this selects without speaking.
	 */
	public void setSelectItem( int index ) {

		listAdapter.setSelectItem( index , false);
	}
	
	public void setSelectItem( int index, Boolean speech ) {

		listAdapter.setSelectItem( index , speech);
	}

	public ArrayList getListData() {

		return listAdapter.getListData();
	}

	public void setListDataItem( int index, String content ) {

		listAdapter.setListDataItem( index, content );
	}

	public void setListData( ArrayList data ) {

		listAdapter.setListData(data);
	}
	
	public void setTitle( String title ) {

		if ( null != titleView ) {

			titleView.setText(title);
		}
	}

	public void setShowView( ShowView show ) {
		
		listAdapter.setShowView( show );
	}
	
	public void setMenuKeyListener( OnMenuKeyListener listener ) {
		
		menuKeyListener = listener;
	}
	
	public ListView getListView(){
		return  listView;
	}
	
	/**
	 * Reapplies colors and font from current settings; list rows are redrawn with them.
	 */
	public void onResume() {
		
		Tools tools = new Tools(context);
		rootView.setBackgroundColor(tools.getBackgroundColor());
		titleView.setTextColor ( tools.getFontColor());
		int size = tools.getFontSize();
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tools.getFontPixel());
		titleView.setHeight(tools.convertSpToPixel(size));
		dividerView.setBackgroundColor ( tools.getFontColor() );
		
		if( null != listAdapter ) {
			
			listAdapter.updateTools();
		}
	}
	
	/**
	 * Releases the long-press wake lock and the speech recognizer.
	 */
	public void onDestroy() {
		
		releaseWakeLock();
		destroyTtsRecognizer();
	}
	
	/**
	 * Creates the recognizer lazily, with this view as its listener; repeated calls reuse it.
	 */
	public void createTtsRecognizer() {
		if( null == speechRecognizer ) {
			speechRecognizer = new SpeechRecognizerUtils( context, this );
		}
	}
	
	public void destroyTtsRecognizer() {
		if( null != speechRecognizer ) {
			speechRecognizer.destroy();
			speechRecognizer = null;
		}
	}
	
	/**
	 * Queues the entry after any speech in progress, then reselects the same index without
	 * speaking, so the list scrolls to it and redraws.
	 */
	public void readFocusItem() {
			
		if( null != listAdapter ) {
			
			// TTS朗读当前选项内容
			TtsUtils.getInstance().speak( listAdapter.getSelectItemContent(), TextToSpeech.QUEUE_ADD );
			
			setSelectItem( listAdapter.getSelectItem() );
		}
	}

	public void up() {

		listAdapter.up();
	}

	public void down() {

		listAdapter.down();
	}
	
	public void left() {

		listAdapter.left();
	}
	
	public void right() {

		listAdapter.right();
	}

	public void enter() {

		listAdapter.enter();
	}
	
	public boolean isScanning() {

		return scanning;
	}

	public void setScanning( boolean flag ) {

		scanning = flag;
	}
	
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		
        boolean handled = false;
        
       	long now = event.getEventTime();

		// The first down after a release resets the long-press state, so a new key never inherits
		// scanning from the previous one.
		if( keyUpReady ) {
			keyUpReady = false;
			longPressKeyCode = 0;
			setScanning( false );
		}

		if ( event.getRepeatCount() == 0 ) {
			keyDownTime = now;
			lastRepeatTime = now;
			setScanning( false );
			handled = processKeyEnevt( keyCode, event);
			
		} else if(now - lastRepeatTime >= 1000 ) {
			lastRepeatTime = now;
			handled = processKeyEnevt( keyCode, event);
		}
		// Measured from the first down, so a key held 2000 ms or more becomes the long-press key;
		// only UP and DOWN also turn scanning on.
		if( now - keyDownTime >= 2000 ) {
			longPressKeyCode = keyCode;
			if( KeyEvent.KEYCODE_DPAD_UP==keyCode
					|| KeyEvent.KEYCODE_DPAD_DOWN==keyCode) {
				
				if( !isScanning() ) {
					
					setScanning( true );
				}
			}
		}
		
		return handled;
	}

	public boolean onKeyUp( int keyCode, KeyEvent event) {
		// Refreshed on every release; the BACK, UP, LEFT and RIGHT release actions also require
		// it.
		wakeupFlag = 1 == CommonUtils.getPowerStateAwake();
		
		if( keyUpReady || wakeupFlag )
			MenuGlobal.debug("[MenuView][onKeyUp] keyCode=" + keyCode + ", keyUpFlag = " + keyUpReady + ", wakeupFlag = " + wakeupFlag);
	    
        boolean handled = processKeyEnevt( keyCode, event);
        keyUpReady = true;
        return handled;
	}
	
	public boolean processKeyEnevt( int keyCode, KeyEvent event) {
		
        boolean handled = true;
		int action = event.getAction();
		
		// Swallows the event when scanning is on and no key is held.
		if( isScanning() && keyUpReady ) {			
			return true;
		}
		
		// Direction keys act on the press; CENTER, ENTER and MENU are consumed here and act on
		// release instead.
		if ( KeyEvent.ACTION_DOWN == action ) 
        {
			switch ( keyCode ) 
			{
				case KeyEvent.KEYCODE_DPAD_UP:
					listAdapter.up();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					listAdapter.down();
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					listAdapter.left();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					listAdapter.right();
					break;
				
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_MENU:
					break;
				
				default:
					handled = false;
					break;
			}		
		} else if ( KeyEvent.ACTION_UP == action ) {
			switch ( keyCode ) {
			// When called from onKeyUp after this view's onKeyDown saw the press, keyUpReady is
			// still false, because onKeyUp sets it only afterwards. The guarded BACK and direction
			// actions below are then skipped, and BACK reports unhandled so the caller can pass it
			// on.
			case KeyEvent.KEYCODE_BACK:
				if( keyUpReady && wakeupFlag ) ((Activity)context).finish();
				else handled = false;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (keyUpReady && wakeupFlag) listAdapter.up();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (keyUpReady)	listAdapter.down();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if( keyUpReady && wakeupFlag ) listAdapter.left();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if( keyUpReady && wakeupFlag ) listAdapter.right();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				listAdapter.enter();
				break;
			case KeyEvent.KEYCODE_MENU:
				if( null != menuKeyListener ) {
					
					menuKeyListener.onMenuKeyCompleted( listAdapter.getSelectItem(), listAdapter.getSelectItemContent() );
				}
				break;
			case KeyEvent.KEYCODE_0:
            	// Releasing 0 shows a prompt built from a string resource; when it completes, the
            	// menu entries are pushed to the recognizer's lexicon.
            	String prompt = context.getString( ResourceUtils.getIdByName(context, "string", "common_tts_command_speak" ) );
        		PromptDialog wakeUpDialog = new PromptDialog( context, prompt );
                wakeUpDialog.setPromptListener( new PromptListener() {					
					@Override
					public void onComplete() {
						updateLexicon();
					}
				});
                wakeUpDialog.show();
				break;
			default:
				handled = false;
				break;
			}
		}
		
		return handled;
	}

	/**
	 * While a key is held, it only drops the wake lock. After release, a remembered UP or DOWN
	 * long press steps one entry per call under a screen-dim wake lock, until the next press
	 * resets longPressKeyCode. Any other key releases the lock and clears the long-press state.
	 */
	public void processLongKey() {
		if( !keyUpReady ) {
			releaseWakeLock();
			
			return;
		}
		if( KeyEvent.KEYCODE_DPAD_UP==longPressKeyCode ) {
			acquireWakeLock( context );
			listAdapter.up();
		} else if( KeyEvent.KEYCODE_DPAD_DOWN==longPressKeyCode ) {
			acquireWakeLock( context );	
			listAdapter.down();
		} else {
			releaseWakeLock();
			setScanning( false );
			longPressKeyCode = 0;
		}		
	}
	
	@Override
	public void onBuildFinish() {
		
	}

	@Override
	public void onLexiconUpdated(String arg0, String arg1) {
		
		// Once the lexicon is updated, listening starts only if the recognizer still exists.
		if ( null != speechRecognizer ) {
			
			speechRecognizer.recognizeSpeech();
		}
	}

	@Override
	public void onResult(String text, boolean isLast) {
		// Every result, final or not, is forwarded to the handler set by setHandler.
		MenuGlobal.sendMessage( handler, 5, text );
	}
	
	private void acquireWakeLock( Context context ) {
		// Only the first call creates and acquires the lock; later calls do nothing until
		// releaseWakeLock clears the field.
		if ( wakeLock == null ) {
			PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
			wakeLock = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, context.getClass().getName() );
			wakeLock.acquire();
		}
	}
	
	private void releaseWakeLock() {
		if ( wakeLock != null && wakeLock.isHeld() ) {
			wakeLock.release();
			wakeLock = null;
		}
	}	
	
	// 用菜单各项更新语音识别的本地词库
	private void updateLexicon() {
		ArrayList listData = listAdapter.getListData();
		StringBuffer buffer = new StringBuffer();
		// Entries are joined one per line, each followed by a newline, so entries A and B give A,
		// newline, B, newline. Nothing is sent unless createTtsRecognizer has run.
		for ( int i = 0; i < listData.size(); i++ ) {
			buffer.append( (String) listData.get( i ) );
			buffer.append( "\n" );
		}
		if ( null != speechRecognizer ) {
			speechRecognizer.updateLocalLexicon( buffer.toString() );
		}
	}
}
