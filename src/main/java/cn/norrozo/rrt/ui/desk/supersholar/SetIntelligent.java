/*
 * Shows and edits three smart settings for the super-scholar user: the display delay and spell
 * delay, set on two seek bars, and the voice type, man or woman. On open, a GET for the user's
 * settings fills the controls from the first three result entries, in that order. Control changes
 * only update fields. Tapping "修改" posts all three values and, on status 200, copies them into the
 * application's cached super-scholar user.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.data.bean.SupersholarSmartModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 智能设置
 */
public class SetIntelligent extends BaseUMActivity implements View.OnClickListener {
	
	private SeekBar displaySeekBar,spellSeekBar;
	private TextView title,manVoice,womanVoice,submitSet;
	/**
	 * Current values that will be posted. The seek-bar listeners and voice clicks keep them in
	 * step with the controls.
	 */
	private int displayDelay,spellDelay,soundType;
	/**
	 * Voice type codes, compared against the server's third setting Value and sent back unchanged.
	 */
	private int SOUNDTYPE_MAN = 1;
	private int SOUNDTYPE_WOMAN = 2;
	private SupersholarSmartModel.SupersholarSmartResult result;
	@Override
	protected void onCreate() {
		setContentView(R.layout.setting_menu);
		initView();
		initDate();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.supersholar_title_name);
		displaySeekBar = (SeekBar) findViewById(R.id.seekbar_answertime);
		spellSeekBar = (SeekBar) findViewById(R.id.seekbar_readtime);
		manVoice = (TextView) findViewById(R.id.voice_man);
		womanVoice = (TextView) findViewById(R.id.voice_woman);
		submitSet = (TextView) findViewById(R.id.supersholar_title_menu);
		submitSet.setVisibility(View.VISIBLE);
		submitSet.setText("修改");
		submitSet.setOnClickListener(this);
		
		findViewById(R.id.voice_man).setOnClickListener(this);
		findViewById(R.id.voice_woman).setOnClickListener(this);
		findViewById(R.id.supersholar_title_back).setOnClickListener(this);
		displaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				displayDelay = progress;
			}
		});
		spellSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				spellDelay = progress;
			}
		});
	}
	
	private void initDate(){
		title.setText("智能设置");
		HttpRequest request = new HttpRequest(this);
		// The URL is formatted with the super-scholar UserId, so getSuperSholarUser() must be set
		// before this screen opens.
		request.get(String.format(UrlConst.GET_Settings,""+ MyApplication.getInstance().getSuperSholarUser().UserId), SupersholarSmartModel.SupersholarSmartResult.class, new RequestResultCallBack() {
			
			@Override
			public void onResult(int code, Object object) {
				if(object != null){
					result = (SupersholarSmartModel.SupersholarSmartResult) object;
					if(result.status == 200){
						// Relies on the list order: entry 0 is display delay, 1 is spell delay, 2
						// is voice type. setProgress also fires the listeners, which write the
						// same values back.
						displayDelay = result.list.get(0).Value;
						spellDelay = result.list.get(1).Value;
						soundType = result.list.get(2).Value;
						displaySeekBar.setProgress(displayDelay);
						spellSeekBar.setProgress(spellDelay);
						// Only the selected voice gets the chosen icon here. The other keeps
						// whatever icon the layout gives it.
						if(soundType == SOUNDTYPE_MAN){
							manVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_choice_small, 0, 0, 0);
						}else if(soundType == SOUNDTYPE_WOMAN){
							womanVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_choice_small, 0, 0, 0);
						}
					}
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.supersholar_title_back){
			finish();
		}else if(id == R.id.voice_man){//男声
			// Sets the choice locally and swaps the icons. Nothing is sent until the title-bar
			// button is tapped.
			soundType = SOUNDTYPE_MAN;
			manVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_choice_small, 0, 0, 0);
			womanVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice_small, 0, 0, 0);
		}else if(id == R.id.voice_woman){//女声
			soundType = SOUNDTYPE_WOMAN;
			manVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_nochoice_small, 0, 0, 0);
			womanVoice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_choice_small, 0, 0, 0);
		}else if(id == R.id.supersholar_title_menu){
			new MediaPlayHelper(this).playMedia(R.raw.next);
			postSmartSet();
		}
	}
	
	/**
	 * 更新数据
	 */
	private void postSmartSet(){
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.setLoadingTip(getResources().getString(R.string.setting_loading));
		dialog.showDialog();
		RequestParams params = new RequestParams();
		// The three "key" entries and the three "value" entries are added in the same order, so
		// DelayDisplay pairs with displayDelay, DelaySpell with spellDelay, and SoundType with
		// soundType.
		params.addBodyParameter("userId", MyApplication.getInstance().getSuperSholarUser().UserId+"");
		params.addBodyParameter("key", "DelayDisplay");
		params.addBodyParameter("key", "DelaySpell");
		params.addBodyParameter("key", "SoundType");
		params.addBodyParameter("value", displayDelay+"");
		params.addBodyParameter("value", spellDelay+"");
		params.addBodyParameter("value", soundType+"");
		HttpRequest request = new HttpRequest(this);
		request.post(UrlConst.POST_Update_SmartSet, params, new RequestResultCallBack() {
			
			@Override
			public void onResult(int code, Object object) {
				// The loading dialog is closed before the result is checked, so it also closes
				// when object is null, in which case no toast appears.
				dialog.dismissDialog();
				if(object != null){
					JSONObject result;
					try {
						result = new JSONObject(""+object);
						// The response is read as JSON text. Only a present status equal to 200
						// counts as success; a parse error shows the failure toast.
						if(result.has("status") && result.getInt("status") == 200){
							SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
							// The cached user is updated in place and stored again, so other
							// screens see the new delays and voice without reloading.
							userModel.DelayDisplay = displayDelay;
							userModel.DelaySpell = spellDelay;
							userModel.SoundType = soundType;
							MyApplication.getInstance().setSuperSholarUser(userModel);
							Toast.showShortToast(SetIntelligent.this, "更新成功");
						}else{
							Toast.showShortToast(SetIntelligent.this, "更新失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.showShortToast(SetIntelligent.this, "更新失败");
					}
				}
			}
		});
	}
}
