/*
 * Lists grade sections, each row showing a section title above a GridView of that section's
 * grades, and lets the user pick one grade across all sections. Each row's GridView gets its own
 * SuperSholarGradeAdapter and is sized for three grades per line, since the grid sits inside an
 * outer list row. The outer fields gradeLayout, gradeView and selectedGrade are shared by every
 * inner adapter, so one click clears the highlight left in any section and marks the new cell. A
 * click sets the chosen GradeId on the application's user model and posts it through
 * setSupersholarGrade, which stores the model locally only after the server answers with status
 * 200.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SuperSholarGradeModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class SelectionAdapter 年级选择适配器
 */
public class SelectionAdapter extends BaseAdapter<SuperSholarGradeModel.SuperSholarSectionModel> {
	/**
	 * Height in pixels of one line of grades, set in the constructor from 70dp.
	 */
	private int height = 0;
	/**
	 * Scratch value holding the number of grade lines of the row being bound; it is rewritten on
	 * every getViews call.
	 */
	private int size = 0;
	/**
	 * Gap in pixels added between grade lines, set from 20dp.
	 */
	private int padding = 0;
	
	/**
	 * Highlighted cell and its grade text, kept across all inner grids so the next click can reset
	 * them to the normal look.
	 */
	private View gradeLayout;
	private TextView gradeView;
	/**
	 * Grade drawn as checked; it is compared by reference, so a cell is checked only when its item
	 * is the very object that was clicked.
	 */
	private SuperSholarGradeModel selectedGrade;

	public SelectionAdapter(Context mContext, List<SuperSholarGradeModel.SuperSholarSectionModel> list) {
		super(mContext, list);
		height = DipAndPx.dip2px(mContext, 70);
		padding = DipAndPx.dip2px(mContext, 20);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_supersholar_selection, null);
			vHolder = new ViewHolder();
			vHolder.selection = (TextView) convertView
					.findViewById(R.id.supersholar_selection);
			vHolder.gridView = (GridView) convertView
					.findViewById(R.id.supersholar_selection_grade);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.selection.setText(list.get(position).Section);
		// A section with no grade list clears and hides the grid the recycled row last had.
		if (list.get(position).Grade != null) {
			vHolder.gridView.setVisibility(View.VISIBLE);
			vHolder.gridView.setAdapter(new SuperSholarGradeAdapter(context,
					list.get(position).Grade));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vHolder.gridView
					.getLayoutParams();
			// 每行三个年级，计算行数
			if (list.get(position).Grade.size() % 3 == 0) {
				// For example, 7 grades give 7 / 3 = 2 with remainder 1, so 3 lines, while 6
				// grades give exactly 2 lines.
				size = list.get(position).Grade.size() / 3;
			} else {
				size = list.get(position).Grade.size() / 3 + 1;
			}

			if (params != null) {
				// Lines plus the gaps between them: 3 lines give 3 × 70dp + 2 × 20dp = 250dp in
				// pixels, so the grid is tall enough for all its lines.
				params.height = (size * height) + (size - 1) * padding;
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			} else {
				// Rows whose grid has no layout params yet get new ones carrying the same computed
				// height.
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(size * height + (size - 1) * padding));
			}
			vHolder.gridView.setLayoutParams(params);
		} else {
			vHolder.gridView.setAdapter(null);
			vHolder.gridView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * 保存学习超人的年级
	 */
	protected void setSupersholarGrade(final SuperSholarUserModel userModel){
		// The loading dialog stays up until the server callback, which dismisses it first on every
		// outcome.
		final LoadingDialog dialog = new LoadingDialog(context);
		dialog.setLoadingTip(context.getResources().getString(R.string.setting_loading));
		dialog.showDialog();
		RequestParams params = new RequestParams();
		// Both ids are sent as decimal strings in the form body.
		params.addBodyParameter("userId", "" + userModel.UserId);
		params.addBodyParameter("gradeId", "" + userModel.GradeId);

		HttpRequest request = new HttpRequest(context);
		request.post(UrlConst.POST_Set_Grade, params, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				dialog.dismissDialog();
				if(object == null){
					Toast.showShortToast(context, "年级设置失败");
				} else {
					// A reply that is not valid JSON is logged and reported as a failure.
					try {
						JSONObject result = new JSONObject("" + object);
						if(result.has("status") && result.getInt("status") == 200){
							// On success the model becomes the application's current user and its
							// JSON is persisted under the key "supersholar_user"; no success
							// message is shown.
							MyApplication.getInstance().setSuperSholarUser(userModel);
							SharedPreferences.writeSimpleString(context, "supersholar_user", JasonParsons.parseToString(userModel));
						} else {
							Toast.showShortToast(context, "年级设置失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.showShortToast(context, "年级设置失败");
					}
				}
			}
		});
	}

	/**
	 * Caches the section title and grade grid of one outer row.
	 */
	private class ViewHolder {
		private TextView selection;
		private GridView gridView;
	}

    /**
     * Binds one section's grades as cells; highlight state and the save request go through the
     * outer adapter's fields and method.
     */
    private class SuperSholarGradeAdapter extends BaseAdapter<SuperSholarGradeModel> {

        /**
         * Held as a field but reassigned on each bind, so the click listener reads the grade text
         * from the clicked view's tag_second tag rather than from this holder.
         */
        private ViewHolder vHolder = null;

        public SuperSholarGradeAdapter(Context context,
                                       List<SuperSholarGradeModel> list) {
            super(context, list);
        }

        @Override
        public View getViews(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_supersholar_grade, null);
                vHolder = new ViewHolder();
                vHolder.grade = (TextView) convertView
                        .findViewById(R.id.supersholar_grade);
                vHolder.remark = (TextView) convertView
                        .findViewById(R.id.supersholar_grade_remark);
                vHolder.layout = (LinearLayout) convertView
                        .findViewById(R.id.item_supersholar_grade);
                // Stored under tag_first so that the cell layout's tag_second can carry its grade
                // TextView.
                convertView.setTag(R.id.tag_first, vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
            }

            vHolder.grade.setText(list.get(position).Name);
            // The remark is hidden when empty so a recycled cell does not keep showing a previous
            // remark.
            if (!TextUtils.isEmptyString(list.get(position).Remark)) {
                vHolder.remark.setVisibility(View.VISIBLE);
                vHolder.remark.setText(list.get(position).Remark);
            } else {
                vHolder.remark.setVisibility(View.GONE);
            }

            // Lets the click handler reach this cell's grade text from the clicked view alone.
            vHolder.layout.setTag(R.id.tag_second, vHolder.grade);
            // A rebind also re-registers the checked cell in gradeLayout and gradeView, since
            // recycling may have moved it to a different view.
            if (list.get(position) == selectedGrade) {
                gradeLayout = vHolder.layout;
                gradeView = vHolder.grade;
                vHolder.layout.setBackgroundResource(R.drawable.shape_choice_grade_checked);
                vHolder.grade.setTextColor(Color.WHITE);
            } else {
                vHolder.layout.setBackgroundResource(R.drawable.shape_choice_grade_normal);
                vHolder.grade.setTextColor(Color.BLACK);
            }
            vHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	// The previous cell is reset first; on the first click nothing is selected yet
                	// and both fields are null.
                	if(gradeLayout != null && gradeView != null){
                		gradeLayout.setBackgroundResource(R.drawable.shape_choice_grade_normal);
                		gradeView.setTextColor(Color.BLACK);
                	}
                	gradeLayout = view;
                	gradeView = (TextView) view.getTag(R.id.tag_second);
                	selectedGrade = list.get(position);
                	
                	// GradeId is changed on the object returned by the application before the
                	// request, and setSupersholarGrade then posts that same object.
                	SuperSholarUserModel userModel = MyApplication.getInstance().getSuperSholarUser();
                	userModel.GradeId = list.get(position).GradeId;
                	
                	// The new cell is marked checked right away, before the server confirms the
                	// choice.
                	gradeLayout.setBackgroundResource(R.drawable.shape_choice_grade_checked);
                	gradeView.setTextColor(Color.WHITE);
                	setSupersholarGrade(userModel);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView grade;
            private TextView remark;
            private LinearLayout layout;
        }
    }
}
