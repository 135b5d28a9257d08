/*
 * Loads the picture named by the launching intent, downsampled to bound its size, into the nested
 * CropView. CropView fits the picture to the view, keeps a crop box that the user drags or
 * resizes, and cuts that box out of the bitmap. setContentView reads mLayoutId, so a subclass must
 * assign it before calling super.onCreate. Saving crops on the UI thread, then runs saveOutput and
 * handlerAfterCrop on a new thread, and a progress dialog stays up until mHandler posts its
 * dismissal back.
 */
package com.yw.store.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.yw.store.R;

/**
 * 图片裁剪界面：extras "image-path"、"aspectX"/"aspectY"（裁剪比例）、"scale" 与 "outputX"/"outputY"（输出尺寸）。
 * 子类给出 mLayoutId（须含 crop_image）并处理裁剪结果。
 */
public abstract class CropImage extends Activity {
	protected int mLayoutId;
	/**
	 * String resource shown as the progress dialog's message while saving.
	 */
	protected int mStringResId;
	protected String mImagePath;
	/**
	 * Made while the activity is constructed, on the main thread, so runnables posted to it from
	 * the save thread run on the UI thread.
	 */
	protected Handler mHandler = new Handler();

	private CropView mCropView;
	/**
	 * When false, outputX and outputY are ignored and the crop keeps its source pixel size.
	 */
	private boolean mScale;
	private int mOutputX, mOutputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		Intent intent = getIntent();
		mImagePath = intent.getStringExtra("image-path");
		mScale = intent.getBooleanExtra("scale", false);
		mOutputX = intent.getIntExtra("outputX", 0);
		mOutputY = intent.getIntExtra("outputY", 0);
		// A null path or an undecodable file ends the activity before the crop view is looked up,
		// so reset and onSaveClicked must not be reached in that case.
		Bitmap bitmap = loadBitmap(mImagePath);
		if (bitmap == null) {
			finish();
			return;
		}
		mCropView = (CropView) findViewById(R.id.crop_image);
		// An aspect of 0 on either side leaves the crop box free-form; see CropView.reset.
		mCropView.setImage(bitmap, intent.getIntExtra("aspectX", 0),
				intent.getIntExtra("aspectY", 0));
		initOnCreate();
	}

	private Bitmap loadBitmap(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the image size; the second pass decodes the pixels with the
		// sample size found here.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The limit is twice the longer screen side. Example: a 1080x1920 screen gives 3840, so an
		// 8000x6000 photo tries 8000/2 = 4000 (too big), then 8000/4 = 2000, and ends with
		// inSampleSize 4.
		int max = 2 * Math.max(dm.widthPixels, dm.heightPixels);
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > max) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	protected void initOnCreate() {
	}

	/** 保存裁剪结果，在后台线程调用 */
	protected abstract void saveOutput(Bitmap bitmap);

	/** 保存之后在同一后台线程调用 */
	protected abstract void handlerAfterCrop(Bitmap bitmap);

	protected void reset() {
		mCropView.reset();
	}

	protected void onSaveClicked() {
		// Even with scale on, an output side of 0 means that side keeps the cropped pixel size.
		final Bitmap bitmap = mScale ? mCropView.crop(mOutputX, mOutputY)
				: mCropView.crop(0, 0);
		// Indeterminate and not cancelable, so the user waits until the posted dismissal runs.
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				getString(mStringResId), true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					saveOutput(bitmap);
					handlerAfterCrop(bitmap);
				} finally {
					// Inside finally, so the dialog goes away even when saving throws; it is
					// posted because the dialog belongs to the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/** 显示图片与裁剪框：拖动框内移动，拖动右下角缩放 */
	public static class CropView extends View {
		private Bitmap mBitmap;
		/**
		 * Maps bitmap pixels to view coordinates; crop inverts it to go back.
		 */
		private final Matrix mMatrix = new Matrix();
		/**
		 * Where the bitmap is drawn, in view coordinates; the crop box is kept inside it.
		 */
		private final RectF mImageRect = new RectF();
		private final RectF mCropRect = new RectF();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int mAspectX, mAspectY;
		private float mLastX, mLastY;
		private int mMode; // 0 无，1 移动，2 缩放
		/**
		 * 24dp: the reach around the bottom-right corner that starts a resize, and half the
		 * smallest allowed box side.
		 */
		private final float mTouchSize;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mTouchSize = 24 * getResources().getDisplayMetrics().density;
		}

		void setImage(Bitmap bitmap, int aspectX, int aspectY) {
			mBitmap = bitmap;
			mAspectX = aspectX;
			mAspectY = aspectY;
			fitImage();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			fitImage();
		}

		/**
		 * Called from both setImage and onSizeChanged because either may come first; the call that
		 * lacks the bitmap or a laid-out width returns early.
		 */
		private void fitImage() {
			if (mBitmap == null || getWidth() == 0) {
				return;
			}
			mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			// CENTER scales uniformly and centers, so empty bands can remain beside mImageRect.
			mMatrix.setRectToRect(mImageRect, new RectF(0, 0, getWidth(), getHeight()),
					Matrix.ScaleToFit.CENTER);
			mMatrix.mapRect(mImageRect);
			// Any size change discards the user's crop box.
			reset();
		}

		/** 裁剪框恢复为居中、按比例的最大框 */
		void reset() {
			float w = mImageRect.width();
			float h = mImageRect.height();
			if (mAspectX > 0 && mAspectY > 0) {
				// Example: a 800x600 image rect with aspect 1:1 gives 800 > 600, so w becomes 600
				// and the box is 600x600, centered.
				if (w * mAspectY > h * mAspectX) {
					w = h * mAspectX / mAspectY;
				} else {
					h = w * mAspectY / mAspectX;
				}
			}
			float cx = mImageRect.centerX();
			float cy = mImageRect.centerY();
			mCropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
			invalidate();
		}

		/** 按裁剪框截取原图，输出宽高为 0 时保持截取大小 */
		Bitmap crop(int outX, int outY) {
			Matrix inverse = new Matrix();
			// Maps the box back to bitmap pixels; rounding can push it a pixel outside the bitmap,
			// which intersect trims.
			mMatrix.invert(inverse);
			RectF src = new RectF(mCropRect);
			inverse.mapRect(src);
			Rect r = new Rect();
			src.round(r);
			r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			// Example: outX 200, outY 0 and a 400x300 source give a 200x300 result, stretched per
			// axis rather than kept to ratio.
			int w = outX > 0 ? outX : r.width();
			int h = outY > 0 ? outY : r.height();
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			new Canvas(b).drawBitmap(mBitmap, r, new Rect(0, 0, w, h),
					new Paint(Paint.FILTER_BITMAP_FLAG));
			return b;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The corner test comes first, so a press near the corner resizes even though it
				// is also inside the box.
				if (Math.abs(x - mCropRect.right) < mTouchSize
						&& Math.abs(y - mCropRect.bottom) < mTouchSize) {
					mMode = 2;
				} else if (mCropRect.contains(x, y)) {
					mMode = 1;
				} else {
					mMode = 0;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == 1) {
					// dx is clamped so the box stops at the image edges: it can go left only as
					// far as the image's left side and right only until its right side meets the
					// image's.
					float dx = Math.max(mImageRect.left - mCropRect.left,
							Math.min(x - mLastX, mImageRect.right - mCropRect.right));
					float dy = Math.max(mImageRect.top - mCropRect.top,
							Math.min(y - mLastY, mImageRect.bottom - mCropRect.bottom));
					mCropRect.offset(dx, dy);
				} else if (mMode == 2) {
					resizeTo(x, y);
				}
				invalidate();
				break;
			// UP, CANCEL and any other action end the drag.
			default:
				mMode = 0;
				break;
			}
			// Recorded on every event, DOWN included, so the first MOVE delta is measured from the
			// press point.
			mLastX = x;
			mLastY = y;
			return true;
		}

		private void resizeTo(float x, float y) {
			float min = 2 * mTouchSize;
			// Left and top stay fixed; right and bottom follow the finger, capped at the image
			// edges and never under 2 * mTouchSize.
			float w = Math.max(min, Math.min(x, mImageRect.right) - mCropRect.left);
			float h = Math.max(min, Math.min(y, mImageRect.bottom) - mCropRect.top);
			if (mAspectX > 0 && mAspectY > 0) {
				// With an aspect, the width is also capped so the derived height cannot pass the
				// image bottom. Example: aspect 4:3 with 300px below the box top allows w up to
				// 400, then h = w * 3 / 4.
				w = Math.min(w, (mImageRect.bottom - mCropRect.top) * mAspectX / mAspectY);
				h = w * mAspectY / mAspectX;
			}
			mCropRect.right = mCropRect.left + w;
			mCropRect.bottom = mCropRect.top + h;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBitmap, mMatrix, null);
			RectF img = mImageRect;
			RectF c = mCropRect;
			mPaint.setStyle(Paint.Style.FILL);
			// Dims the image outside the box with four bands: full-width bands above and below it,
			// then left and right bands level with it.
			mPaint.setColor(0x99000000);
			canvas.drawRect(img.left, img.top, img.right, c.top, mPaint);
			canvas.drawRect(img.left, c.bottom, img.right, img.bottom, mPaint);
			canvas.drawRect(img.left, c.top, c.left, c.bottom, mPaint);
			canvas.drawRect(c.right, c.top, img.right, c.bottom, mPaint);
			mPaint.setColor(0xFFFFFFFF);
			// The dot marks the corner that starts a resize.
			canvas.drawCircle(c.right, c.bottom, mTouchSize / 3, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			canvas.drawRect(c, mPaint);
		}
	}
}
