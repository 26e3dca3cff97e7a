/*
 * Draws a dashed black cross as a guide overlay, with one horizontal and one vertical line through
 * the centre of the view.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 辅助线view
 * 显示水平辅助线 和 垂直辅助线
 */
public class HelperView extends View {
	private Paint paint;
    public HelperView(Context context) {
        this(context, null);
    }

    public HelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelperView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init();
    }
    
    private void init(){
    	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint = new Paint();  
		paint.setAntiAlias(true);//锯齿不显示
		paint.setColor(Color.BLACK);  
		paint.setStyle(Paint.Style.STROKE);  
		paint.setStrokeWidth(3f);  //线的宽度
		// With a 3 px stroke, each 20 px of line holds a 15 px dash and then a 5 px gap, starting
		// at phase 0.
		PathEffect effect = new DashPathEffect(new float[]{15,5},0);//设置虚线的间隔和点的长度
		paint.setPathEffect(effect);  
    }

	@Override
	public void onDraw(Canvas canvas) {
		int width=getWidth();
		int height=getHeight();
		// Integer halves: a 101 px high view puts the horizontal line at y 50. Size is read on
		// every draw, so resizes are picked up.
		canvas.drawLine(0, height/2, getWidth(), height/2, paint);
		canvas.drawLine(width/2, 0, width/2, getHeight(), paint);
	}
	
	
}
