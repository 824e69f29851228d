/*
 * Shows a GL surface view with three mode buttons and keeps handing it a bitmap from a background
 * thread. onCreate decodes two raw images, wires the buttons to onClick, then starts a thread that
 * once per second passes one of the two bitmaps to the view's setNewBitmap, chosen by iModelType.
 * Pause and resume are forwarded to the view, and onDestroy interrupts the thread.
 */
package com.welteren.egl.test.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.welteren.egl.BmpOper;
import com.welteren.egl.ECGLSurfaceView;
import com.welteren.egl.R;

/**
 * 填充三角形
 *
 */
public class FillTriangleActivity extends Activity implements OnClickListener{
   
	ECGLSurfaceView mGLView;
	Button btnNormalModel;
	Button btnBowlModel;
	Button btnDegree180Model;
	
	Bitmap bitmapDegree_180;
	Bitmap bitmapDegree_360;
	
	/**
	 * 模式 1--普通
	 */
	int iModelType=1;
	
	/**
	 * Loops until interrupted; onDestroy interrupts it.
	 */
	Thread mRefreshThread;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapDegree_360=BmpOper.getBmpFromRaw(this, R.raw.eyes); 
		bitmapDegree_180=BmpOper.getBmpFromRaw(this, R.raw.earth);  
		
		setContentView(R.layout.activity_monitor);
		
		mGLView=(ECGLSurfaceView)findViewById(R.id.gl_view);
		btnNormalModel=(Button)findViewById(R.id.btn_normal_model);
		btnBowlModel=(Button)findViewById(R.id.btn_bowl_model);
		btnDegree180Model=(Button)findViewById(R.id.btn_degree_180_model);
		
		btnNormalModel.setSelected(true);
		btnNormalModel.setOnClickListener(this);
		btnBowlModel.setOnClickListener(this);
		btnDegree180Model.setOnClickListener(this);
		

		
		// 每秒按当前模式刷新一次贴图
		mRefreshThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					// Mode 1, the initial value, picks bitmapDegree_180; any other value picks
					// bitmapDegree_360.
					if (1 != iModelType) {
						mGLView.setNewBitmap(bitmapDegree_360);
					} else {
						mGLView.setNewBitmap(bitmapDegree_180);
					}
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		mRefreshThread.start();

	}

	
	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	@Override
	protected void onDestroy() {
		mRefreshThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onClick(View btn) {
		btn.getId();
	}

}
