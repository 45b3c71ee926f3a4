/*
 * Shows a small centered progress dialog fragment with an optional message, attached to the top
 * activity reported by ActivityTracker. The cancelable and canceledOnTouchOutside fields are
 * applied to the dialog in onStart. Cancel events go to cancelListener, and dismissOnPause closes
 * the dialog when the fragment pauses. Only layoutResId survives state saving.
 */
package com.common.loud.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ui.ActivityTracker;

import com.common.loud.R;

import com.common.loud.base.activity.BaseDataBindVMActivity;

@SuppressLint({"ValidFragment","NewApi"})
public class ProgressDialog extends DialogFragment {

	/** dialog 实际显示的view, 不跟 style 关联 */
	public int layoutResId;
	/** 提示框显示的文字 */
	public CharSequence message;
	/** 提示框显示的文字资源 id */
	public int messageResId;
	/** 是否可以取消 */
    public boolean cancelable = true;
	// Applied to the dialog in onStart.
	public boolean canceledOnTouchOutside;
	/** onPause 时是否关闭 <br/>默认不关闭*/
	public boolean dismissOnPause;
    // Invoked from onCancel.
    public DialogInterface.OnCancelListener cancelListener;
	// Bound in onCreateView to the progress_message view of the inflated layout.
	public TextView messageView;

    public ProgressDialog() {
    	this(0, 0);
    }
    
    public ProgressDialog(@LayoutRes int layout, @StyleRes int style) {
		initialize(layout, style);
    }
    
    // Returns the field so the value set through setCancelable is the one onStart applies.
    @Override
	public boolean isCancelable() {
		return cancelable;
	}

	@Override
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		super.setCancelable(cancelable);
	}

	/**
     * 取消对话框，并防止异常
     */
    public void dismissSafely() {
		// Dismisses only while attached and not being removed, using the state-loss variant so it
		// can run after state has been saved.
		if (!isDetached() && !isRemoving() && null != getFragmentManager()) {
			dismissAllowingStateLoss();
		}
    }
    
    @LayoutRes
    public int getDefaultLayout() {
    	return R.layout.base_ui_progress_dialog;
    }
    
    @StyleRes
    public int getDefaultStyle() {
    	return R.style.ui_dialog;
    }
    
    public void initialize(@LayoutRes int layout, @StyleRes int style) {
		// Zero arguments select the defaults. Unlike the base dialog, cancelable is left at its
		// field default of true.
		this.layoutResId = (layout != 0) ?
				layout :
				getDefaultLayout();
		
    	setStyle(STYLE_NORMAL, (style != 0) ?
				style :
				getDefaultStyle());
    }
    
    // Returns this so calls can be chained.
    public ProgressDialog setCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
    	cancelListener = listener;
    	return this;
    }
    
    public boolean showDefault(){
        return showWithTag("");
    }

    // Returns true only when show completes without throwing. Returns false when the top activity
    // is not a FragmentActivity or show throws.
    public boolean showWithTag(String tag) {
        Activity activityRef = ActivityTracker.getInstance().getTopActivity();

        if(activityRef instanceof BaseDataBindVMActivity) {
            try{
                show(((FragmentActivity)activityRef).getSupportFragmentManager(), tag);
                return true;
            }catch(Exception ex){
                return false;
            }
        } else if(activityRef instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activityRef).getSupportFragmentManager();
            try{
                show(fragmentManager, tag);
                return true;
            }catch(Exception ex){
                return false;
            }
        }
        return false;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if(cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}
    
    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Only the layout id is restored; message, messageResId and the flags revert to their
    	// defaults after recreation.
    	if (null != savedInstanceState) {
    		final int scratchLayout = savedInstanceState.getInt(LAYOUT_RES_ID);
    		if (0 != scratchLayout) {
    			layoutResId = scratchLayout;
    		}
    	}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Removes a stale progress_root left in the container so the new layout does not stack on
		// it.
		if(null != container) {
			// 移除之前残留的进度布局根节点
			final View view = container.findViewById(R.id.progress_root);
			if (null != view) {
				container.removeView(view);
			}
		}

		View root = inflater.inflate(layoutResId, container, false);
		
		// A nonzero messageResId takes priority over message.
		messageView = root.findViewById(R.id.progress_message);
		if(messageResId!=0){
	        messageView.setText(messageResId);
        }else if(message !=null){
            messageView.setText(message);
        }

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissal uses dismissSafely, so pausing during removal or after detachment does
		// nothing.
		if (dismissOnPause) {
			dismissSafely();
		}
	}

    @Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
    	outState.putInt(LAYOUT_RES_ID, layoutResId);
    	super.onSaveInstanceState(outState);
	}
    
    /** Bundle 里 ProgressDialog 实际显示布局的资源 id */
	private static final String LAYOUT_RES_ID = "LAYOUT_RES_ID";

	// The window is forced to a wrap-content, centered size. A plain ColorDrawable background and
	// a dimAmount of 0 show the progress view without a frame or dimmed backdrop.
	@Override
	public void onStart() {
		// safety check
		final Dialog dialog = getDialog();
		if (null != dialog) {
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			
			final Window window = dialog.getWindow();
			final DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			final WindowManager.LayoutParams lp = window.getAttributes();
			
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			
			window.setBackgroundDrawable(new ColorDrawable());
			lp.dimAmount = 0;
			
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.ui_dialog_animation);
		}
		super.onStart();
	}
}
