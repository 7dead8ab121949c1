/*
 * Shows a profile form, fills it from the server, lets the user edit it and posts it back as a
 * multipart form. onCreate binds the views, wires the sex and job toggles and the education wheel,
 * then starts two network loads. getData fills the form through setData, and initZone fills a
 * local region store through SQUtils before building the region picker. Photos are chosen in
 * PhotoWallActivity and come back through onNewIntent, where flag says which of the two image
 * slots is meant and large images are shrunk into new files. submit runs checkOut, which also
 * fills diqu and education_s, then posts getRequestBody off the main thread; on success the
 * dialog's yes and no buttons leave the screen.
 */
package com.jalsanex.bank.frag2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.order.OrderPayWayActivity;
import com.jalsanex.bank.signup.Result;
import com.jalsanex.bank.signup.SQUtils;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.OptionsWindowHelper;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.jalsanex.bank.value.ZoneArrayData;
import com.jalsanex.bank.views.imagepicker.copy.PhotoWallActivity;
import com.jalsanex.bank.views.imagepicker.copy.SDCardImageLoader;
import com.jalsanex.bank.views.imagepicker.copy.ScreenUtils;
import com.jalsanex.bank.views.roller.CharacterPickerWindow;
import com.jalsanex.bank.views.roller.WheelView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivityCopy extends BaseActivity {

	private View dialog;
	private View root_view;
	private ImageView iv_photo0;
	private ImageView iv_photo1;

	private String photoPath;
	private String accessoryPath;

	/**
	 * Image slot for the next pick: 0 is the photo and 1 the accessory. The click handlers in init
	 * set it before opening the picker, and onNewIntent reads it when the result returns.
	 */
	private int flag = 0;

	private SDCardImageLoader loader;

	private CharacterPickerWindow window;
	private TextView city;
	private TextView sex_man;
	private TextView sex_woman;
	private EditText phone;
	private EditText id;
	private EditText name;
	private EditText email;
	private EditText schoolOrCompany;
	private TextView education;
	private String education_s;
	private EditText accesssoryInfo;


	private SQUtils sqUtils;

	/**
	 * Region list parsed from the zone download. It is set only when initZone has to fetch, so it
	 * stays null when the local store already held data; setData checks for that.
	 */
	ArrayList<Result> all;

	private TextView job_school;
	private TextView job_job;
	private TextView job_other;

	/**
	 * Defaults match the initial toggle state: job is the label of job_other, and sex "1" means
	 * the man button, as in initSexButton.
	 */
	public String job = "其他";
	public String sex = "1";

	/**
	 * Filled either by the region picker through findCodeByName or, in checkOut, from dataBean's
	 * code.
	 */
	private String diqu; //地区编码

	/**
	 * findView must run first because every later init step reads the view fields. getData and
	 * initZone both finish asynchronously, in either order, so setData and the picker callback
	 * each create sqUtils if it is still null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_copy);
		findView();
		init();
		initSexButton();
		initJobButton();
		initWheelView();
		getData();

		initZone();
	}
	private ArrayList<String> al;
	private WheelView wheelView;
	/**
	 * The wheel's container (its grandparent) is hidden only after the first layout pass, so that
	 * height can be measured while the wheel is still visible. The listener removes itself so
	 * later layouts don't hide the container again. anim uses height to slide the panel.
	 */
	private void initWheelView() {
		wheelView = (WheelView) findViewById(R.id.wheelView);
		wheelView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				height = wheelView.getHeight();
				((View)(wheelView.getParent().getParent())).setVisibility(View.GONE);
				wheelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		al = new ArrayList<String>();
		al.add("大专");
		al.add("本科");
		al.add("研究生");
		al.add("硕士");
		al.add("博士");
		wheelView.setOffset(1);
		wheelView.setItems(al);
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("------------", "selectedIndex: " + selectedIndex + ", item: " + item);
				// Only the shown text changes here; checkOut later maps the text to the education
				// code that is sent.
				education.setText(item);
			}
		});
		((View) education.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The show animation runs from 1 to 0, starting the panel a full height down, and
				// the container is made visible right away so the slide can be seen.
				anim(ANIM_SHOW,null);
				((View)(wheelView.getParent().getParent())).setVisibility(View.VISIBLE);
			}
		});
	}


	/**
	 * The container is hidden in animEnd and not at once, so the slide-down plays out before the
	 * panel disappears.
	 */
	public void hintWheelView(View view) {
		anim(ANIM_HINT,new AnimListener() {
			@Override
			public void animEnd() {
				((View)(wheelView.getParent().getParent())).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * When the local store has no province rows, the zone list is fetched from Values.zone, saved
	 * row by row, and only then is the picker built. If the request fails nothing happens, so
	 * window stays null and window(View) keeps showing its loading toast.
	 */
	private void initZone() {
		sqUtils = new SQUtils(this, "zone");

		List<Result> al = sqUtils.findSheng("zone");
		if (al.size() == 0) {
			HttpUtils.getInit(Values.zone).newCall(new HttpUtils.MyCallBack() {

				@Override
				public void CallBackResponse(Response response) {
					try {
						String body = response.body().string();

						Gson gson = new Gson();
						all = gson.fromJson(body, new TypeToken<List<Result>>() {}.getType());
						// An empty list throws here, and the catch below then skips both the
						// saving and builderWindow.
						all.get(0).getName();
						for (int i = 0; i < all.size(); i++) {
							sqUtils.save(all.get(i), "zone");
							System.out.println("-------- save --------"+all.get(i).getName());
						}
						System.out.println("-------- ok --------");
						builderWindow();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void failure(Request request) {

				}
			}).start();
		} else {
			builderWindow();
		}

	}

	/**
	 * Each button greys the other two, darkens itself and stores its own label in job.
	 * getRequestBody sends that label unchanged as the Job part.
	 */
	private void initJobButton() {
		
		job_school.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				job_job.setTextColor(Color.parseColor("#b3b3b3"));
				job_other.setTextColor(Color.parseColor("#b3b3b3"));
				job_school.setTextColor(getResources().getColor(R.color.my_black));
				job = "在校";
			}
		});
		
		job_job.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				job_other.setTextColor(Color.parseColor("#b3b3b3"));
				job_school.setTextColor(Color.parseColor("#b3b3b3"));
				job_job.setTextColor(getResources().getColor(R.color.my_black));
				job = "在职";
			}
		});
		
		job_other.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				job_job.setTextColor(Color.parseColor("#b3b3b3"));
				job_school.setTextColor(Color.parseColor("#b3b3b3"));
				job_other.setTextColor(getResources().getColor(R.color.my_black));
				job = "其他";
			}
		});
	}

	/**
	 * Same toggle pattern for sex: man stores "1" and woman "0", the codes setData reads back from
	 * DataBean.getSex.
	 */
	private void initSexButton() {
		sex_man.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex_woman.setTextColor(Color.parseColor("#b3b3b3"));
				sex_man.setTextColor(getResources().getColor(R.color.my_black));
				sex = "1";
			}
		});
		
		sex_woman.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex_man.setTextColor(Color.parseColor("#b3b3b3"));
				sex_woman.setTextColor(getResources().getColor(R.color.my_black));
				sex = "0";
			}
		});
	}

	@Override
	protected void findView() {
		super.findView();
		root_view = (View) findViewById(R.id.root_view);
		dialog = findViewById(R.id.dialog);
		city = (TextView) findViewById(R.id.city);
		sex_man = (TextView) findViewById(R.id.sex_man);
		sex_woman = (TextView) findViewById(R.id.sex_woman);
		job_school = (TextView) findViewById(R.id.job_school);
		job_job = (TextView) findViewById(R.id.job_job);
		education = (TextView) findViewById(R.id.education);
		job_other = (TextView) findViewById(R.id.job_other);
		iv_photo0 = (ImageView) findViewById(R.id.iv_photo);
		iv_photo1 = (ImageView) findViewById(R.id.iv_photo1);
		phone = (EditText) findViewById(R.id.phone);
		id = (EditText) findViewById(R.id.id);
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		accesssoryInfo = (EditText) findViewById(R.id.accesssoryInfo);
		schoolOrCompany = (EditText) findViewById(R.id.schoolOrCompany);
	}

	/**
	 * Reading all regions through ZoneArrayData runs on a worker thread, and the picker is built
	 * on the handler's thread. If getHandler returns null, no picker is built. A selection writes
	 * "province - city - area" into the city field and looks up diqu by the area name alone.
	 */
	public void builderWindow() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ZoneArrayData zoneArrayData = new ZoneArrayData(
						getActivity());
				final Map<String, Map<String, List<String>>> allCitys = zoneArrayData
						.getAll();
				Handler handler = getHandler();
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							window = OptionsWindowHelper.builder(
									getActivity(), allCitys,
									new OptionsWindowHelper.OnOptionsSelectListener() {

										@Override
										public void onOptionsSelect(
												String province, String citys,
												String area) {
											Log.e("main", province + "," + citys + ","
													+ area);
											city.setText(province + " - " + citys
													+ " - " + area);
											if (sqUtils == null) {
												sqUtils = new SQUtils(getActivity(),
														"zone");
											}
											System.out.println(area);
											diqu = sqUtils
													.findCodeByName(area)
													.getCode();
										}
									});
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void init() {
		super.init();
		ScreenUtils.initScreen(this);
		
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(),
				ScreenUtils.getScreenH());
		
		iv_photo0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = 0;
				Intent intent = new Intent(SignUpActivityCopy.this, PhotoWallActivity.class);
				intent.putExtra("path", photoPath);
				startActivity(intent);
			}
		});
		
		iv_photo1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = 1;
				Intent intent = new Intent(SignUpActivityCopy.this, PhotoWallActivity.class);
				intent.putExtra("path", accessoryPath);
				startActivity(intent);
			}
		});
	}

	/**
	 * Clicking before builderWindow has finished only shows a toast, because window is still null.
	 */
	public void window(View view) {
		if (window == null) {
			ToastUtils.makeText(getActivity(), "拉取地区数据中...");
		} else {
			window.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
			window.setSelectOptions(5);
		}
	}

	/**
	 * Decodes the file twice. The first pass reads only the bounds, and the second decodes with a
	 * sample size chosen against a 480x800 box. The bitmap then goes through compressImage, so the
	 * result is decoded from JPEG bytes and not from the file itself.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// 默认不缩放
		// The sample size comes from the longer side, truncated. 3000x2000 gives 3000/480 = 6, and
		// 1200x1600 gives 1600/800 = 2. A square image goes by its width: 1000x1000 gives 2.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps the sample size at least 1 whatever the branch above produced.
		if (be <= 0){
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	// 图片常用压缩方法二：通过设置压缩比例来压缩图片，而不改变图片尺寸。
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The limit uses integer kilobytes: 286,000 bytes gives 279 and stops the loop, while
		// 288,000 gives 281 and compresses again. The first pass inside the loop is still at
		// quality 100, and each later pass is 10 lower.
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		while (baos.toByteArray().length / 1024 > 280) { // 循环判断如果压缩后图片是否大于280kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}
	/**
	 * The files getRequestBody actually uploads: either the picked file itself or the shrunk copy
	 * written next to it.
	 */
	File newPhotoFile;
	File newAccessoryFile;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int code = intent.getIntExtra("code", -1);
		if (code == 100) {
			ArrayList<String> paths = intent.getStringArrayListExtra("paths");
			if (paths.size() == 0) {
				return;
			}
			if (flag == 0) {
				iv_photo0.setTag(paths.get(0));
				loader.loadImage(7, paths.get(0), iv_photo0);
				for (String path : paths) {
					photoPath = path;
				}
				File photofile = new File(photoPath);
				if (photofile.length() > 1024*300){
					Bitmap bitmap = getimage(photoPath);
					// The copy sits in the same folder with the current milliseconds put before
					// the name, so a.jpg becomes something like 123a.jpg and the picked file is
					// left untouched.
					String fileName = photoPath.split("/")[photoPath.split("/").length - 1];
					String newFileName = System.currentTimeMillis() + fileName;
					String newImgPath = photoPath.replace(fileName,newFileName);
					saveBitmap(bitmap, new File(newImgPath));
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					newPhotoFile = new File(newImgPath);
					// Checked again because saveBitmap writes the JPEG anew, not the bytes measured
					// in compressImage. checkOut repeats this limit only for the accessory.
					if (newPhotoFile.length() > 1024*300)
						mainToast("免冠照图片太大,请重新选择");
				}else {
					newPhotoFile = new File(photoPath);
				}
			} else if (flag == 1) {
				iv_photo1.setTag(paths.get(0));
				loader.loadImage(7, paths.get(0), iv_photo1);
				for (String path : paths) {
					accessoryPath = path;
				}
				
				File accessoryfile = new File(accessoryPath);
				if (accessoryfile.length() > 1024 * 300){
					Bitmap bitmap = getimage(accessoryPath);
					String fileName = accessoryPath.split("/")[accessoryPath.split("/").length - 1];
					String newFileName = System.currentTimeMillis() + fileName;
					String newImgPath = accessoryPath.replace(fileName,newFileName);
					saveBitmap(bitmap, new File(newImgPath));
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					newAccessoryFile = new File(newImgPath);
					if (newAccessoryFile.length() > 1024*300)
						mainToast("附件图片太大,请重新选择");
				}else {
					newAccessoryFile = new File(accessoryPath);
				}
				
			}

		}
	}

	@Override
	public void mainToast(final String msg) {
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				ToastUtils.makeText(getActivity(),msg);
			}
		});
	}

	/**
	 * checkOut runs on the main thread first, both to reject the form and to fill diqu and
	 * education_s that the body needs. The request is then built on a worker thread and enqueued.
	 * Success is judged by the word "true" appearing anywhere in the raw body; either way the
	 * server's msg is shown, and on success the dialog appears.
	 */
	public void submit(View view) {
		final String checkOut = checkOut();
		if (checkOut != null) {
			ToastUtils.makeText(this, checkOut);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final OkHttpClient mOkHttpClient = new OkHttpClient();
					Request request = new Request.Builder().url(Values.modify_apply)
							.post(getRequestBody())
							.build();
					Call call = mOkHttpClient.newCall(request);
					call.enqueue(new com.squareup.okhttp.Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
							// On failure the request body and error text are only printed; the
							// user sees a generic network toast.
							System.out.println("---------哈---------"+request.body());
							System.out.println("---------哈哈---------"+e.getMessage());
							mainToast("网络异常");
						}

						@Override
						public void onResponse(final Response response) {
							try {
								final String body = response.body().string();

								getHandler().post(new Runnable() {
									@Override
									public void run() {
										if (body.contains("true")) {
											System.out.println("---------哈哈哈---------"+body);
											try {
												JSONObject jsonObject = new JSONObject(body);
												mainToast(jsonObject.getString("msg"));
												getHandler().post(new Runnable() {
													@Override
													public void run() {
														dialog.setVisibility(View.VISIBLE);
													}
												});
												
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											try {
												// On the non-success path the HTTP status message is
												// toasted first, then the server's msg if the body
												// parses as JSON.
												mainToast(response.message());
												System.out.println("---------哈哈哈哈---------"+body);

												JSONObject jsonObject = new JSONObject(body);
												mainToast(jsonObject.getString("msg"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
				}
			}).start();


		}
	}

	/**
	 * Call only after checkOut has returned null, because diqu and education_s are filled there.
	 * newPhotoFile and newAccessoryFile are set in onNewIntent together with photoPath and
	 * accessoryPath, so a non-null path implies its file.
	 */
	public RequestBody getRequestBody(){


		RequestBody accessoryFileBody = null;
		RequestBody photoFileBody = null;
		String accessoryName = "";
		String photoName = "";
		// The part's filename comes from the picked path, even when the uploaded file is the
		// timestamped copy. Both files are labelled image/png whatever their real format.
		if (accessoryPath != null){
			accessoryName = accessoryPath.split("/")[accessoryPath.split("/").length - 1];
			System.out.println("----------newAccessoryFile------------" + newAccessoryFile.length());
			accessoryFileBody = RequestBody.create(MediaType.parse("image/png"), newAccessoryFile);

		}
		if (photoPath != null){
			photoName = photoPath.split("/")[photoPath.split("/").length - 1];
			System.out.println("----------newPhotoFile------------" + newPhotoFile.length());
			photoFileBody = RequestBody.create(MediaType.parse("image/png"), newPhotoFile);
		}
		System.out.println("======1111111111111111111111111111======" + job);
		// The text parts use the server's field names exactly as written here, including "Emain"
		// and "AccesssoryInfo". Sex and Job carry the values stored by the toggle buttons.
		MultipartBuilder multipartBuilder =  new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"AccesssoryInfo\""), RequestBody.create(null, accesssoryInfo.getText().toString()))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"Code\""), RequestBody.create(null, diqu))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"Emain\""), RequestBody.create(null, email.getText().toString()))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"SchoolOrCompany\""), RequestBody.create(null, schoolOrCompany.getText().toString()))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"Education\""), RequestBody.create(null, education_s))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"IdCard\""), RequestBody.create(null, id.getText().toString()))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"Job\""), RequestBody.create(null, job))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"Name\""), RequestBody.create(null, name.getText().toString()))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"Sex\""), RequestBody.create(null, sex))
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"Tel\""), RequestBody.create(null, phone.getText().toString()));
				if (accessoryFileBody != null)
					multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"accessory\";filename=\"" + accessoryName + "\""), accessoryFileBody);
				if (photoFileBody != null)
					multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"photo\";filename=\"" + photoName + "\""), photoFileBody);

		RequestBody requestBody = multipartBuilder.build();
		System.out.println("======1111111111111111111111111111======");
		return requestBody;
	}


	/**
	 * Returns the first problem message, or null when the form can be sent. Fields are checked in
	 * this order: email (must contain "@" and "."), school or company, ID number, name, region,
	 * then accessory size.
	 */
	public String checkOut() {
		String checkOut =null;
		if (email.getText() == null || email.getText().toString().isEmpty() || !email.getText().toString().contains("@") || !email.getText().toString().contains(".")){
			checkOut = "请输入正确的邮箱";
		}else if (schoolOrCompany.getText() == null || schoolOrCompany.getText().toString().isEmpty()){
			checkOut = "请输入学习或公司";
		}else if (id.getText() == null || id.getText().toString().isEmpty()){
			checkOut = "请输入身份证号";
		}else if (name.getText() == null || name.getText().toString().isEmpty()){
			checkOut = "请输入姓名";
		}else if (diqu != null && diqu.length() != 0 || dataBean!=null) {
			if (diqu == null || diqu.length() == 0) {
				diqu = dataBean.getCode();
				if (diqu == null || diqu.isEmpty())
					return "请选择地区";
			}
			

			// newAccessoryFile is set by onNewIntent whenever accessoryPath is, so its length can
			// be read here.
			if (accessoryPath != null && accessoryPath.length() != 0&&newAccessoryFile.length()>1024*300){
				checkOut = "附件照图片太大,请重新选择";
			}else{
				if (photoPath !=null && photoPath.length()==0){

				}
				// Maps the shown label back to codes 1 to 5, the reverse of setData's switch; any
				// other text, including an unset field, sends "2". When the accessory is too large
				// this mapping is skipped, but a message is returned anyway.
				if ("大专".equals(education.getText().toString())){
					education_s = "1";
				}else if ("本科".equals(education.getText().toString())){
					education_s = "2";
				}else if ("研究生".equals(education.getText().toString())){
					education_s = "3";
				}else if ("硕士".equals(education.getText().toString())){
					education_s = "4";
				}else if ("博士".equals(education.getText().toString())){
					education_s = "5";
				}else {
					education_s = "2";
				}
			}
		}else {
			checkOut = "请选择地区";
		}

		return checkOut;
	}

	/**
	 * 验证EditText
	 */
	public boolean checkOutEditText(EditText edit){
		if (edit.getText() == null || edit.getText().toString().isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * 保存图片
	 */
	public void saveBitmap(Bitmap bm, File f) {
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the profile for the current token. A body equal to Values.exception resets the token
	 * to "-1", notifies MainActivity through EventBus and closes the screen. Otherwise the words
	 * "false" and "true" are tested separately, so a body containing both shows the message and
	 * also fills the form. Any non-200 status shows a network toast.
	 */
	public void getData(){
		HttpUtils.getInit(Values.student_info(getToken())).look_net(getActivity()).newCall(new HttpUtils.MyCallBack() {
			@Override
			public void CallBackResponse(Response response) {
				if (response.code() == 200){
					try {
						final String body = response.body().string();
						System.out.println("body---" + body);
						if (body.equals(Values.exception)) {
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									Token.setToken(getContext(),"-1","-1");
									EventBus.getDefault().post(new MainActivity.MainEvent());
									finish();
								}
							});
						}else {
							if (body.contains("false")){
								JSONObject jsonObject = new JSONObject(body);
								String msg = jsonObject.getString("msg");
								myToast(msg);
							}
							if (body.contains("true")){
								dataBean = new Gson().fromJson(new JSONObject(body).getString("data"), DataBean.class);
								setData();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mainToast("网络异常");
				}
			}

			@Override
			public void failure(Request request) {

			}
		}).start();
	}
	
	/**
	 * Holds the profile last loaded by getData; checkOut also uses it as the fallback source of
	 * the region code.
	 */
	private DataBean dataBean;
	/**
	 * Runs on the handler because getData calls it from the network callback. The number-plus-"--"
	 * text is replaced at once by the switch, so for example Education 3 shows as 研究生, and
	 * checkOut turns that back into "3". Sex and job go through callOnClick, so colours and the
	 * sex and job fields update exactly as if the user had tapped.
	 */
	public void setData(){
		if (dataBean!=null)
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				ImageUtils.displayImage(dataBean.getPhoto(),iv_photo0,getResources().getDrawable(R.mipmap.photo));
				ImageUtils.displayImage(dataBean.getAccessory(), iv_photo1, getResources().getDrawable(R.mipmap.photo1));
				name.setText(dataBean.getName());
				phone.setText(dataBean.getTel());
				id.setText(dataBean.getIdCard());
				education.setText(dataBean.getEducation()+"--");
				switch (dataBean.getEducation()){
					case 1:
						education.setText("大专");
						break;
					case 2:
						education.setText("本科");
						break;
					case 3:
						education.setText("研究生");
						break;
					case 4:
						education.setText("硕士");
						break;
					case 5:
						education.setText("博士");
						break;
					default:
						education.setText("本科");
						break;
				}
				accesssoryInfo.setText(dataBean.getAccesssoryInfo());
				email.setText(dataBean.getEMain());
				schoolOrCompany.setText(dataBean.getSchoolOrCompany());
				if (sqUtils == null) {
					sqUtils = new SQUtils(getActivity(),"zone");
				}
				// The local store gives the first name for the code, and the downloaded list, when
				// present, overrides it with the first matching entry.
				if (dataBean.getCode() != null && sqUtils.findNameByCode(dataBean.getCode())!=null) {
					city.setText(sqUtils.findNameByCode(dataBean.getCode()).getName());
					if (all!=null)
					for (int i = 0; i < all.size(); i++) {
						if (all.get(i).getCode().equals(dataBean.getCode())){
							city.setText(all.get(i).getName());
							break;
						}
					}
				}
				if (dataBean.getSex()==0){
					sex_woman.callOnClick();
				}else {
					sex_man.callOnClick();
				}
				if ("在校".equals(dataBean.getJob())){
					job_school.callOnClick();
				}else if ("在职".equals(dataBean.getJob())){
					job_job.callOnClick();
				}else {
					job_other.callOnClick();
				}
				
			}
		});
	}


	@Override
	public void myToast(final String msg) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.makeText(getActivity(),msg);
			}
		});
	}

	/**
	 * Gson fills these by field name, so the capitalised names, such as EMain and AccesssoryInfo,
	 * must match the keys in the response's data object. Education and Sex are numbers here,
	 * unlike the string parts that are sent.
	 */
	public class DataBean {

		private String Code;
		private String EMain;
		private int Education;
		private String IdCard;
		private String Job;
		private String Level;
		private String Name;
		private int Sex;
		private String Tel;
		private String Accessory;
		private String AccesssoryInfo;
		private String Photo;
		private String SchoolOrCompany;

		public String getCode() {
			return Code;
		}

		public void setCode(String code) {
			Code = code;
		}

		public String getIdCard() {
			return IdCard;
		}

		public void setIdCard(String idCard) {
			IdCard = idCard;
		}

		public String getTel() {
			return Tel;
		}

		public void setTel(String tel) {
			Tel = tel;
		}

		public void setName(String Name) {
			this.Name = Name;
		}

		public String getName() {
			return Name;
		}

		public String getEMain() {
			return EMain;
		}

		public void setEMain(String EMain) {
			this.EMain = EMain;
		}

		public void setSex(int Sex) {
			this.Sex = Sex;
		}

		public int getSex() {
			return Sex;
		}

		public void setJob(String Job) {
			this.Job = Job;
		}

		public String getJob() {
			return Job;
		}

		public void setLevel(String Level) {
			this.Level = Level;
		}

		public String getLevel() {
			return Level;
		}

		public String getPhoto() {
			return Photo;
		}

		public void setPhoto(String photo) {
			Photo = photo;
		}

		public void setAccessory(String Accessory) {
			this.Accessory = Accessory;
		}

		public String getAccessory() {
			return Accessory;
		}

		public void setEducation(int Education) {
			this.Education = Education;
		}

		public int getEducation() {
			return Education;
		}

		public void setSchoolOrCompany(String SchoolOrCompany) {
			this.SchoolOrCompany = SchoolOrCompany;
		}

		public String getSchoolOrCompany() {
			return SchoolOrCompany;
		}

		public String getAccesssoryInfo() {
			return AccesssoryInfo;
		}

		public void setAccesssoryInfo(String accesssoryInfo) {
			AccesssoryInfo = accesssoryInfo;
		}
	}
	/**
	 * Field names are lower-case and every value is a String, including sex and education, which
	 * DataBean keeps as ints.
	 */
	public class Bean {
		private String accessory;
		private String accesssoryInfo;
		private String code;
		private String education;
		private String emain;
		private String idCard;
		private String job;
		private String name;
		private String photo;
		private String pwd;
		private String schoolOrCompany;
		private String sex;
		private String tel;
		private String telCode;

		public String getSchoolOrCompany() {
			return schoolOrCompany;
		}

		public void setSchoolOrCompany(String schoolOrCompany) {
			this.schoolOrCompany = schoolOrCompany;
		}

		public String getEducation() {
			return education;
		}

		public void setEducation(String education) {
			this.education = education;
		}

		public String getAccessory() {
			return accessory;
		}

		public void setAccessory(String accessory) {
			this.accessory = accessory;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getAccesssoryInfo() {
			return accesssoryInfo;
		}

		public void setAccesssoryInfo(String accesssoryInfo) {
			this.accesssoryInfo = accesssoryInfo;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getEmain() {
			return emain;
		}

		public void setEmain(String emain) {
			this.emain = emain;
		}

		public String getIdCard() {
			return idCard;
		}

		public void setIdCard(String idCard) {
			this.idCard = idCard;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getTelCode() {
			return telCode;
		}

		public void setTelCode(String telCode) {
			this.telCode = telCode;
		}
	}
	
	/**
	 * 将文件内容转换成Base64字符串
	 */
	public String File2byte(String path) {
		byte[] buffer = null;
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String encode = Base64.encodeToString(buffer, 0);
		return encode;
	}

	/**
	 * PNG is lossless, so the quality argument has no effect and the byte array can be much larger
	 * than the JPEG produced elsewhere.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }



	/**
	 * ANIM_HINT slides the panel out and anything else slides it in; ANIM_DELAY is the duration in
	 * milliseconds.
	 */
	private static final int ANIM_SHOW = 0x001;
	private static final int ANIM_HINT = 0x000;
	private static final long ANIM_DELAY  = 800l;

	interface AnimListener{
		void animEnd();
	}

	/**
	 * The animated property name only drives the value; what moves the panel is the update
	 * listener, which shifts the wheel's parent by value times height. With height 300 the panel
	 * sits 150 px down at 0.5, fully down at 1 and back in place at 0. animListener, when given,
	 * runs once the animation ends.
	 */
	public void anim(int type,AnimListener animListener){
		ObjectAnimator anims;
		if (type == ANIM_HINT){
			anims = ObjectAnimator.ofFloat(wheelView,"zhy",0,1).setDuration(ANIM_DELAY);
		}else {
			anims = ObjectAnimator.ofFloat(wheelView,"zhy",1,0).setDuration(ANIM_DELAY);
		}
		anims.start();
		anims.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				System.out.println(cVal+"==============="+cVal*height*-1);
				((View)wheelView.getParent()).setTranslationY(cVal*height);
			}
		});
		anims.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animListener!=null)
					animListener.animEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}
	/**
	 * Set once in the first global layout of the wheel; until then it is 0 and anim moves nothing.
	 */
	private int height;
	
	/**
	 * Passes the typed phone number to OrderPayWayActivity and closes this screen, so back does
	 * not return to the form.
	 */
	public void yes(View v){
		Intent i = new Intent(this,OrderPayWayActivity.class);
		i.putExtra("phone",phone.getText().toString());
		startActivity(i);
		finish();
	}
	
	/**
	 * Closes the screen without opening anything else.
	 */
	public void no(View v){
		finish();
	}
	
}
