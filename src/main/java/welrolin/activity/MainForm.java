/*
 * Runs the main four-tab screen (order, done, notice, menu) in a TabHost where each tab hosts its
 * own activity, and recolors the tab bar from the color index held in AppManager. initTabHost
 * builds the tabs, installs click handlers, caches each tab's indicator view in rllfs, applies the
 * theme and picks the first tab. onResume reapplies the theme only when mApp.m_bThemeUpdate is
 * set, and switches to mApp.m_next_tab_tag when one is pending. The order tab is redirected to the
 * done tab while accepted orders exist. Selected tab name, recall flags, exit flag and button
 * resource ids are shared through the AppManager and DataManager singletons.
 */
package welrolin.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import common.ui.MessageHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;
import welrolin.manager.Protocol;

@SuppressWarnings("deprecation")
public class MainForm extends TabActivity implements TabHost.OnTabChangeListener {

	public static final String TAG_TAB_NOTICE	= "TAB_NOTICE";
	public static final String TAG_TAB_MENU		= "TAB_MENU";
	public static final String TAG_TAB_ORDER	= "TAB_ORDER";
	public static final String TAG_TAB_DONE		= "TAB_DONE";

	/**
	 * TAG_TABS, TITLE_TABS and CLASS_TABS are parallel, so index i gives one tab's tag, title and
	 * activity. The same index picks the column in ICON_TABS and the widget child tagged in
	 * onTabWidgetEvent, so reordering one array means reordering all of them.
	 */
	private final String[] TAG_TABS = {TAG_TAB_ORDER, TAG_TAB_DONE, TAG_TAB_NOTICE, TAG_TAB_MENU};
	private final String[] TITLE_TABS = {"오더", "완료", "공지", "메뉴"};

	private final Class<?>[] CLASS_TABS = {OrderListNew.class, DoneList.class, NoticeList.class, MainMenu.class};

	/**
	 * Filled by onSetTheme with each tab's indicator layout, whose child 0 is cast to ImageView
	 * and child 1 to TextView; loops stop at the first null slot.
	 */
	private RelativeLayout[] rllfs = new RelativeLayout[TAG_TABS.length];
	
	/**
	 * The row is the color index (mApp.m_OrderColor) and the column is the tab position from
	 * TAG_TABS; the 7 rows line up with the 7 entries of BG_BUTTONS, SHAPE_BUTTONS, TAB_SELECTOR
	 * and TAB_BG.
	 */
	private final int[][] ICON_TABS = {
			{R.drawable.selector_tab_icon_order_blue,R.drawable.selector_tab_icon_done_blue,R.drawable.selector_tab_icon_notice_blue,R.drawable.selector_tab_icon_menu_blue},
			{R.drawable.selector_tab_icon_order_pink,R.drawable.selector_tab_icon_done_pink,R.drawable.selector_tab_icon_notice_pink,R.drawable.selector_tab_icon_menu_pink},
			{R.drawable.selector_tab_icon_order_green,R.drawable.selector_tab_icon_done_green,R.drawable.selector_tab_icon_notice_green,R.drawable.selector_tab_icon_menu_green},
			{R.drawable.selector_tab_icon_order_gray,R.drawable.selector_tab_icon_done_gray,R.drawable.selector_tab_icon_notice_gray,R.drawable.selector_tab_icon_menu_gray},
			{R.drawable.selector_tab_icon_order_yellow,R.drawable.selector_tab_icon_done_yellow,R.drawable.selector_tab_icon_notice_yellow,R.drawable.selector_tab_icon_menu_yellow},
			{R.drawable.selector_tab_icon_order_purple,R.drawable.selector_tab_icon_done_purple,R.drawable.selector_tab_icon_notice_purple,R.drawable.selector_tab_icon_menu_purple},
			{R.drawable.selector_tab_icon_order_emerald,R.drawable.selector_tab_icon_done_emerald,R.drawable.selector_tab_icon_notice_emerald,R.drawable.selector_tab_icon_menu_emerald},
	};

	/**
	 * One entry per color row, all alike: white text in the selected state, gray for any other
	 * state.
	 */
	private ColorStateList[] clrStates = {
			new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[]{}}, new int[]{Color.WHITE,Color.parseColor("#777777")}),
			new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[]{}}, new int[]{Color.WHITE,Color.parseColor("#777777")}),
			new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[]{}}, new int[]{Color.WHITE,Color.parseColor("#777777")}),
			new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[]{}}, new int[]{Color.WHITE,Color.parseColor("#777777")}),
			new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[]{}}, new int[]{Color.WHITE,Color.parseColor("#777777")}),
			new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[]{}}, new int[]{Color.WHITE,Color.parseColor("#777777")}),
			new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected},new int[]{}}, new int[]{Color.WHITE,Color.parseColor("#777777")}),
	};

	private final int[] BG_BUTTONS = {
			R.drawable.button_bg_blue,R.drawable.button_bg_pink,R.drawable.button_bg_green,R.drawable.button_bg_gray,R.drawable.button_bg_yellow,
			R.drawable.button_bg_purple,R.drawable.button_bg_emerald
	};

	private final int[] SHAPE_BUTTONS = {
			R.drawable.button_shape_blue,R.drawable.button_shape_pink,R.drawable.button_shape_green,R.drawable.button_shape_gray,R.drawable.button_shape_yellow,
			R.drawable.button_shape_purple,R.drawable.button_shape_emerald
	};

	private final int[] TAB_SELECTOR = {
			R.drawable.selector_tab_theme_blue, R.drawable.selector_tab_theme_pink, R.drawable.selector_tab_theme_green, R.drawable.selector_tab_theme_gray, R.drawable.selector_tab_theme_yellow,
			R.drawable.selector_tab_theme_purple, R.drawable.selector_tab_theme_emerald
	};

	private final int[] TAB_BG = {
			R.drawable.selector_tab_context_bg_blue, R.drawable.selector_tab_context_bg_pink, R.drawable.selector_tab_context_bg_green, R.drawable.selector_tab_context_bg_gray, R.drawable.selector_tab_context_bg_yellow,
			R.drawable.selector_tab_context_bg_purple, R.drawable.selector_tab_context_bg_emerald
	};

	AppManager mApp = AppManager.getInstance();
	DataManager mData = DataManager.getInstance();

	TabHost m_TabHost = null;

	@Override
	public void onBackPressed() {
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View inner_view = layoutInflater.inflate(R.layout.popup_app_exit, null); 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.label_app_exit_title);
		builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		builder.setMessage(R.string.label_app_exit_msg);
		builder.setView(inner_view);

		// Confirming sets the exit flag and returns to Loading; CLEAR_TOP removes the activities
		// stacked above it, and this screen finishes itself.
		builder.setPositiveButton(R.string.label_app_exit_btn_ok,	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mApp.m_bAppExit = true;
				Intent intent = new Intent(MainForm.this, Loading.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});

		// The work-off choice is offered only while working and not yet off duty; it sets the exit
		// flag and sends CMD_WORKOFF without finishing this screen.
		if (mData.DataLogin.m_bWork && !mData.DataLogin.m_bWorkOff) {
			builder.setNeutralButton(R.string.label_app_exit_btn_work_off_ok,	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mApp.m_bAppExit = true;
					mApp.sendCmd(Protocol.CMD_WORKOFF);
				}
			});
		}
		builder.setNegativeButton(R.string.label_app_exit_btn_cancel, null);
		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window title becomes the app name followed by "[ver.<VERSION>]".
		this.setTitle(getString(R.string.app_name)+" [ver."+String.valueOf(AppManager.VERSION)+"]");

		initTabHost();
		
		// Runs after the tabs are built; when no login is recorded, it starts Loading and kills
		// the whole process.
		osKillCheck();

		mApp.setTabMain(this);
	}

	@Override
	protected void onDestroy() {
		mApp.m_SeletTabName = "";
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Applies the theme before super.onResume, and does nothing unless m_bThemeUpdate was set.
		onUpdateTheme();
		super.onResume();

		// An empty m_next_tab_tag means no tab switch is pending.
		if (!mApp.m_next_tab_tag.equals("")) {
			onSetTabChanged(mApp.m_next_tab_tag);
		}
	}

	/**
	 * When the order tab is asked for while accepted orders exist, it shows a toast, plays sound 7
	 * and opens the done tab instead. m_next_tab_tag stays set in that case, so the next onResume
	 * tries the order tab again. Any other tag clears the pending tag, records the selection and
	 * switches tabs.
	 */
	public void onSetTabChanged(final String tag) {
		if (tag.equals(TAG_TAB_ORDER) && isAccOrderCheck()) {
			MessageHelper.showToast(MainForm.this, getString(R.string.msg_done_check));
			mApp.mActivity.onSoundPlay(7);
			m_TabHost.setCurrentTabByTag(TAG_TAB_DONE);

		} else {
			mApp.m_next_tab_tag="";
			mApp.m_SeletTabName = tag;
			m_TabHost.setCurrentTabByTag(mApp.m_SeletTabName);
		}
	}

	/**
	 * TabHost calls this on every tab switch. It shadows the selected title, clears the others,
	 * ends recall mode when the order tab is left, and records the tag as the selected tab.
	 */
	@Override
	public void onTabChanged(final String tag) {
		TextView tv;

		// 선택된 탭의 텍스트 음영 설정
		for(int i=0; i < rllfs.length; i++) {
			// A null slot means onSetTheme has not filled that indicator yet, so the loop stops
			// there.
			if(rllfs[i] == null) break;

			tv = (TextView)rllfs[i].getChildAt(1);

			if(tag.equals(TAG_TABS[i])) {
				tv.setShadowLayer((float)1.0, (float)1.0, (float)1.0, Color.parseColor("#717171"));
			} else {
				tv.setShadowLayer((float)0.0, (float)0.0, (float)0.0, Color.parseColor("#777777"));
			}
		}

		// 오더 탭이 아니면 재호출 모드 해제
		if (!tag.equals(TAG_TAB_ORDER)) {
			mApp.m_bReCallStop = true;
			mApp.m_bReCallMode = false;
		}

		mApp.m_SeletTabName = tag;
	}

	public void osKillCheck() {
		if (!mData.DataLogin.m_bLogin) {
			Intent mainIntent = new Intent(this, Loading.class);
			mainIntent.setAction(Intent.ACTION_VIEW);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(mainIntent);
			android.os.Process.killProcess(android.os.Process.myPid()); 
		}
	}

	private void initTabHost() {
		Intent intent = null;
		m_TabHost = getTabHost();
		m_TabHost.setOnTabChangedListener(this);

		// Each tab gets an Intent for its own activity class; setIndicator passes a null icon
		// because onUpdateTheme sets the icon images later.
		for(int i=0; i < TAG_TABS.length; i++) {
			intent = new Intent(this, CLASS_TABS[i]);
			m_TabHost.addTab(m_TabHost.newTabSpec(TAG_TABS[i]).setIndicator(TITLE_TABS[i], null).setContent(intent));
		}

		// 초기 색상 업데이트
		mApp.m_bThemeUpdate = true;
		// The flag set just above forces onUpdateTheme to apply colors now. onSetTheme must run
		// before onUpdateTheme because only it fills rllfs, and onUpdateTheme loops over rllfs.
		onTabWidgetStyle(m_TabHost.getTabWidget());
		onTabWidgetEvent(m_TabHost.getTabWidget());
		onSetTheme();
		onUpdateTheme();
		// With no pending tag ("") the first tab shown is the notice tab, not the order tab that
		// comes first in the tab order.
		onSetTabChanged(mApp.m_next_tab_tag.equals("") ? TAG_TAB_NOTICE : mApp.m_next_tab_tag);
	}

	// 수락된 오더가 있으면 오더 탭으로 이동하지 않음
	private boolean isAccOrderCheck() {
		// True when the accepted-order count is positive; zero or a negative count allows the
		// order tab.
		return mData.DataOCount.m_AccCount > 0;
	}

	private void onSetTheme() {
		// Reaches the TabWidget through the TabHost's first child LinearLayout and that layout's
		// first child.
		TabWidget widget = (TabWidget)((LinearLayout)m_TabHost.getChildAt(0)).getChildAt(0);

		// The widget's child count indexes rllfs, so it must not exceed TAG_TABS.length (4).
		int idx = widget.getChildCount();
		for (int i=0; i<idx; i++) {
			rllfs[i] = (RelativeLayout)widget.getChildAt(i);
			((ImageView)rllfs[i].getChildAt(0)).setPadding(0, 10, 0, 0);	// 아이콘 -> 타이틀 간의 간격
			TextView textView = (TextView)rllfs[i].getChildAt(1);				
			textView.setTextSize(16);
			textView.setGravity(Gravity.BOTTOM);							// 타이틀을 아래쪽으로 정렬
		}
	}
	
	/**
	 * Replaces the default tab click. Each indicator is tagged with its TAG_TABS entry. When
	 * m_nRState is 1, clicking the order tab shows the server's title and body alert and stays on
	 * the current tab. Otherwise accepted orders send it to the done tab. These calls set the tab
	 * directly rather than through onSetTabChanged, so m_next_tab_tag is left as it is.
	 */
	private void onTabWidgetEvent(TabWidget widget) {
		for (int i=0; i<widget.getChildCount(); i++) {
			widget.getChildAt(i).setTag(TAG_TABS[i]);
			widget.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String TAG=v.getTag().toString();
					if (TAG.equals(TAG_TAB_ORDER)) {
						if (mData.DataLogin.m_nRState==1) {
							mApp.ViewAlert(mData.DataLogin.m_Title, mData.DataLogin.m_Body,Protocol.ALERT_OPTION.NONE);
							
						} else {
							if (isAccOrderCheck()) {
								MessageHelper.showToast(MainForm.this, getString(R.string.msg_done_check));
								mApp.mActivity.onSoundPlay(7);
								getTabHost().setCurrentTabByTag(TAG_TAB_DONE);
								
							} else {
								getTabHost().setCurrentTabByTag(TAG);
							}
						}
						
					} else {
						getTabHost().setCurrentTabByTag(TAG);
					}
				}
			});
		}
	}

	/**
	 * Sets the private TabWidget fields mBottomLeftStrip and mBottomRightStrip through reflection,
	 * using the TAB_BG drawable for the current color. If the fields do not exist, it turns the
	 * strip off by calling setStripEnabled(false) reflectively. An index outside TAB_BG throws,
	 * lands in the last catch and leaves the strips as they were.
	 */
	private void onTabWidgetStyle(TabWidget widget) {		
		try {
			Field bottomLeftStrip = widget.getClass().getDeclaredField("mBottomLeftStrip");
			Field bottomRightStrip = widget.getClass().getDeclaredField("mBottomRightStrip");
			
			if (!bottomLeftStrip.isAccessible()) {
				bottomLeftStrip.setAccessible(true);
			}
			if (!bottomRightStrip.isAccessible()) {
				bottomRightStrip.setAccessible(true);
			}
			
			int ColorIdx = mApp.m_OrderColor;
			int resId = TAB_BG[ColorIdx];			
			bottomLeftStrip.set(widget, this.getResources().getDrawable(resId));
			bottomRightStrip.set(widget, this.getResources().getDrawable(resId));
		} catch (NoSuchFieldException e) {
			try {
				// 스트립 필드가 없으면 스트립 표시를 끔
				Method m = widget.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
				m.invoke(widget, false);				
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs once for each time m_bThemeUpdate is set, clearing it first. For example, index 2
	 * selects TAB_SELECTOR[2], TAB_BG[2], clrStates[2] and row 2 of ICON_TABS. It stores
	 * BG_BUTTONS[2] and SHAPE_BUTTONS[2] in AppManager for buttons drawn elsewhere.
	 */
	private void onUpdateTheme() {
		if (mApp.m_bThemeUpdate) {
			mApp.m_bThemeUpdate = false;
			
			int idx = mApp.m_OrderColor;				
			// The bounds check uses BG_BUTTONS, which covers every per-color array because each
			// has 7 entries. A bad index is logged and nothing is restyled.
			if (idx < 0 || idx >= BG_BUTTONS.length) {
				Log.e("QMainForm", "Order Color Index Error!!!");
				
			} else {				
				int tab_selector_id = TAB_SELECTOR[idx];
				int tab_bg_id = TAB_BG[idx];
				ColorStateList color_tab = clrStates[idx];

				mApp.m_BtnBgResID = BG_BUTTONS[idx];
				mApp.m_BtnShapeResID = SHAPE_BUTTONS[idx];

				// 탭 배경 화면 셋팅
				((LinearLayout)m_TabHost.getChildAt(0)).setBackgroundDrawable(this.getResources().getDrawable(tab_bg_id));

				// Each indicator gets the tab selector, the icon for its column, and bold text
				// whose color follows the ColorStateList.
				for(int i=0; i<rllfs.length; i++) {
					if(rllfs[i] == null) break;

					rllfs[i].setBackgroundResource(tab_selector_id);
					((ImageView)rllfs[i].getChildAt(0)).setImageDrawable(this.getResources().getDrawable(ICON_TABS[idx][i]));
					TextView textView = (TextView)rllfs[i].getChildAt(1);
					textView.setTextColor(color_tab);
					textView.setTypeface(null, Typeface.BOLD);
				}
			}
		}
	}
}
