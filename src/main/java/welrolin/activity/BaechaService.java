/*
 * Shows a short-lived popup as an overlay window, then removes it and stops itself. Each start
 * request stores its id, cancels any pending removal and calls onBaeCha. onBaeCha inflates the
 * popup with title, body and background from AppManager, adds it to the WindowManager and records
 * it in DataManager.ListBaechaView. It then slides the popup in and schedules removal after 2
 * seconds. Removal walks every view in that shared list, so views from earlier starts are taken
 * down too; the handler and runnable are static and shared by all instances.
 */
package welrolin.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import welrolin.manager.AppManager;
import welrolin.manager.DataManager;

public class BaechaService extends Service
{

	private WindowManager.LayoutParams m_Params;

	private View m_View;

	private WindowManager m_WindowManager;

	private LinearLayout m_lay_baecha = null;

	private LinearLayout m_lay_baecha_top = null;

	/**
	 * Static so that a new start can cancel the removal scheduled by the previous one.
	 */
	private static Handler mHandler = null;

	private static Runnable mRunnable = null;

	private AppManager mApp = null;

	private DataManager mData = null;

	/**
	 * Latest start id, passed to stopSelfResult when the popup is removed.
	 */
	private int mStartId = 0;

	@Override
	public IBinder onBind(final Intent intent)
	{
		// Binding is not supported; the service runs only through start requests.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels any pending removal so it does not run after the service is gone.
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
		}
	}

	private void onHideAnimate()
	{
		final TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
		translateAnim.setFillAfter(true);// 애니메이션 후 마지막 포지션 멈춤
		translateAnim.setDuration(500);
		translateAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(final Animation animation)
			{
				if (m_WindowManager != null)
				{
					for (int i = 0; i < mData.ListBaechaView.size(); i++)
					{
						if (mData.ListBaechaView.get(i).m_View != null)
						{
							try
							{
								m_WindowManager.removeView(mData.ListBaechaView.get(i).m_View);
							}
							catch (final IllegalArgumentException e)
							{

							}
						}
					}

					m_WindowManager = null;
					stopSelfResult(mStartId);

				}
			}

			@Override
			public void onAnimationRepeat(final Animation animation)
			{

			}

			@Override
			public void onAnimationStart(final Animation animation)
			{

			}
		});
	}

	public void onBaeCha()
	{
		final LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflate.inflate(R.layout.dlg_baecha_state, null);
		final TextView tv_title = (TextView) m_View.findViewById(R.id.tv_dlg_baecha_title);
		final TextView tv_body = (TextView) m_View.findViewById(R.id.tv_dlg_baecha_body);
		m_lay_baecha = (LinearLayout) m_View.findViewById(R.id.lay_dlg_baecha_item);
		m_lay_baecha_top = (LinearLayout) m_View.findViewById(R.id.lay_dlg_baecha_top);
		final Button btn_ok = (Button) m_View.findViewById(R.id.btn_dlg_baecha_ok);
		btn_ok.setOnTouchListener(onTouchListener);
		m_lay_baecha.setOnClickListener(new View.OnClickListener() // 배차 상위 클릭 이벤트 (배차 보기)
		{

			@Override
			public void onClick(final View v)
			{
				// Tapping the popup opens MainForm only while mApp.m_bPause is set;
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				if (mApp.m_bPause)
				{
					final Intent baecha = new Intent(getBaseContext(), MainForm.class);
					baecha.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(baecha);
				}
			}
		});

		tv_title.setText(mApp.m_window_popup_title);
		tv_body.setText(mApp.m_window_popup_content);
		m_lay_baecha_top.setBackgroundResource(mApp.m_BtnShapeResID);

		// The overlay window type depends on the platform level: TYPE_SYSTEM_ALERT below Android O
		// and TYPE_APPLICATION_OVERLAY from O on. FLAG_NOT_FOCUSABLE keeps key input away from the
		// popup.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			m_Params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		}
		else
		{

			m_Params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
		}

		// Pins the popup to the top-left corner of the screen.
		m_Params.gravity = Gravity.TOP | Gravity.LEFT;
		m_WindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		m_WindowManager.addView(m_View, m_Params);

		// The view is recorded in the shared list so every removal path can find it.
		final DataManager.ObjBaechaAlert baeview = new DataManager.ObjBaechaAlert();
		baeview.m_View = m_View;
		mData.ListBaechaView.add(baeview);

		// Slides the item down from one full height above its place, over 500 ms.
		final TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
		translateAnim.setFillAfter(true);// 애니메이션 후 마지막 포지션 멈춤
		translateAnim.setDuration(500);
		m_lay_baecha.startAnimation(translateAnim);
		mRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (m_WindowManager != null)
				{
					// Removes every recorded view; a view already removed throws
					// IllegalArgumentException, which is ignored so the loop continues.
					for (int i = 0; i < mData.ListBaechaView.size(); i++)
					{
						if (mData.ListBaechaView.get(i).m_View != null)
						{
							try
							{
								m_WindowManager.removeView(mData.ListBaechaView.get(i).m_View);
							}
							catch (final IllegalArgumentException e)
							{

							}
						}
					}

					// Clearing the manager turns later removal attempts into no-ops, and
					// stopSelfResult ends the service for the latest start id.
					m_WindowManager = null;
					stopSelfResult(mStartId);

				}
			}
		};
		// Created on first use on the calling thread, which for a service start callback is the
		// main thread.
		if (mHandler == null)
		{
			mHandler = new Handler();
		}

		// Removal runs 2000 ms after the popup appears, unless a new start cancels it first.
		mHandler.postDelayed(mRunnable, 2000);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View view, final MotionEvent event)
		{
			// When the OK button is released every recorded view is removed. The manager stays set
			// and the service keeps running until the timed removal, which finds nothing left and
			// stops it. Returning false lets the button handle the touch as usual.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (m_WindowManager != null)
				{
					for (int i = 0; i < mData.ListBaechaView.size(); i++)
					{
						if (mData.ListBaechaView.get(i).m_View != null)
						{
							try
							{
								m_WindowManager.removeView(mData.ListBaechaView.get(i).m_View);
							}
							catch (final IllegalArgumentException e)
							{

							}
						}
					}
				}
			}

			return false;
		}
	};

	@SuppressLint("InlinedApi")
	@Override
	public void onStart(final Intent intent, final int id)
	{
		super.onStart(intent, id);
		mApp = AppManager.getInstance();
		mData = DataManager.getInstance();

		mStartId = id;
		// Cancels the previous popup's pending removal; the new popup's own timer will remove all
		// recorded views, older ones included.
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRunnable);
		}
		onBaeCha();
	}

}
