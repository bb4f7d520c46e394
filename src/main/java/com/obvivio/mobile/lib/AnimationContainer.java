/*
 * Plays a list of image resources as a frame animation in an image view. start posts a
 * FramesSequenceAnimation runnable to a Handler. Each run takes the next frame and starts a
 * GetImageDrawableTask, which decodes the resource off the main thread into a reused bitmap and
 * sets it on the view; the runnable then reposts itself after that frame's duration. mShouldRun is
 * the only stop signal: stop clears it, and the loop ends on its next run, which also fires the
 * stopped listener. Frames play once; after the last one the loop stops and the index goes back to
 * the start.
 */
package com.obvivio.mobile.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Animation class for sequential display of images(frames)<br/>
 * The image view is held by a SoftReference, and a single bitmap is reused
 * for decoding each displayed frame.
 */

public class AnimationContainer {

    private ArrayList<AnimationFrame> mAnimationFrames = new ArrayList<>();
    /**
     * Index of the frame last shown; -1 means the next getNext call returns the first frame.
     */
    private int mIndex;
    private boolean mShouldRun;
    private boolean mIsRunning;
    private SoftReference<AppCompatImageView> mSoftReferenceImageView;

    //Handler to invoke changing of frames
    private Handler mHandler;

    /**
     * Recycle bitmap, so we do not allocate it each rendering of frame
     */
    private Bitmap mRecycleBitmap;
    private OnAnimationStoppedListener mOnAnimationStoppedListener;

    /**
     * Neccessary dependencies
     * @param imageView ImageView to display images
     */
    public AnimationContainer(AppCompatImageView imageView){
        mSoftReferenceImageView = new SoftReference<>(imageView);
        // Bound to the looper of the thread that builds the container; every frame step runs
        // there.
        mHandler = new Handler();
        if(mIsRunning){
            stop();
        }
        mShouldRun = false;
        mIsRunning = false;
        mIndex = -1;
    }

    /**
     * Single frame of the animation sequence
     */
    private class AnimationFrame {
        private int mResourceId;
        private int mDuration;

        /**
         * @param resId Resource id for image to show
         * @param duration Duration of frame in milliseconds
         */
        AnimationFrame(int resId, int duration) {
            mResourceId = resId;
            mDuration = duration;
        }

        public int getDuration() {
            return mDuration;
        }

        public int getResourceId() {
            return mResourceId;
        }

    }

    /**
     * Get next frame of animation sequence
     * @return Next frame
     */
    private AnimationFrame getNext(){
        mIndex++;
        // Past the last frame this returns null and leaves mIndex at size; the caller resets it to
        // -1.
        if( mIndex >= mAnimationFrames.size()) {
            return null;
        }
        return mAnimationFrames.get(mIndex);
    }

    /**
     * Add frames to animation sequence
     * @param frames List of images
     * @param duration Duration of each frame
     */
    public void addAllFrames(int[] frames, int duration){
        // Frames are appended, so calling this twice plays both sets in order, each set with its
        // own duration.
        for(int frame: frames){
            mAnimationFrames.add(new AnimationFrame(frame,duration));
        }
    }

    /**
     * Is animation still running
     * @return True - animation is running, false - otherwise
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener){
        mOnAnimationStoppedListener = listener;
    }

    /**
     * Starts animation
     */
    public synchronized void start(){
        mShouldRun = true;
        // If the loop is already running, setting mShouldRun is enough to keep it going; posting
        // again would start a second loop alongside it.
        if(mIsRunning){
            return;
        }
        mHandler.post(new FramesSequenceAnimation());
    }

    /**
     * Stops animation
     */
    public synchronized void stop(){
        // Only clears the flag, so the current frame stays on screen. The loop exits and notifies
        // the listener when its pending post runs, up to one frame duration later.
        mShouldRun = false;
    }


    /**
     * Background task to create and display bitmaps
     *
     */
    private class GetImageDrawableTask extends AsyncTask<Integer,Void, Drawable>{

        private AppCompatImageView mImageView;

        public GetImageDrawableTask(AppCompatImageView imageView) {
            mImageView = imageView;
        }


        @Override
        protected Drawable doInBackground(Integer... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inMutable lets a decoded bitmap be reused through inBitmap on the next decode.
            options.inMutable=true;
            options.inSampleSize = 1;

            if(mRecycleBitmap != null){
                options.inBitmap = mRecycleBitmap;
            }

            mRecycleBitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),params[0].intValue(), options);
            return new BitmapDrawable(MyApplication.getAppContext().getResources(),mRecycleBitmap);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the view is updated there.
            if(result != null)mImageView.setImageDrawable(result);
        }
    }
    /**
     * Represents animation loop, that is performed inside <code>Runnable</code>
     */
    private class FramesSequenceAnimation implements Runnable{
        @Override
        public void run() {
            AppCompatImageView imageView = mSoftReferenceImageView.get();
            // A cleared soft reference ends the loop the same way stop() does.
            if(!mShouldRun || imageView == null){
                mIsRunning = false;
                if (mOnAnimationStoppedListener != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mOnAnimationStoppedListener.onAnimationStopped();
                        }
                    });

                return;
            }
            mIsRunning = true;

            AnimationFrame frame = getNext();
            if(frame != null) {
                GetImageDrawableTask task = new GetImageDrawableTask(imageView);
                task.execute(frame.getResourceId());

                mHandler.postDelayed(this, frame.getDuration());
            } else {
                // After the last frame the flag is cleared and the runnable reposted at once, so
                // the next run takes the stop branch and notifies the listener. mIndex = -1 lets a
                // later start() play from the first frame again.
                mShouldRun = false;
                mIndex = -1;
                mHandler.postDelayed(this, 0);
            }
        }
    }

    public interface OnAnimationStoppedListener {
        void onAnimationStopped();
    }
}
