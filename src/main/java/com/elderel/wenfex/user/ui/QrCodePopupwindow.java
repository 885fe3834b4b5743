/*
 * Builds a popup that shows the stored user id as text and as a QR code generated with zxing;
 * tapping anywhere on the content closes it. The QR bitmap is made by encoding the id into a bit
 * matrix and painting each module black or white into an ARGB_8888 bitmap.
 */
package com.elderel.wenfex.user.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elderel.wenfex.common.config.SharedPreferencesManager;
import com.elderel.wenfex.elderel.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的邀请二维码(内容为用户ID), 点击关闭
 */
public class QrCodePopupwindow extends PopupWindow {

	/**
	 * This is the requested edge length in pixels, used for both width and height.
	 */
	private static final int QR_SIZE = 400;
	private View conentView;

	public QrCodePopupwindow(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popup_qr_code, null);
		this.setContentView(conentView);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		String userId = SharedPreferencesManager.getUserId();
		((TextView) conentView.findViewById(R.id.qr_userid)).setText(userId);
		ImageView qr_image = (ImageView) conentView.findViewById(R.id.qr_image);
		// If generation fails, the ImageView is left without a bitmap while the id text is still
		// shown.
		try {
			qr_image.setImageBitmap(createQrCode(userId));
		} catch (Exception e) {
			// 未登录时用户ID为空, 无法生成二维码
			e.printStackTrace();
		}

		conentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** zxing 生成二维码图片 */
	private Bitmap createQrCode(String content) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(content,
				BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		// Width and height are read back from the matrix instead of reusing QR_SIZE, so the pixel
		// indexing always matches what encode returned.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// The array holds one ARGB int per pixel, so a 400 by 400 matrix needs 160000 entries.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The index is row-major: in a 400-wide matrix, x 3 and y 2 land at 2 * 400 + 3 =
				// 803.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals width because the rows in pixels are packed with no padding between
		// them.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
