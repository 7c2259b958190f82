/*
 * A View that plays an animated raw resource with android.graphics.Movie. setGifImageResource
 * decodes the stream and stores the movie's pixel size. onMeasure reports that size, and onDraw
 * draws the current frame and immediately invalidates, redrawing continuously. Nothing is drawn
 * until setGifImageResource has been called.
 */
package com.quadazo.entendenciasdos.Api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends View {
    Context context;
    InputStream inputStream;
    Movie movie;
    int width;
    int height;
    /**
     * Zero means not started. The first onDraw stamps it, so animation time counts from the first
     * frame drawn.
     */
    long startTime = 0;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void prepareMovie() {
        setFocusable(true);
        movie = Movie.decodeStream(inputStream);
        width = movie.width();
        height = movie.height();
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        long currTime = SystemClock.uptimeMillis();
        if (startTime == 0) startTime = currTime;
        if (movie != null) {
            int duration = movie.duration();
            // A zero duration would make the modulo below divide by zero, so one second is used
            // instead.
            if (duration == 0) {
                duration = 1000;
            }
            // Elapsed time wraps around the duration so the animation loops. For example, with
            // 2000 ms elapsed and a duration of 800, relTime is 400.
            int relTime = (int) ((currTime - startTime) % duration);
            movie.setTime(relTime);
            movie.draw(canvas, 0, 0);
            // Invalidating inside onDraw schedules the next draw, which keeps the animation
            // advancing for as long as the view is shown.
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The view is sized to the movie itself, or 0 by 0 before a
        // resource is set.
        setMeasuredDimension(width, height);
    }

    public void setGifImageResource(int id) {
        inputStream = context.getResources().openRawResource(id);
        prepareMovie();
        // The movie is decoded whole, so the stream can be closed.
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
