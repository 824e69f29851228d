/*
 * Monitor is a SurfaceView that keeps the latest YUV frame of one channel, converts it to an ARGB
 * bitmap and paints it stretched over the whole surface, cropped around the centre by the zoom
 * rate. Frames arrive either as YUV through updateMoreYUVFrame (copied, converted, drawn) or as a
 * ready bitmap through updateMoreVFrame, and both reset NotDataTime. The surface callbacks keep
 * surfaceReady current, and drawBitmap checks it so nothing is painted before the surface exists
 * or after it is gone. Pinch gestures in onTouchEvent set glRenderer.m_rate, and the next drawn
 * frame uses it.
 */
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;

/**
 * One video tile: receives the decoded frames of a device channel (YUV420 planar, I420) and
 * draws them on its surface. With support_zoom, two fingers zoom the picture.
 */
public class Monitor extends SurfaceView implements IAVListener, SurfaceHolder.Callback {
	/** Zoom state; m_rate is 0 while the picture is not zoomed. */
	public static class Renderer {
		/**
		 * onTouchEvent keeps this within 0 to 3, and drawBitmap scales by 1 + m_rate.
		 */
		public float m_rate = 0.0f;
	}

	/**
	 * A private copy of the last frame, so it stays valid after the caller reuses its buffer; it
	 * can be shorter than width * height * 3 / 2.
	 */
	public byte[] m_yuvDatas;
	public int m_width;
	public int m_height;
	/**
	 * When false, every touch goes to the default SurfaceView handling.
	 */
	public boolean support_zoom = true;
	public boolean isPTZCap = false;
	/** Ticks without a frame; the screens count it up and a frame sets it back to 0. */
	public int NotDataTime = 0;
	/** Last rate given with a frame (kbit/s). */
	public int codeRate = 0;
	public final Renderer glRenderer = new Renderer();
	private String did;
	private int mchannel;
	private boolean surfaceReady;
	/**
	 * The finger distance and rate taken when the second finger goes down; later moves are
	 * measured against them.
	 */
	private float startDistance;
	private float startRate;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this callback surfaceReady never becomes true and no frame is drawn.
		getHolder().addCallback(this);
	}

	public String getDID() {
		return did;
	}

	public void setDID(String did) {
		this.did = did;
	}

	public int getMchannel() {
		return mchannel;
	}

	public void setMchannel(int mchannel) {
		this.mchannel = mchannel;
	}

	/** YUV420 planar (Y, then U, then V) to an ARGB bitmap; null if the data is missing or short. */
	public static Bitmap convertBitmap(byte[] yuv, int width, int height) {
		// I420 needs width * height luma bytes plus two quarter-size chroma planes, so 640x480
		// needs 460800 bytes.
		if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
			return null;
		}
		int frame = width * height;
		int[] argb = new int[frame];
		int uOff = frame;
		int vOff = frame + frame / 4;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = (yuv[j * width + i] & 0xFF) - 16;
				// Each U/V sample covers a 2x2 pixel block: at width 640, pixel (5,3) reads chroma
				// index 1*320 + 2 = 322.
				int c = (j / 2) * (width / 2) + (i / 2);
				int u = (yuv[uOff + c] & 0xFF) - 128;
				int v = (yuv[vOff + c] & 0xFF) - 128;
				if (y < 0) {
					y = 0;
				}
				// The coefficients are integers scaled by 1024, and >> 10 divides back. Example: y
				// = 235 - 16 = 219 with u = v = 0 gives 1192*219 >> 10 = 254 for r, g and b,
				// almost white.
				int y1192 = 1192 * y;
				int r = clamp((y1192 + 1634 * v) >> 10);
				int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
				int b = clamp((y1192 + 2066 * u) >> 10);
				argb[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** Clears the picture and forgets the last frame. */
	public void clearDraw() {
		m_yuvDatas = null;
		drawBitmap(null);
	}

	/** Back to the whole picture. */
	public void setZoomOut() {
		glRenderer.m_rate = 0.0f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With fewer than two fingers the event is passed on; otherwise it is consumed.
		if (!support_zoom || event.getPointerCount() < 2) {
			return super.onTouchEvent(event);
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance;
			startRate = glRenderer.m_rate;
			break;
		case MotionEvent.ACTION_MOVE:
			// This guards against dividing by zero when no second-finger-down was recorded.
			if (startDistance > 0) {
				// Example: starting at rate 0, spreading the fingers from 200 to 300 px gives 0 +
				// (1.5 - 1) = 0.5.
				float rate = startRate + (distance / startDistance - 1.0f);
				glRenderer.m_rate = Math.max(0.0f, Math.min(rate, 3.0f));
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void drawBitmap(Bitmap bitmap) {
		if (!surfaceReady) {
			return;
		}
		SurfaceHolder holder = getHolder();
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			// Painting black first means a null bitmap (clearDraw) leaves a black tile.
			canvas.drawColor(Color.BLACK);
			if (bitmap != null) {
				int w = canvas.getWidth();
				int h = canvas.getHeight();
				// Example: a 640x480 bitmap at rate 1 gives scale 2, so the source is 320x240 from
				// (160,120), stretched to the canvas without keeping its aspect.
				float scale = 1.0f + glRenderer.m_rate;
				int sw = (int) (bitmap.getWidth() / scale);
				int sh = (int) (bitmap.getHeight() / scale);
				int sx = (bitmap.getWidth() - sw) / 2;
				int sy = (bitmap.getHeight() - sh) / 2;
				canvas.drawBitmap(bitmap, new Rect(sx, sy, sx + sw, sy + sh), new Rect(0, 0, w, h), null);
			}
		} catch (Exception e) {
			// the surface went away while drawing
		} finally {
			// finally posts the canvas even after an exception, so it is never left locked.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	public void updateAVInfo(String did, int channel, int avType, int value, String event) {
	}

	@Override
	public void updateMoreDataAVInfo(String did, int channel, byte[] data, int length, int frameType, int width,
			int height, int frameRate, int codec) {
	}

	@Override
	public void updateMoreDataAVInfoDate(String did, int channel, int tvSec, byte reserved) {
	}

	@Override
	public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
		NotDataTime = 0;
		drawBitmap(bitmap);
	}

	@Override
	public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int rate, String key) {
		if (yuv == null || width <= 0 || height <= 0) {
			return;
		}
		int size = width * height * 3 / 2;
		// A short buffer yields a short copy; convertBitmap then returns null and the tile is
		// painted black.
		byte[] frame = new byte[Math.min(size, yuv.length)];
		System.arraycopy(yuv, 0, frame, 0, frame.length);
		m_yuvDatas = frame;
		m_width = width;
		m_height = height;
		codeRate = rate;
		NotDataTime = 0;
		// A hidden tile skips the conversion but still stores the frame and resets the counters.
		if (surfaceReady && getVisibility() == VISIBLE) {
			drawBitmap(convertBitmap(frame, width, height));
		}
	}
}
