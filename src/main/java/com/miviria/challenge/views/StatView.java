/*
 * Draws a row of filled vertical bars, one per lap, each as tall as that lap's speed relative to
 * the fastest lap shown. setLaps turns lap times and distances into speeds and calls notifyUpdate,
 * which sets the bar count and the scaling maximum. onSizeChanged passes the view size through
 * DpHelper into DrawPosition, which then turns a bar index and value into the rectangle that
 * onDraw fills.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StatView extends View
{

	int _signal_color;
	Path _path;
	int _workout_type = 6;
	int _unit_type;
	private DpHelper _dp_values;
	private DrawPosition _draw_helper;
	public final int MIN_SIGNAL_NUM = 10;
	public final int MAX_SIGNAL_NUM = 25;

	private final int SIGNAL_MARGIN_DP = 2;
	private final int SIGNAL_SIZE_DP = 6;

	private List<Double> _laps_speed = new ArrayList<Double>();

	class DrawPosition
	{
		private float _density;
		public Rect _bound = new Rect();
		public int _signal_num = MIN_SIGNAL_NUM;
		public int _signal_margin;
		public int _signal_size;
		public double _signal_max_value;

		public DrawPosition(float density)
		{
			_density = density;

			_signal_margin = (int) (SIGNAL_MARGIN_DP * density);
			_signal_size = (int) (SIGNAL_SIZE_DP * density);
		}

		void setMaxValue(double max)
		{
			_signal_max_value = max;
		}

		void setRect(Rect r)
		{
			_bound.set(r);
		}

		Rect getBoundRect()
		{
			return _bound;
		}

		/**
		 * The count is clamped to 10..25, so fewer than ten laps still leave ten slots and the
		 * bars fill from the left. Bar width is the bound width minus one margin per bar, split
		 * evenly: a width of 300 px at density 2 (margin 4) with 10 bars gives (300 - 40) / 10 =
		 * 26.
		 */
		void setSignalNo(int no)
		{
			if (no < MIN_SIGNAL_NUM)
				_signal_num = MIN_SIGNAL_NUM;
			else if (no > MAX_SIGNAL_NUM)
				_signal_num = MAX_SIGNAL_NUM;
			else
				_signal_num = no;

			int w = _bound.right - _bound.left;
			w = w - (_signal_num * _signal_margin);

			_signal_size = w / _signal_num;
		}

		Rect getSignalRect(int idx, double value)
		{
			Rect b = getBoundRect();
			Rect r = new Rect();

			// Each bar is preceded by one margin: with margin 4 and size 26, bar 2 starts 4*3 +
			// 26*2 = 64 px from the bound's left edge. Height is the bound height scaled by value
			// over the maximum, so the fastest lap spans the full height.
			r.left = b.left + _signal_margin * (idx + 1) + _signal_size * idx;
			r.right = r.left + _signal_size;

			r.bottom = b.bottom;
			double h = (double) (b.bottom - b.top + 1);
			r.top = r.bottom - (int) ((h * (value / _signal_max_value)));

			return r;
		}
	}

	public DpHelper getDpHelper()
	{
		return _dp_values;
	}

	public class DpHelper
	{
		private float _density = 1.0f;
		public final int BOUND_MARGIN = 10;

		private int _w = 0;
		private int _h = 0;
		private int _bound_margin_size;
		private Rect _bound_rect;

		public DpHelper(float density)
		{
			setDensity(density);
		}

		public void setDensity(float density)
		{
			_density = density + 0.5f;
			_bound_margin_size = (int) (BOUND_MARGIN * density);
			if (_w > 0 && _h > 0)
				calcBound();
		}

		public void setWH(int w, int h)
		{
			_w = w;
			_h = h;
			calcBound();
		}

		public int getBoundMarginSize()
		{
			return _bound_margin_size;
		}

		public Rect getBoundRect()
		{
			return _bound_rect;
		}

		private void calcBound()
		{
			// The rectangle is created on the first call and then reused; until setWH has run with
			// a positive size, getBoundRect returns null.
			if (_bound_rect == null)
				_bound_rect = new Rect();
			Rect r = _bound_rect;
			r.left = _bound_margin_size;
			r.top = _bound_margin_size;
			r.right = _w - _bound_margin_size;
			r.bottom = _h - _bound_margin_size;
		}
	}

	public StatView(Context context, int unit_type, int workout_type, List<Long> laps_time, List<Double> laps_distance)
	{
		super(context);
		_unit_type = unit_type;

		_dp_values = new DpHelper(context.getResources().getDisplayMetrics().density);
		_draw_helper = new DrawPosition(context.getResources().getDisplayMetrics().density);

		_path = new Path();

		_signal_color = Color.parseColor("#eaffb8");

		setWorkoutType(workout_type);
		setLaps(laps_time, laps_distance);
	}

	public void setLaps(List<Long> laps_time, List<Double> laps_distance)
	{
		_laps_speed.clear();

		if (laps_time != null && laps_time.size() > 0)
		{
			int start_idx = 0;
			int end_idx = laps_time.size() - 1;

			// Only the last MAX_SIGNAL_NUM laps are kept: with 30 laps, end_idx is 29 and
			// start_idx is 5, giving laps 5 through 29.
			if (end_idx > MAX_SIGNAL_NUM - 1)
				start_idx = end_idx - MAX_SIGNAL_NUM + 1;

			/* Should limit signal number */
			for (int i = start_idx; i <= end_idx; i++)
			{
				// Speed is distance times 3600 over time, in double arithmetic. laps_distance
				// needs an entry for every index used, and a zero time gives an infinite or NaN
				// speed.
				_laps_speed.add((laps_distance.get(i) * 60 * 60) / (double) laps_time.get(i));
			}
		}

		notifyUpdate();
	}

	public void setWorkoutType(int type)
	{

	}

	public void notifyUpdate()
	{
		_draw_helper.setSignalNo(_laps_speed.size());
		double v = 0;
		if (_laps_speed.size() > 0)
		{
			for (int i = 0; i < _laps_speed.size(); i++)
			{
				if (_laps_speed.get(i) > v)
					v = _laps_speed.get(i);
			}
		}
		// The maximum becomes the scale for all bars.
		_draw_helper.setMaxValue(v);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		_dp_values.setWH(w, h);
		// The bound is copied into DrawPosition, and the bar width is recomputed because it
		// depends on the bound width, which is empty before the first layout.
		_draw_helper.setRect(getDpHelper().getBoundRect());
		_draw_helper.setSignalNo(_laps_speed.size());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint pt = new Paint();
		pt.setAntiAlias(true);

		if (_laps_speed != null && _laps_speed.size() > 0)
		{

			int sz = _laps_speed.size();
			for (int i = 0; i < sz; i++)
			{
				canvas.save();
				pt.setColor(_signal_color);
				pt.setStyle(Paint.Style.FILL);
				canvas.drawRect(_draw_helper.getSignalRect(i, (double) _laps_speed.get(i)), pt);

				canvas.restore();
			}
		}

		super.onDraw(canvas);
	}

}
