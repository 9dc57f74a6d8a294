/*
 * Shows a bitmap in a view, lets the user drag it and step its zoom, and in clip mode renders the
 * part under a fixed square frame into a new bitmap of a requested size. The setters only store
 * the bitmap, mode, output size and gravity. The frame, zoom limits and start position are
 * computed inside onDraw when m_forceReInit is set, which is true at first and set again by
 * refresh(). Touch drags and zoom steps both change the translation m_TX/m_TY and then clamp it
 * with roundTransferValue, using bounds that resetMovingRect derives from the current zoom.
 */
package com.dradelin.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

public class ImageClipView extends View implements View.OnTouchListener
 {
    static public final String PATH_STORE_PHOTO = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera/";
	static public final int k_ZOOM_FILTER_DISTANCE = 15;
	/**
	 * Gravity sets where the frame and the image sit vertically. Any value other than these three
	 * leaves the top offsets and m_TY as they were.
	 */
	static public final int GRAVITY_TOP = 0;
	static public final int GRAVITY_CENTER = 1;
	static public final int GRAVITY_BOTTOM = 2;

    private Rect m_fullRect = new Rect();
    private Rect m_clipRect = new Rect();
    private boolean m_forceReInit = true;
    DisplayMetrics m_dm = new DisplayMetrics();

    int m_rightClip;
    int m_bottomClip;
    int m_leftClip;
    int m_topClip;

    int m_clipRectSizeW;
    int m_clipRectSizeH;

	Matrix m_matrix = new Matrix();

    float m_mX;
    float m_mY;

    private float m_maxZoomLevel;
    private float m_minZoomLevel;
    float m_zoom;
    float m_TX;
    float m_TY;

    // for zoom and move of image
    float m_oriTX;
    float m_oriTY;
    float m_preTX;
    float m_preTY;
    float m_scaledBitmapW;
    float m_scaledBitmapH;

    boolean m_clipMode = true;

    private Paint m_paint;

    private int m_specSizeWidth;
    private int m_specSizeHeight;
    private int m_dstH, m_dstW;

    private int m_gravity = GRAVITY_CENTER;
    private Bitmap m_bitmap;

    private boolean m_isMultouch = false;

    private ProgressDialog mProgressDialog;

    public ImageClipView(Context context) {
        super(context);
        init(context);
    }

    public ImageClipView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }


    private void init(Context context) {

        setOnTouchListener(this);
        setLongClickable(true);
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(m_dm);

        m_bitmap = null;

        m_paint = new Paint();
        m_paint.setColor(Color.WHITE);
        m_paint.setStyle(Style.STROKE);
        m_paint.setStrokeWidth(2);
        m_paint.setAntiAlias(true);
        m_paint.setAlpha(255);
    }

    /**
     * Needs a non-null m_bitmap and a laid-out view. onDraw checks the bitmap before calling it,
     * and by then getWidth and getHeight are valid.
     */
    private void initViewProperties()
    {
        m_specSizeWidth = getWidth();
        m_specSizeHeight = getHeight();

        m_fullRect.left = 0;
        m_fullRect.top = 0;
        m_fullRect.right = m_specSizeWidth;
        m_fullRect.bottom = m_specSizeHeight;

        m_matrix.reset();

        if(m_clipMode)
        {
            // In clip mode the frame is a square of 90% of the shorter view side. For a 1080x1920
            // view that is 1080*9/10 = 972.
            m_clipRectSizeW = m_clipRectSizeH = Math.min(m_specSizeWidth, m_specSizeHeight) * 9 / 10;
        }else
        {
            if(m_bitmap != null)
            {
                float bitmapWHratio = (float) m_bitmap.getWidth()  / m_specSizeWidth;
                float bitmapHWratio = (float) m_bitmap.getHeight() / m_specSizeHeight;
                // In fit mode the square side is the view width when the bitmap is relatively
                // wider than the view, and the view height otherwise. A 2000x1000 bitmap in a
                // 1000x1500 view gives ratios 2.0 and 0.67, so the side is 1000.
                if( bitmapWHratio > bitmapHWratio)
                {
                    m_clipRectSizeW = m_clipRectSizeH = m_specSizeWidth;
                }else
                {
                    m_clipRectSizeW = m_clipRectSizeH = m_specSizeHeight;
                }

            }else
            {
                m_clipRectSizeW = m_clipRectSizeH = Math.min(m_specSizeWidth, m_specSizeHeight) ;
            }
        }

        m_clipRect.left = (m_specSizeWidth - m_clipRectSizeW) >> 1;

        switch (m_gravity)
		{
		case GRAVITY_TOP:
			m_clipRect.top = 0;
			break;

		case GRAVITY_CENTER:
			m_clipRect.top = (m_specSizeHeight - m_clipRectSizeH) >> 1;
			break;

		case GRAVITY_BOTTOM:
			m_clipRect.top = m_specSizeHeight - m_clipRectSizeH;
			break;
		}
		
        m_clipRect.right = m_clipRect.left + m_clipRectSizeW - 1;
        m_clipRect.bottom = m_clipRect.top + m_clipRectSizeH - 1;

        if(m_clipMode)
        {
            // Max makes the scaled image cover the whole frame. For a 972 frame and a 4000x3000
            // bitmap, 972/3000 = 0.324 beats 972/4000 = 0.243, giving a 1296x972 image.
            m_zoom = m_minZoomLevel = Math.max(
                    (float) m_clipRectSizeH / m_bitmap.getHeight(),
                    (float) m_clipRectSizeW / m_bitmap.getWidth()
            );
        }else
        {
            // Min makes the whole image fit inside the square.
            m_zoom = m_minZoomLevel = Math.min(
                    (float) m_clipRectSizeH / m_bitmap.getHeight(),
                    (float) m_clipRectSizeW / m_bitmap.getWidth()
            );
        }

        // The zoom can grow to twice the minimum, or to 2 when the minimum is at most 1.
        if(m_minZoomLevel > 1)
        {
        	m_maxZoomLevel = 2 * m_minZoomLevel;
        }else
        {
        	m_maxZoomLevel = 2;
        }

        // Must run before m_TX/m_TY are set, because it fills m_scaledBitmapW/H, which they use.
        resetMovingRect();

        m_TX = (m_specSizeWidth - m_scaledBitmapW) / 2;

		switch (m_gravity)
		{
		case GRAVITY_TOP:
			m_TY = 0;
			break;

		case GRAVITY_CENTER:
            m_TY = (m_specSizeHeight - m_scaledBitmapH) / 2;
			break;

		case GRAVITY_BOTTOM:
			m_TY = m_specSizeHeight - m_scaledBitmapH;
			break;
		}
    }

	private void onSingleTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			m_oriTX = event.getX();
			m_oriTY = event.getY();

			m_preTX = m_TX;
			m_preTY = m_TY;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			// After a multi-touch phase, the drag origin is rebased to the current pointer so the
			// image does not jump. The flag is then cleared.
			if (m_isMultouch) {
				m_oriTX = event.getX();
				m_oriTY = event.getY();

				m_preTX = m_TX;
				m_preTY = m_TY;

				m_isMultouch = false;
			}

			// The move is relative to the down point. With m_preTX = -50 and a finger going from x
			// = 100 to 130, m_TX becomes -20 before clamping.
			m_TX = m_preTX + event.getX() - m_oriTX;
			m_TY = m_preTY + event.getY() - m_oriTY;

			// calculate marginal for limit pic movement
			roundTransferValue();

			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			m_preTX = m_TX;
			m_preTY = m_TY;
			postInvalidate();
		}
	}

    /**
     * Recomputes the scaled size and the bounds that roundTransferValue clamps against. In clip
     * mode the bounds are the frame edges. In fit mode all four collapse to the view centre, so
     * the image is only kept over that centre point.
     */
    private void resetMovingRect()
    {
        m_scaledBitmapW = m_zoom * m_bitmap.getWidth();
        m_scaledBitmapH = m_zoom * m_bitmap.getHeight();

        if(m_clipMode)
        {
        	m_leftClip = (m_specSizeWidth - m_clipRectSizeW) / 2;
       		
            switch (m_gravity)
            {
    		case GRAVITY_TOP:
    	        m_topClip = 0;
    	        break;

    		case GRAVITY_CENTER:
        		m_topClip = (m_specSizeHeight - m_clipRectSizeH) / 2;
    			break;

    		case GRAVITY_BOTTOM:
    	        m_topClip = m_specSizeHeight - m_clipRectSizeH;
    			break;
            }

	        m_rightClip = m_leftClip + m_clipRectSizeW;
	        m_bottomClip = m_topClip + m_clipRectSizeH;
        }else
        {
            m_leftClip = m_specSizeWidth / 2;
            m_topClip = m_specSizeHeight / 2;
            m_rightClip = m_leftClip;
            m_bottomClip = m_topClip;
        }
    }

	/**
	 * Clamps m_TX to the range from right bound minus scaled width up to the left bound. With left
	 * 54, right 1026 and width 1296, the range is -270 to 54, so 100 becomes 54 and -400 becomes
	 * -270. If the image is narrower than the bounds, maxTX wins and its right edge is aligned. Y
	 * works the same way.
	 */
	private void roundTransferValue()
	{
        float clipZoneTX = Math.min(m_TX, m_leftClip);
        m_TX = clipZoneTX;
        float maxTX = m_rightClip - m_scaledBitmapW;
        if(clipZoneTX < maxTX)
        {
            m_TX = Math.max(clipZoneTX, maxTX);
        }

        // Clip TY not to over the top boundary
        float clipZoneTY = Math.min(m_TY, m_topClip);
        m_TY = clipZoneTY;
        float maxTY = m_bottomClip - m_scaledBitmapH;
        if(clipZoneTY < maxTY)
        {
            m_TY = Math.max(clipZoneTY, maxTY);
        }
	}

	/**
	 * Screen transform first: scale by zoom, then translate. The offset moves the frame's top-left
	 * corner to the origin, and the last scale maps frame pixels to output pixels.
	 */
	public Bitmap getClipBitmap() {

		try {
			Bitmap clipBitmap = Bitmap.createBitmap(m_dstW, m_dstH,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(clipBitmap);
			Matrix matrix = new Matrix();
			matrix.reset();

			float resizeRatio = 0.0f;
			float TX = 0.0f;
			float TY = 0.0f;

			// Only the width ratio is used for both axes. An output whose height differs from its
			// width therefore covers a non-square area starting at the frame top.
			resizeRatio = (float)m_dstW / (float)m_clipRectSizeW;

			// (frameW - viewW)/2 is integer division, so this equals m_TX minus the frame's left
			// edge. For a 1080 view and a 972 frame, the offset is -54.
			TX = m_TX + (float)((m_clipRectSizeW - m_specSizeWidth) / 2);

			switch (m_gravity)
			{
			case GRAVITY_TOP:
				TY = m_TY;
				break;

			case GRAVITY_CENTER:
				TY = m_TY + (float)((m_clipRectSizeH - m_specSizeHeight) / 2);
				break;

			case GRAVITY_BOTTOM:
				TY = m_TY + (float)(m_clipRectSizeH - m_specSizeHeight);
				break;
			}

			matrix.postScale(m_zoom, m_zoom);
			matrix.postTranslate(TX, TY);
			matrix.postScale(resizeRatio, resizeRatio);

			canvas.drawBitmap(m_bitmap, matrix, m_paint);

			return clipBitmap;

		} catch (Exception e) {
			return null;
		}
	}

    public boolean isBitmapAvailable() {
        return m_bitmap != null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(m_bitmap == null)
        {
            Log.e("ImageClipView", "m_bitmap is null");
            return;
        }

        if(m_forceReInit)
        {
            initViewProperties();
            m_forceReInit = !m_forceReInit;
        }

        m_matrix.reset();
        m_matrix.postScale(m_zoom, m_zoom);
        m_matrix.postTranslate(m_TX, m_TY);
        // The whole image is drawn at alpha 200 first. Then the canvas is clipped to the frame and
        // the image is drawn again fully opaque, so only the area outside the frame looks dimmed.
        if(m_clipMode)
        {
        	canvas.clipRect(m_fullRect);
        	m_paint.setAlpha(200);
        	canvas.drawBitmap(m_bitmap, m_matrix, m_paint);
        	
        	canvas.clipRect(m_clipRect);
        	m_paint.setAlpha(255);
        }
        canvas.drawBitmap(m_bitmap, m_matrix, m_paint);

        // The outline is drawn while the frame clip is still in force, using the same white stroke
        // paint.
        if(m_clipMode)
        	canvas.drawRect(m_clipRect, m_paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        onSingleTouchEvent(event);

		// Returning false lets the view's own touch handling, including long-click, run as well.
		return false;
    }

    public void refresh()
    {
        m_forceReInit = true;
        postInvalidate();
    }

	/**
	 * Selects fit mode. It keeps the previous output size and gravity. Geometry is only recomputed
	 * on a draw after refresh() or on the first draw.
	 */
	public void setClipImage(Bitmap bm)
	{
		m_bitmap = bm;
		m_clipMode = false;
	}	
	
	public void setClipImage(Bitmap bm, int w, int h)
	{
        m_bitmap = bm;
		m_dstW = w;
		m_dstH = h;
		m_clipMode = true;
	}

	public void setClipImage(Bitmap bm, int w, int h, int gravity)
	{
        m_bitmap = bm;
		m_dstW = w;
		m_dstH = h;
		m_clipMode = true;
		m_gravity = gravity;
	}
	
	/**
	 * Divides m_zoom by 1.1, so the image shrinks, floored at m_minZoomLevel.
	 */
	public void setZoomIn() 
	{
		float k_DIF = 1.1f;

		float preZoom = m_zoom;
		m_zoom = m_zoom / k_DIF;

		if (m_zoom < m_minZoomLevel)
			m_zoom = m_minZoomLevel;

		// Shifting by half the size change keeps the image centre still. A 4000 px wide bitmap
		// going from zoom 0.5 to 0.4545 shrinks by about 182 px, so m_TX grows by about 91.
		m_TX += (float) m_bitmap.getWidth() * (preZoom - m_zoom) / 2;
		m_TY += (float) m_bitmap.getHeight() * (preZoom - m_zoom) / 2;

        resetMovingRect();
		roundTransferValue();
		postInvalidate();
	}
	
	public void setZoomOut()
	{
		float k_DIF = 1.1f;

		float preZoom = m_zoom;
		// Multiplies by 1.1, capped at m_maxZoomLevel. The shift below is negative, so the image
		// stays centred as it grows.
		m_zoom = m_zoom * k_DIF;

		if (m_zoom > m_maxZoomLevel)
			m_zoom = m_maxZoomLevel;

		m_TX += (float) m_bitmap.getWidth() * (preZoom - m_zoom) / 2;
		m_TY += (float) m_bitmap.getHeight() * (preZoom - m_zoom) / 2;

        resetMovingRect();
		roundTransferValue();
		postInvalidate();
	}	

	/**
	 * Rotation angles other than multiples of 90 give a larger bounding bitmap.
	 */
	public void translation(int degrees)
	{
    	Bitmap bm = m_bitmap;
        int bitmapWidth = bm.getWidth();
        int bitmapHeight = bm.getHeight();

        // create a matrix object
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1); // keep the original size
        matrix.postRotate(degrees); // rotate the Bitmap

        // recreate the new Bitmap
        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, 
        		bitmapWidth, bitmapHeight, matrix, false);
        
    	// The old bitmap is recycled, unless it is the result itself (no rotation of an immutable
    	// bitmap), so it must not be drawn after this. Zoom is kept, but bounds use the rotated
    	// width and height, which swap for 90 degrees.
    	if (rotatedBitmap != bm) bm.recycle();

		bm = rotatedBitmap;

    	m_bitmap = bm;

        // The frame and zoom limits stay from the last initViewProperties. Calling refresh()
        // recomputes them for the rotated size.
        resetMovingRect();
		roundTransferValue();
		postInvalidate();
	}

}
