/*
 * Lets the user pick a gallery image, load it at a chosen reduced size, paint a mask over it with
 * two colored pens or an eraser, and run a native seam-carving routine that rewrites the image
 * pixels from that mask. The activity keeps the image and mask in a NextSurfaceView and drives it
 * from button clicks (zoom, pen, eraser, pan, run) and touch events. Integer flags carry the
 * state: motion_flag chooses panning or painting, pencil_flag the brush, enable_flag whether
 * buttons respond, and process_flag with filesave_flag gate saving and sharing. Saving writes a
 * numbered JPEG under an app folder on external storage and registers it with MediaStore, and
 * sharing sends that saved URI.
 */
package jp.gr.javaconf.mtech.SpaceEraserFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class NextActivity extends Activity implements View.OnClickListener{

	//---CONSTANT---//
	private final int MENU_ID1 = Menu.FIRST;
	private final int MENU_ID2 = Menu.FIRST + 1;
	private final int MENU_ID3 = Menu.FIRST + 2;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a picked image from a finished share.
	 */
	private final int REQUEST_PICK_IMAGE = 1;
	private final int REQUEST_SHARE_IMAGE = 2;
	private final int YET = 0;
    private final int DONE = 1;
    /**
     * Base name for saved files; it is replaced by the last path segment of the picked image's URI
     * string, so saves made before any pick are named DEFAULT_SE0001.jpg and so on.
     */
    private String OPENFILENAME = "DEFAULT";

    //---VARIABLE---//
	NextSurfaceView nextview;

	/**
	 * Scratch bitmap for each decode; it is copied or scaled into nextview and then recycled, so
	 * it must not be drawn after that.
	 */
	public Bitmap bmp_in;
	
	public Uri photoUri;
	public Uri savefileuri;

	ImageButton btn1, btn2, btn3, btn4, btnzd, btnzu;	

	/**
	 * Touch bookkeeping: dx/dy hold the last finger position, bx/by the nextview.x/y values read
	 * when a pan began, and x/y the pan result passed to TransImage.
	 */
	float dx=0,dy=0,bx=0,by=0,x,y;

	/**
	 * 1 means touches pan the image, 0 means they paint into the mask.
	 */
	private int motion_flag;
	/**
	 * 0 and 1 pick the magenta and green pens; 2 and 3 mean eraser, with the low bit remembering
	 * which pen to return to.
	 */
	private int pencil_flag;
	/**
	 * Buttons get click listeners only while this is 1; it is set after a successful pick or
	 * restored from saved state.
	 */
	private int enable_flag;
	
	/**
	 * 1 once an erase run has been started on the current image; Save and Share only show a toast
	 * otherwise.
	 */
	private int process_flag;
	/**
	 * 1 when the current result has already been written, so Save does not write a second file for
	 * it.
	 */
	private int filesave_flag;
	Paint paint_pen=new Paint();
	
	/**
	 * Path of the last saved JPEG, or the literal string "null" when there is none; onResume
	 * compares it and onActivityResult decodes it.
	 */
	public String ISfpath;
	private static final String APPLICATION_NAME = "SpaceEraser";
    /**
     * Evaluated once when the class loads: the external storage root followed by /SpaceEraser.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/" + APPLICATION_NAME;

	
	//ProgressDialogのフィールド
    private ProgressDialog mProgressDialog;
    
	//---JNI_SETTING---//	
	static {
		// Loads the native library behind the two native methods below; if it cannot be loaded,
		// class initialization fails.
		System.loadLibrary("seamcarving");
	}
	//special function
	public native void Seamcarvingjni(int[] buf, int w, int h, int mode);
	/**
	 * Both take a packed ARGB buffer of w*h ints; SeamCarvingTask calls SeamcarvingSetmskjni with
	 * the mask before Seamcarvingjni with the image and reads the result back from the same
	 * buffer.
	 */
	public native void SeamcarvingSetmskjni(int[] buf, int w, int h);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ImageManager", "onCreate");
		
		//Android設定********************************************************************************//
		setContentView(R.layout.next);

		//surfaceview親子設定
		SurfaceView NSV=(SurfaceView)this.findViewById(R.id.NextSurfaceView);
		// NextSurfaceView wraps the layout's SurfaceView and holds the displayed bitmap and mask
		// that the rest of this class reads and writes.
		nextview = new NextSurfaceView(this, NSV);
		
		//最初のbitmap
		bmp_in = BitmapFactory.decodeResource(getResources(), R.drawable.nextview_top3d);
		// copy with true gives a mutable bitmap, which drawing and setPixels need, so the decoded
		// original can be recycled at once.
		nextview.bitmap = bmp_in.copy(bmp_in.getConfig(), true);
		bmp_in.recycle();

		//btn
		btnzd=(ImageButton)findViewById(R.id.imageButtonZoomdown);
		btnzu=(ImageButton)findViewById(R.id.imageButtonZoomup);
		btn1=(ImageButton)findViewById(R.id.imageButton1);
		btn2=(ImageButton)findViewById(R.id.imageButton2);
		btn3=(ImageButton)findViewById(R.id.imageButton3);
		btn4=(ImageButton)findViewById(R.id.imageButton4);

		//flag
		motion_flag=1;//move
		pencil_flag=0;//pen
		enable_flag=0;//btn_disable
		ISfpath = "null";
		photoUri = null;
		
		process_flag=0;
		filesave_flag = 0;

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("ImageManager", "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ImageManager", "onResume");

//Android設定*//
		if(photoUri==null && ISfpath.equals("null")) enable_flag=0;
		
		// With neither a picked URI nor a saved path, enable_flag was forced to 0 above, so the
		// buttons stay without listeners; when enabled, each resume also disables zoom-out and
		// enables zoom-in.
		if (enable_flag==1){
			btnzd.setOnClickListener(this);
			btnzu.setOnClickListener(this);
			btn1.setOnClickListener(this);
			btn2.setOnClickListener(this);
			btn3.setOnClickListener(this);
			btn4.setOnClickListener(this);
			
			btnzd.setEnabled(false);
			btnzu.setEnabled(true);
			
			buttonImageUpdate();
		}
		else{
			// Without an image, any restored path is discarded.
			ISfpath="null";
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  
	  Log.d("Lifecycle","onSaveInstanceState()");
	  Log.d("Lifecycle",ISfpath);
	  // Only the saved path, the open file name and enable_flag survive recreation; the bitmaps,
	  // mask and other flags are not stored here.
	  outState.putString("SAVEFILENAME",ISfpath);
	  outState.putString("OPENFILENAME",OPENFILENAME);
	  outState.putInt("ENABLEFLAG",enable_flag);
	}

    /* このメソッドには保存しているアプリケーションの状態が渡される */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  Log.d("Lifecycle","onRestoreInstanceState()");

	  // Runs after onStart and before onResume, so the restored enable_flag decides whether
	  // onResume wires up the buttons.
	  ISfpath = savedInstanceState.getString("SAVEFILENAME");
	  OPENFILENAME= savedInstanceState.getString("OPENFILENAME");
	  enable_flag = savedInstanceState.getInt("ENABLEFLAG");
	}
	
	/**
	 * Width and height pair; both default to 1, which is what GetBitmapSizefromUri returns when
	 * the image cannot be read.
	 */
	public class ReturnXY{
		public int x=1, y=1;		

		ReturnXY(){}
	}

	@Override
	public  void onClick(View v){

		switch(v.getId()){

		case R.id.imageButtonZoomdown:

			// Each zoom step rescales, reapplies the current translation and redraws; zoom-out is
			// disabled once scalelevel reaches 1 and zoom-in once it reaches 5.
			nextview.ScaleImage(-1);
			nextview.TransImage( nextview.x, nextview.y );
			nextview.ReDraw();

			if(nextview.scalelevel==1) btnzd.setEnabled(false);			
			btnzu.setEnabled(true);		
			break;
		case R.id.imageButtonZoomup:
			nextview.ScaleImage(+1);
			nextview.TransImage( nextview.x, nextview.y );
			nextview.ReDraw();

			if(nextview.scalelevel==5) btnzu.setEnabled(false);
			btnzd.setEnabled(true);
			break;
		case R.id.imageButton1:

			// From paint mode this cycles the pen 0 to 1 to 0; from the eraser (2 or 3) or from
			// pan mode it only drops the eraser bit, e.g. pencil_flag 3 becomes 1, returning to
			// the last pen.
			if(motion_flag==0&&pencil_flag<2) pencil_flag++;
			pencil_flag%=2;
			motion_flag=0;
			break;
			
		case R.id.imageButton2:
			// The pen choice stays in the low bit: pencil_flag 0 becomes 2 and 1 becomes 3.
			motion_flag=0;
			//pencil_flag=2or3
			pencil_flag=pencil_flag%2+2;
			break;
			
		case R.id.imageButton3:

			motion_flag=1;
			break;
		case R.id.imageButton4:

			// The erase runs on a background thread, so these flags are set as soon as it starts,
			// and the new result counts as unsaved.
			SeamCarvingTask();
			process_flag=1;
			filesave_flag=0;
			break;
		default :
			break;
		}
		
		buttonImageUpdate();
	}

	/**
	 * Resets all three tool icons to their plain form, then highlights the active one: pen 1 or 2
	 * on button 1, the eraser on button 2 for pencil_flag 2 or 3, or the hand in pan mode.
	 */
	void buttonImageUpdate(){
		
		btn1.setImageResource(R.drawable.ic_menu_edit);
		btn2.setImageResource(R.drawable.ic_menu_del);
		btn3.setImageResource(R.drawable.ic_menu_hand);
		if(motion_flag==0){
			if(pencil_flag==0) btn1.setImageResource(R.drawable.ic_menu_edit1_);
			else if(pencil_flag==1) btn1.setImageResource(R.drawable.ic_menu_edit2_);
			else btn2.setImageResource(R.drawable.ic_menu_del1);
		}
		else{
			btn3.setImageResource(R.drawable.ic_menu_hand1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu){

		super.onCreateOptionsMenu (menu);

		(menu.add(Menu.NONE, MENU_ID1, 0, getString(R.string.menu_galley))).setIcon(R.drawable.ic_menu_gallery);		
		(menu.add(Menu.NONE, MENU_ID2, 1, getString(R.string.menu_save))).setIcon(R.drawable.ic_menu_save); 
		(menu.add(Menu.NONE, MENU_ID3, 2, getString(R.string.menu_share))).setIcon(R.drawable.ic_menu_share);

		return true;
	}

	// MenuCreate後に呼ばれるメソッド
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {

		super.onPrepareOptionsMenu (menu);

		return true;
	}

	public boolean onOptionsItemSelected (MenuItem item){
		switch (item.getItemId()) {

  
		case MENU_ID1:
        {
            // The chosen image comes back in onActivityResult under REQUEST_PICK_IMAGE.
            Intent intent = new Intent(Intent.ACTION_PICK);

            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
            break;
        }

		case MENU_ID2:
		{
			// Saves only an edited, not yet saved result; an edited result that is already saved
			// does nothing and shows no toast.
			if(process_flag==1 && filesave_flag==0){
            savefileuri = addImageAsApplication(getContentResolver(), nextview.bitmap);
            // A null URI means the file or MediaStore step failed; break skips setting
            // filesave_flag, so a later Save tries again.
            if(savefileuri==null){ Toast.makeText(this, "save failed", Toast.LENGTH_SHORT).show(); break; }
            filesave_flag =1;
            Toast.makeText(this, "save", Toast.LENGTH_SHORT).show();
			}
			else if(process_flag==0)Toast.makeText(this, "please edit", Toast.LENGTH_SHORT).show();
            break;
		}
            
		case MENU_ID3:
		{

			if(process_flag==1){
			  // Sharing needs a content URI, so an unsaved result is saved first; a failed save
			  // stops before the share intent is built.
			  if(filesave_flag==0){
                  savefileuri = addImageAsApplication(getContentResolver(), nextview.bitmap);
                  if(savefileuri==null){ Toast.makeText(this, "save failed", Toast.LENGTH_SHORT).show(); break; }
                  Toast.makeText(this, "save", Toast.LENGTH_SHORT).show();
                  filesave_flag=1;
			  }
              
              Intent sendIntent = new Intent(Intent.ACTION_SEND);

              sendIntent.setType("image/jpg");
              sendIntent.putExtra(Intent.EXTRA_STREAM, savefileuri);
              // The chooser is started for a result so onActivityResult can reload the saved file
              // afterwards; a missing handler is ignored.
              try{startActivityForResult(Intent.createChooser(sendIntent, "Select an application"), REQUEST_SHARE_IMAGE);}catch(ActivityNotFoundException e){}
          }
          else Toast.makeText(this, "please edit", Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  Log.d("ImageManager", "onActivityResult");
		  switch (requestCode) {
	        case REQUEST_PICK_IMAGE:
	            if (data != null) {
	                // The image is first loaded to fit 960x540 so a bitmap and mask exist; the
	                // size dialog then reloads it at the size the user picks. A failed load leaves
	                // the flags as they were.
	                photoUri = data.getData();
	                if(!OpenBitmapfromUri(photoUri,960,540)) break;
	                photoInputSizeDialog(photoUri);
	                
	                process_flag=0;
	                filesave_flag=0;
	                // A new image resets the edit and save state and turns the buttons on in the
	                // onResume that follows.
	                enable_flag=1;
	            }
	            break;
	        case REQUEST_SHARE_IMAGE:
	        	Log.d("Lifecycle",ISfpath);
	            // Reloads the saved JPEG into the view, so after sharing the display shows the
	            // file as stored.
	            bmp_in = BitmapFactory.decodeFile(ISfpath);
	            if(bmp_in == null) break;	//保存したファイルが読めなければ今の画像のまま
	            nextview.bitmap = bmp_in.copy(bmp_in.getConfig(), true);
	        	bmp_in.recycle();
	        	process_flag=1;
	        	filesave_flag=1;
	            break;
		  }
		  
	}
	
	/**
	 * Builds a label such as "854x480 (44%)": the target size and, as a whole percent, the smaller
	 * of the two axis ratios to the original. For 1920x1080, 85400/1920 gives 44 and 48000/1080
	 * gives 44.
	 */
	CharSequence outputCS(int scorix, int scoriy, int orisizex, int orisizey){
		int scalex=scorix*100/orisizex;
		int scaley=scoriy*100/orisizey;

		return String.valueOf(scorix)+"x"+
		String.valueOf(scoriy)+" "+
		"("+String.valueOf(Math.min(scalex,scaley))+"%)";
	}

	boolean photoInputSizeDialog(Uri photoUri){
		Log.d("dialog","start");

		// Decodes the full image only to read its size; on failure the size is 1x1.
		ReturnXY orisize=GetBitmapSizefromUri(photoUri);
		
		// Sides are compared by length, capped at 1600 and 900, then mapped back to width and
		// height: a 3000x2000 image gives scorix 1600 and scoriy 900.
		int longside0=Math.max(orisize.x, orisize.y);
		int shortside0=Math.min(orisize.x, orisize.y);
		
		int longside, shortside;
		if(longside0>1600){
			longside=1600;
		}
		else{
			longside=longside0;
		}
		if(shortside0>900){
			shortside=900;
		}
		else{
			shortside=shortside0;
		}

		int scorix, scoriy;
		if(longside0==orisize.x){
			scorix=longside;
			scoriy=shortside;
		}
		else{
			scorix=shortside;
			scoriy=longside;
		}
		
		final CharSequence[] items;
		
		// Choices depend on size: up to 320x240 only the capped original; up to 854x480 the
		// 320x240 preset plus the capped original; larger, both presets. For 3000x2000 the labels
		// are "320x240 (10%)" and "854x480 (24%)"; for 640x480, "320x240 (50%)" and "640x480
		// (100%)".
		if(longside0<=320&&shortside0<=240){
			items = new CharSequence[] {
					outputCS(longside,shortside,longside0,shortside0),
			};			
		}
		else if(longside0<=854&&shortside0<=480){
			items = new CharSequence[] {
					outputCS(320,240,longside0,shortside0),
					outputCS(longside,shortside,longside0,shortside0),
			};			
		}
		else{
			items = new CharSequence[] {
					outputCS(320,240,longside0,shortside0),
					outputCS(854,480,longside0,shortside0),
			};			
		}

		// Carries the URI and capped size into the click handler; a portrait size (width below
		// height) swaps the load bounds, e.g. 240x427 instead of 427x240.
		class myDIFOCL implements DialogInterface.OnClickListener{
			Uri photoUri; int orix, oriy;
			myDIFOCL(Uri _photoUri, int orisizex, int orisizey){
				photoUri=_photoUri;
				orix=orisizex;
				oriy=orisizey;
			}

			/**
			 * item is the list position; each branch reloads the image into its bounds, which also
			 * makes a new empty mask, then reinitializes the surface.
			 */
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) { Log.d("dialog","0");
				if(orix<oriy)OpenBitmapfromUri(photoUri,240,427);
				else OpenBitmapfromUri(photoUri,427,240);
				nextview.surfaceInitialize();
				}
				else if(item == 1) {Log.d("dialog","1");
				if(orix<oriy)OpenBitmapfromUri(photoUri,480,854);
				else OpenBitmapfromUri(photoUri,854,480);
				nextview.surfaceInitialize();
				} 
				else if(item == 2) {Log.d("dialog","2");
				OpenBitmapfromUri(photoUri,orix,oriy);
				nextview.surfaceInitialize();
				} 
			}
	    }
	
		myDIFOCL DifOCL=new myDIFOCL(photoUri, scorix, scoriy);
		
		new AlertDialog.Builder(this)
		.setTitle("Pick a input size")
		.setItems(items, DifOCL)
		.show();
		
		return true;
	}
	

		@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(motion_flag==1){
			// Pan: the finger and nextview.x/y are recorded on ACTION_DOWN, and each ACTION_MOVE
			// passes those values plus the finger's travel to TransImage. Down at (100,200) with
			// bx 10, then a move to (130,190), gives x = 40.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				dx = event.getX();
				dy = event.getY();
				bx = nextview.x;
				by = nextview.y;
			}
			else {
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					x = bx+event.getX()-dx;
					y = by+event.getY()-dy;
					nextview.TransImage(x, y);
					nextview.ReDraw();
				}
				else {
					if(event.getAction()==MotionEvent.ACTION_UP){
					}
				}
			}
		}
		else {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				dx = event.getX();
				dy = event.getY();
	            // SRC writes the paint color over the mask pixel instead of blending, so the
	            // eraser color 0 (fully transparent) really clears painted areas.
	            paint_pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	            if(pencil_flag==0) paint_pen.setColor(Color.argb(255, 255, 0, 255));
	            else if(pencil_flag==1) paint_pen.setColor(Color.argb(255, 0, 255, 0));
	            else paint_pen.setColor(0);
	            // Touch points go through TransX/TransY into mask coordinates; the 15-unit radius
	            // is divided by nextview.scale.
	            Canvas canvas = new Canvas(nextview.bmp_msk);
	            canvas.drawCircle(nextview.TransX(event.getX()), nextview.TransY(event.getY()),
	                    15/nextview.scale, paint_pen);
			}
			else{
				if(event.getAction()==MotionEvent.ACTION_MOVE){
		            Canvas canvas = new Canvas(nextview.bmp_msk);
		            canvas.drawCircle(nextview.TransX(event.getX()), nextview.TransY(event.getY()),
		                    15/nextview.scale, paint_pen);
		            paint_pen.setStrokeWidth(31/nextview.scale);
		            canvas.drawLine(
		            		nextview.TransX(dx), nextview.TransY(dy),
		            		nextview.TransX(event.getX()), nextview.TransY(event.getY()), paint_pen);
		            
					dx = event.getX();
					dy = event.getY();
		            nextview.ReDraw();
				}

			}
		}
		// Every event is reported as consumed.
		return true;
	}

///////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////
	
	public boolean OpenBitmapfromUri(Uri photoUri, int loadwidth, int loadheight){
		
		ContentResolver cr=getContentResolver();
		
		// A null URI loads nothing and still returns true; false comes only from
		// FileNotFoundException or IOException while reading.
		if (photoUri != null) {

			try{
				bmp_in = MediaStore.Images.Media.getBitmap(cr, photoUri);
				Matrix matrix = new Matrix();
			
				// The smaller ratio keeps the aspect ratio: 1000x2000 into 960x540 gives 0.96 and
				// 0.27, so scale 0.27 and about 270x540. Images already inside the bounds are
				// copied unchanged.
				if (bmp_in.getHeight()>loadheight||bmp_in.getWidth()>loadwidth){
					float scalex = (float)loadwidth/(float)bmp_in.getWidth();
					float scaley = (float)loadheight/(float)bmp_in.getHeight();
					float scale=scalex;
					if(!(scalex<scaley))scale=scaley;
					matrix.preScale(scale, scale);
					nextview.bitmap = Bitmap.createBitmap(bmp_in, 
							0, 0, bmp_in.getWidth(), bmp_in.getHeight(), 
							matrix, true);
				}
				else {
					nextview.bitmap = bmp_in.copy(bmp_in.getConfig(), true);
				}
			    // After the original is recycled, a new mask the size of the displayed bitmap
			    // replaces the old one, so earlier painting is dropped.
			    bmp_in.recycle();
			    //新しい画像のマスキングビットマップ
			    nextview.bmp_msk = Bitmap.createBitmap(nextview.bitmap.getWidth(), nextview.bitmap.getHeight(), Bitmap.Config.ARGB_4444);

			    // The name is the last segment of the URI string, e.g. a URI ending in /42 gives
			    // "42", the base of saved file names.
			    File ofile=new File(photoUri.toString());
			    OPENFILENAME=ofile.getName();
			    Log.d("ImageManager", OPENFILENAME+" load");
			}
			catch (FileNotFoundException e) {
	
				e.printStackTrace();
				return false;
			}
			catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	public ReturnXY GetBitmapSizefromUri(Uri photoUri){
		ContentResolver cr=getContentResolver();
		ReturnXY Rxy=new ReturnXY(); 
		if (photoUri != null) {

			try{
				// Reuses the bmp_in field and recycles it once width and height are read.
				bmp_in = MediaStore.Images.Media.getBitmap(cr, photoUri);
				Rxy.x=bmp_in.getWidth();
				Rxy.y=bmp_in.getHeight();
			    bmp_in.recycle();
			    
			    Log.d("ImageManager", OPENFILENAME+" getsize");
			}
			catch (FileNotFoundException e) {
	
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Rxy;
	}
///////////////////////////////////////////////////////////////////////
	public Uri addImageAsApplication(ContentResolver cr, Bitmap source){
		String directory = PATH;

		byte[] jpegData = null;
		OutputStream outputStream = null;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
				Log.d("ImageManager", dir.toString()+" create");
			}
			// Finds the first unused number: with OPENFILENAME "42" it tries 42_SE0001.jpg, then
			// 42_SE0002.jpg, and so on until a name does not exist.
			int fnum=1;
			DecimalFormat decimal= new DecimalFormat("0000");
			
			String filename="";
			String title="";
			File file = null;
			while(true){
				title=OPENFILENAME+"_SE"+decimal.format(fnum);
				filename=title+".jpg";
			    file = new File(directory, filename);
			    if (!file.exists()){
			      // An unused name that cannot be created still ends the loop, with outputStream
			      // left null.
			      if(file.createNewFile()){
			    	  outputStream = new FileOutputStream(file);
			    	  break;
			      }
			      else{
			    	  break;
			      }
			    }
			    fnum++;
			}

			try {
				// nothing is written when the file could not be created
				if (outputStream != null) {
					if (source != null) {
						// Quality 100 is the highest JPEG setting; the stream is closed in the
						// finally block below.
						source.compress(CompressFormat.JPEG, 100, outputStream);
					} else {
						outputStream.write(jpegData);
					}
				}
				// The path is recorded even when nothing was written; onActivityResult decodes it
				// after a share.
				ISfpath = file.getPath();
			} catch (IOException ex) {
				Log.w("ImageManager", ex);
				return null;
			}

			// The MediaStore row points DATA at the file just written and records its byte length;
			// the returned content URI is what sharing sends.
			ContentValues values = new ContentValues(7);
			values.put(Images.Media.TITLE, title);
			values.put(Images.Media.DISPLAY_NAME, filename);
			values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
			Log.d("ImageManager", String.valueOf(System.currentTimeMillis()));
			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			values.put(Images.ImageColumns.SIZE, file.length());
			values.put(Images.ImageColumns.DATA, directory + "/" + filename);
			
			return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (IOException ex) {
			Log.w("ImageManager", ex);
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
	}
	
///////////////////////////////////////////////////////////////////////
	
	void SeamCarvingTask(){
        // The spinner stays up while the erase runs off the UI thread; run() dismisses it at the
        // end.
        mProgressDialog = new ProgressDialog(NextActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("Erasing");
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);	//消去中は画像とマスクに触らせない
        mProgressDialog.show();
        
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// One int buffer of bmwidth*bmheight pixels is used twice: first filled with the
				// mask for SeamcarvingSetmskjni, then overwritten with the image, processed in
				// place by Seamcarvingjni with mode 2 and written back.
				int bmw = nextview.bmwidth;
				int bmh = nextview.bmheight;
				
				int[] orgImage = new int[bmw*bmh];

		    	//SeamCarving処理　組み込み
		        nextview.bmp_msk.getPixels(orgImage, 0, bmw, 0, 0, bmw, bmh);//Buffer
		        SeamcarvingSetmskjni(orgImage,bmw,bmh);
		        nextview.bitmap.getPixels(orgImage, 0, bmw, 0, 0, bmw, bmh);//Buffer
		        Seamcarvingjni(orgImage,bmw,bmh,2);
		        nextview.bitmap.setPixels(orgImage, 0, bmw, 0, 0, bmw, bmh);
		        orgImage=null;
		        // The mask is cleared afterwards so the next erase starts from an empty mask.
		        nextview.bmp_msk.eraseColor(Color.TRANSPARENT);
		        nextview.ReDraw();
		        //----------------------
		        
		        mProgressDialog.dismiss();
			}
		}).start();
	}

}
