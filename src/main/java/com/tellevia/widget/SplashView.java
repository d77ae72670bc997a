/*
 * Canvas-drawn screen of bitmaps: a background stretched to fill the view, plus elements placed
 * and sized as fractions of the view. addElement and setBackground decode resources and request a
 * redraw, and onDraw paints the background, then the elements in insertion order. onTouchEvent
 * hit-tests from the last-added element down, so the topmost drawn element wins. A tap counts when
 * DOWN and UP or CANCEL land on the same element within 500 ms.
 */
package com.tellevia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SplashView extends View {
	
	Paint paint;
	float width;
	float height;
	Element background;
	/**
	 * Index of the element hit on DOWN, or -1 when none.
	 */
	int select = -1;
	// Copy-on-write, so addElement from another thread does not disturb onDraw's iteration.
	List<Element> elements = new CopyOnWriteArrayList<Element>();
	Matrix matrix = new Matrix();
	long start_time;
	
	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Size and paint are captured on the first draw, after the view is measured. Until then
		// width is 0, so touches hit nothing.
		if (this.width == 0) {
			this.width = getWidth();
			this.height = getHeight();		
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		if ( background!= null && background.bitmap != null) {
			// Separate x and y factors make the background fill the view exactly, possibly losing
			// its aspect ratio.
			float scale_x = this.width/background.bitmap.getWidth();
			float scale_y = this.height/background.bitmap.getHeight();
			float move_x = 0;
			float move_y = 0;
			matrix.setScale(scale_x, scale_y); 
			matrix.postTranslate(move_x, move_y);
			canvas.drawBitmap(background.bitmap, matrix, paint);
		}
		for (Element ar : elements) {
			float move_x = 0;
			float move_y = 0;
			float scale_x = 0;
			float scale_y = 0;
			if (ar != null && ar.bitmap != null) {
				// size_x is the element's width as a fraction of the view width, and one factor
				// keeps the aspect ratio. Example: a view 1000 wide, size_x 0.2 and a bitmap 400
				// wide give scale 0.5, so the element is drawn 200 wide at x times 1000.
				scale_x = this.width*ar.size_x/ar.bitmap.getWidth();
				scale_y = scale_x;
				move_x = this.width*ar.x;
				move_y = this.height*ar.y;
			} else {
				continue;
			}
			matrix.setScale(scale_x, scale_y);
			matrix.postTranslate(move_x, move_y);
			
			canvas.drawBitmap(ar.bitmap, matrix, paint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			if (select != -1) {
				select = -1;
			}
			float touch_x = event.getX();
			float touch_y = event.getY();
			for (int i = elements.size()-1;i>-1;i--) {
				if (elements.get(i) == null || elements.get(i).bitmap == null)
					continue;
				// Elements without a listener are skipped, so a tap passes through them to
				// elements beneath.
				if (elements.get(i).onElementClick == null)
					continue;
				float scale = this.width*elements.get(i).size_x/elements.get(i).bitmap.getWidth();
				// Same rectangle as drawn: the origin is the fractional position, and the extent
				// is the bitmap size times the draw scale.
				if (touch_x > elements.get(i).x*this.width && touch_y > elements.get(i).y*this.height 
					&& touch_x < elements.get(i).x*this.width+elements.get(i).bitmap.getWidth()*scale
					&& touch_y < elements.get(i).y*this.height+elements.get(i).bitmap.getHeight()*scale) {
					select = i;
					break;
				}
			}
			if (select != -1) {
				start_time = System.currentTimeMillis();
			}
			// DOWN is always consumed so the view receives the rest of the gesture.
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (select != -1) {
				long use_time = System.currentTimeMillis()-start_time;
				if (use_time < 500) {
					float touch_x = event.getX();
					float touch_y = event.getY();
					for (int i = elements.size()-1;i>-1;i--) {
						if (elements.get(i) == null || elements.get(i).bitmap == null)
							continue;
						if (elements.get(i).onElementClick == null)
							continue;
						float scale = this.width*elements.get(i).size_x/elements.get(i).bitmap.getWidth();
						if (touch_x > elements.get(i).x*this.width && touch_y > elements.get(i).y*this.height 
							&& touch_x < elements.get(i).x*this.width+elements.get(i).bitmap.getWidth()*scale
							&& touch_y < elements.get(i).y*this.height+elements.get(i).bitmap.getHeight()*scale) {
							// Fires only if the element under the lifting finger is the one hit on
							// DOWN.
							if (select == i) {
								elements.get(i).onElementClick.onClick();
							}
							break;
						}
					}
				} 
			}
			select = -1;
		}
		return true;
	}
	
	public void setBackground(int resource_id) {
		if (background == null)
			background = new Element();
		background.resource_id = resource_id;
		// A non-positive id leaves any previously decoded bitmap in place.
		if (resource_id > 0)
			background.bitmap = BitmapFactory.decodeResource(getResources(), resource_id);
		postInvalidate();
	}
	
	/**
	 * x and y place the top-left corner as fractions of the view width and height; size_x is the
	 * element width as a fraction of the view width.
	 */
	public void addElement(int resource_id, float x, float y, float size_x, OnElementClick onElementClick) {
		Element element = new Element();
		element.resource_id = resource_id;
		element.bitmap = BitmapFactory.decodeResource(getResources(), resource_id);
		element.x = x;
		element.y = y;
		element.size_x = size_x;
		element.onElementClick = onElementClick;
		elements.add(element);
		postInvalidate();
	}
	
	// 点击事件类
	class Element {
		public Bitmap bitmap;
		public int resource_id;
		public float x;
		public float y;
		public float size_x;
		public OnElementClick onElementClick;
	}

	public interface OnElementClick {
		public void onClick();
	}
}
