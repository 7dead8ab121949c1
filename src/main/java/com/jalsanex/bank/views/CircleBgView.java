/*
 * Draws a header backdrop: a dark shape fills the top two-thirds of the view, and its lower edge
 * dips in a curve at mid-width. A white circle sits in that dip, and a circular avatar image is
 * placed over the circle. The first onMeasure stores the measured size in width, height,
 * bandHeight and point_c and adds the image view, and every onDraw rebuilds the shape from those
 * stored fields. Because the size is stored only once, a later resize leaves the drawing and the
 * avatar where they were first laid out.
 */
package com.jalsanex.bank.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsanex.bank.R;

public class CircleBgView extends LinearLayout {
    CircleImageView imageView;
    Paint paint, paint_c;
    int width, height;
    Point point_c;
    float bandHeight;
    private boolean flag = true;//第一次测量添加

    public CircleBgView(Context context) {
        super(context);
        init();
    }

    public CircleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // The image view is created here but attached only on the first measure, so getImageView
        // returns it even before it is a child.
        imageView = new CircleImageView(getContext());
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint_c = new Paint();
        paint.setAntiAlias(true);
        paint_c.setAntiAlias(true);
        point_c = new Point();
        paint.setColor(Color.parseColor("#393939"));
        paint_c.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(10);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure can run several times, but only the first call does the setup.
        invalidateDraw();
    }

    /**
     * 第一次测量添加
     */

    private void invalidateDraw() {
        if (flag) {
            flag = !flag;
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            bandHeight = height / 3f * 2;
            // Integer division: height 300 gives 200, and height 301 also gives 200, so this can
            // differ slightly from bandHeight.
            point_c.set(width / 2, height / 3 * 2);
            System.out.println(width + "--------111--------" + height);
            addImageView();
            invalidate();

        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    private void addImageView() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        // For height 300, diameter is (100 - 1) * 2 = 198, which matches the circle radius of 99
        // drawn in onDraw.
        int diameter = (height / 3 - 1) * 2;//头像直径与白色圆直径相同
        LinearLayout.LayoutParams lp = new LayoutParams(diameter, diameter);
        // With height 300 the top margin is 200 - 99 = 101, so the image centre lands at 101 + 99
        // = 200, the circle centre. Horizontal centring comes from the gravity set above.
        lp.setMargins(0, point_c.y - diameter / 2, 0, 0);// 头像圆心与白色圆圆心对齐
        imageView.setImageResource(R.mipmap.touxiang_);
        imageView.setLayoutParams(lp);
        addView(imageView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline runs along bandHeight to a quarter of the width, curves down and back up
        // between a quarter and three-quarters, goes on to the right edge, then closes along the
        // top edge and is filled.
        Path path = new Path();
        path.moveTo(0, bandHeight);
        path.lineTo(width / 4f, bandHeight);
        // The dip reaches bandHeight * 1.5 at mid-width, e.g. 300 for height 300, which is the
        // bottom edge of the view.
        path.cubicTo(width / 12f * 5, bandHeight, width / 12f * 5, bandHeight / 2 * 3, width / 2f, bandHeight / 2 * 3);
        path.cubicTo(width / 12f * 7, bandHeight / 2 * 3, width / 12f * 7, bandHeight, width / 4f * 3, bandHeight);
        path.lineTo(width, bandHeight);
        path.lineTo(width, 0);
        path.lineTo(0, 0);
        path.close();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawPath(path, paint);
        canvas.drawCircle(point_c.x, point_c.y, height / 3f - 1, paint_c);
    }
}
