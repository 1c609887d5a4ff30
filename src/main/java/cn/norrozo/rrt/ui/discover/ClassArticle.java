/*
 * Shows one class's articles in a paged pull-to-refresh list, filtered by category, with an edit
 * mode for selecting and deleting rows. onCreate reads the class model from the intent and wires
 * the inherited widgets. It then requests the category filters, and the first filter triggers the
 * first page of articles. Refresh resets index to 1 and load-more increments it; both go through
 * initClassArticles, whose callback treats the first page differently from later ones. Edit mode
 * is tracked by isDeleteClicked and select-all by isSelectAllClicked, and a successful delete
 * removes the selected rows locally.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.ArticleAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ClassArticleFilterModel;
import cn.norrozo.rrt.data.bean.ClassArticleModel;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassArticle extends BaseClassArticle{
	/**
	 * Sent as the page size of every article request and given to the list widget.
	 */
	private int pageSize=20;
	/**
	 * 1-based page number placed in the article URL; 1 means the list is rebuilt rather than
	 * appended to.
	 */
	private int index=1;
	private ClassFilterResult.ClassFilterModel model;
	private ClassArticleFilterModel articleFilterModel;
	/**
	 * Handed to the adapter; this class only clears and refills it in place and never reassigns
	 * it.
	 */
	public List<ClassArticleModel> articles=new ArrayList<ClassArticleModel>();
	private ArticleAdapter adapter=null;
	private boolean isDeleteClicked = false;
	private boolean isSelectAllClicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		deleteButton.setOnClickListener(onClickDelete);
		selectAll.setOnClickListener(onClickSelectAll);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadListener(onLoadListener);
		adapter=new ArticleAdapter(this, articles);
		adapter.setCheckVisiable(isDeleteClicked);
		listView.setAdapter(adapter);
		listView.setPageSize(pageSize);
		editButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_delete, 0, 0, 0);
		// model is only set when the intent carries "model", so without that extra this line
		// fails; the edit button is hidden unless ViewTool.isClassAuthority returns true for this
		// class and the value 8.
		if(!ViewTool.isClassAuthority(model.ClassId, 8))
			editButton.setVisibility(View.INVISIBLE);
		initData();
	}
	private void init() {
		if(getIntent().hasExtra("model"))
			model = (ClassFilterResult.ClassFilterModel) getIntent().getSerializableExtra("model");
	}
	private void initData() {
		initClassArticleFilter();
	}
	private View.OnClickListener onClickSelectAll =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeSelectState();
		}
	};
	/**
	 * Flips between select-all and select-none; callers that set isSelectAllClicked to true first
	 * force a deselect. Example: with the flag false and 5 articles, every row is marked and the
	 * counter reads "已选(5)".
	 */
	protected void changeSelectState() {
		if(!isSelectAllClicked){
			selectAll.setText("全不选");
			resetSelected(true);
			if(articles!=null&&articles.size()>0){
				checkedNum.setText("已选("+articles.size()+")");
				
			}else{
				checkedNum.setText("已选(0)");
			}
		}else{
			selectAll.setText("全选");
			resetSelected(false);
			checkedNum.setText("已选(0)");
		}
		isSelectAllClicked=!isSelectAllClicked;
	}
	
	private void initClassArticles() {
		if(articleFilterModel!=null){
			// Placeholders are filled in order: class id, current user id, selected category id,
			// page size and page index.
			String url=String.format(UrlConst.GET_Class_Article, ""+model.ClassId, ""+MyApplication.getInstance().getCurrentUser().getId(),""+articleFilterModel.CategoryId,""+pageSize,""+index);
			HttpRequest request=new HttpRequest(this);
			request.get(url, ClassArticleModel.ClassArticleResult.class, new RequestResultCallBack() {
				
				@Override
				public void onResult(int type, Object object) {
					// The first page replaces the list, and in edit mode it also clears any
					// selection; later pages only reset the select-all toggle and label.
					if(index==1){
						articles.clear();
						listView.onRefreshComplete();
						if(isDeleteClicked){
							isSelectAllClicked=true;
							changeSelectState();
						}
					}else{
						listView.onLoadComplete();
						isSelectAllClicked=false;
						selectAll.setText("全选");
					}
					// Cleared here and set to the server's count only when notifyAdapter shows
					// rows.
					listView.setResultSize(0);
					if(object==null){
						// Rolls back the page that failed, so the next load asks for it again; for
						// example, a failed index 3 becomes 2 and the next load requests 3.
						if(index>1)
							index--;
						if(articles==null||articles.size()<=0){
							noData.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							listView.onLoadComplete();
							listView.onRefreshComplete();
						}
					}else{
						notifyAdapter((ClassArticleModel.ClassArticleResult)object,false);
					}
				}
			});
		}
	}
	protected void notifyAdapter(ClassArticleModel.ClassArticleResult object,boolean isAddToHead) {
		// Rows are appended only when result is 1 and count is positive; otherwise the existing
		// rows stay and only visibility is updated.
		if(object.result==1&&object.msg.count>0)
			articles.addAll(object.msg.items);
		if(articles==null||articles.size()==0){
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if(adapter==null){
				adapter=new ArticleAdapter(this, articles);
				adapter.setCheckVisiable(isDeleteClicked);
				listView.setAdapter(adapter);
			}
			listView.setResultSize(object.msg.count);
			adapter.notifyDataSetChanged();
		}
	}
	private void initClassArticleFilter() {
		HttpRequest request=new HttpRequest(this);
		// Filters are always requested with the fixed values "20" and "1", not with pageSize or
		// index.
		request.get(String.format(UrlConst.Get_Class_Article_Filter,""+model.ClassId,"20","1"), ClassArticleFilterModel.ClassArticleFilterResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int type, Object object) {
				if(object==null){
					classTitle.setText("全部文章");
					editButton.clearFocus();
					noData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}else{
					showData((ClassArticleFilterModel.ClassArticleFilterResult)object);
				}
			}
		});
	}
	private void showData(ClassArticleFilterModel.ClassArticleFilterResult object) {
		if(object.result==1){
			noData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			filterModels=object.items;
			// Assumes a successful result holds at least one category; the first one is selected
			// by default.
			classTitle.setText(filterModels.get(0).CategoryName);
			// The title dropdown is enabled only when there is more than one category to choose
			// from.
			if(filterModels.size()>1){
				classTitle.setOnClickListener(onClickTitle);
				setOnItemClickListener(onClickItem);
				classTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white_down, 0);
			}
			
			editButton.setOnClickListener(onClickEdit);
			articleFilterModel=filterModels.get(0);
			if(articleFilterModel!=null)
				initClassArticles();
		}else{
			Toast.showShortToast(this, "没有数据");
			classTitle.setText("全部文章");
			editButton.clearFocus();
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listView.onRefreshComplete();
		}
	}
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			index=1;
			initClassArticles();
		}
	};
	private PullToRefreshListView.OnLoadListener onLoadListener = new PullToRefreshListView.OnLoadListener() {
		
		@Override
		public void onLoad() {
			index++;
			initClassArticles();
		}
	};
	private View.OnClickListener onClickItem=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup row stores its position under tag_second, and the position is
			// bounds-checked against filterModels before use.
			int position = (Integer) v.getTag(R.id.tag_second);
			if(filterModels !=null&&position<filterModels.size()){
				articleFilterModel = filterModels.get(position);
				classTitle.setText(articleFilterModel.CategoryName);
				classTitle.setTag(Long.valueOf(articleFilterModel.CategoryId));
				index=1;
			    initClassArticles();
			}
			if(popup !=null)
				popup.dismiss();
		}
	};
	private View.OnClickListener onClickTitle=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			List<String> list=new ArrayList<String>();
			for (ClassArticleFilterModel filterModel : filterModels) {
				list.add(filterModel.CategoryName);
			}
			showClassFilter(list);
		}
	};
	private View.OnClickListener onClickEdit=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeEditState();
		}
	};
	private View.OnClickListener onClickDelete = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			deleteArticles();
		}
	};
	/**
	 * Sets every row's isSelected flag, then either creates the adapter or refreshes it so the
	 * checkboxes redraw.
	 */
	private void resetSelected(boolean isSelect){
		List<ClassArticleModel> temp = new ArrayList<ClassArticleModel>();
		for (ClassArticleModel cam : articles) {
			cam.isSelected = isSelect;
			temp.add(cam);
		}
		articles.clear();
		articles.addAll(temp);
		if(adapter == null){
			adapter=new ArticleAdapter(this, articles);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Entering or leaving edit mode both call changeSelectState with the flag forced to true, so
	 * the selection always starts and ends empty.
	 */
	protected void changeEditState() {
		if(!isDeleteClicked){
			setEditLayoutVisiable(View.VISIBLE);
			editButton.setText("完成");
			isSelectAllClicked=true;
			changeSelectState();
			editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			isDeleteClicked=!isDeleteClicked;
		}else{
			resetSelected(false);
			isSelectAllClicked=true;
			changeSelectState();
			setEditLayoutVisiable(View.GONE);
			checkedNumber = 0;
			editButton.setText("");
			editButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_delete, 0, 0, 0);
			isDeleteClicked=false;
		}
		// Relies on the adapter created in onCreate to show or hide the row checkboxes.
		adapter.setCheckVisiable(isDeleteClicked);
	}
	protected void deleteArticles() {
		String ids = getDeleteIds();
		if(!TextUtils.isEmptyString(ids)){

			HttpRequest request = new HttpRequest(this);
			request.post(String.format(UrlConst.GET_Delete_Articles,ids), null, new RequestResultCallBack() {
				
				@Override
				public void onResult(int type, Object object) {
					if(object == null){
						Toast.showShortToast(ClassArticle.this, "删除失败");
					}else{
						try {
							// The response object is parsed from its string form, and a result of
							// 1 means the delete succeeded.
							JSONObject jobj = new JSONObject(""+object);
							if(jobj.getInt("result") == 1){
								Toast.showShortToast(ClassArticle.this, "删除成功");
								updateList();
							}else{
								Toast.showShortToast(ClassArticle.this, "删除失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		
		}
	}
	/**
	 * Returns null when there are no articles, "" when none are selected, and otherwise the
	 * selected ArchiveIds joined by commas, for example "12,15".
	 */
	private String getDeleteIds() {
		String ids = "";
		if(articles==null || articles.size()==0){
			Toast.showShortToast(this, "没有文章可删除");
			return null;			
		}
		int i=0;
		for (ClassArticleModel cam : articles) {
			if(cam.isSelected){
				if(i==0)
					ids=""+cam.ArchiveId;
				else
					ids+=","+cam.ArchiveId;
				i++;
			}
		}
		if("".equals(ids)){
			Toast.showShortToast(this, "没有文章可删除");
			
		}
		return ids;
	}
	/**
	 * Drops the selected rows from the local list instead of reloading from the server, then
	 * resets the selection counter and label.
	 */
	protected void updateList() {
		List<ClassArticleModel> temp = new ArrayList<ClassArticleModel>();
		for (ClassArticleModel cam : articles) {
			if(!cam.isSelected){
				temp.add(cam);
			}
		}
		
		articles.clear();
		articles.addAll(temp);
		
		adapter.notifyDataSetChanged();	
		checkedNumber = 0;
		checkedNum.setText("已选(0)");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
