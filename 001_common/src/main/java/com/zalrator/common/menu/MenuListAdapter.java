/*
 * List adapter for a spoken menu of strings. It keeps its own selected index, apart from the
 * ListView's, moves it with wrap-around line and page steps, speaks the newly selected entry
 * through TtsUtils, and scrolls the ListView so the entry stays visible. Rows take font size,
 * colors and highlight from a Tools instance unless a ShowView is set. Tapping a row selects it,
 * and tapping the selected row again reports it to the OnEnterListener. Entries are cast to
 * String, so the list must hold strings.
 */
package com.zalrator.common.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrator.common.menu.menulistadapter.OnEnterListener;
import com.zalrator.common.menu.menulistadapter.ShowView;
import com.zalrator.common.tts.TtsUtils;
import com.zalrator.common.utils.ResourceUtils;
import com.zalrator.common.utils.Tools;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter implements OnClickListener{

	private Context context = null;
	private ListView listView = null;
	private ArrayList listData = null;
	/**
	 * Index of the highlighted entry; getSelectItemContent and enter read the list at this index,
	 * so it must stay inside the list.
	 */
	private int selectIndex = 0;
	private OnEnterListener enterListener = null;
	private ShowView showView = null;
	private Tools tools;

	public void setOnEnterListener( OnEnterListener listener ) {
		this.enterListener = listener;
	}

	public MenuListAdapter(Context context, ListView lv, ArrayList data, OnEnterListener listener ) {
		this.context = context;
		this.listView = lv;
		this.listData = data;
		selectIndex = 0;
		this.enterListener = listener;
		tools = new Tools( this.context );
	}

	/**
	 * Rebuilds Tools so that changed font and color settings are read again, then redraws the
	 * rows.
	 */
	public void updateTools()
	{
		tools = new Tools( context );
		notifyDataSetChanged();
	}
	
	public void setSelectItem( int index ) {

		setSelectItem(index , true);
	}

	public void setSelectItem( int index, Boolean speech ) {

		selectIndex = index;
		if (speech) {
			readSelectItemContent();
		}
		listView.setSelection( index );
		notifyDataSetChanged(); 
	}
	
	/**
	 * Unlike the other overloads, this one does not scroll the ListView, and the caller picks the
	 * TTS queue mode.
	 */
	public void setSelectItem( int index, int queueMode ) {

		selectIndex = index;
		readSelectItemContent( queueMode );
		notifyDataSetChanged();
	}
	
	public int getSelectItem() {
		
		return selectIndex;
	}
	
	public String getSelectItemContent() {
		
		if( listData!=null && listData.size()>0 ) {
			
			return (String) listData.get( selectIndex );
		}
		
		return "";
	}
	
	public String getSelectItemContent( int index ) {
		
		if( listData!=null && listData.size()>0 
				&& index < listData.size() ) {
			
			return (String) listData.get( index );
		}
		
		return "";
	}

	public void up() {

		if (listData == null || listData.size() == 0) return;
		
		// Moves up one, wrapping from the first entry to the last; with 10 entries, 0 becomes 9
		// and the ListView jumps to row 9.
		if( selectIndex > 0 ) {
			
			selectIndex--;
		} else {
			
			selectIndex = listData.size()-1;
		}
		
		readSelectItemContent();

		int first = listView.getFirstVisiblePosition();
		// When the new index is above the first visible row, the ListView's own selection is
		// stepped back by one to scroll a line.
		if( selectIndex < first ) {
			int lastIndex = listView.getSelectedItemPosition();
			listView.setSelection( --lastIndex );
		} else if (selectIndex == listData.size() - 1) {
			listView.setSelection(selectIndex);
		}
		
		notifyDataSetChanged(); 
	}

	public void down() {

		if (listData == null || listData.size() == 0) return;

		if( selectIndex<listData.size()-1 ) {
			selectIndex++;
		} else {
			selectIndex = 0;
		}
		
		readSelectItemContent();

		int last = listView.getLastVisiblePosition();	
		int lastIndex = listView.getSelectedItemPosition();

		// Mirror of up: step the ListView one row forward when the index passes the last visible
		// row, or jump to the top after wrapping from the last entry.
		if( selectIndex > last) {
			listView.setSelection( ++lastIndex );
		} else if (selectIndex == 0) {
			listView.setSelection(0);
		}
		
		notifyDataSetChanged(); 
	}
	
	public void left() {
		
		if (listData == null || listData.size() == 0) return;

		if( 0 == selectIndex ) {
			
			selectIndex = listData.size()-1;
		}
		else {
			
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			// Page up by one screenful, counted from the first visible row rather than from the
			// index: rows 3 to 7 visible gives inc 5, and 3 - 5 = -2 is clamped to 0.
			int inc = last - first + 1;
			
			selectIndex = first - inc;
			if( selectIndex < 0 )
				selectIndex = 0;
		}
		
		readSelectItemContent();
		listView.setSelection( selectIndex );
		
		notifyDataSetChanged();
	}
	
	public void right() {
		
		if (listData == null || listData.size() == 0) return;

		if( listData.size()-1 == selectIndex ) {
			
			selectIndex = 0;
		}
		else {
			
			int last = listView.getLastVisiblePosition();
			// Page down starts at the row after the last visible one: rows 0 to 4 visible in a
			// 7-entry list gives 5, and a result past the end is clamped to 6.
			selectIndex = last + 1;
			if( selectIndex >= listData.size() )
				selectIndex = listData.size()-1;
		}
		
		readSelectItemContent();
		listView.setSelection( selectIndex );
		
		notifyDataSetChanged();
	}

	public void enter() {

		if (enterListener != null && listData != null && listData.size() != 0) {
			enterListener.onEnterCompleted( selectIndex, (String)listData.get(selectIndex) );
		}
	}
	
	public void readSelectItemContent()
	{
		readSelectItemContent( TtsUtils.TTS_QUEUE_FLUSH );
	}
	
	public void readSelectItemContent( int queueMode )
	{
		if( listData!=null && listData.size()>selectIndex )
		{
			// TTS朗读当前选项内容
			TtsUtils.getInstance().speak( (String) listData.get( selectIndex ), queueMode );
		}
	}
	
	
	public ArrayList getListData() {
		return listData;
	}
	
	public void setListDataItem( int index, String content ) {
		if ( listData != null && listData.size() > index ) {
			listData.set( index, content );
		}
	}
	
	public void setListData( ArrayList data ) {
		listData = data;
		if( data!=null ) {
			
			notifyDataSetChanged(); 
		}
	}
	
	public int getCount() {
		
		return null==listData ? 0: listData.size();
	}

	public Object getItem(int position) {

		if( listData!=null && listData.size()>position ) {
			
			return listData.get(position);
		}
		
		return null;
	}

	public long getItemId(int position) {
		
		if( listData!=null && listData.size()>position  ) {
			
			return position;
		}
		
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// When a ShowView is set, it builds every row itself, and none of the default layout,
		// highlight or click handling below applies.
		if ( showView != null ) {
			return showView.getView( context, position,
					convertView, parent );
		}
		
		ViewHolder holder = null;
		
		if ( null == convertView ) {
			
			holder = new ViewHolder();
			convertView = LayoutInflater.from( context ).inflate( 
					ResourceUtils.getIdByName( context.getApplicationContext(), "layout", "common_menu_item" ), null );

			holder.textView = (TextView) convertView.findViewById( ResourceUtils.getIdByName(context.getApplicationContext(),
					"id", "common_menu_item") );
			// The listener is attached once per inflated row. The position tag is refreshed on
			// every bind, so a recycled row reports its current position to onClick.
			holder.textView.setOnClickListener( this );			
			convertView.setTag( holder );
		} else {
		
			holder = (ViewHolder) convertView.getTag();
		}	
		
		holder.textView.setTag( String.valueOf( position ) );		
		
	    // Text size is set in pixels from getFontPixel, and the row height from getFontSize
	    // converted from sp.
	    int size = tools.getFontSize();
        holder.textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, tools.getFontPixel() );
        holder.textView.setHeight( tools.convertSpToPixel( size ) );
		
        TextView txtView = (TextView) convertView.findViewById( ResourceUtils.getIdByName(context.getApplicationContext(),
				"id", "common_menu_item") );
        
        // 判断是否当前项
        if ( selectIndex == position ) {

        	layoutView( convertView, txtView, true );
        } else {
    		
        	layoutView( convertView, txtView, false );
        }

		// Null and empty entries show as empty text; setting the text in both cases keeps a
		// recycled row from showing its old text.
		if( !TextUtils.isEmpty( (CharSequence) listData.get( position ) ) ) {
			
			holder.textView.setText( (CharSequence) listData.get( position ) );
		}else {
			
			holder.textView.setText( "" );
		}
		
		holder.textView.setTextColor( tools.getFontColor() );
		return convertView;
	}
	
	private void layoutView( View convertView, TextView txtView, boolean isSelect ) {
		
		if ( isSelect ) {
			convertView.setBackgroundColor( tools.getHighlightColor() );
			txtView.setSelected( true );
		} else {
		
			convertView.setBackgroundColor( tools.getBackgroundColor() );
			txtView.setSelected( false );
		}
	}
	
	class ViewHolder 
	{
		public TextView textView = null;
	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		String tag = (String) view.getTag();
		// The tag holds the row position as a string, set in getView. A first tap selects and
		// speaks the row; a tap on the row already selected calls enter.
		int index = Integer.parseInt( tag );
		if( ResourceUtils.getIdByName( context.getApplicationContext(), "id", "common_menu_item" ) == id ) {

			if( selectIndex != index ) {
				setSelectItem( index );
			} else {
			
				enter();
			}
		}
	}

	public void setShowView( ShowView show ) {
		
		showView = show;
	}
	
}
