/*
 * Draws a source bitmap, a semi-transparent mask bitmap over it and a stretched background image
 * onto a parent SurfaceView's surface, with zooming and panning. Surface creation on the parent's
 * holder triggers surfaceInitialize, which fits the image to the view, creates the mask once,
 * positions the image and draws. ScaleImage and TransImage only update scale and position fields,
 * so ReDraw must follow to show them. TransX and TransY map screen coordinates back to
 * source-bitmap pixels. The bitmap field must be set before the surface is created.
 */
package jp.gr.javaconf.mtech.SpaceEraserFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

public class NextSurfaceView extends SurfaceView implements Callback{
	public Context mycontext;
	public SurfaceView sv;			//親ビュー
	public SurfaceHolder holder;
	public Bitmap bitmap;		//表示する元画像
	public Bitmap bmp_back;
	public Bitmap bmp_msk;
	public Matrix matrix0;
	
	public float x = 0;
	public float y = 0;
	public float scale;	//拡大率
	public float mscale;	//画面に最大表示できる比率
	public int scalelevel;	//拡大レベル
	
	public int bmwidth;		//元画像幅(bitmap.getWidth())
	public int bmheight;		//元画像高(bitmap.getHeight())
	public int scbmwidth;	//拡大した画像幅
	public int scbmheight;	//拡大した画像高さ

	public int height;		//サーフェイスビューの高さ
	public int width;		//サーフェイスビューの幅

	public NextSurfaceView(Context context,SurfaceView _sv) {
		super(context);
		mycontext = context;
		sv = _sv;
		holder = sv.getHolder();
		// The holder is the parent's, so ReDraw locks and posts the parent's surface rather than
		// this view's own.
		holder.addCallback(this);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceInitialize();
	}

	public void surfaceInitialize(){
		//NextViewの幅を取得する
		width = sv.getWidth() - 72;
		height = sv.getHeight();
		///NextSurfaceで表示するビットマップイメージを算出する
		x = 0;
		y = 0;
		scale = 1;
		
		//画面最適サイズを算出する
		MachImageScale();
		// Only shrinks images that do not fit. For example, an area of 400x600 and an 800x600
		// bitmap give ratios 0.5 and 1, so mscale and scale become 0.5 and scbmwidth becomes 400.
		// An image that already fits stays at scale 1.
		if(mscale < 1)	scale = mscale;

		//拡大レベルを1に設定
		scalelevel = 1;
		
		bmwidth = bitmap.getWidth();
		bmheight = bitmap.getHeight();
		scbmwidth = (int)(scale * bmwidth);
		scbmheight = (int)(scale * bmheight);
		
		//マスキングビットマップを取得する
		if(bmp_msk == null){	//サーフェイスを作り直しても描いたマスクは残す
			// Same size as the source, so one matrix can draw both in register.
			bmp_msk = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Config.ARGB_4444);
			bmp_msk.eraseColor(Color.TRANSPARENT);	//マスキン初期化
		}

		//画像の表示位置を決める
		TransImage(x,y);
		
		//背景画像を画面全体に合わせてスケーリングする
		//Canvasの配置情報を格納する
		matrix0 = new Matrix();
		bmp_back = BitmapFactory.decodeResource(getResources(), R.drawable.washi4);
		matrix0.preScale((float)(width + 72) / (float)bmp_back.getWidth(), 
							(float)height / (float)bmp_back.getHeight());
		
		//View再描画
		ReDraw();
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	//再描画
	public void ReDraw(){
		Canvas canvas;
		canvas = holder.lockCanvas();
		if(canvas == null) return;	//サーフェイスがないときは描かない
		///背景画像を描画する
			canvas.drawBitmap(bmp_back,matrix0, null);
			///NextSurfaceViewに元画像+マスク概要画像を描画する
			//NextSurfaceメインの再描画
			Matrix matrixgaku = new Matrix();
			matrixgaku.preScale(scale,scale);
			// Scaling first and then translating makes x and y the screen position of the image's
			// top-left corner.
			matrixgaku.postTranslate(x,y);
			canvas.drawBitmap(bitmap, matrixgaku,null);
				
			//NextSurfaceViewマスク部の再描画
			Paint paintmsk = new Paint();
			// An alpha of 192 out of 255 lets the source show faintly through the mask.
			paintmsk.setAlpha(192);
			canvas.drawBitmap(bmp_msk, matrixgaku, paintmsk);
			
			//キャンバスをアンロックして描画する
			holder.unlockCanvasAndPost(canvas);
	}
	
	//画像がView全体に表示される拡大比率を計算する
	public void MachImageScale(){
		//画像幅の拡大比率をひとまず計算する
		float mscalex,mscaley;
		mscalex = (float)width/(float)bitmap.getWidth();
		mscaley = (float)height/(float)bitmap.getHeight();
		mscale  = (mscalex < mscaley)?mscalex:mscaley;
	}
	
	//拡大縮小表示関数
	public void ScaleImage(int flag){
		//画像を拡大する
		float scratio;
		
		//ひとまず拡大レベルを調整する
		scalelevel += flag;
		if(scalelevel < 1)	scalelevel = 1;
		// Keeps the level within 1 to 5, undoing a step that would pass 5.
		if(scalelevel > 5)	scalelevel -= flag;
		
		//拡大レベルから拡大率を計算する
		scratio = scale;	//暫定的に拡大前の拡大率を格納する
		// Each level doubles the scale. For example, mscale 0.5 at level 3 gives 2.
		if(mscale < 1)	scale = mscale * (float)Math.pow(2,scalelevel - 1);
		else scale = (float)Math.pow(2,scalelevel - 1);
		
		scratio = scale/scratio;
		//拡大縮小率が変化したら、ウィンドウ中央部を基準に画像の座標を移動させる
		x = ((x - width/2) * scratio) + width/2;
		y = ((y - height/2) * scratio) + height/2;
		
		scbmwidth = (int)(scale * bmwidth);
		scbmheight = (int)(scale * bmheight);
	}
	//表示画像の位置を決める
	public void TransImage(float _x,float _y){
		//画像位置を決める
		if(scbmwidth >	(width - 0)){
			//出力画像部分のX座標を決める
			if(_x > 0)	_x = 0;
			// Keeps the view covered. With width 400, scbmwidth 1000 and _x -700, the right edge
			// would be at 300, so x becomes -600.
			x = (_x + scbmwidth < 	width - 0)?(width - scbmwidth - 0):_x;
		}else{
			x = (width - scbmwidth)/2;
		}
		if(scbmheight > (height - 0)){
			//Y座標を決める
			if(_y > 0)	_y = 0;
			y = (_y + scbmheight < 	height - 0)?(height - scbmheight - 0):_y;
		}else{
			y = (height - scbmheight)/2;
		}
	}
	//X座標を元画像座標系に変換する
	public float TransX(float _x){
		// Inverts the drawing matrix and clamps the result to 0 through the bitmap width
		// inclusive.
		float orix = (_x - x)/scale;
		orix = (orix < 0)?0:orix;
		orix = (orix > (float)bitmap.getWidth())?(float)bitmap.getWidth():orix;
		return orix;
	}
	//Y座標を元画像座標系に変換する
	public float TransY(float _y){
		float oriy = (_y - y)/scale;
		oriy = (oriy < 0)?0:oriy;
		oriy = (oriy > (float)bitmap.getHeight())?(float)bitmap.getHeight():oriy;
		return oriy;
	}
}
