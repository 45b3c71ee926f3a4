/*
 * Shows a configurable dialog fragment that inflates layoutResId, puts custom content into
 * custom_root, and builds the bottom button row from buttonTexts, or from buttonTextResIds when
 * buttonTexts is null or empty. The row reuses Button children declared in the layout and clones
 * extra buttons from the XML attributes of the layout's include tags. Button clicks and cancel go
 * to callback as an index, and the dialog dismisses unless the callback returns true. The public
 * fields are set before showing, saved in onSaveInstanceState and restored in onCreate. onStart
 * then applies window size, gravity, animation and the declared size of dialog_content.
 */
package com.common.loud.google;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

import com.common.loud.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 基础 dialog UI
 */
@SuppressLint({"ValidFragment","NewApi"})
public class BaseDialog extends DialogFragment implements View.OnClickListener {
	
	// One callback serves button clicks, the close button and cancel; onCancel ignores its return
	// value because cancelling already closes the dialog.
	public interface ButtonClickListener {
		/**
		 * dialog 按钮点击回调
		 * @param dialog dialog 自身, 用于获取绑定的数据
		 * @param buttonIndex 取消或点击关闭按钮时为 -1;
		 * 否则返回按钮的序号, 如果包含两个按钮, 则取值: -1/0/1
		 * @return dialog 点击回调是否消费, 返回 true 不会自动关闭 dialog;
		 */
		boolean onButtonClick(BaseDialog dialog, int buttonIndex);
	}

	/** dialog 点击回调 */
	public ButtonClickListener callback;
	

	/** 是否显示右上角的关闭按钮, 默认不显示 */
	public boolean showCloseButton = false;
	/** dialog 宽度, 默认 WRAP_CONTENT */
	public int width = WindowManager.LayoutParams.WRAP_CONTENT;
	/** dialog 高度, 默认 WRAP_CONTENT */
	public int height = WindowManager.LayoutParams.WRAP_CONTENT;
	/** dialog 的 gravity, 默认居中显示 */
	public int gravity = Gravity.CENTER;


    // Runs from onCreateView with the dialog_content view. The contentInflated flag makes repeated
    // calls no-ops until onDestroyView clears it, so each new view hierarchy is filled exactly
    // once.
    @SuppressLint("InflateParams")
	public void setupContentView(ViewGroup view) {
    	if (contentInflated) {
    		return;
    	}
		contentInflated = true;

    	Context context = view.getContext();
    	
    	// 先绑定自定义的内容
    	{
			// A nonzero customLayoutId wins over customView; the inflate call attaches the
			// inflated layout directly into custom_root.
			ViewGroup container = view.findViewById(R.id.custom_root);
			if(customLayoutId!=0){
				LayoutInflater.from(context).inflate(customLayoutId, container);
			}else if (customView != null){
				container.addView(customView);
			}
    	}
    	
		// The close view is optional in the layout; when shown it routes through onClick, which
		// reports index -1.
		View dialogClose = view.findViewById(R.id.dialog_close);
		if (null != dialogClose) {
			if (showCloseButton) {
				dialogClose.setVisibility(View.VISIBLE);
				dialogClose.setOnClickListener(this);
			}
			else {
				dialogClose.setVisibility(View.GONE);
			}
		}
		
		// 检查按钮布局, 清理界面控件, 只保留控件位置, 后面再按需创建
		final ViewGroup buttonsLayout = view.findViewById(R.id.buttons_root);

		// Layouts without a buttons_root skip all button handling, and buttons stays null, so
		// onClick ignores taps on other Buttons.
		if (null == buttonsLayout) {
			return;
		}
		
		int buttonsCount = 0;
		// An empty buttonTexts falls through to buttonTextResIds, matching the order setText uses
		// in the loop below.
		if (null != buttonTexts && buttonTexts.size() > 0) {
			buttonsCount = buttonTexts.size();
		}
		else if (null != buttonTextResIds) {
			buttonsCount = buttonTextResIds.size();
		}
		
		if (0 == buttonsCount) {
			buttonsLayout.removeAllViews();
			return;
		}

		final List<Button> buttonViews = new LinkedList<Button>();
		{
			// Only direct Button children act as placeholders; other children such as spacers stay
			// in place unless the single-button path clears the row.
			for (int i = 0, s = buttonsLayout.getChildCount(); i < s; ++i) {
				final View child = buttonsLayout.getChildAt(i);
				if (child instanceof Button) {
					buttonViews.add((Button)child);
				}
			}
		}
		
		// 能从xml定义里找出的最多buttons个数
		final int maxButtons = buttonViews.size();

		// Without placeholder buttons there is no template position to match, so the row is
		// cleared instead.
		if (0 == maxButtons) {
			buttonsLayout.removeAllViews();
			return;
		}
		
		// 从按钮布局的 include 中取得的 button xml 属性, 作为新 button 的属性
		AttributeSet fromButtonAttrs = null;
		// 只有一个按钮时使用的 button xml 属性
		AttributeSet oneButtonAttrs = null;
			
		// The same layout is parsed again because inflated views do not keep the raw attributes of
		// the include tags, which are needed to create more buttons styled like the declared ones.
		final XmlResourceParser xml = getResources().getLayout(layoutResId);
		
		try {
			if (maxButtons > 0) {
				// 取得最右边的那个button 的位置, 用来匹配 xml 中对应的 include
				final Button rightMostButton = buttonViews.get(maxButtons - 1);
				// rightmostIndex is the last Button's position among all children, while index
				// counts include tags in document order. The include at that count, or one with id
				// button_from_layout, supplies the template for extra buttons.
				final int rightmostIndex = buttonsLayout.indexOfChild(rightMostButton);
				int index = 0;
				
				// Moves the parser to the start tag with id buttons_root; the next loop continues
				// from there to the end of the document.
				for (int eventType; (eventType = xml.next()) != XmlPullParser.END_DOCUMENT;) {
					if ((eventType == XmlPullParser.START_TAG) && xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0) == R.id.buttons_root) {
						// 先找到按钮布局
						break;
					}
				}
				
				for (int eventType; (eventType = xml.next()) != XmlPullParser.END_DOCUMENT;) {
					if ((eventType == XmlPullParser.START_TAG) && xml.getName().equalsIgnoreCase("include")) {
						final int viewId = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
						final int layoutId = xml.getAttributeResourceValue(null, "layout", 0);
						
						// 需要给新button控件添加button要用的xml属性, 需要查找最右边的按钮
						if (null == fromButtonAttrs && (index++ == rightmostIndex || viewId == R.id.button_from_layout)) {
							fromButtonAttrs = loadAttributeSet(layoutId);
						}

						if (null == oneButtonAttrs && viewId == R.id.right_button) {
							oneButtonAttrs = loadAttributeSet(layoutId);
						}
					}
					else if ((eventType == XmlPullParser.START_TAG) && xml.getName().equalsIgnoreCase("space")) {
						final int viewId = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
						final int backgroundId = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
						
						if (viewId == R.id.left_button_back) {
							// These overwrite the public background fields whenever a matching
							// space exists, with 0 if it declares no background.
							leftButtonBackground = backgroundId;
						}
						else if (viewId == R.id.right_button_back) {
							rightButtonBackground = backgroundId;
						}
						else if (viewId == R.id.center_button_back) {
							centerButtonBackground = backgroundId;
						}
						else if (viewId == R.id.one_button_back) {
							oneButtonBackground = backgroundId;
						}
					}
				}
			}
		}
		catch (Exception e) {
		}

		// buttonIds may be shorter than the button count; only the first extraIdCount buttons
		// receive ids.
		final int extraIdCount = (null == buttonIds) ? 0 : buttonIds.size();
		buttons = new LinkedList<Button>();
		
		for (int index = 0; (index < buttonsCount) && (maxButtons > 0); ++index) {
			// For exactly one button with a right_button template, a fresh button replaces the
			// whole row, including spacers.
			if ((buttonsCount == 1) && (null != oneButtonAttrs)) {
				final Button newButton = new Button(context, oneButtonAttrs);
				newButton.setOnClickListener(this);
				
				if (null != buttonTexts && buttonTexts.size() > 0) {
					newButton.setText(buttonTexts.get(index));
				}
				else if (null != buttonTextResIds) {
					newButton.setText(buttonTextResIds.get(index));
				}
				if (index < extraIdCount) {
					newButton.setId(buttonIds.get(index));
				}
				
				// 先移除所有按钮, 重新添加新创建的按钮
				buttonsLayout.removeAllViews();
				
				// 最后从按钮布局的分隔空间中取得*最左边*和*最右边*分隔控件的backgrounds, 设置左边或右边按钮的backgrounds
				applyButtonBackground(newButton, index, buttonsCount);
				buttons.add(newButton);
				
				// generateLayoutParams reads the layout_ attributes from the template's root
				// element.
				final ViewGroup.LayoutParams buttonLayout = buttonsLayout.generateLayoutParams(oneButtonAttrs);
				buttonsLayout.addView(newButton, buttonLayout);
			}
			else if (index < maxButtons) {
				final Button existingButton = buttonViews.get(index);
				existingButton.setOnClickListener(this);
				
				if (null != buttonTexts && buttonTexts.size() > 0) {
					existingButton.setText(buttonTexts.get(index));
				}
				else if (null != buttonTextResIds) {
					existingButton.setText(buttonTextResIds.get(index));
				}
				if (index < extraIdCount) {
					existingButton.setId(buttonIds.get(index));
				}
				
				// 最后从按钮布局的分隔空间中取得*最左边*和*最右边*分隔控件的backgrounds, 设置左边或右边按钮的backgrounds
				applyButtonBackground(existingButton, index, buttonsCount);
				buttons.add(existingButton);
			}
			else if (null != fromButtonAttrs) {
				// 前面的找出一定数量的控件, 如果还不够, 用原button的样式新增
				final Button newButton = new Button(context, fromButtonAttrs);
				newButton.setOnClickListener(this);
				
				if (null != buttonTexts && buttonTexts.size() > 0) {
					newButton.setText(buttonTexts.get(index));
				}
				else if (null != buttonTextResIds) {
					newButton.setText(buttonTextResIds.get(index));
				}
				if (index < extraIdCount) {
					newButton.setId(buttonIds.get(index));
				}
				
				// 最后从按钮布局的分隔空间中取得*最左边*和*最右边*分隔控件的backgrounds, 设置左边或右边按钮的backgrounds
				applyButtonBackground(newButton, index, buttonsCount);
				buttons.add(newButton);
				
				final ViewGroup.LayoutParams buttonLayout = buttonsLayout.generateLayoutParams(fromButtonAttrs);
				buttonsLayout.addView(newButton, buttonLayout);
			}
		}

		// Example: 1 text and 3 placeholders without a one-button template keeps placeholder 0 and
		// removes placeholders 1 and 2.
		for (int index = buttonsCount, s = maxButtons; index < s; ++index) {
			buttonsLayout.removeView(buttonViews.get(index));
		}
		
		xml.close();
    }
    
    // Used by initialize when the constructor is given layout 0; subclasses can return another
    // layout.
    @LayoutRes
    public int getDefaultLayout() {
    	return R.layout.base_ui_dialog;
    }

    @StyleRes
    public int getDefaultStyle() {
    	return R.style.ui_dialog;
    }
    
    /** 自定义的内容布局ID，用于显示dialog内容 */
    public int customLayoutId = 0;
    /** 自定义的内容布局View */
    public View customView = null;
	/** dialog 实际显示的布局id, 不跟 style 关联, 可以继承这个类来显示特殊的 dialog */
	public int layoutResId;
	/**
	 * dialog 是否可以全屏显示, 默认不全屏
	 */
	public boolean fullScreen = false;
	/** dialog 按钮的文字, 设置了这个优先 */
	public ArrayList<String> buttonTexts;
	/** dialog 按钮的文字资源, 上面的按钮文字为 null 时使用 */
	public ArrayList<Integer> buttonTextResIds;
	/** dialog 按钮的ID值 */
	public ArrayList<Integer> buttonIds;
	
	/**
	 * 警告框按钮左边最外面的背景
	 */
	public int leftButtonBackground = 0;
	/**
	 * 警告框按钮右边最外面的背景
	 */
	public int rightButtonBackground = 0;
	/**
	 * 警告框按钮中间的背景
	 */
	public int centerButtonBackground = 0;
	/**
	 * 警告框只有一个按钮时的背景
	 */
	public int oneButtonBackground = 0;
	
	/** 是否已经 setupContentView */
	public boolean contentInflated;
	/** Dialog 关闭回调 */
	public List<DialogInterface.OnDismissListener> dismissListeners;
	/** Button 按钮列表 */
	public List<Button> buttons;

    // Zero values select getDefaultLayout and getDefaultStyle.
    public BaseDialog() {
    	this(0, 0);
    }
    
    public BaseDialog(@LayoutRes int layout, @StyleRes int style) {
		initialize(layout, style);
    }
    
    // Called from the constructor, so overrides of the default getters run before subclass fields
    // are initialized.
    public void initialize(@LayoutRes int layout, @StyleRes int style) {
		this.layoutResId = (layout != 0) ?
				layout :
				getDefaultLayout();
    	
		setCancelable(true);
    	setStyle(STYLE_NORMAL, (style != 0) ?
				style :
				getDefaultStyle());
    }

    // Applied to the window in onStart after setAttributes.
    @StyleRes
    public int getAnimationStyle() {
    	return R.style.ui_dialog_animation;
    }
    
    // Called in onStart after width, height and gravity are copied into lp and before
    // setAttributes, so changes made here take precedence.
    public void configureWindowParams(WindowManager.LayoutParams lp) {
    	
    }
    
    /**
     * 读取布局 layoutId, 取得其根节点的 xml 属性
     */
    public final AttributeSet loadAttributeSet(int layoutId) {
		// Advances to the first start tag so the returned attribute view describes the layout's
		// root element. It reads from the parser, so the parser is left open at that position.
		final XmlResourceParser parser = getResources().getLayout(layoutId);
		final AttributeSet attributes = Xml.asAttributeSet(parser);

		try {
			for (int eventType; (eventType = parser.next()) != XmlPullParser.END_DOCUMENT;) {
				if (eventType == XmlPullParser.START_TAG) {
					break;
				}
			}
		} catch (Exception e) {
		}
		
		return attributes;
    }
    
    // With no callback this returns false, so any click dismisses the dialog.
    public boolean dispatchButtonClick(int buttonIndex) {
		return (null != callback) && callback.onButtonClick(this, buttonIndex);
    }
    
    // Example with maxCount 3: index 0 gets left, index 2 gets right and index 1 gets center. A
    // zero resource keeps the button's current background.
    public final void applyButtonBackground(final Button button, int index, int maxCount) {
		if (maxCount == 1) {
			if (0 != oneButtonBackground) {
				button.setBackgroundResource(oneButtonBackground);
			}
		}
		else if (index == 0) {
			if (0 != leftButtonBackground) {
				button.setBackgroundResource(leftButtonBackground);
			}
		}
		else if (index == maxCount - 1) {
			if (0 != rightButtonBackground) {
				button.setBackgroundResource(rightButtonBackground);
			}
		}
		else if (0 != centerButtonBackground) {
			button.setBackgroundResource(centerButtonBackground);
		}
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if (null != callback) {
			callback.onButtonClick(this, -1);
		}
	}

	// Close views report -1. Other Buttons report their position in buttons, or -1 if absent. The
	// dialog dismisses unless the callback consumes the click.
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		//左上角的关闭按钮
		if (viewId == R.id.dialog_close || viewId == R.id.description_close) {
			if (dispatchButtonClick(-1)) {
				return;
			}
		}
		else {
			if (!(v instanceof Button)) {
				return;
			}
			
			//底部的按钮
			if (null == buttons) {
				return;
			}
			final int index = buttons.indexOf(v);
			if (dispatchButtonClick(index)) {
				return;
			}
		}
		
		dismissAllowingStateLoss();
	}
    
	// fullScreen is restored before the style is chosen, so a recreated dialog keeps its
	// full-screen theme. callback, customView and dismissListeners are not in the bundle and must
	// be set again.
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			fullScreen = savedInstanceState.getBoolean("isFullScreen");
		}
		if(fullScreen){
    		setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_DeviceDefault_Light_NoActionBar);
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);
		}
    	if (null != savedInstanceState) {
    		final int scratchLayout = savedInstanceState.getInt("dialogLayoutResId");
    		if (0 != scratchLayout) {
    			layoutResId = scratchLayout;
    		}
			this.showCloseButton = savedInstanceState.getBoolean("isShowCloseButton");
			this.leftButtonBackground = savedInstanceState.getInt("leftButtonBackgroundResId");
			this.rightButtonBackground = savedInstanceState.getInt("rightButtonBackgroundResId");
			this.centerButtonBackground = savedInstanceState.getInt("centerButtonBackgroundResId");
			this.oneButtonBackground = savedInstanceState.getInt("oneButtonBackgroundResId");
			this.buttonTexts = savedInstanceState.getStringArrayList("buttonTextList");
			this.buttonTextResIds = savedInstanceState.getIntegerArrayList("buttonTextResIdList");
			this.buttonIds = savedInstanceState.getIntegerArrayList("buttonIds");
			this.customLayoutId = savedInstanceState.getInt("customLayoutResId");
			this.width = savedInstanceState.getInt("dialogWidth");
			this.height = savedInstanceState.getInt("dialogHeight");
			this.gravity = savedInstanceState.getInt("dialogGravity");
    	}
	}
	
	// Removes a leftover dialog_content from the container before inflating, so content is not
	// duplicated.
	@Nullable
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null != container) {
			final View old = container.findViewById(R.id.dialog_content);
			if (null != old) {
				container.removeView(old);
			}
		}

		final View root = inflater.inflate(layoutResId, container, false);
		final ViewGroup content = root.findViewById(R.id.dialog_content);
		
		// 子类可以以此为切入点, 给界面添加更多控件
		setupContentView(content);
		return root;
    }
	
	// Resetting the flag lets setupContentView rebuild content and buttons for the next view.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentInflated = false;
	}
	
	// Listeners run after the fragment's own dismissal handling, in list order.
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (null == dismissListeners) {
			return;
		}
		for (DialogInterface.OnDismissListener listener : dismissListeners) {
			listener.onDismiss(dialog);
		}

	}
	
	// Keys must match those read in onCreate.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("dialogLayoutResId", layoutResId);
		savedInstanceState.putBoolean("isShowCloseButton", this.showCloseButton);
		savedInstanceState.putInt("leftButtonBackgroundResId", this.leftButtonBackground);
		savedInstanceState.putInt("rightButtonBackgroundResId", this.rightButtonBackground);
		savedInstanceState.putInt("centerButtonBackgroundResId", this.centerButtonBackground);
		savedInstanceState.putInt("oneButtonBackgroundResId", this.oneButtonBackground);
		savedInstanceState.putStringArrayList("buttonTextList", this.buttonTexts);
		savedInstanceState.putIntegerArrayList("buttonTextResIdList", this.buttonTextResIds);
		savedInstanceState.putIntegerArrayList("buttonIds", this.buttonIds);
		savedInstanceState.putBoolean("isFullScreen", this.fullScreen);
		savedInstanceState.putInt("customLayoutResId", this.customLayoutId);
		savedInstanceState.putInt("dialogWidth", this.width);
		savedInstanceState.putInt("dialogHeight", this.height);
		savedInstanceState.putInt("dialogGravity", this.gravity);
		
		super.onSaveInstanceState(savedInstanceState);
	}

	// Looks up dialog_content's declared layout_width and layout_height in the layout XML and
	// applies params generated by the window's content view. If neither is declared, the current
	// params are kept.
	@Override
	public void onStart() {
		// safety check
		final Dialog dialog = getDialog();
		if (null != dialog) {
			final Window window = dialog.getWindow();
			
			final View content = window.findViewById(android.R.id.content);
			if (null != content) {
				final XmlResourceParser xml = getResources().getLayout(layoutResId);
				try {
					for (int eventType; (eventType = xml.next()) != XmlPullParser.END_DOCUMENT;) {
						if ((eventType == XmlPullParser.START_TAG)
								&& (xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0) == R.id.dialog_content)) {
							final String width = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
							final String height = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
							
							if (null == width && null == height) {
								break;
							}
							
							final ViewGroup.LayoutParams orig = ((ViewGroup)content).generateLayoutParams(xml);
							final View dialogContent = content.findViewById(R.id.dialog_content);
							
							dialogContent.setLayoutParams(orig);
							break;
						}
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				finally {
					xml.close();
				}
			}

			final DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			final WindowManager.LayoutParams lp = window.getAttributes();
	
			// The width, height and gravity fields decide the window size and placement;
			// configureWindowParams can adjust them afterwards.
			lp.width = width;
			lp.height = height;
			lp.gravity = gravity;
			
			configureWindowParams(lp);
			window.setAttributes(lp);
			window.setWindowAnimations(getAnimationStyle());
		}
		super.onStart();
	}
	
	
}
