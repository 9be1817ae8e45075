/*
 * Shared helper for toasts and confirmation dialogs, built on one instance that holds a context.
 * getInstance replaces that context on every call. The showDialog and showError overloads fill in
 * default button texts and choose one or two buttons. They then all pass to a private showDialog
 * that configures a MyCustomDialog and shows it.
 */
package com.melneza.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.melneza.R;
import com.melneza.utils.PhoneHelper;

/**
 * 封装Toast和Dialog的执行，便于使用
 *
 */
public class DialogHelper {
	/**
	 * Kept until the next getInstance call replaces it. Each toast or dialog uses the context from
	 * the most recent call.
	 */
	private Context m_Context;
	private static DialogHelper dialogHelper = null;
	private DialogHelper() {
	}
	/**
	 * 获取单例
	 * @param context
	 * @return
	 */
	public static DialogHelper getInstance(Context context) {
		if (dialogHelper == null) {
			synchronized (DialogHelper.class) {
				dialogHelper = new DialogHelper();
			}
		}
		dialogHelper.m_Context = context;
		return dialogHelper;
	}
    public void showToastLong(String msg){
    	Toast toast = Toast.makeText(m_Context, msg, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * When longLength is false this gives a short toast.
     */
    public void showToastLong(String msg, boolean longLength){
    	Toast toast = null;
    	if (longLength) {
    		toast = Toast.makeText(m_Context, msg, Toast.LENGTH_LONG);
    	} else {
    		toast = Toast.makeText(m_Context, msg, Toast.LENGTH_SHORT);
    	}
        
        toast.show();
    }
    public void showToastShort(String msg){
    	Toast toast = Toast.makeText(m_Context, msg, Toast.LENGTH_SHORT);
    	toast.show();
    }
    
    public void showDialog(String title, String msgContent) {
    	// The single-button forms pass an empty negative text and a null negative action. The
    	// dialog hides that button because it is set to show only the positive one.
    	showDialog(m_Context, title, msgContent, m_Context.getString(R.string.ok), null, 
    				"" , null, false);
    }
    
    public void showDialog(String title, String msgContent, IDialogAction positiveAction) {
    	showDialog(m_Context, title, msgContent, m_Context.getString(R.string.ok), positiveAction, 
    				"" , null, false);
    }
    
    public void showDialog(String title, String msgContent, String positiveText, IDialogAction positiveAction) {
    	showDialog(m_Context, title, msgContent, positiveText, positiveAction, "" , null, false);
    }
    
    
    public void showDialog(String title, String msgContent, IDialogAction positiveAction, 
    		IDialogAction negativeAction) {
    	showDialog(m_Context, title, msgContent, m_Context.getString(R.string.ok), positiveAction, m_Context.getString(R.string.cancel) , 
    			negativeAction, true);
    }
    
    public void showDialog(String title, String msgContent, String positiveText, IDialogAction positiveAction, 
    		String negativeText, IDialogAction negativeAction) {
    	showDialog(m_Context, title, msgContent, positiveText, positiveAction, negativeText , 
    			negativeAction, true);
    	
    }
    
    public void showError(String msgContent) {
    	// Every showError form shows both buttons with OK and Cancel text. An empty title leaves
    	// the layout's own title text in place.
    	showError("", msgContent, null, null, null);
    }
    public void showError(String msgContent, Throwable e) {
    	showError("", msgContent, e, null, null);
    }
    public void showError(String title, String msgContent, Throwable e, IDialogAction positiveAction, 
    		IDialogAction NegativeAction) {
    	if (e != null) {
    		// The exception message is added directly after msgContent with no separator. A null
    		// message adds the text "null".
    		msgContent += e.getMessage();
    	}
    	showDialog(m_Context, title, msgContent, m_Context.getString(R.string.ok), positiveAction, m_Context.getString(R.string.cancel), NegativeAction, true);
    }
    
    private void showDialog(Context context, String title, String msg, String positiveText, IDialogAction positiveAction, 
    		String negativeText, IDialogAction NegativeAction, boolean showNegativeButton) {
    	// All texts and the button mode are stored on the dialog before show. MyCustomDialog reads
    	// them in onCreate, which runs during the first show.
    	MyCustomDialog dialog = new MyCustomDialog(context, R.style.mydialogStyle);
    	dialog.setContentView(R.layout.activity_custom_dialog);
    	dialog.setPositiveText(positiveText);
		dialog.setNegativeText(negativeText);
		//调整Dialog大小
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The context must be an Activity for this cast. The width is five sixths of the first
		// value from getDisplayMetrics, multiplied before dividing in integer math: 1080 gives
		// 5400 / 6 = 900.
		params.width = PhoneHelper.getDisplayMetrics((Activity)context)[0] * 5 / 6;
		if (showNegativeButton) {
			dialog.showNegativeAndPositiveButton(positiveAction, NegativeAction);
		} else {
			dialog.showPositiveButtonOnly(positiveAction);
		}
		dialog.setMessageContent(msg);
		dialog.setTitle(title);
		dialog.show();
    }
    @SuppressWarnings("deprecation")
	public int getWindowWidth(Activity activity) {
    	// Reads the default display size in pixels through the deprecated Display getters;
    	// getWindowHeight reads the height the same way.
    	WindowManager m = activity.getWindowManager();
    	Display d = m.getDefaultDisplay();
    	return d.getWidth();
    }
    @SuppressWarnings("deprecation")
	public int getWindowHeight(Activity activity) {
    	WindowManager m = activity.getWindowManager();
    	Display d = m.getDefaultDisplay();
    	return d.getHeight();
    }
}
