/*
 * Screen for composing a class's assignment: each recycler row is one work item, and the user can
 * add rows, hold a row's record control to capture a voice note, pick up to nine images or one
 * video, then publish all rows together. pPosition names the row that the last touch or click came
 * from. Every upload callback writes the returned server path into lst at that position and into
 * the row view cached in arData. Images, video with cover, and audio all go to the same
 * file/uploads endpoint, and SaveData then sends every row as a JSON array with ClassId.
 */
package com.ralvefen.xyteach.my;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dlc.commonlibrary.okgo.rx.OkObserver;

import com.ralvefen.xyteach.R;
import com.ralvefen.xyteach.adapter.CallbackListener;
import com.ralvefen.xyteach.adapter.famile_work_editAdapter;
import com.ralvefen.xyteach.bean.pub;
import com.ralvefen.xyteach.bean.work;
import com.ralvefen.xyteach.unit.GlideUtil;
import com.ralvefen.xyteach.unit.Http;
import com.ralvefen.xyteach.unit.SystemUtil;
import com.ralvefen.xyteach.unit.deleteDialog;
import com.ralvefen.xyteach.unit.image.GlideImageLoader;
import com.ralvefen.xyteach.unit.image.video;
import com.ralvefen.xyteach.unit.net;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
发布作业
 */
public class family_workEdit extends BaseActivity implements CallbackListener {
	/**
	 * Read from the launching intent in onCreate and sent as the id parameter when saving.
	 */
	String ClassId="";//班级ID
	/**
	 * Row root views by adapter position, set on each touch or click of a row, so positions 0 to
	 * 99 can be held.
	 */
	View[] arData=new View[100];
	/**
	 * One work per row; callBack and the record touch handler use the row position directly as an
	 * index into this list.
	 */
	ArrayList<work> lst=new ArrayList<>();
	/**
	 * Incremented before each new row, so rows get sn 1, 2, 3 and so on.
	 */
	int curSn=0;//当前序号
	String path="";//视频地址
	/**
	 * Paths of the current row's images, rebuilt from that row's comma-joined img before each
	 * redraw of the image grid.
	 */
	List<String> lstImg=new ArrayList<>();//图片
	/**
	 * Count of tiles placed by setImg; it decides when a new line of four begins.
	 */
	int totimg=0;
	private ArrayList<ImageItem> selectImage = new ArrayList<>();//选择的图片
	/**
	 * Request code for the image picker; its result is recognised by the picker's own result code,
	 * and every other successful result is handled as a video pick.
	 */
	private int IMAGE_PICKER = 0;
   ImageView videoimg;
	LinearLayout imgline;
	ImageView addImage;
	/**
	 * Row that upload results are written to; set by callBack and by the record control's touch.
	 */
	int pPosition;
	 /**
	  * Current horizontal line of image tiles, replaced at every fourth tile.
	  */
	 LinearLayout mLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_workedit);
		//设置 点击事件
		ConClick( findViewById(R.id.addRec) );
		ConClick( findViewById(R.id.SaveOk) );
		//获取当前年月
		TextView tobj=findViewById(R.id.curdate);
		tobj.setText( SystemUtil.formatData(System.currentTimeMillis(),"yyyy年MM月dd日 E"));
		// ClassId comes from the launching intent's extras.
		ClassId= net.getSerializableExtra("ClassId",this);
		// Shared timer label: the timer handler updates it and stopRecord copies its text into the
		// recorded row.
		textTime =findViewById(R.id.times);
		//图片
		initImagePicker();
		//加一条
		addrec();
	}

	@Override
	public void callBack(int position, View view) {
		// Called by the adapter for clicks inside a row; position indexes both lst and arData.
		work obj=lst.get(position);
		pPosition=position;
		// The row is the list's child holding the clicked view, taken anew as each add rebuilds the rows.
		arData[position]=view;
		// Climbs one parent per pass until the next parent is the RecyclerView.
		while(!(arData[position].getParent() instanceof RecyclerView)){
			arData[position]=(View)arData[position].getParent();
		}
        net n=new net(act);
		switch (view.getId()){
			case R.id.sound:
				// Plays the row's uploaded sound from the server base URL, passing the row's
				// length label and the clicked view's voice icon for the player to update.
				n.audionplaynet(net.ImgUrl+obj.sound,arData[position].findViewById(R.id.soundlen),view.findViewById(R.id.voiceimg));
				break;
			case R.id.videoimgs:
				net.VideoPlay(obj.vedio);
				break;
			case R.id.addImg:
				// The picked images are later applied to pPosition, set just above.
				SelectImage();
				break;
			case R.id.UploadVido:
				// The thumbnail view is found beside the upload button; createVideoThumbnail fills
				// it once a video is chosen.
				videoimg=((View)view.getParent()).findViewById(R.id.videoimg);
				chooseVideo();
				break;
		}
	}

	/**
	 * 加一条作业
	 */
	private void addrec() {
		// Appends a fresh work with the next sn and rebuilds the whole list, so row views cached
		// in arData are refreshed only on the next touch or click.
		curSn++;
		work w=new work();
		w.setSn(curSn);//序号
		lst.add(w);
		loadList();
	}

	/**
	 * 设置点击事件，
	 * @param view
	 */
	public void ConClick(View view) {
		if (view == null){
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Exceptions thrown while saving or adding are caught and ignored.
				try{
					int v=view.getId();
					switch (v) {
						case R.id.SaveOk://保存
							SaveData();
							break;
						case R.id.addRec://继续添加一条记录
                              addrec();
							break;
					}
				}
				catch (Exception e){
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadList() {
	    // Creates a new layout manager and adapter over lst on each call, so every row is rebound;
	    // stackFromEnd lays the list out from its bottom edge, keeping the last row added in view.
	    RecyclerView reData = findViewById(R.id.recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		layoutManager.setStackFromEnd(true);
	    reData.setLayoutManager( layoutManager);
		famile_work_editAdapter myad=new famile_work_editAdapter(lst, this , new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The record control's tag holds its row position, and its parent holds that row's
				// length label.
				soundLengthText=((View)view.getParent()).findViewById(R.id.soundlen);
				pPosition=(int)view.getTag();
				arData[pPosition]=(View)view.getParent();
				// Pressing starts recording, and lifting or a cancelled gesture stops and uploads
				// it; returning true consumes the down event so the later events of the gesture
				// keep coming here.
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startRecord();
						break;
					case MotionEvent.ACTION_UP:
						stopRecord();
						break;
					case MotionEvent.ACTION_CANCEL:
						stopRecord();
						break;
				}
				return true;
			}
		},this);
		reData.setAdapter(myad);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a null result intent does nothing.
		if(resultCode==RESULT_CANCELED){
			return;
		}
		if ( data==null)return;
		//选择图片返回
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			if (data != null && requestCode == IMAGE_PICKER) {
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

				try {
					// Every picked file goes into one multipart request under the files key.
					List<File> lstf = new ArrayList<>();
					for (int q = 0; q < images.size(); q++) {
						lstf.add(new File(images.get(q).path));
					}
					HttpParams params = new HttpParams();
					params.putFileParams("files", lstf);

					showWaitingDialog("正在上传图片",false);
					Http.get().PostData("file/uploads", params).subscribe(new OkObserver<pub>() {
						@Override
						public void onSuccess(pub bean) {
							try {
								// A nonzero code is a refusal from the server; its message is
								// shown and the row is left unchanged.
								if (bean.code != 0) {
									showOneToast(bean.msg,bean.code);
									return;
								}
								// The row at pPosition holds the image strip; it is shown, and its
								// add button is kept so it can be moved to the end of the grid.
								imgline=arData[pPosition].findViewById(R.id.imgparent);
								arData[pPosition].findViewById(R.id.imgparent).setVisibility(View.VISIBLE);
								addImage=arData[pPosition].findViewById(R.id.addImg);
								work w=lst.get(pPosition);

								lstImg.clear();
								// New paths are appended to the row's comma-joined img: with img
								// "a.jpg" and returned imgPath "b.jpg,c.jpg" the result is
								// "a.jpg,b.jpg,c.jpg", split into three lstImg entries; an empty
								// img gets no leading comma.
								String imgs=w.img+(w.img.equals("")?"":",")+((LinkedTreeMap)bean.data).get("imgPath").toString();
								String[] ar=imgs.split(",");
								for(int w1=0;w1<ar.length;w1++){
									lstImg.add(ar[w1]);
								}
								lst.get(pPosition).setImg(imgs);
							    SetImages();

							} catch (Exception e) {
								showOneToast(e.getMessage());
							}
						}

						@Override
						public void onFailure(String message, Throwable tr) {
							showOneToast(message);
						}

						@Override
						public void onComplete() {
							dismissWaitingDialog();
						}
					});
				}
				catch (Exception e){}
				// The chosen items are kept in selectImage, which SelectImage clears again before
				// the next launch.
				selectImage.clear();
				selectImage.addAll(images);
				return;
			}
		}
		else {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// A file: URI already carries the path, so it is used directly and no thumbnail or
				// upload follows.
				if ("file".equalsIgnoreCase(uri.getScheme())){//使用第三方应用打开
					path = uri.getPath();
					Toast.makeText(this,path+"11111",Toast.LENGTH_SHORT).show();
					return;
				}
				// Above KitKat the path is resolved through the video helper, otherwise through a
				// MediaStore query.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
					path = video.getPath(this, uri);
					Toast.makeText(this,path,Toast.LENGTH_SHORT).show();
				}else{
					path = getRealPathFromURI(uri);
				}
				// Renders the cover and uploads the video and the cover together.
				createVideoThumbnail(path);
			}
		}
	}

	private void SetImages(){
		// setImg increments before use, so starting at -1 makes the first tile 0 and opens the
		// first line.
		totimg=-1;
		imgline.removeAllViews();
		for(int q=0;q<lstImg.size();q++){
			setImg(lstImg.get(q),q);
		}
		// An empty path places the add button after the images: with 5 images it becomes the sixth
		// tile, the second tile on the second line.
		setImg("",0);
	}
	private void setImg(String path,int index) {
		totimg++;
		int t= net.dp2px(this,1);
		int deleteIconSize= net.dp2px(this,20);
		//每四个分一行
		if(totimg%4==0){
            mLine=new LinearLayout(this);
			mLine.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mLine.setPadding(0,t,0,0);
			imgline.addView(mLine);
		}
		RelativeLayout m=new RelativeLayout(this);
		m.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));

		mLine.addView(m);
		if(path.equals("")){
			// The add button already sits in the layout or in the last redraw's tile; a view can
			// have only one parent, so it is detached before being added here.
			ViewGroup p = (ViewGroup) addImage.getParent();
			if (p != null) {
				p.removeView(addImage);
			}
			m.addView( addImage);
			return;
		}
		// Tag is this image's index in lstImg when built; the delete handler looks the path up in
		// its own row's img when tapped, as earlier deletes shift the positions.
		m.setTag(index);
		// w is captured for the delete handler, so a delete edits the row that was current when
		// this tile was built.
		work w=lst.get(pPosition);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Image tiles copy the add button's layout params so that they match its size.
		imageView.setLayoutParams(addImage.getLayoutParams());
		imageView.setAdjustViewBounds(true);

		GlideUtil.setCornerPic(net.ImgUrl+path,imageView,5);

		m.addView( imageView);

		ImageView deleteIcon = new ImageView(this);
		deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		deleteIcon.setLayoutParams(new LinearLayout.LayoutParams(deleteIconSize,deleteIconSize));
		deleteIcon.setPadding(t,t,0,0);
		deleteIcon.setImageResource(R.drawable.ic_wrong);
		m.addView( deleteIcon);
// Tapping anywhere on the tile asks for confirmation before removing it.
m.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View view) {
		new deleteDialog(act,"","").setOnSureListener((data)->{
			// Anything but "ok" leaves the image in place.
			if(!data.equals("ok")){
				return false;
			}
			// Text built from the remaining images is written back to the tile's row's img field.
			lstImg=new ArrayList<>(Arrays.asList(w.img.split(",")));
			// The tapped path is looked up by value, and only this tile view is removed, without a
			// redraw of the grid.
			int i=lstImg.indexOf(path);
			lstImg.remove(i);
			((ViewGroup) view.getParent()).removeView(view);
			// Rejoins the remaining paths with commas: deleting b.jpg from a.jpg,b.jpg,c.jpg gives
			// a.jpg,c.jpg.
			String s="";
			for(i=0;i<lstImg.size();i++){
				s+=(s.equals("")?"":",")+lstImg.get(i);
			}
			w.setImg(s);
			return false;
		}).show();
	}
});
	}
	/**
	  获取视频地址
	 * @param contentUri
	 * @return
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Reads the DATA column of the first result row; the result stays null when the cursor is
		// null or empty.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if(cursor != null && cursor.moveToFirst()){
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
			cursor.close();
		}
		return res;
	}

	/**
	 * 获取视频帧并保存到本地
	 * @param videoPath 文件路径
	 * @return  图片路径
	 */
	public String createVideoThumbnail(String videoPath) {
		try {
			// Takes a MINI_KIND frame as the cover, shows it in the row's thumbnail, saves it to a
			// local file and stores that local path on the row until the upload replaces it.
			Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			videoimg.setImageBitmap(bitmap);
			String  coverPath=net.saveBitmapFile(bitmap);//保存到本地文件
            lst.get(pPosition).setVedioImg(coverPath);
			//上传视频文件
			HttpParams params = new HttpParams();
			List<File> lstf=new ArrayList<>();
			// Order matters: the video is sent first and the cover second, and the reply's
			// comma-joined imgPath is read in that same order as ar[0] and ar[1].
			lstf.add(new File(videoPath));
			lstf.add(new File(coverPath));
			params.putFileParams("files", lstf);

			showWaitingDialog("正在上传视频",false);
			Http.get().PostData("file/uploads",params).subscribe(new OkObserver<pub>() {
				@Override
				public void onSuccess(pub bean) {
					try{
						if(bean.code!=0){
							showOneToast(bean.msg,bean.code);
							//清除视频封面路径
							lst.get(pPosition).setVedioImg("");
							return;
						}
						String[] ar=((LinkedTreeMap)bean.data).get("imgPath").toString().split(",");
						((View)videoimg.getParent()).setVisibility(View.VISIBLE);
						lst.get(pPosition).setVedio(ar[0]);
						lst.get(pPosition).setVedioImg(ar[1]);

					}
					catch (Exception e){
						showOneToast(e.getMessage());
					}
				}

				@Override
				public void onFailure(String message, Throwable tr) {
					showOneToast(message);
					lst.get(pPosition).setVedioImg("");
				}

				@Override
				public void onComplete() {
					dismissWaitingDialog();
				}
			});


		} catch (Exception e) {
            // An exception while building or starting the upload closes the waiting dialog.
            dismissWaitingDialog();
		}
		return "";
	}

	/**
	 * 提交数据
	 */
	private void SaveData(){
		// Every row is sent, including rows with empty fields; each property is taken straight
		// from the work object.
		HttpParams params = new HttpParams();
		params.put("id",ClassId);
		JsonArray arrJson = new JsonArray();
		for(int i=0;i<lst.size();i++){
			work w=lst.get(i);
			JsonObject p = new JsonObject();
			p.addProperty("sn",w.sn);
			p.addProperty("context",w.context);
			p.addProperty("img",w.img);
			p.addProperty("sound",w.sound);
			p.addProperty("vedio",w.vedio);
			p.addProperty("vedioImg",w.vedioImg);
			p.addProperty("urlTime",w.urlTime);

			arrJson.add(p);
		}
		// The rows travel as one JSON string parameter beside the class id.
		params.put("subjectList", new Gson().toJson(arrJson));
		showWaitingDialog("正在提交数据");
		Http.get().GetDataT("classWork/addClassWork",params).subscribe(new OkObserver<pub>() {
			@Override
			public void onSuccess(pub bean) {
				try {
					if (bean.code != 0) {
						showOneToast(bean.msg,bean.code);
						return;
					}
					showOneToast("发布成功");
					// Result code 2 is returned to the launching screen before this one closes.
					setResult(2);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message, Throwable tr) {
				showOneToast(message);
			}

			@Override
			public void onComplete() {
				dismissWaitingDialog();
			}
		});
	}

	public static String bitmap2File(Bitmap bitmap) {
		// Writes the bitmap as a quality-100 JPEG named by the current time, appended to the
		// external storage directory path; any same-named file is deleted first, and any write
		// error returns null.
		String name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)).toString();
		File f = new File(Environment.getExternalStorageDirectory() + name + ".jpg");
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			return null;
		}
		return f.getAbsolutePath();
	}


	/**
	 * 使用隐式意图选择视频
	 */
	private void chooseVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}

	private void SelectImage(){
		// Launched with an empty preselection each time, so earlier picks are not shown as
		// selected.
		selectImage.clear();
		Intent picture = new Intent(this, ImageGridActivity.class);
		picture.putExtra(ImageGridActivity.EXTRAS_IMAGES,selectImage);
		startActivityForResult(picture, IMAGE_PICKER);
	}
	/**
	 * 初始化选择图片
	 */
	private void initImagePicker() {
		// The picker is a shared singleton, so these settings hold for every later launch:
		// multi-select of up to nine images, with camera and without cropping.
		ImagePicker mImagePicker = ImagePicker.getInstance();
		mImagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
		mImagePicker.setShowCamera(true);                      //显示拍照按钮
		mImagePicker.setMultiMode(true);                        //设置多选
		mImagePicker.setCrop(false);                           //允许裁剪（单选才有效）
		mImagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
		int max_count=9;//最多选择张数
		mImagePicker.setSelectLimit(max_count);                //选中数量限制
		mImagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
		mImagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
		mImagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
		mImagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
		mImagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
	}

	//***************************************************************************************
	//************************************************录音***********************************************
	//***************************************************************************************
	boolean isRecording;// 开始录音的标志
	MediaRecorder mMediaRecorder = null;//音频捕获对象
	TextView textTime;
	TextView soundLengthText;
	final int TIME_COUNT = 0x101;// 计时的标志位
	int timeCount;//秒
	Thread timeThread;//计时线程
	String filePath = "";//录音保存路径
	String fileName = "";//录音文件名
	public void startRecord() {
		// A second press while a recorder exists is ignored.
		if(mMediaRecorder != null) return;
		mMediaRecorder = new MediaRecorder();
		// Source, output format, encoder, output file and prepare must come in this order before
		// start, as MediaRecorder requires.
		try {
			/* ②setAudioSource/setVedioSource */
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频录入源
			/* ②设置输出文件的格式：MPEG-4 */
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			/* ②设置音频文件的编码：AAC */
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// The file name is the current time to the second in the pattern yyyyMMdd_HHmmss with
			// .mp4, placed under an xy folder of external storage that is created when absent.
			fileName =DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+".mp4";// 定义录音的文件
			File destDir= new File(Environment.getExternalStorageDirectory()+"/xy/");
			if (!destDir.exists()){
				destDir.mkdirs();
			}
			filePath=Environment.getExternalStorageDirectory()+"/xy/"+fileName;
			mMediaRecorder.setOutputFile(filePath);
			mMediaRecorder.prepare();
			// 开始捕获并编码数据到setOutputFile()指定的文件
			mMediaRecorder.start();
			isRecording = true;// 录音状态, 游标用
			timeCount = 0;// each recording counts from 0
			// Shows the shared timer panel while recording.
			findViewById(R.id.showtimes).setVisibility(View.VISIBLE);
			timeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					countTime();
				}
			});
			//开启计时线程
			timeThread.start();
		}
		catch (Exception e){
			// Any setup failure shows a hint about the recording and storage permissions.
			showOneToast("请在应用管理中打开录音及存储的权限");
		}

	}

	/**
	 * 结束录制
	 */
	public void stopRecord(){

		try {
			// Clearing the flag first ends the timer loop, even when there is no recorder to stop.
			isRecording = false;// 录音状态
			if (mMediaRecorder == null) return;
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			// The counted seconds are saved at once; on a successful upload they are replaced with
			// the label text.
			lst.get(pPosition).setUrlTime(String.valueOf(timeCount));
			HttpParams params = new HttpParams();

			// A single audio file is sent under files, to the same endpoint used for images and
			// video.
			params.put("files",new File(filePath));
			showWaitingDialog("正在上传录音",false);
			Http.get().PostData("file/uploads",params).subscribe(new OkObserver<pub>() {
				@Override
				public void onSuccess(pub bean) {
					try{
						if(bean.code!=0){
							showOneToast(bean.msg,bean.code);
							return;
						}
						// Copies the timer label into the length label captured on touch and into
						// the row's label in arData, shows the row's sound control, and stores the
						// returned path on the row.
						soundLengthText.setText(textTime.getText());
						findViewById(R.id.showtimes).setVisibility(View.GONE);
						((TextView)arData[pPosition].findViewById(R.id.soundlen)).setText(textTime.getText());
						arData[pPosition].findViewById(R.id.sound).setVisibility(View.VISIBLE);
						lst.get(pPosition).setSound(((LinkedTreeMap)bean.data).get("imgPath").toString());
						lst.get(pPosition).setUrlTime(textTime.getText().toString());

					}
					catch (Exception e){
						showOneToast(e.getMessage());
					}
				}

				@Override
				public void onFailure(String message, Throwable tr) {
					showOneToast(message);
				}

				@Override
				public void onComplete() {
					dismissWaitingDialog();
				}
			});

		} catch (Exception e) {
            // MediaRecorder.stop throws when no valid data was captured, for example after a very
            // short press; the recorder is then reset and released, and the partial file is
            // deleted.
            findViewById(R.id.showtimes).setVisibility(View.GONE);
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			File file=new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
	}

	/**
	 * Created with the looper of the thread that builds the activity, so messages from the timer
	 * thread update the label on that thread.
	 */
	Handler myHandler = new Handler() {//计时线程业务
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIME_COUNT:
				{
					int time = (int) msg.obj;
					// A count of 5 shows as 5”.
					textTime.setText(time + "”");// 更新时间
				}
				break;
			}
		}
	};

	//计时现场逻辑
	// Only the latest recording's thread counts; the count is kept for stopRecord.
	private void countTime() {
		// The first tick is sent at once, then one each second: holding for 3.5 seconds shows 1,
		// 2, 3, 4 and ends at 4.
		while (isRecording && timeThread == Thread.currentThread()) {
			//时长自增
			timeCount++;
			// 通知页面显示
			Message msg = Message.obtain();
			msg.what = TIME_COUNT;
			msg.obj = timeCount;
			myHandler.sendMessage(msg);
			try {
				// 延时1s
				Thread.sleep(1000);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 通知页面显示
		Message msg = Message.obtain();
		msg.what = TIME_COUNT;
		msg.obj = timeCount;
		myHandler.sendMessage(msg);
	}


}
