/*
 * Shows the current user's challenge ranking, wins, losses and win rate, plus a radar chart of
 * per-subject scores. onCreateView first calls initView, which binds the views, starts downloading
 * the avatar (whose callback blurs it into the header background) and sizes the radar container
 * from the screen width. It then calls initData, which takes the result held by the host activity
 * and hands it to showData. showData fills the text fields and, when the status is 200, rebuilds
 * the parallel label and score lists and draws a new chart at the stored width and height.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.SupersholarScoreModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.BlurUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.DownLoadFile;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SupersholarScore extends Fragment {

	private CircleImageView head;
	private TextView       sortGlobal,successTimes,failureTimes,percent;

	private LinearLayout    radar;
	private ImageLoadUtil   bitmapUtil;

	private ImageView      headBlur;
	private TextView  noData;
	private ScrollView dataContent;

	private SupersholarScoreModel.SupersholarScoreModelResult result;

	private TextView strongSubjec,weakSubject;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.supersholar_score,container,false);

		initView(view);
		initData();

		return view;
	}

	private void initView(View view){
		radar         = (LinearLayout) view.findViewById(R.id.score_radar);
		head          = (CircleImageView)view.findViewById(R.id.score_head);
		sortGlobal    = (TextView)view.findViewById(R.id.score_sort_global);
		successTimes  = (TextView)view.findViewById(R.id.score_sort_success);
		failureTimes  = (TextView)view.findViewById(R.id.score_sort_faulire);
		percent       = (TextView) view.findViewById(R.id.score_sort_percent);
		headBlur      = (ImageView)view.findViewById(R.id.include_score_head);
		noData        = (TextView)view.findViewById(R.id.supersholar_score_data);
		dataContent   = (ScrollView)view.findViewById(R.id.supersholar_score_content);
		strongSubjec  = (TextView)view.findViewById(R.id.score_my_top);
		weakSubject   = (TextView)view.findViewById(R.id.score_my_bottom);


		// The download runs with a callback; the blurred header is set only when it reports
		// success, and a long toast is shown otherwise.
		DownLoadFile.downloadImage(MessageUtils.getAbsolutePath(MyApplication.getInstance().getCurrentUser().getUserface()), new DownLoadFile.MediaCallback() {
			@Override
			public void updateVoiceState(boolean isSaveSuccess, View mView) {
				if(isSaveSuccess){
					String  headPath = FileUtil.getImageHeadPath(MyApplication.getInstance().getCurrentUser().getUserface());
					Bitmap bitmap = BitmapFactory.decodeFile(headPath);
					// Falls back to the bundled default head when the saved file is missing or
					// cannot be decoded, so the blur always gets a bitmap.
					if(bitmap == null){
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_head);
					}
					Bitmap newBitmap = BlurUtil.doBlur(bitmap, 5, false);
					headBlur.setImageBitmap(newBitmap);
				}else{
					Toast.showLongToast(getActivity(), "请检查网络");
				}
			}
		}, null);



		// These width and height values are overwritten by resetRadar just below, so the chart
		// ends up using width plus 30 pixels as its height.
		Display display = ((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			if (display.getWidth() > 0) {
				width = display.getWidth()
						- DipAndPx.dip2px(getActivity(), 15) * 2;
				height = width
						+ DipAndPx.dip2px(getActivity(), 40);
			}
		}
		resetRadar();

	}

	private void initData(){
		// The cast requires the host activity to be a SupersholarMain. A null result skips
		// showData, leaving the layout's initial state.
		result = ((SupersholarMain)getActivity()).result;
		if(result != null){
			showData(result);
		}
	}

	protected void showData(SupersholarScoreModel.SupersholarScoreModelResult r) {
		// Zero defaults are shown when the result or its challenge block is missing.
		int globalRanking = 0, failer = 0, success = 0;
		double per = 0.0;
		if(r != null&&r.challenge!=null){
			globalRanking = r.challenge.Ranking;
			failer        = r.challenge.Fail;
			success       = r.challenge.Success;
			per           = r.challenge.Odds;
		}

		// The nested big tags enlarge the number step by step relative to the caption on the other
		// line.
		sortGlobal.setText(Html.fromHtml("总排名<br><big><big><big><big>" + globalRanking + "</big></big></big></big>"));
		successTimes.setText(Html.fromHtml("<big><big><big>" + failer + "</big></big></big><br>失败"));
		failureTimes.setText(Html.fromHtml("<big><big><big>" + success + "</big></big></big><br>胜利"));
		percent.setText(Html.fromHtml("<big><big><big>" + per + "</big></big></big>%<br>胜率"));

		bitmapUtil = new ImageLoadUtil(getActivity(),R.drawable.default_head);
		bitmapUtil.display(head, MyApplication.getInstance().getCurrentUser().getUserface());

		if(r.score != null&&r.score.Max != null) strongSubjec.setText(r.score.Max.SubjectName);
		if(r.score != null&&r.score.Min != null) weakSubject.setText(r.score.Min.SubjectName);

		// Clearing first keeps a repeated showData call from appending to the previous chart's
		// data.
		labelData.clear();
		chartData.clear();

		// Only a 200 status swaps the no-data view for the content and draws the chart. Other
		// statuses leave visibility as it was.
		if(r != null&&r.status == 200){
			noData.setVisibility(View.GONE);
			dataContent.setVisibility(View.VISIBLE);

			List<SupersholarScoreModel> temp = r.score.List;
			if(temp != null&&temp.size()>0){
				// Each subject's name and score go in at the same index, so labelData and
				// chartData stay aligned for the chart.
				for(SupersholarScoreModel m : temp){
					labelData.add(m.SubjectName);
					chartData.add(m.getScore());
				}
			}
			showRadarChart();
		}
	}

	/**
	 * 雷达表站位
	 */
	private int height = 0, width = 0;

	/**
	 * Width is the screen width minus 15 dp on each side. For example, if dip2px(15) returns 45 on
	 * a 1080-pixel screen, width = 1080 - 90 = 990 and height = 1020. Nothing is resized when
	 * there is no display or its width is 0.
	 */
	private void resetRadar() {
		Display display = ((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			if (display.getWidth() > 0) {
				width = display.getWidth()
						- DipAndPx.dip2px(getActivity(), 15) * 2;
				height = width + 30;

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radar.getLayoutParams();
				// Reuses the existing params when present, so other LinearLayout settings such as
				// weight or margins are kept.
				if (params == null) {
					params = new LinearLayout.LayoutParams(width, height);
				} else {
					params.width = width;
					params.height = height;
				}
				radar.setLayoutParams(params);
			}
		}
	}

	private List<String> labelData = new ArrayList<String>();
	private LinkedList<Double> chartData = new LinkedList<Double>();

	/**
	 * Builds a fresh chart from the current lists and sizes; removeAllViews first ensures the
	 * container holds only this one chart.
	 */
	private void showRadarChart() {
		RadarChartView chartView = new RadarChartView(getActivity(), width,
				height, chartData, labelData,
				getResources().getColor(R.color.radar));
		chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		radar.removeAllViews();
		radar.addView(chartView);
	}
}
