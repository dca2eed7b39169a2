/*
 * Sizes and fades a dialog's own window: the passed-in window only supplies the screen width, the
 * width is a fraction of that, and the height is derived from the width.
 */
package com.galrirel.haoapp.shoppingcart;

import android.app.Dialog;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置Dialog的大小和透明度
 */
public class DialogUtil {
	public static void setDialogConfig(Dialog dialog, Window window,
			float width, float alpha) {
		Window dialog_window = dialog.getWindow();
		// 设置Dialog大小
		WindowManager m = window.getWindowManager();
		Display display = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog_window
				.getAttributes(); // 获取对话框当前的参数值
		p.alpha = alpha;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (display.getWidth() * width);
		// Worked case: width 0.8 on a 1080-pixel-wide display gives 864, so the height below
		// becomes 720; the WRAP_CONTENT set above is overwritten.
		int widhts = (int) (display.getWidth() * width);
		// 高度按宽度的 1/1.2 计算
		p.height = (int) (widhts / 1.2);
		dialog.getWindow().setAttributes(p);
	}
}
