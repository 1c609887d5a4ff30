/*
 * Builds the challenge screen: entry buttons for global, campus and room play, each with three
 * head images for that category's top players. onCreateView creates the image loader before
 * initView, and initView fills the three head arrays before starting the single list request,
 * because the response handler reads both. The response is split by category into the matching
 * array. Each filled head keeps its User as a view tag, which onClick reads to open that player's
 * details.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ChanllageModel;
import cn.norrozo.rrt.data.bean.User;
import cn.norrozo.rrt.enums.BattleType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.List;

/*
    挑战
 */
public class SupersholarChanllage extends Fragment implements View.OnClickListener {

	/**
	 * Created in onCreateView with the default head drawable; null until then.
	 */
	private ImageLoadUtil utils = null;
	private CircleImageView globalFirstHead;
	private CircleImageView globalSecendHead;
	private CircleImageView globalThirdHead;

	private CircleImageView campusFirstHead;
	private CircleImageView campusSecendHead;
	private CircleImageView campusThirdHead;

	private CircleImageView roomFirstHead;
	private CircleImageView roomSecendHead;
	private CircleImageView roomThirdHead;

	/**
	 * Each array holds one category's heads in rank order, first to third, so list index i goes to
	 * heads[i].
	 */
	private CircleImageView[] globalHeads = null;
	private CircleImageView[] campusHeads = null;
	private CircleImageView[] roomHeads = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.supersholar_challage, container, false);
		utils = new ImageLoadUtil(getActivity(), R.drawable.default_head);
		initView(view);
		return view;
	}

	private void initView(View contentView) {
		contentView.findViewById(R.id.chanllage_global).setOnClickListener(this);
		contentView.findViewById(R.id.chanllage_campus).setOnClickListener(this);
		contentView.findViewById(R.id.chanllage_room).setOnClickListener(this);

		globalFirstHead = (CircleImageView) contentView
				.findViewById(R.id.challage_global_first);
		globalSecendHead = (CircleImageView) contentView
				.findViewById(R.id.challage_global_secend);
		globalThirdHead = (CircleImageView) contentView
				.findViewById(R.id.challage_global_thired);

		campusFirstHead = (CircleImageView) contentView
				.findViewById(R.id.challage_campus_first);
		campusSecendHead = (CircleImageView) contentView
				.findViewById(R.id.challage_campus_secend);
		campusThirdHead = (CircleImageView) contentView
				.findViewById(R.id.challage_campus_thired);

		roomFirstHead = (CircleImageView) contentView
				.findViewById(R.id.challage_room_first);
		roomSecendHead = (CircleImageView) contentView.findViewById(R.id.challage_room_secend);
		roomThirdHead = (CircleImageView) contentView.findViewById(R.id.challage_room_thired);
		
		globalFirstHead.setOnClickListener(this);
		globalSecendHead.setOnClickListener(this);
		globalThirdHead.setOnClickListener(this);
		
		campusFirstHead.setOnClickListener(this);
		campusSecendHead.setOnClickListener(this);
		campusThirdHead.setOnClickListener(this);
		
		roomFirstHead.setOnClickListener(this); 
		roomSecendHead.setOnClickListener(this);
		roomThirdHead.setOnClickListener(this);
		
		globalHeads = new CircleImageView[] { globalFirstHead, globalSecendHead, globalThirdHead };
		campusHeads = new CircleImageView[] { campusFirstHead, campusSecendHead, campusThirdHead };
		roomHeads = new CircleImageView[] { roomFirstHead, roomSecendHead, roomThirdHead };
		
		
		// Runs last, after every head has a listener and the arrays exist, because the response
		// handler uses the arrays.
		initData();

	}

	private void initData() {
		HttpRequest httpRequest = new HttpRequest(getActivity());
		httpRequest.get(UrlConst.Get_Challenge_List,
				ChanllageModel.ChanllageResult.class, new RequestResultCallBack() {

					@Override
					public void onResult(int status, Object data) {
						// A null result shows a toast; a result whose status is not 200 is dropped
						// with no message and the heads stay as they were.
						if(data==null){
							Toast.showShortToast(getActivity(), "获取失败！");
						}else{
							ChanllageModel.ChanllageResult result = (ChanllageModel.ChanllageResult)data;
							if(result.status==200){
								showData(result.list);
							}
						}
					}

				});

	}

	
	
	private void showData(List<ChanllageModel> list){
		if(list!=null && list.size()>0){
			for(ChanllageModel model:list){
				int type = model.Category;
				// Category 1 fills the global heads, 2 the room heads and 3 the campus heads; any
				// other value is skipped. If two models share a category, the later one overwrites
				// the earlier.
				if(type==1){//global
					showData(model.UserList,globalHeads);
				}else if(type == 2){//room
					showData(model.UserList,roomHeads);
				}else if(type == 3){//campus
					showData(model.UserList,campusHeads);
				}
			}
		}
	}
	
	private void showData(List<User> userList,CircleImageView[] heads){
		if(userList==null || userList.size()==0)return;
		// The loop is bounded by both sizes: five users fill all three heads, while two users fill
		// only the first two and the third keeps its earlier image and tag.
		int len = Math.min(heads.length, userList.size());
		for(int i=0;i<len;i++){
			utils.display(heads[i], userList.get(i).UserFace);
			// onClick's default branch checks this tag, so only heads filled here open a profile.
			heads[i].setTag(userList.get(i));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Global and campus open BattleConnection. Room opens MatchingKey with no extras. A ranking
		// head opens the details of the player its tag holds.
		case R.id.chanllage_global:
			startBattleConnection(v,BattleType.GLOBLE);
			break;
		case R.id.chanllage_campus:
			startBattleConnection(v,BattleType.SCHOOL);
			break;
		case R.id.chanllage_room:
			Intent room = new Intent(getActivity(), MatchingKey.class);
			startActivity(room);
			break;
		default:
			// A view without a User tag, including a head never filled, does nothing.
			if (v.getTag() instanceof User) {
				Intent info = new Intent(getActivity(), FriendInfo.class);
				info.putExtra("userId", String.valueOf(((User) v.getTag()).UserId));
				startActivity(info);
			}
			break;
		}
	}
	
	private void startBattleConnection(View v,BattleType battleType){
		// Reads the tag of the tapped area view, not of a head; an untagged view yields null,
		// which is passed on as the user extra.
		User user = (User)v.getTag();
		Intent start = new Intent(getActivity(),BattleConnection.class);
		start.putExtra("user", user);
		// The extra carries the enum's getType value rather than the enum itself.
		start.putExtra("type", battleType.getType());
		startActivity(start);
	}

}
