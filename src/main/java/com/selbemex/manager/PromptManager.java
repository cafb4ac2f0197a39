/*
 * Shows the app's dialogs: one progress dialog held in a static field, a no-network alert, and
 * hint or confirm dialogs from AlertDialog.Builder that all end in show, which displays them and
 * narrows the window to four fifths of a caller-supplied width. Button intents go through
 * startQuietly, except in showDialogSimpleHintWithJump, which hands its intent to
 * ActivityHandover.startActivity.
 */
package com.selbemex.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selbemex.util.ActivityHandover;
import com.selbemex.util.Utils;

/**
 * 提示管理：进度框、无网络提示、各类确认对话框
 */
public class PromptManager {
	/**
	 * The only reference to the open progress dialog; it keeps that dialog, and so its Context,
	 * reachable until closeProgressDialog clears it.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * 对话框按钮回调
	 */
	public interface OnDialogClickListener {
		/**
		 * Called from showDialogAboutOrder after the dialog is dismissed; pressing back on a
		 * cancelable dialog calls neither method.
		 */
		void onClickOk();

		void onClickCancel();
	}

	public static void showProgressDialog(Context context, String msg) {
		showProgressDialog(context, msg, null);
	}

	/**
	 * 显示进度框(同一时间只有一个)，用户取消进度框时同时取消task
	 */
	public static void showProgressDialog(Context context, String msg, final AsyncTask<?, ?, ?> task) {
		// Closes any earlier dialog before the field is reassigned, otherwise it would stay on
		// screen with nothing left to dismiss it.
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		// Back cancels and fires the listener below, while outside touches are ignored, so only a
		// deliberate back press cancels the task.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
				}
			}
		});
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					// dismiss does not fire the cancel listener, so closing here leaves a task
					// passed to showProgressDialog running.
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属页面已销毁
			}
			progressDialog = null;
		}
	}

	/**
	 * 无网络提示，可进入系统网络设置
	 */
	public static void showNoNetWork(final Context context) {
		// The builder's show creates and displays the dialog directly, so it skips show and keeps
		// the default width.
		new AlertDialog.Builder(context)
				.setTitle("网络不可用")
				.setMessage("当前没有可用的网络，请检查网络设置")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						// Starting an activity from a non-Activity Context requires
						// FLAG_ACTIVITY_NEW_TASK.
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						startQuietly(context, intent);
					}
				})
				.setNegativeButton("知道了", null)
				.show();
	}

	/**
	 * 单按钮提示框
	 *
	 * @param clickJump true: 点击按钮后关闭当前页面
	 */
	public static void showDialogSimpleHint(final Activity act, String text, String button, int winWidth,
			final boolean clickJump) {
		// When clickJump is true the dialog cannot be cancelled, so the user must press the
		// button, which then finishes act.
		Dialog dialog = new AlertDialog.Builder(act)
				.setMessage(text)
				.setCancelable(!clickJump)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (clickJump) {
							act.finish();
						}
					}
				})
				.create();
		show(dialog, winWidth);
	}

	/**
	 * 单按钮提示框，点击按钮后跳转到intent
	 */
	public static void showDialogSimpleHintWithJump(final Activity act, String text, String button, int winWidth,
			final Intent intent) {
		Dialog dialog = new AlertDialog.Builder(act)
				.setMessage(text)
				.setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityHandover.startActivity(act, intent);
					}
				})
				.create();
		show(dialog, winWidth);
	}

	/**
	 * 确认退出当前页面
	 */
	public static void showDialogAlternative(final Activity act, String text, int winWidth) {
		Dialog dialog = new AlertDialog.Builder(act)
				.setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						act.finish();
					}
				})
				.setNegativeButton("取消", null)
				.create();
		show(dialog, winWidth);
	}

	/**
	 * 两个按钮的对话框，确定后跳转到intent
	 */
	public static void showDialogAlternativeUndefined(final Activity act, String text, String ok, String cancel,
			int winWidth, final Intent intent) {
		// Unlike showDialogAlternative, the positive button starts intent through startQuietly
		// instead of finishing act; the negative button has no listener and only closes the
		// dialog.
		Dialog dialog = new AlertDialog.Builder(act)
				.setMessage(text)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startQuietly(act, intent);
					}
				})
				.setNegativeButton(cancel, null)
				.create();
		show(dialog, winWidth);
	}

	/**
	 * 订单操作确认框
	 *
	 * @param cancelable 是否可按返回键关闭
	 */
	public static void showDialogAboutOrder(Context context, String text, String ok, String cancel, int winWidth,
			boolean cancelable, final OnDialogClickListener listener) {
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage(text)
				.setCancelable(cancelable)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onClickOk();
						}
					}
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onClickCancel();
						}
					}
				})
				.create();
		show(dialog, winWidth);
	}

	/**
	 * 显示并把宽度设为屏幕宽的4/5
	 */
	private static void show(Dialog dialog, int winWidth) {
		dialog.show();
		Window window = dialog.getWindow();
		if (window != null && winWidth > 0) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// Integer arithmetic: winWidth 1080 gives 864 and 1079 gives 863; a winWidth of zero
			// or less leaves the default width.
			lp.width = winWidth * 4 / 5;
			window.setAttributes(lp);
		}
	}

	private static void startQuietly(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utils.showToastReal(context, "没有可以打开的应用", Toast.LENGTH_SHORT);
		}
	}
}
