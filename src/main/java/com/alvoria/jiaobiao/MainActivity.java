/*
 * Lets the user compose a picture with an overlay, which is either a drawable or up to three typed
 * characters, and then save or share the result. Two grid pages in a ViewPager pick the picture
 * and the overlay. getBitmap renders the whole _canvas view, and save, the QQ avatar and QQ share
 * actions and the WeChat friend share all build on it. _imageName and _subscriptName hold the
 * current choices for analytics events and survive recreation through onSaveInstanceState. Every
 * menu, guide and result dialog is shown through popup, which reuses one full-screen PopupWindow.
 */
package com.alvoria.jiaobiao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.connect.avatar.QQAvatar;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends BaseActivity{
	
	private Tencent _tencent;
	/**
	 * Held statically, so the registered WeChat API object stays reachable after the activity that
	 * created it is recreated.
	 */
	public static IWXAPI api;
	
	private View _canvas;
	private CropImageView _cropImageView;
	private EditText _editText;
	private ImageView _imageView;
	private PopupWindow _popupWindow;
	private ArrayList<View> _pages = new ArrayList<View>();
	private BaseUiListener _listener = new BaseUiListener(); 
	/**
	 * Static so the capture path outlives a recreation of the activity while the camera app is in
	 * front; onActivityResult reads it for request code 1.
	 */
	private static String _cameraPath;
	/**
	 * Static for the same reason: the login callback in BaseUiListener reads it after the QQ login
	 * screen returns.
	 */
	private static String _avatarPath;
	/**
	 * Entry name of the chosen picture resource, such as "a1", or "a0" for a user picture; onEvent
	 * parses the digits after its first character.
	 */
	private String _imageName = "";
	/**
	 * Entry name of the chosen overlay resource, or "subscript_0" when the typed text overlay is
	 * in use.
	 */
	private String _subscriptName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏
		setContentView(R.layout.activity_main); 
		
		_tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		
		_canvas = findViewById(R.id.canvas);
		_imageView = (ImageView)findViewById(R.id.imageView); 
		_cropImageView = (CropImageView)findViewById(R.id.cropImageView);
		_editText = (EditText)findViewById(R.id.editText); 
		_editText.addTextChangedListener(new TextWatcher() { 
			@Override
			public void afterTextChanged(Editable s) {
				// Typing a fourth character trims the text back to its first three and puts the
				// cursor at the end. The nested setText calls this method again, but the length is
				// then 3, so it does not loop.
				if(s.length() > 3) {
					Toast toast = Toast.makeText(MainActivity.this, "亲，最多只可输入3个字哟~", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					_editText.setText(s.subSequence(0, 3));
					_editText.setSelection(3);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		// Page 0 of the pager; the order of _pages.add calls fixes the page positions used by the
		// pager buttons.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_photo, null); 
		GridView photoGridView = (GridView)view.findViewById(R.id.gridView);
		photoGridView.setAdapter(new PhotoAdapter(this)); 
		_pages.add(view);
		
		photoGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PhotoAdapter adapter = (PhotoAdapter)parent.getAdapter();
				adapter.setSelected(position);
				
				hideSoftInput();
				// Cell 0 opens the gallery or camera menu; every other cell maps to a drawable
				// resource.
				if(position == 0) {
					choosePicture();
				} else {
					int resourceId = adapter.getResourceId(position);
					_imageName = getResources().getResourceName(resourceId);
					// getResourceName returns "package:type/entry", so keeping what follows the
					// last '/' leaves the bare entry, for example "a1".
					_imageName = _imageName.substring(_imageName.lastIndexOf('/') + 1);
					MobclickAgent.onEvent(MainActivity.this, "which_picture", _imageName); 
					_cropImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
				}
			}
		}); 
				
		view = LayoutInflater.from(this).inflate(R.layout.layout_subscript, null); 
		GridView subscriptGridView = (GridView)view.findViewById(R.id.gridView);
		subscriptGridView.setAdapter(new SubscriptAdapter(this)); 
		_pages.add(view); 
		
		subscriptGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubscriptAdapter adapter = (SubscriptAdapter)parent.getAdapter();
				adapter.setSelected(position);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Cell 0 swaps the overlay image for the editable text and raises the keyboard on
				// it.
				if(position == 0) {
					_imageView.setVisibility(View.INVISIBLE);
					_editText.setVisibility(View.VISIBLE);
					_subscriptName = "subscript_0";
					MobclickAgent.onEvent(MainActivity.this, "user_defined_jiaobiao"); 
					_editText.setCursorVisible(true);
					_editText.requestFocus();
					imm.showSoftInput(_editText, 0);
				} else {
					hideSoftInput();
					_editText.setVisibility(View.INVISIBLE);
					int resourceId = adapter.getResourceId(position);
					_subscriptName = getResources().getResourceName(resourceId);
					_subscriptName = _subscriptName.substring(_subscriptName.lastIndexOf('/') + 1);
					MobclickAgent.onEvent(MainActivity.this, "which_jiaobiao", _subscriptName); 
					_imageView.setImageResource(resourceId);
					_imageView.setVisibility(View.VISIBLE);
				}
			}
		}); 
				
		findViewById(R.id.share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		}); 

		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    try {
			    	onEvent("storage");
			    	hideSoftInput();
			    	// save returns null when rendering or writing fails, so the success dialog
			    	// appears only after the image was stored.
			    	if(save() != null) {
			    		saveSuccess();
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Must run after both pages are added to _pages, since the pager adapter reads that list.
		setupViewPager();
		
		if(savedInstanceState != null) {
			_imageName = savedInstanceState.getString("imageName");
			_subscriptName = savedInstanceState.getString("subscriptName");
			_cropImageView.setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString("bitmap")));
			_imageView.setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString("bitmap1")));
			_editText.setText(savedInstanceState.getString("editText")); 
			// Android keeps no visibility: the text badge in use shows again, as cell 0 shows it.
			if(_subscriptName.equals("subscript_0")) {
				_imageView.setVisibility(View.INVISIBLE);
				_editText.setVisibility(View.VISIBLE);
			}
		}
		
		// An empty name means nothing was chosen or restored, so the first built-in picture and
		// the default overlay are loaded.
		if(_imageName.equals("")) {
			_imageName = "a1";
			_cropImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a1));
		}
		if(_subscriptName.equals("")) {
			_subscriptName = "subscript_go";
			_imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.subscript_go));
		}
		
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	/**
	 * Sends one analytics event per action. "a1" with type "storage" gives the event
	 * "picture1_jiaobiao_qudao" with value "subscript_go+storage", if that overlay is current. A
	 * name whose tail is not an integer throws inside the try, and the event is skipped.
	 */
	private void onEvent(String type) {
		try {
			int i = Integer.parseInt(_imageName.substring(1));
			MobclickAgent.onEvent(this, String.format("picture%d_jiaobiao_qudao", i), _subscriptName + "+" + type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the content URI string from MediaStore, or null if any step throws. insertImage
	 * stores the bitmap first, then the same bitmap is written as PNG at full quality to the file
	 * behind the returned URI.
	 */
	private String save() {
		String path = null;
		
		try {
			Bitmap bitmap = getBitmap();
			path = Media.insertImage(getContentResolver(), bitmap, "", "");
			FileOutputStream fos = new FileOutputStream(pathFromUri(Uri.parse(path)));
			bitmap.compress(CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
		}
		
		return path;
	}
	
	/**
	 * The avatar listener callbacks are empty, so the outcome of the request is not reported to
	 * the user.
	 */
	private void setAvatar(String path) {
		try {
			QQAvatar qavatar = new QQAvatar(this._tencent.getQQToken());
			qavatar.setAvatar(this, Uri.parse(path), new IUiListener() {
				@Override
				public void onError(UiError e) {}
				@Override
				public void onComplete(Object response) {}
				@Override
				public void onCancel() {}
			}, R.anim.zoomout);
			new File(path).deleteOnExit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the _canvas view with all its children into a new ARGB_8888 bitmap of the view's
	 * current size, so the view must already be laid out; a zero width or height makes
	 * createBitmap throw.
	 */
	private Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(_canvas.getWidth(), _canvas.getHeight(), Bitmap.Config.ARGB_8888); 
		Canvas c = new Canvas(bitmap);
		_canvas.draw(c); 
		return bitmap;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach the activity; a press on such a spot closes
        // the keyboard whenever some view holds focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            hideSoftInput();
        }
        
        return super.onTouchEvent(event);
    }
	
	private void setupViewPager() {
		final Button photo = (Button)findViewById(R.id.photo);
		final Button subscript = (Button)findViewById(R.id.subscript);
		final ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		// The page views are created once in onCreate and reused: instantiateItem attaches the
		// view and returns it as its own key, which is why isViewFromObject compares by identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() { 
				return _pages.size();
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) { 
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(_pages.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) { 
				container.addView(_pages.get(position));
				return _pages.get(position);
			}
		});
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Swiping away must not leave the keyboard over the other page.
				hideSoftInput();
				
				// Only two pages exist, so any position other than 0 is the overlay page and gets
				// the pressed background on its button.
				if(position == 0) {
					photo.setBackgroundResource(R.drawable.meun_photo_press);
					subscript.setBackgroundResource(R.drawable.meun_subscript);
				} else {
					photo.setBackgroundResource(R.drawable.meun_photo);
					subscript.setBackgroundResource(R.drawable.meun_subscript_press);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) { 
				hideSoftInput();
			}
		});

		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				viewPager.setCurrentItem(0, true);
			}
		});
		subscript.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1, true);
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		try {
			// The QQ SDK is given every result first, so its own login and share flows can finish
			// before the app checks its request codes.
			if(_tencent != null) {
				_tencent.onActivityResult(requestCode, resultCode, data);
			}
			
			// QQ login result
			if (requestCode == 10100 && resultCode == 10101) { 
				_tencent.handleLoginData(data, _listener);
			}
			
			// Request codes 0 and 1 are the gallery and camera intents started in choosePicture.
			if(resultCode == RESULT_OK) { 
				if(requestCode == 0) { 
					String path = pathFromUri(data.getData());
					_cropImageView.setImageBitmap(decodeBitmap(path));
				} else if(requestCode == 1) { 
					_cropImageView.setImageBitmap(decodeBitmap(_cameraPath));
					// The capture file is queued for deletion when the VM exits, and the path is
					// cleared so a later result cannot reuse it.
					new File(_cameraPath).deleteOnExit();
					_cameraPath = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Resolves a URI to a file path. A file URI gives its path directly; a content URI is looked
	 * up through the MediaStore DATA column; any other scheme, or a failed query, gives null.
	 */
	private String pathFromUri(Uri uri) {
		String filePath = null;
		
		if(uri.getScheme().equalsIgnoreCase("file")) {
			filePath = uri.getPath();
		} else if(uri.getScheme().equalsIgnoreCase("content")) {
			Cursor cursor = null;
			
			try {
				String[] columns = {MediaStore.Images.Media.DATA};
				cursor = getContentResolver().query(uri, columns, null, null, null);
				cursor.moveToFirst();
				filePath = cursor.getString(cursor.getColumnIndex(columns[0])); 
			} catch (Exception e) {
				e.printStackTrace(); 
			} finally {
				// The cursor is closed in finally, so it is released even when the lookup throws.
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		
		return filePath;
	}
	
	/**
	 * Shows the given view in one shared full-screen PopupWindow, which is created on the first
	 * call and only has its content replaced afterwards. A tap anywhere on the content view
	 * dismisses it, so any inner buttons must set their own listeners.
	 */
	void popup(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_popupWindow.dismiss();
			}
		});
		
		if(_popupWindow == null) {
			_popupWindow = new PopupWindow(this);
			_popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			_popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			// An empty background drawable is set on the popup window.
			_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} 
		_popupWindow.setContentView(view);
		_popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0); 
		_popupWindow.update();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus) {
			// Runs on every focus gain, but the stored flag limits the guide to the first time.
			showGuide2();    
		}
	}
	
	void showGuide2() {
		if(PreferenceUtil.getPreferences(this).getBoolean("showGuide2", true)) {
			// The flag is committed before the guide is shown, so the guide is not shown again
			// even if this run is interrupted.
			PreferenceUtil.getEditor(this).putBoolean("showGuide2", false).commit();
			
			final View view = View.inflate(this, R.layout.guide2, null); 
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			view.findViewById(R.id.boot).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			// The popup is posted to the main thread's queue rather than shown inside this focus
			// callback.
			new Handler().post(new Runnable() {
				@Override
				public void run() { 
					popup(view);
				}
			});
		} 
	}
	
	/**
	 * Builds the share menu with four targets plus a close button; each target dismisses the
	 * shared popup when it is done.
	 */
	void share() { 
		hideSoftInput();
		
		View view = View.inflate(this, R.layout.share, null);
		view.findViewById(R.id.qqAvatar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The saved URI is kept in _avatarPath because, without a valid session, the
				// avatar is set only after login succeeds, by BaseUiListener.onComplete.
				_avatarPath = save();
				if(_avatarPath != null) {
					if(!_tencent.isSessionValid()){
						_tencent.login(MainActivity.this, "all", _listener);
					} else{
						onEvent("qq");
						setAvatar(_avatarPath);
					}
				}
				
				_popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.qqShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = save();
				
				if(path != null) {
					// The QQ share takes a file path, so the content URI returned by save is
					// resolved first.
					path = pathFromUri(Uri.parse(path)); 
					
					Bundle params = new Bundle();   
					params.putInt("req_type", 1);
					params.putString("title", "亮角标");
					params.putString("summary", "最火强迫症头像制作神器来袭，调戏好友必备！"); 
					params.putString("targetUrl", "http://app.example/share.php");
					params.putString("imageUrl", path);
					params.putString("appName", "亮角标");  
					params.putInt("cflag", 0);

					_tencent.shareToQQ(MainActivity.this, params, new IUiListener() {
						@Override
						public void onError(UiError e) {} 
						@Override
						public void onCancel() {}
						@Override
						public void onComplete(Object response) {} 
					});
				}
				
				_popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.weixinShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onEvent("friend");
				// A 200 by 200 thumbnail of the rendered canvas serves both as the message
				// thumbnail and as the shared image itself.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(getBitmap(), 200, 200);
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.setThumbImage(bitmap);
				msg.title = "亮角标——强迫症头像制作神器";
				msg.description = "心情激动ing,太奇妙了，原来只需换个头像，从来不理我的那个人莫名滴就肯回我消息啦。小伙伴也试试吧~"; 
				WXImageObject imageObject = new WXImageObject(bitmap);
				msg.mediaObject = imageObject;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				// The current time in milliseconds gives each request its own transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.scene = SendMessageToWX.Req.WXSceneSession;  
				api.sendReq(req);
				
				_popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.circleShare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onEvent("circle");
				// The timeline share sends a web page with the launcher icon as thumbnail instead
				// of the edited picture.
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://app.example/share.php";
				WXMediaMessage msg = new WXMediaMessage();
				msg.title = "亮角标——强迫症头像制作神器";
				msg.description = "心情激动ing,太奇妙了，原来只需换个头像，从来不理我的那个人莫名滴就肯回我消息啦。小伙伴也试试吧~"; 
				msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				msg.mediaObject = webpage;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.transaction = "circle_" + System.currentTimeMillis();
				req.scene = SendMessageToWX.Req.WXSceneTimeline; 
				api.sendReq(req);
				
				_popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_popupWindow.dismiss();
			}
		});
		
		popup(view);
	}
	
	void choosePicture() {
		// Marks the picture as user supplied, so onEvent reports "picture0" for it.
		_imageName = "a0";
		MobclickAgent.onEvent(this, "user_defined_picture"); 
		
		View view = View.inflate(this, R.layout.choose_picture_menu, null);
		view.findViewById(R.id.album).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_popupWindow.dismiss();
				
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*"); 
				// Request code 0 is handled in onActivityResult by resolving the returned URI to a
				// file path.
				startActivityForResult(intent, 0);
			}
		});
		view.findViewById(R.id.camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_popupWindow.dismiss();
				
				try {
					// The photo goes to a fresh uniquely named file in the public Pictures folder.
					// Its path is kept in _cameraPath for onActivityResult request code 1.
					File file = File.createTempFile(UUID.randomUUID().toString(), ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
					_cameraPath = file.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					// Request code 1 makes onActivityResult decode the photo from _cameraPath.
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				_popupWindow.dismiss();
			}
		});
		
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		view.findViewById(R.id.popup).startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		
		popup(view);
	}
	
	void saveSuccess() {
		View view = View.inflate(this, R.layout.save_success, null); 
		
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		view.findViewById(R.id.popup).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		
		view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_popupWindow.dismiss();
			}
		});
		
		popup(view);
	}
	
	/**
	 * Decodes an image file scaled down towards the screen size and turned upright using its EXIF
	 * orientation. Returns null when the first pass reads no size, for example when the file is
	 * not an image.
	 */
	private Bitmap decodeBitmap(String pathName) throws Exception {
		Bitmap bitmap = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, the first pass reads only the width and height into opts
		// and gives no bitmap.
		BitmapFactory.decodeFile(pathName, opts);
	    if(opts.outWidth > 0 && opts.outHeight > 0) {
	    	// Integer division of the image size by the screen size, taking the smaller ratio. A
	    	// 4000 by 3000 photo on a 1080 by 1920 screen gives min(3, 1) = 1. An image smaller
	    	// than the screen gives 0, which BitmapFactory treats like 1.
	    	opts.inSampleSize = Math.min(opts.outWidth / getResources().getDisplayMetrics().widthPixels, opts.outHeight / getResources().getDisplayMetrics().heightPixels);
	        opts.inJustDecodeBounds = false;
	        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha,
	        // halving the memory for camera photos.
	        opts.inPreferredConfig = Bitmap.Config.RGB_565;
	        opts.inPurgeable = true;
	        bitmap = BitmapFactory.decodeFile(pathName, opts);
	        
	        if(bitmap != null) {
	        	ExifInterface exif = new ExifInterface(pathName);
	        	// Only the three rotation tags are handled; mirrored and other orientations leave
	        	// the bitmap as decoded.
	        	switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				  case ExifInterface.ORIENTATION_ROTATE_90:
					  bitmap = rotateBitmap(bitmap, 90);
					  break;
				  case ExifInterface.ORIENTATION_ROTATE_180:
					  bitmap = rotateBitmap(bitmap, 180);
					  break;
				  case ExifInterface.ORIENTATION_ROTATE_270:
					  bitmap = rotateBitmap(bitmap, 270);
					  break;
				  default:
					  break;
			    }
	        } 
	    } 
		return bitmap;
	}
	
	private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		// Shifting right by one halves each size, so the pivot is the centre: a 640 by 480 bitmap
		// rotates about (320, 240).
		matrix.postRotate(degrees, bitmap.getWidth() >> 1, bitmap.getHeight() >> 1);
		// With a 90 or 270 degree matrix, createBitmap returns a new bitmap with width and height
		// swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Clearing focus first keeps the text field from holding the cursor after the keyboard
		// closes.
		_editText.clearFocus();
		imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		outState.putString("imageName", _imageName);
		outState.putString("subscriptName", _subscriptName);
		outState.putString("editText", _editText.getText().toString());
		// The drawing caches of both views are written to files, and only their paths are stored:
		// bitmaps of the screen's size would overflow the binder buffer that carries the state.
		// onCreate restores them into the same views.
		_cropImageView.buildDrawingCache();
		// writeCache returns null on failure, and onCreate then passes that null path to
		// BitmapFactory.decodeFile.
		outState.putString("bitmap", writeCache(_cropImageView.getDrawingCache(), "bitmap")); 
		_imageView.buildDrawingCache();
		outState.putString("bitmap1", writeCache(_imageView.getDrawingCache(), "bitmap1"));
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Writes the bitmap as PNG to a fixed name in the app cache directory, replacing the last
	 * copy, and returns its absolute path, or null if writing fails.
	 */
	private String writeCache(Bitmap bitmap, String name) {
		File file = new File(getCacheDir(), name + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.PNG, 100, fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Handles the QQ login result: once a token, expiry and open id are all present, it stores
	 * them on the Tencent instance and sets the avatar from _avatarPath saved in share.
	 */
	final class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) return; 
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() > 0){
	            try {
	                String access_token = jsonResponse.getString("access_token");
	                String expires_in = jsonResponse.getString("expires_in");
	                String openid = jsonResponse.getString("openid");

	                // All three values must be non-empty; otherwise the session is left unchanged
	                // and no avatar is sent.
	                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openid)){
	            		_tencent.setAccessToken(access_token,  expires_in);
	            		_tencent.setOpenId(openid);
	            		setAvatar(_avatarPath);
	                }
	            } catch(Exception e) { }
	        }
		}
		
		@Override
		public void onError(UiError e) {}
		@Override
		public void onCancel() {}
	}

}
