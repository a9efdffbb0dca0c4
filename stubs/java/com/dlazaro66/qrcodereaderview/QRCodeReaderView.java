// Stand-in for dlazaro66's QRCodeReaderView 1.x: a plain view with no camera, so it reads nothing; a decoded text reaches the screen through onQRCodeRead.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);
		void cameraNotFound();
		void QRCodeNotFoundOnCamImage();
	}

	public static class CameraManager {
		public void startPreview() {
		}

		public void stopPreview() {
		}
	}

	private OnQRCodeReadListener listener;
	private CameraManager cameraManager = new CameraManager();

	public QRCodeReaderView(Context context) {
		super(context);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
		listener = onQRCodeReadListener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}
}
