// Stand-in for Google Play services' GoogleMap. Play services is a host program on the phone and the
// map a renderer; here the map is a plain view (a light background, the lines, the markers as dots
// and the open info window) that keeps what the screens set on it:
//  addMarker(...) adds a marker, addPolyline(...) a line, moveCamera(...) and animateCamera(...) move
//  the camera, clear() clears markers and lines, getCameraPosition() is the camera position,
//  getUiSettings() the UI switches, setMyLocationEnabled(...) the my-location layer switch, kept but
//  not drawn.
// Dragging the view moves the camera; a tap on a marker calls the marker-click listener (when none
// is set or it returns false, the marker's info window opens); a tap on the open info window calls
// the info-window listener; every finished camera move calls the camera-change listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		/** True when the click is handled; false lets the map open the marker's info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	/** Width in pixels (before density) of the whole world at zoom 0. */
	private static final double TILE = 256;

	private final Surface mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private Marker mInfoWindowMarker = null;
	private int mNextMarkerId = 0;
	private boolean mLayerOn = false;

	private OnInfoWindowClickListener mInfoWindowClickListener = null;
	private OnMarkerClickListener mMarkerClickListener = null;
	private OnCameraChangeListener mCameraChangeListener = null;

	GoogleMap(Context context) {
		mView = new Surface(context, this);
	}

	View getView() {
		return mView;
	}

	/** Adds a marker. */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + mNextMarkerId++, options);
		mMarkers.add(marker);
		redraw();
		return marker;
	}

	/** Adds a line. */
	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		mPolylines.add(line);
		redraw();
		return line;
	}

	/** Moves the camera (the stand-in does not animate, so this is the same as moveCamera). */
	public void animateCamera(CameraUpdate update) {
		move(update);
	}

	/** Removes every marker and line. */
	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
		mInfoWindowMarker = null;
		redraw();
	}

	/** Moves the camera. */
	public void moveCamera(CameraUpdate update) {
		move(update);
	}

	/** The my-location layer switch; kept, not drawn. */
	public void setMyLocationEnabled(boolean on) {
		mLayerOn = on;
	}

	/** The UI switches. */
	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	// ---- what the markers, lines and the view ask of the map; readable by tests too ----

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(mPolylines);
	}

	/** The camera position. */
	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/** The marker whose info window is open, or null. */
	public Marker getInfoWindowMarker() {
		return mInfoWindowMarker;
	}

	/** Opens the marker's info window (Marker.showInfoWindow()). */
	public void showInfoWindow(Marker marker) {
		mInfoWindowMarker = marker;
		redraw();
	}

	/** Redraws the view after a marker or line changed. */
	public void redraw() {
		mView.postInvalidate();
	}

	/** A tap on the marker. */
	public void clickMarker(Marker marker) {
		if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker))
			return;
		showInfoWindow(marker);
	}

	/** A tap on the marker's open info window. */
	public void clickInfoWindow(Marker marker) {
		if (mInfoWindowClickListener != null)
			mInfoWindowClickListener.onInfoWindowClick(marker);
	}

	// ---- camera ----

	private void move(CameraUpdate update) {
		float zoom = Float.isNaN(update.zoom) ? mCamera.zoom : clampZoom(update.zoom);
		LatLng target = update.target;
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			double x1 = worldX(b.southwest.longitude), x2 = worldX(b.northeast.longitude);
			double y1 = worldY(b.northeast.latitude), y2 = worldY(b.southwest.latitude);
			target = new LatLng(latitudeOf((y1 + y2) / 2), longitudeOf((x1 + x2) / 2));
			int w = mView.getWidth(), h = mView.getHeight();
			if (w > 0 && h > 0) {
				double availW = w - 2 * update.padding > 0 ? w - 2 * update.padding : w;
				double availH = h - 2 * update.padding > 0 ? h - 2 * update.padding : h;
				double unit = TILE * density();
				double zx = x2 > x1 ? log2(availW / (unit * (x2 - x1))) : MAX_ZOOM;
				double zy = y2 > y1 ? log2(availH / (unit * (y2 - y1))) : MAX_ZOOM;
				zoom = clampZoom((float) Math.min(zx, zy));
			}
		}
		mCamera = new CameraPosition(target, zoom);
		redraw();
		cameraChanged();
	}

	/** Shifts the centre by the given pixels (a drag). */
	void panBy(float dx, float dy) {
		LatLng target = fromScreen(mView.getWidth() / 2f + dx, mView.getHeight() / 2f + dy);
		mCamera = new CameraPosition(target, mCamera.zoom);
		redraw();
	}

	/** Tells the camera-change listener, after the current message, where the camera now is. */
	void cameraChanged() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraChangeListener != null)
					mCameraChangeListener.onCameraChange(mCamera);
			}
		});
	}

	/** A tap on the view at (x, y). */
	void tapAt(float x, float y) {
		if (mInfoWindowMarker != null && mView.infoWindowRect(mInfoWindowMarker).contains(x, y)) {
			clickInfoWindow(mInfoWindowMarker);
			return;
		}
		float reach = 16 * density();
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			if (marker.getPosition() == null)
				continue;
			float[] p = toScreen(marker.getPosition());
			if (Math.hypot(p[0] - x, p[1] - y) <= reach) {
				clickMarker(marker);
				return;
			}
		}
		if (mInfoWindowMarker != null) {
			mInfoWindowMarker = null;
			redraw();
		}
	}

	// ---- projection (Web Mercator: the world is a square TILE * 2^zoom pixels wide) ----

	float[] toScreen(LatLng point) {
		double scale = TILE * density() * Math.pow(2, mCamera.zoom);
		double x = (worldX(point.longitude) - worldX(mCamera.target.longitude)) * scale + mView.getWidth() / 2.0;
		double y = (worldY(point.latitude) - worldY(mCamera.target.latitude)) * scale + mView.getHeight() / 2.0;
		return new float[] { (float) x, (float) y };
	}

	private LatLng fromScreen(float x, float y) {
		double scale = TILE * density() * Math.pow(2, mCamera.zoom);
		double wx = worldX(mCamera.target.longitude) + (x - mView.getWidth() / 2.0) / scale;
		double wy = worldY(mCamera.target.latitude) + (y - mView.getHeight() / 2.0) / scale;
		return new LatLng(latitudeOf(wy), longitudeOf(wx));
	}

	float density() {
		return mView.getResources().getDisplayMetrics().density;
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	/** 0 at longitude -180, 1 at +180. */
	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 0 at the top of the square world, 1 at the bottom. */
	private static double worldY(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	private static double longitudeOf(double worldX) {
		return worldX * 360 - 180;
	}

	private static double latitudeOf(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}

	// ---- the view ----

	private static final class Surface extends View {

		private final GoogleMap mMap;
		private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int mTouchSlop;
		private float mDownX, mDownY, mLastX, mLastY;
		private boolean mDragging = false;

		Surface(Context context, GoogleMap map) {
			super(context);
			mMap = map;
			mLinePaint.setStyle(Paint.Style.STROKE);
			mLinePaint.setStrokeCap(Paint.Cap.ROUND);
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		private float dotRadius() {
			return 8 * mMap.density();
		}

		private float lineHeight() {
			return Math.max(mTextPaint.getFontSpacing(), mTextPaint.getTextSize() * 1.2f);
		}

		private List<String> infoLines(Marker marker) {
			List<String> lines = new ArrayList<String>();
			if (marker.getTitle() != null && marker.getTitle().length() > 0)
				lines.add(marker.getTitle());
			if (marker.getSnippet() != null && marker.getSnippet().length() > 0)
				lines.add(marker.getSnippet());
			return lines;
		}

		/** The info window's box, just above the marker's dot. */
		RectF infoWindowRect(Marker marker) {
			if (marker.getPosition() == null)
				return new RectF();
			float pad = 6 * mMap.density();
			float lineHeight = lineHeight();
			float width = 0;
			List<String> lines = infoLines(marker);
			for (String line : lines)
				width = Math.max(width, mTextPaint.measureText(line));
			float[] p = mMap.toScreen(marker.getPosition());
			float bottom = p[1] - dotRadius() - pad;
			float height = Math.max(1, lines.size()) * lineHeight + 2 * pad;
			return new RectF(p[0] - width / 2 - pad, bottom - height, p[0] + width / 2 + pad, bottom);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));

			for (Polyline line : mMap.mPolylines) {
				List<LatLng> points = line.getPoints();
				if (points.size() < 2)
					continue;
				Path path = new Path();
				for (int i = 0; i < points.size(); i++) {
					float[] p = mMap.toScreen(points.get(i));
					if (i == 0)
						path.moveTo(p[0], p[1]);
					else
						path.lineTo(p[0], p[1]);
				}
				mLinePaint.setColor(line.getColor());
				mLinePaint.setStrokeWidth(Math.max(1f, line.getWidth()));
				canvas.drawPath(path, mLinePaint);
			}

			for (Marker marker : mMap.mMarkers) {
				if (marker.getPosition() == null)
					continue;
				float[] p = mMap.toScreen(marker.getPosition());
				BitmapDescriptor icon = marker.getIcon();
				int color = icon == null || Float.isNaN(icon.getHue())
						? Color.DKGRAY
						: Color.HSVToColor(new float[] { icon.getHue(), 1f, 0.9f });
				int alpha = Math.round(255 * Math.max(0f, Math.min(1f, marker.getAlpha())));
				mDotPaint.setStyle(Paint.Style.FILL);
				mDotPaint.setColor(color);
				mDotPaint.setAlpha(alpha);
				canvas.drawCircle(p[0], p[1], dotRadius(), mDotPaint);
				mDotPaint.setStyle(Paint.Style.STROKE);
				mDotPaint.setStrokeWidth(2 * mMap.density());
				mDotPaint.setColor(Color.WHITE);
				mDotPaint.setAlpha(alpha);
				canvas.drawCircle(p[0], p[1], dotRadius(), mDotPaint);
			}

			Marker open = mMap.mInfoWindowMarker;
			if (open != null && open.getPosition() != null) {
				RectF box = infoWindowRect(open);
				float pad = 6 * mMap.density();
				mBoxPaint.setStyle(Paint.Style.FILL);
				mBoxPaint.setColor(Color.WHITE);
				canvas.drawRect(box, mBoxPaint);
				mBoxPaint.setStyle(Paint.Style.STROKE);
				mBoxPaint.setStrokeWidth(mMap.density());
				mBoxPaint.setColor(Color.GRAY);
				canvas.drawRect(box, mBoxPaint);
				float y = box.top + pad - mTextPaint.ascent();
				for (String line : infoLines(open)) {
					canvas.drawText(line, box.left + pad, y, mTextPaint);
					y += lineHeight();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			float x = ev.getX(), y = ev.getY();
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = mLastX = x;
					mDownY = mLastY = y;
					mDragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop)
						mDragging = true;
					if (mDragging)
						mMap.panBy(mLastX - x, mLastY - y);
					mLastX = x;
					mLastY = y;
					return true;
				case MotionEvent.ACTION_UP:
					if (mDragging)
						mMap.cameraChanged();
					else
						mMap.tapAt(x, y);
					mDragging = false;
					return true;
				case MotionEvent.ACTION_CANCEL:
					if (mDragging)
						mMap.cameraChanged();
					mDragging = false;
					return true;
			}
			return super.onTouchEvent(ev);
		}
	}
}
