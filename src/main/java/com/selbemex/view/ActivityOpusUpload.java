/*
 * Screen for posting a new work or editing an existing one. initData reads the intent extras to
 * choose between edit mode and new-upload mode, which is either the guide flow or a shopping-guide
 * classification, and sets the title, hint, placeholder image and title-box visibility from the
 * classification code. onClick checks the picture, title and description, then passes them to the
 * base class's uploadOpusImage or editOpusImage, which run the upload. Picking a picture goes
 * through the base class popup, which fills uploadPicPath and calls showImage back with the chosen
 * file.
 */
package com.selbemex.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.util.Utils;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

/**
 * 作品上传
 */
public class ActivityOpusUpload extends ActivityOpusUploadBase {

	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_finish;//完成
	private SmartImageView img_opus;//作品图标
	private EditText et_opus_title;//作品标题
	private TextView tv_opus_content_tip;//描述字数
	private EditText et_opus_content;//作品描述
	private LinearLayout ll_opus_title_frame;//标题框
	
	/**
	 * Filled only in edit mode, from the existing work's description.
	 */
	private String content;//作品描述
	//编辑作品
	private String opus_id;
	/**
	 * Read once in initData; it picks both the validation branch and the base-class call in
	 * onClick.
	 */
	private boolean is_edit;//是否编辑
	private String opus_image;
	private String subject;
	/**
	 * In edit mode this is read from the "classify_id" extra, not from a separate key.
	 */
	private String technics_id;//分类id
	
	//流程指导
	private boolean is_from_guide;//是否是流程指导
	private String hand_id;//作品id
	/**
	 * Set only in new-upload mode and passed to uploadOpusImage unchanged.
	 */
	private String classify_id;//应用导购分类，展示不同文案
	
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_opus_upload);
	}

	@Override
	protected void initView() {
		img_opus = (SmartImageView) findViewById(R.id.img_opus_upload);
		et_opus_title = (EditText) findViewById(R.id.et_opus_title);
		et_opus_content = (EditText) findViewById(R.id.et_opus_content);
		tv_opus_content_tip = (TextView) findViewById(R.id.tv_opus_content_tip);
		ll_opus_title_frame = (LinearLayout) findViewById(R.id.ll_opus_title_frame);
	}

	@Override
	protected void initData() {
		final Intent intent = getIntent();
		// Defaults to false, so a launch without the flag is treated as a new upload.
		is_edit = intent.getBooleanExtra("opus_is_edit", false);
		if (is_edit) {
			opus_id = intent.getStringExtra("opus_id");
			technics_id = intent.getStringExtra("classify_id");
			opus_image = intent.getStringExtra("opus_image");
			subject = intent.getStringExtra("opus_subject");
			content = intent.getStringExtra("opus_content");
			
			et_opus_title.setText(subject);
			et_opus_content.setText(content);
			
			Log.i("test", "opus_image--->>" + opus_image);
			// If the code is empty, no branch runs and the title and hint keep what initTitleView
			// and the layout set.
			if (!TextUtils.isEmpty(technics_id)) {
				// Codes 122, 121 and 123 hide the title frame because onClick does not require a
				// title for them; any other code shows it, and onClick then requires a title.
				if ("122".equals(technics_id)) {//QA
					ll_opus_title_frame.setVisibility(View.GONE);
					tv_title.setText(R.string.title_qa_upload);
					img_opus.setImageResource(R.drawable.img_qa_upload);
					et_opus_content.setHint(R.string.hint_opus_upload_qa_content);
				}else if ("121".equals(technics_id)) {//心情
					ll_opus_title_frame.setVisibility(View.GONE);
					tv_title.setText(R.string.title_mood_upload);
					img_opus.setImageResource(R.drawable.img_mood_upload);
					et_opus_content.setHint(R.string.hint_opus_upload_mood_content);
				}else if ("123".equals(technics_id)) {//生活
					ll_opus_title_frame.setVisibility(View.GONE);
					tv_title.setText(R.string.title_life_upload);
					img_opus.setImageResource(R.drawable.img_life_upload);
					et_opus_content.setHint(R.string.hint_opus_upload_life_content);
				}else {
					ll_opus_title_frame.setVisibility(View.VISIBLE);
					tv_title.setText(R.string.title_opus_upload);
					img_opus.setImageResource(R.drawable.img_opus_upload);
					et_opus_content.setHint(R.string.hint_opus_upload_content);
				}
			}
			
			// The existing work's image is loaded from its URL whichever classification branch ran
			// above.
			img_opus.setImageUrl(opus_image);
			
		}else {
			//流程指导
			hand_id = intent.getStringExtra("hand_id");
			classify_id = intent.getStringExtra("classify_id");
			// Defaults to true, so a launch without this extra takes the guide path, which keeps
			// the title frame visible and prefills the title from guide_name.
			is_from_guide = intent.getBooleanExtra("is_from_guide", true);
			if (is_from_guide) {
				ll_opus_title_frame.setVisibility(View.VISIBLE);
				tv_title.setText("上传作品");
				String name = intent.getStringExtra("guide_name");
				et_opus_title.setText(name);
			}else {//应用导购
				// Same code-to-layout mapping as the edit branch, keyed on classify_id instead of
				// technics_id.
				if (!TextUtils.isEmpty(classify_id)) {
					if ("122".equals(classify_id)) {//QA
						ll_opus_title_frame.setVisibility(View.GONE);
						tv_title.setText(R.string.title_qa_upload);
						img_opus.setImageResource(R.drawable.img_qa_upload);
						et_opus_content.setHint(R.string.hint_opus_upload_qa_content);
					}else if ("121".equals(classify_id)) {//心情
						ll_opus_title_frame.setVisibility(View.GONE);
						tv_title.setText(R.string.title_mood_upload);
						img_opus.setImageResource(R.drawable.img_mood_upload);
						et_opus_content.setHint(R.string.hint_opus_upload_mood_content);
					}else if ("123".equals(classify_id)) {//生活
						ll_opus_title_frame.setVisibility(View.GONE);
						tv_title.setText(R.string.title_life_upload);
						img_opus.setImageResource(R.drawable.img_life_upload);
						et_opus_content.setHint(R.string.hint_opus_upload_life_content);
					}else {
						ll_opus_title_frame.setVisibility(View.VISIBLE);
						tv_title.setText(R.string.title_opus_upload);
						img_opus.setImageResource(R.drawable.img_opus_upload);
						et_opus_content.setHint(R.string.hint_opus_upload_content);
					}
				}
			}
		}
	}

	@Override
	protected void initTitleView() {
		img_back = (ImageView) findViewById(R.id.top_image_left);
		img_back.setVisibility(View.VISIBLE);
		
		tv_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_title.setText(R.string.title_opus_upload);
		
		tv_finish = (TextView) findViewById(R.id.top_text_right);
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
	}

	@Override
	protected void layout() {
		
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		img_opus.setOnClickListener(this);
		//描述监听
		et_opus_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the trimmed length, so "  ab " displays 2.
				tv_opus_content_tip.setText("" + s.toString().trim().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left://返回
			finish();
			break;
		case R.id.top_text_right://完成
			// Both values are trimmed, so text made only of spaces counts as empty in the checks
			// below.
			String opus_name = et_opus_title.getText().toString().trim();
			String opus_content = et_opus_content.getText().toString().trim();
			// A new upload needs a picture; an edit may keep the existing image, so uploadPicPath
			// can be empty here.
			if (!is_edit && TextUtils.isEmpty(uploadPicPath)) {
				Utils.showToastReal(context, "请选择图片。", 0);
				break;
			}
			if (is_edit) {
				// In edit mode a title is required only when technics_id is non-empty and is none
				// of the three special codes; an empty technics_id skips the check.
				if (!TextUtils.isEmpty(technics_id) && !"122".equals(technics_id) && !"121".equals(technics_id) && !"123".equals(technics_id)) {//其他分类，作品名称不能为空
					if (TextUtils.isEmpty(opus_name)) {
						Utils.showToastReal(context, "作品名不能为空。", 0);
						et_opus_title.requestFocus();
						break;
					}
				}
			}else {
				// A null classify_id, as in the guide flow, is not one of the three codes, so
				// there a title is always required.
				if (!"122".equals(classify_id) && !"121".equals(classify_id) && !"123".equals(classify_id)) {
					if (TextUtils.isEmpty(opus_name)) {
						Utils.showToastReal(context, "作品名不能为空。", 0);
						et_opus_title.requestFocus();
						break;
					}
				}
			}
			// The description is required in every mode.
			if (TextUtils.isEmpty(opus_content)) {
				Utils.showToastReal(context, "描述不能为空。", 0);
				et_opus_content.requestFocus();
				break;
			}
			if (is_edit) {
				editOpusImage(true,opus_id, opus_name, opus_content);
			}else {
				uploadOpusImage(is_from_guide, classify_id, hand_id, opus_name, opus_content);
			}
			break;
		case R.id.img_opus_upload://上传图片
			// The popup is anchored to the title view, and the keyboard is hidden so it does not
			// cover the popup.
			showPopWindow(tv_title);
			Utils.hideInputMethod(context, v);
			break;
		default:
			break;
		}
	}

	/**
	 * 展示图片
	 */
	@Override
	protected void showImage(String path) {
		img_opus.setImageUrl("file://" + path);
	}
	
}
