package com.fenvetor.missouri;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * <b>NOTE:</b> This class serves as an adapter for the activity chooser view.
 */
final class ActivityChooserAdapter extends BaseAdapter
{
	final ActivityChooserView chooserView;
	
	/**
	 * The maximal number of items to show in the drop-down list.
	 */
	private int maxActivityCount = 4;
	
	/**
	 * Flag whether to show the default activity.
	 */
	private boolean showDefaultActivity = true;
	
	/**
	 * Flag whether to highlight the default activity
	 */
	private boolean highlightDefault;
	
	/**
	 * Flag whether to show the footer view.
	 */
	private boolean showFooter;

	/**
	 * Holds the activity chooser data model.
	 */
	private ActivityChooserModel dataModel;

	private ActivityChooserAdapter(final ActivityChooserView chooserView)
	{
		this.chooserView = chooserView;
	}

	/**
	 * The byte argument is ignored. This constructor only delegates to the private one.
	 */
	ActivityChooserAdapter(final ActivityChooserView chooserView, final byte unused)
	{
		this(chooserView);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getItemViewType(final int position)
	{
		// When shown, the footer is always the last position. Every other row is type 0.
		return (this.showFooter && position == this.getCount() - 1) ? 1 : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getViewTypeCount()
	{
		return 3;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount()
	{
		// Example: 6 activities with the default present but hidden, max 4, footer shown. 6 - 1 =
		// 5, min(5, 4) = 4, and the footer makes 5 rows.
		int count = dataModel.getActivityCount();
		// the default activity is left out when it is not to be shown
		if (!showDefaultActivity && dataModel.getDefaultActivity() != null)
			count--;

		count = Math.min(count, maxActivityCount);

		if (this.showFooter)
			count++;

		return count;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getItem(final int position)
	{
		switch (this.getItemViewType(position))
		{
			case 0:
				int offset = position;
				// When the default is hidden, positions skip the first data model entry. Row 0
				// then reads index 1.
				if (!showDefaultActivity && dataModel.getDefaultActivity() != null)
					offset++;
				
				return dataModel.getActivity(offset);
			case 1:
				return null;
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(final int position)
	{
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View view;
		
		switch (this.getItemViewType(position))
		{
			case 0:
				int layoutId;
				view = convertView;
				// A recycled view is reused only if it is an activity row. A footer view carries
				// id 1 and is replaced by a fresh item view.
				if (view == null || view.getId() != R.id.abs__list_item)
				{
					layoutId = R.layout.abs__activity_chooser_view_list_item;
					view = LayoutInflater.from(chooserView.getContext()).inflate(layoutId, parent, false);
				}
				
				final PackageManager packageManager = chooserView.context.getPackageManager();
				
				// Set the icon
				final ImageView iconView = (ImageView) view.findViewById(R.id.abs__icon);
				final ResolveInfo activity = (ResolveInfo) getItem(position);
				iconView.setImageDrawable(activity.loadIcon(packageManager));
				
				// Set the title.
				final TextView titleView = (TextView) view.findViewById(R.id.abs__title);
				titleView.setText(activity.loadLabel(packageManager));
				
				// Activation is set only for row 0 when the default is both shown and highlighted.
				// Otherwise it is cleared, because a recycled view may still be activated.
				if (ActivityChooserView.canShowActivated)
				{
					// Highlight the default.
					if (showDefaultActivity && (position == 0) && highlightDefault)
						view.setActivated(true);
					else
						view.setActivated(false);
				}

				break;
				
			case 1:
				// Handle the footer
				view = convertView;
				// The footer reuses the item layout and is tagged with id 1 so recycling can tell
				// it apart. Its title is set only when it is first inflated.
				if (view == null	|| view.getId() != 1)
				{
					view = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
					view.setId(1);
					
					// Set the title.
					final TextView footerTitleView = (TextView) view.findViewById(R.id.abs__title);
					footerTitleView.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
				}
				
				break;
				
			default:
				throw new IllegalArgumentException();
		}
		
		return view;
	}

	/**
	 * Sets the maximal number of items shown in the activity chooser drop down list.
	 *
	 * @param maxActivityCount The maximum activity count.
	 * @see #getMaxActivityCount()
	 */
	public void setMaxActivityCount(final int maxActivityCount)
	{
		// Notifies only on a real change, and the same holds for the other setters.
		if (this.maxActivityCount != maxActivityCount)
		{
			this.maxActivityCount = maxActivityCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * Gets the default activity from the data model.
	 */
	public ResolveInfo getDefaultActivity()
	{
		return dataModel.getDefaultActivity();
	}

	/**
	 * Gets the number of activities in the data model.
	 */
	public int getActivityCount()
	{
		return dataModel.getActivityCount();
	}

	/**
	 * Gets the maximal number of items shown in the activity chooser drop down list.
	 *
	 * @return The maximal item count.
	 * @see #setMaxActivityCount(int)
	 */
	public int getMaxActivityCount()
	{
		return maxActivityCount;
	}

	/**
	 * Gets whether to show the default activity.
	 */
	public boolean isShowDefaultActivity()
	{
		return showDefaultActivity;
	}

	/**
	 * Sets whether to show the default activity and whether to highlight it.
	 *
	 * @param showDefaultActivity True to show the default activity.
	 * @param highlightDefaultActivity True to highlight the default activity.
	 * 
	 * @see #isShowDefaultActivity()
	 */
	public void setShowDefaultAndHighlight(final boolean showDefaultActivity, final boolean highlightDefaultActivity)
	{
		if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefaultActivity)
		{
			this.showDefaultActivity = showDefaultActivity;
			this.highlightDefault = highlightDefaultActivity;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets whether to show the footer view, or not.
	 */
	public void setShowFooter(final boolean showFooter)
	{
		if (this.showFooter != showFooter)
		{
			this.showFooter = showFooter;
			notifyDataSetChanged();
		}
	}
	
	public void setDataModel(final ActivityChooserModel dataModel)
	{
		final ActivityChooserModel oldDataModel = chooserView.adapter.dataModel;
		
		// Stop observing the old data model.
		if (oldDataModel != null && chooserView.isShown())
		{
			try
			{
				oldDataModel.unregisterObserver(chooserView.modelObserver);
			}
			catch (IllegalStateException ise)
			{
				// no-op
			}
		}
		
		this.dataModel = dataModel;
		
		if (dataModel != null && chooserView.isShown())
			dataModel.registerObserver(chooserView.modelObserver);
		
		// Always notifies, even when the same model is set again.
		notifyDataSetChanged();
	}
	
	public ActivityChooserModel getDataModel()
	{
		return dataModel;
	}
	
	/**
	 * Returns the width this View needs to be to display all possible content.
	 *
	 * @return The content width in pixels.
	 */
	public int measureContentWidth()
	{
		// Measure all items, not only the ones currently allowed to be shown.
		final int oldMaxActivityCount = this.maxActivityCount;
		// Integer.MAX_VALUE makes getCount include every activity. The previous limit is restored
		// before returning.
		this.maxActivityCount = Integer.MAX_VALUE;

		int contentWidth = 0;
		
		View itemView = null;
		// UNSPECIFIED specs let each row report its natural width. With no rows the result is 0.
		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		final int count = getCount();
		for (int i = 0; i < count; i++)
		{
			// A single view is recycled across all rows while measuring.
			itemView = getView(i, itemView, null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}
		
		this.maxActivityCount = oldMaxActivityCount;
		
		return contentWidth;
	}

}
