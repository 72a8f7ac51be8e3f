/*
 * A tile with an image and a label, sized to a 5:4 width-to-height box inside the space its parent
 * offers. Its children are bound in onFinishInflate, and setModel fills them from a model's
 * resource ids.
 */
package cz.cylelin.aevi.smartpos.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Views;

public class DashboardIcon extends RelativeLayout
{

	ImageView imageView;

	TextView label;

	DashboardIcon$DashboardIconModel model;

	public DashboardIcon(Context context)
	{
		this(context, null);
	}

	public DashboardIcon(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DashboardIcon(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private void refresh()
	{
		// Nothing is shown until the views are injected and a model is set; a model set before
		// injection is only stored.
		if (imageView != null && model != null)
		{
			label.setText(model.labelResId);
			imageView.setImageDrawable(getResources().getDrawable(model.iconResId));
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		Views.inject(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// keep a 5:4 width to height ratio within the available space
		int newHeight = parentWidth * 80 / 100;
		// For example, 500 by 300 gives newHeight 400, which is too tall, so the width shrinks to
		// 375 and the tile is 375 by 300. With 500 by 600 the tile is 500 by 400.
		if (newHeight > parentHeight)
		{
			parentWidth = parentHeight * 100 / 80;
		}
		else
		{
			parentHeight = newHeight;
		}

		super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
	}

	public void setModel(DashboardIcon$DashboardIconModel model)
	{
		this.model = model;
		refresh();
	}
}
