/*
 * Runs an animated live wallpaper: a background that scrolls with device pitch, two drifting cloud
 * images, a date line, an optional compass ring and an analog clock whose face tilts in
 * perspective with device roll. onSensorChanged stores orientation values in fields that
 * drawPattern reads on every frame. Four string preferences pick integer modes through resource
 * arrays, and all four are reread whenever any preference changes. drawFrame reposts itself every
 * 20 ms while the wallpaper is visible, and visibility changes start or stop both that loop and
 * the sensor listener.
 */
package com.lordalor.ac;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.Calendar;

public  class Vita extends WallpaperService {

	public static final String SHARED_PREFS_NAME = "mon_settings";

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new TestPatternEngine();
	}
	/**
	 * Engine that owns the bitmaps, the sensor registration and the preference listener for one
	 * wallpaper instance, and holds all per-frame animation state.
	 */
	class TestPatternEngine extends Engine
	implements SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener  { 
        private final Handler mHandler = new Handler();
        private final Runnable mDrawPattern = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
         private boolean mVisible;
         private SensorManager sensorManager;
         private Sensor sensor;
         private int bs;
         private int co;
         /**
          * ypp is the vertical draw offset of the scrolling background and is always zero or
          * negative after the wrap checks in drawPattern.
          */
         private int sensorDelay = SensorManager.SENSOR_DELAY_FASTEST, ypp = 0; 
         /**
          * Orientation sensor values: km is azimuth (values[0]), ym is pitch (values[1]) and xm is
          * roll (values[2]), all in degrees.
          */
         private float km, xm, ym;
         private Matrix mMatrix = new Matrix();
         private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         /**
          * gw is twice the screen width in pixels and is only compared against fixed widths to
          * choose scafac.
          */
         private int gw = getResources().getDisplayMetrics().widthPixels * 2;
         private int gh = getResources().getDisplayMetrics().heightPixels;
         private float scafac = 1f;
         private int densityDpi = getResources().getDisplayMetrics().densityDpi;
         private Bitmap bg, bg0, bg1, cl, b, b0;
         /**
          * Width and Height are taken from bg0 and serve as the layout area for centering, cloud
          * wrapping and background scrolling.
          */
         private int Width, Height;
         private float clx, clx1, cly, cly1;
         float xmt=0.0f;
         PathEffect mEffects = new PathEffect();
         private int tt;
         private int cl0;
         private SharedPreferences mPrefs;
		TestPatternEngine() { 
		    
			sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); 	
	bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
    bg0 = BitmapFactory.decodeResource(getResources(), R.drawable.bg0);
    bg1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
    cl = BitmapFactory.decodeResource(getResources(), R.drawable.cl);
    b = BitmapFactory.decodeResource(getResources(), R.drawable.b);
    b0 = BitmapFactory.decodeResource(getResources(), R.drawable.b0);
 	Width=bg0.getWidth();
	Height=bg0.getHeight();
 
	// Each cloud starts horizontally centered over bg0, plus a random shift of 0 to 100; one
	// starts just above the top edge and the other at the bottom edge.
	clx= -(cl.getWidth()-bg0.getWidth()) / 2 +(float)Math.random()*100;
	clx1= -(cl.getWidth() - bg0.getWidth()) / 2+(float)Math.random()*100;
	cly = -cl.getHeight();
	cly1 = Height;
	// Example: a 720-pixel-wide screen gives gw 1440 and scafac 1.5, and an 800-pixel one gives
	// 1.67; any width not listed keeps scale 1.
	if(gw==1440) scafac=1.5f;
	if(gw==1600) scafac=1.67f;
	if(densityDpi==DisplayMetrics.DENSITY_MEDIUM) {if(gw==960) scafac=1.5f;}
	
	sensorManager.registerListener(this, sensor,sensorDelay);
	
        mPrefs = Vita.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        // Calling the listener by hand with a null key loads the initial modes before the first
        // frame.
        onSharedPreferenceChanged(mPrefs, null);
}
    
		/**
		 * The key argument is ignored, so every change rereads all four settings; missing values
		 * fall back to the bg0, bs0, cl0 and tt0 arrays.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		String bg = prefs.getString("mon_settings", "bg0" );
		String bs = prefs.getString("mon_bs", "bs0");
	    String cl = prefs.getString("mon_cl", "cl0");
	    String tt = prefs.getString("mon_tt", "tt0");

		readbg(bg);
		readbs(bs);
		readcl(cl);
		readtt(tt);
	}
		
		/**
		 * Each read method appends "num" to the setting, for example "bg0" becomes "bg0num", finds
		 * that array resource by name and parses the first space-separated token of its first item
		 * as the mode. An unknown name gives identifier 0, for which getStringArray throws. This
		 * one stores its result in co.
		 */
		public  void readbg(String bg) {
			int bgn =getResources().getIdentifier(bg+"num","array",getPackageName());
			String[] p=getResources().getStringArray(bgn);
			 String[] coord=p[0].split(" ");
			 co=Integer.parseInt(coord[0]);
		}
		
		public  void readtt(String tt) {
			int ttn =getResources().getIdentifier(tt+"num","array",getPackageName());
			String[] p=getResources().getStringArray(ttn);
			 String[] coord=p[0].split(" ");
			 this.tt=Integer.parseInt(coord[0]);
		}
		
		public  void readbs(String bs) {
			int bsn =getResources().getIdentifier(bs+"num","array",getPackageName());
			String[] p=getResources().getStringArray(bsn);
			 String[] coord=p[0].split(" ");
			 this.bs=Integer.parseInt(coord[0]);
		}
		
		public  void readcl(String cl) {
			int cln =getResources().getIdentifier(cl+"num","array",getPackageName());
			String[] p=getResources().getStringArray(cln);
			 String[] coord=p[0].split(" ");
			 this.cl0=Integer.parseInt(coord[0]);
		}
       

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
        bg=null;
        bg0=null;
        bg1=null;
        cl=null;
        b=null;
        b0=null;
            super.onDestroy();
            mHandler.removeCallbacks(mDrawPattern);

        sensorManager.unregisterListener(this);
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
               }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The draw loop and the sensor run only while visible; drawFrame reposts itself only
            // when mVisible is true, so it must be set before the call.
            mVisible = visible;
            if (visible) {
                drawFrame();
                sensorManager.registerListener(this, sensor,sensorDelay);
            } else {
                mHandler.removeCallbacks(mDrawPattern);
                sensorManager.unregisterListener(this);
            }
        }

        /**
         * Surface and offset changes redraw at once; drawFrame removes any pending callback first,
         * so this does not start a second loop.
         */
        public void onSurfaceChanged(SurfaceHolder mHolder, int format, int width, int height) {
             drawFrame();
        }

        public void onSurfaceCreated(SurfaceHolder mHolder) {
        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {
        	bg.recycle();
			bg0.recycle();
			bg1.recycle();
			cl.recycle();
			b.recycle();
			b0.recycle();
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(mDrawPattern);
            sensorManager.unregisterListener(this);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            drawFrame();
        }

        /**
         * Synchronized on the engine so the three values are written together.
         */
        public void onSensorChanged(SensorEvent event) {
    		synchronized (this) { 
    			switch(event.sensor.getType()){
    			case Sensor.TYPE_ORIENTATION: 
    				km=event.values[0]; 
    				xm=event.values[2];
    				ym=event.values[1];
    				break; 
    			} 
    		} 
    	} 
    	public void onAccuracyChanged(Sensor sensor){} 


        /*
         * Draw one frame of the animation. This method gets called repeatedly
         * by posting a delayed Runnable.
         */
        void drawFrame() {
            // The canvas is posted in finally so the surface stays unlocked even if drawing
            // throws.
            final SurfaceHolder mHolder = getSurfaceHolder();

            Canvas c = null;
            try {
                c = mHolder.lockCanvas();
                if (c != null) {
                    drawPattern(c);

                }
            } finally {
                if (c != null) {
                    mHolder.unlockCanvasAndPost(c);
                }
            }
            // Reschedule the next redraw
            mHandler.removeCallbacks(mDrawPattern);
            // Only one pending redraw exists at a time; 20 ms gives about 50 frames per second.
            if (mVisible) {
                mHandler.postDelayed(mDrawPattern,20);
            }
        }
	

	void drawPattern(Canvas c) { 
		c.save();
		
		c.scale(scafac, scafac);
	
		// With bs 0 the tall background scrolls 5 pixels per frame while pitch is in one of four
		// tilt bands; pitch within 5 degrees of 0, ±90 or ±180 leaves it still.
		if(bs==0){
		if(ym>=-85 && ym<=-5) ypp-=5;
		else if(ym<=-95 && ym>=-175) ypp+=5;
		else if(ym>=5 && ym<=85) ypp-=5;
		else if(ym>=95 && ym<=175) ypp+=5;		
		// Scrolling past either end jumps ypp to a fixed offset so the scroll repeats instead of
		// stopping.
		if(ypp>=1)ypp=-1599;
		else if(ypp<=-(bg.getHeight()-Height))ypp=-387;
		c.drawBitmap(bg, 0, ypp, null); 
		}
		else c.drawBitmap(bg1, 0, 0, null);
	
	if(cl0==0){
		c.drawBitmap(cl, clx, cly, null);
		c.drawBitmap(cl, clx1, cly1, null);
	
		// Roll of at least 5 degrees either way pushes both clouds sideways, the second at two
		// thirds the speed: roll 9 moves clx by 9 and clx1 by 6. Both also drift 2 pixels a frame
		// vertically, in opposite directions.
		if (xm>=5)
		{
		clx += xm;
		clx1 += xm / 3 * 2;
		}else  if (xm<=-5){
		clx += xm;
		clx1 += (xm / 3) * 2;
		}
		cly += 2;
		cly1 -= 2;
	
	// A cloud leaving one side of the layout area reappears just outside the opposite side.
	if (clx + cl.getWidth() <= 0){clx = Width;}
	else if (clx >= Width) {clx = -cl.getWidth(); }
	if (clx1 + cl.getWidth() <= 0){clx1 = Width;} 
	else if (clx1 >= Width) {clx1 = -cl.getWidth(); }
	if (cly >= Height) {cly = -cl.getHeight();}
	if (cly1 + cl.getHeight() <= 0) cly1 = Height;
	}
	
	Calendar cc = Calendar.getInstance();
	int ch = cc.get(Calendar.HOUR_OF_DAY); 
	int cm = cc.get(Calendar.MINUTE); 
	int cs = cc.get(Calendar.SECOND); 
	int  ww = cc.get(Calendar.DAY_OF_WEEK);
	int day = cc.get(Calendar.DAY_OF_MONTH);
	int mm = cc.get(Calendar.MONTH);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 of wt is unused; MONTH runs from 0,
		// indexing mt directly.
		String[] wt =  {	"","Sunday","Monday","Tuesday","Wednesday", 
					 "Thursday","Friday","Saturday"	};
		String[] mt =  {	"JAN","FEB","MAR","APR","MAY",
			"JUN","JUL","AUG","SEP","OCT","NOV","DEC","DEC"	};
		mPaint.setStyle(Style.STROKE);
		c.translate(Width / 2, Height / 2);
		if(Width<400) c.scale(.67f, .67f);
		mPaint.setPathEffect(null);
		mPaint.setStyle(Style.FILL);
	   	mPaint.setColor(0xFF285E90);
		mPaint.setTextSize(40);
		mPaint.setTextAlign(Align.CENTER);
		 // The date is drawn in dark blue, then in white 2 pixels up and left, giving a drop
		 // shadow.
		 c.drawText(mt[mm]+" "+day+", "+wt[ww], 0, -240, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		c.drawText(mt[mm]+" "+day+", "+wt[ww], -2, -242, mPaint);
		c.restore();
		c.save();
		c.scale(scafac, scafac);
		c.translate(Width / 2, Height / 2);
		// The tilt maps a 200-unit square onto a quadrilateral skewed by xx = roll / 5. Roll 25
		// gives xx 5, so the right edge spans -95 to 95 while the left spans -105 to 105, making a
		// perspective tilt; the face is also shifted sideways by the roll.
		float xx = xm / 5;
		float[] src = {    -100f, -100f,    100f, -100f,    100f, 100f,    -100f, 100f,    };
		
		float[] dst = {	  
				-100f - xx, -100f-xx,       100f -xx, -100f+xx,
				100f - xx, 100f - xx,       -100f - xx , 100f + xx,   
		};
		
		
		if(tt==0){
		mMatrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
					c.concat(mMatrix);
		        c.translate(xm, 0);
		}

		/*hour,minute,second*/
		mPaint.setStrokeCap(Cap.ROUND);
		 
	   if (co==0){	
		c.drawBitmap(b0, -b0.getWidth() / 2,  -b0.getHeight() / 2, null); 
		// The compass ring is rotated by minus (azimuth + 90) so its red pointer, drawn along +x,
		// turns against the heading.
		float kkm=km+90;
		
		if(Width<400) c.scale(.67f, .67f);
		Path pn = new Path();
		Path pn1 = new Path();
		Path pk = new Path();	
		// Fine ticks go every degree from 5 to 355, except within one degree of 90, 180 and 270,
		// where pn1 draws the three cardinal marks; pk draws the pointer at 0.
		for (int vn=5; vn < 356;vn++){
		  if(vn!=89&&vn!=90&&vn!=91&&vn!=179&&vn!=180&&vn!=181&&vn!=269&&vn!=270&&vn!=271){
			  float xh = (float) Math.cos(vn*Math.PI/180) *190;
			  float yh =  (float) Math.sin(vn*Math.PI/180) *190;			
			  float xh1 = (float) Math.cos(vn*Math.PI/180) *208;
	    	  float yh1 =  (float) Math.sin(vn*Math.PI/180) *208;
			  pn.moveTo(xh, yh);
			  pn.lineTo(xh1, yh1);
		}}
		
	   pn1.moveTo(0, -190);
	   pn1.lineTo(0, -208);
	   pn1.moveTo(0, 190);
	   pn1.lineTo(0, 208);
	   pn1.moveTo(-190, 0);
	   pn1.lineTo(-208, 0);
		pk.moveTo(209,0);
		pk.lineTo(188,8);
		pk.lineTo(195,0);
	    pk.lineTo(188,-8);
		
		mPaint.setColor(0xFF8697A6);
		c.rotate(-kkm);
					mPaint.setColor(0xFF8697A6);
					mPaint.setStyle(Style.STROKE);
					c.drawPath(pn,mPaint);
					mPaint.setColor(0xFFFF0000);
					mPaint.setStyle(Style.FILL);
					c.drawPath(pk,mPaint);
					mPaint.setStyle(Style.STROKE);
					c.drawPath(pn1,mPaint);
					c.rotate(kkm);
		
	   }
		c.restore();
		 c.save();
		c.scale(scafac, scafac);
		c.translate(Width / 2, Height / 2);
		if(tt==0){
		mMatrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
					c.concat(mMatrix);
		         c.translate(xm, 0); 
		}
        
        	if(Width<400) c.scale(.67f, .67f);
		Path p = new Path();
         // Hour ticks are placed for v 1 to 11, that is 1 to 11 o'clock; the filled circle at (0,
         // -165) marks 12.
         for(int v=1;v<12;v++){
    	  float xh =  (float) Math.cos((v*30-90)*Math.PI/180) *170;
		  float yh =  (float) Math.sin((v*30-90)*Math.PI/180) *170;	
		  float xh1 =  (float) Math.cos((v*30-90)*Math.PI/180) *160;
		  float yh1 =  (float) Math.sin((v*30-90)*Math.PI/180) *160;	
		  p.moveTo(xh, yh);
		  p.lineTo(xh1, yh1);
         }
         	// Ticks and hands are drawn several times in dark blue, each copy shifted by a small
         	// step (xx / 10 when tilting), then once in white on top, building a raised 3D edge.
         	mPaint.setColor(0xFF285E90);
		    mPaint.setStrokeWidth(4);
		  /*刻度*/
         for(int cf=0;cf<2;cf++){
             mPaint.setStyle(Style.STROKE);   	
        	c.drawPath(p, mPaint);
        	mPaint.setStyle(Style.FILL);
        	c.drawCircle(0,-165,8,mPaint);
        	if(tt==0) c.translate(xx/10, -1);
            else c.translate(0.4f, -1);
         }
            mPaint.setColor(0xFFFFFFFF);
        	c.drawCircle(0,-165,8,mPaint);
        	 mPaint.setStyle(Style.STROKE);
          	c.drawPath(p, mPaint);
        	
		Path p1=new Path();
		Path p2=new Path();
		Path p3=new Path();
		p1.moveTo(0,5);//hour

		p1.lineTo(0, -80);
		
		
		p2.moveTo(0, 8);//minute
		p2.lineTo(0, -125);

		p3.moveTo(0,12);//second
		p3.lineTo(0, -160);
		// Hand angles in degrees clockwise from 12: at 10:30:20, hr is 10*30 + 30*0.5 = 315, mr is
		// 30*6 + 20*0.1 = 182 and sr is 120.
		float mr=cm*6+cs*0.1f;
		float sr=cs*6;
		float hr;
		if(ch<12)hr=ch*30+cm*0.5f;
		else hr=(ch-12)*30+cm*0.5f;
		
		mPaint.setStrokeWidth(14);	
		mPaint.setColor(0xFF285E90);
		for(int cf=0;cf<8;cf++){
			c.rotate(hr);
			c.drawPath(p1, mPaint);
			c.rotate(-hr);
			if(tt==0)c.translate(xx/10, -1);
            else c.translate(0.4f, -1);
        }
		mPaint.setColor(0xFFFFFFFF);
		c.rotate(hr);
		c.drawPath(p1, mPaint);
		c.rotate(-hr);
		
		mPaint.setColor(0xFF285E90);
		mPaint.setStrokeWidth(8);
		for(int cf=0;cf<4;cf++){
			c.rotate(mr);
				c.drawPath(p2, mPaint);
			c.rotate(-mr);
			if(tt==0)c.translate(xx/10, -1);
            else c.translate(0.4f, -1);
        }
        mPaint.setColor(0xFFFFFFFF);
    c.rotate(mr);
	c.drawPath(p2, mPaint);
	c.rotate(-mr);
		
		c.rotate(sr);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStrokeWidth(2);
		c.drawPath(p3, mPaint);
		c.rotate(-sr);
		
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(0xFF285E90);
		c.drawCircle(0,0,3,mPaint);
		
		// The center cap gets the same shifted dark copy and white top as the hands.
		if(tt==0)c.translate(xx/10, -2);
		    else c.translate(0.4f, -2);
    	mPaint.setColor(0xFFFFFFFF);
		c.drawCircle(0,0,3,mPaint);
		c.translate(0, 14);
		
		 /* 大背景
		 * 
		 */
		c.restore();
		 c.save();
		c.scale(scafac, scafac);
		c.translate(Width / 2, Height / 2);
		  	
		// This layer always applies the tilt, whatever tt is, and draws the overlay bitmap b only
		// when co is nonzero, the mode in which the compass is hidden.
		mMatrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
					c.concat(mMatrix);
		         c.translate(xm, 0); 
		 if (co!=0) c.drawBitmap(b, -b.getWidth() / 2,  -b.getHeight() / 2, mPaint); 
    
		c.restore();
	}
      public void onAccuracyChanged(Sensor sensor, int accuracy) { } 
	}
}
