/*
 * Shows a mixed list of questions and answers, with one row layout for each kind, picked per item
 * by getIsAnswer. setList must be called before the list is shown, because the count, item,
 * view-type and row methods all read list directly. getView does not use convertView. It keeps one
 * row view per position in holderList and builds a new one only when that position's item changes
 * kind. It then fills the row from the AnswerEntity, loading avatars and the first picture through
 * the shared ImageLoader. Several subviews are tagged with the row's position.
 */
package com.orange.scc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orange.android.view.CircularImage;
import com.orange.common.tools.DateFormater;
import com.orange.common.tools.StringUtil;
import com.orange.scc.R;
import com.orange.scc.entity.AnswerEntity;
import com.orange.scc.listener.AnimateFirstDisplayListener;

import java.util.HashMap;
import java.util.List;

public class AnswerListAdapter extends BaseAdapter {
	/**
	 * Holds the subviews found in one inflated row, so a cached row is filled without searching
	 * its layout again. For question rows, v_split, ll_answer_detail, hot, accept, expert,
	 * agree_num, denied, denied_num, ll_agree, ll_denied and ll_add stay null, and agree holds the
	 * location icon.
	 */
	public class ViewHolder {
		public TextView time;
		public CircularImage avator;
		public TextView role;
		public TextView name;
		public View v_split;
		public TextView location;
		public TextView desc;
		public ImageView pic;
		public ImageView pic_more;
		public ImageView hot;
		public ImageView accept;
		public ImageView expert;
		public LinearLayout ll_pics;
		public LinearLayout ll_answer_detail;
		public LinearLayout ll_location;
		public LinearLayout ll_flag;
		public LinearLayout ll_add;
		public LinearLayout ll_agree;
		public LinearLayout ll_denied;
		public ImageView agree;
		public ImageView denied;
		public TextView detail;
		public TextView agree_num;
		public TextView denied_num;
		public TextView quest_add_num;
	}

	/**
	 * Values returned by getItemViewType. They must stay in the range 0 to getViewTypeCount() - 1,
	 * so a new kind also needs TYPE_COUNT raised.
	 */
	public interface AnswerType {
		public final static int TYPE_QUESTION = 0;
		public final static int TYPE_ANSWER = 1;
	}

	// 数值1表示回答，0表示问题
	private final static int TYPE_COUNT = 2;
	private List<AnswerEntity> list;
	/**
	 * Maps each position to the row view built for it, with its ViewHolder as the tag. setList
	 * does not clear it, so after a new list is set, a position keeps its old view as long as the
	 * item there is of the same kind.
	 */
	HashMap<Integer, View> holderList = new HashMap<Integer, View>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private DisplayImageOptions options_user;

	public AnswerListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Picture options: an empty or failed URL shows the gray logo, images are cached in memory
		// and on disk, and RoundedBitmapDisplayer(0) uses a corner radius of 0, so corners stay
		// square.
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_logo_gray).showImageOnFail(R.drawable.ic_logo_gray).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		// Same settings as options, but the default user icon stands in for a missing or failed
		// avatar.
		this.options_user = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_default_user).showImageOnFail(R.drawable.ic_default_user).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	public List<AnswerEntity> getList() {
		return list;
	}

	public void setList(List<AnswerEntity> list) {
		this.list = list;
	}

	/**
	 * list is used without a null check, so setList has to come first.
	 */
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * The id is the position itself, so ids do not follow an item when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// true from getIsAnswer gives TYPE_ANSWER (1), otherwise TYPE_QUESTION (0).
		AnswerEntity entity = this.list.get(position);
		if (entity.getIsAnswer()) {
			return AnswerType.TYPE_ANSWER;
		} else {
			return AnswerType.TYPE_QUESTION;
		}

	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		AnswerEntity item = this.list.get(position);
		// Picks both the layout and the fill branch below. Every view the branch touches is set in
		// both outcomes, because a cached row still holds whatever state the last call left in it.
		boolean isAnswer = item.getIsAnswer();
		// A row is inflated the first time its position is seen, or anew when the cached view is
		// of the other kind (only the question layout leaves v_split null). Otherwise later calls
		// for that position get the same view and holder back from holderList.
		if (this.holderList.get(position) == null || (((ViewHolder) this.holderList.get(position).getTag()).v_split == null) == isAnswer) {
			holder = new ViewHolder();
			if (isAnswer) {
				view = this.inflater.inflate(R.layout.item_answer, null);
				holder.avator = (CircularImage) view.findViewById(R.id.item_answer_img_user_avator);
				holder.name = (TextView) view.findViewById(R.id.item_answer_tv_user_name);
				holder.v_split = view.findViewById(R.id.item_answer_v_split);
				holder.role = (TextView) view.findViewById(R.id.item_answer_tv_user_role);
				holder.time = (TextView) view.findViewById(R.id.item_answer_tv_time);
				holder.desc = (TextView) view.findViewById(R.id.item_answer_tv_desc);
				holder.pic = (ImageView) view.findViewById(R.id.item_answer_img_pic);
				holder.pic_more = (ImageView) view.findViewById(R.id.item_answer_img_pic_more);
				holder.ll_pics = (LinearLayout) view.findViewById(R.id.item_answer_ll_pics);
				holder.ll_answer_detail = (LinearLayout) view.findViewById(R.id.item_answer_detail_ll);
				holder.detail = (TextView) view.findViewById(R.id.item_answer_tv_detail);
				holder.location = (TextView) view.findViewById(R.id.item_answer_tv_location);
				holder.ll_location = (LinearLayout) view.findViewById(R.id.item_answer_ll_location);
				holder.agree = (ImageView) view.findViewById(R.id.item_answer_img_agree);
				holder.agree_num = (TextView) view.findViewById(R.id.item_answer_tv_agree_num);
				holder.denied = (ImageView) view.findViewById(R.id.item_answer_img_denied);
				holder.denied_num = (TextView) view.findViewById(R.id.item_answer_tv_denied_num);
				holder.quest_add_num = (TextView) view.findViewById(R.id.item_answer_tv_quest_add_num);
				holder.hot = (ImageView) view.findViewById(R.id.item_answer_img_hot);
				holder.accept = (ImageView) view.findViewById(R.id.item_answer_img_accept);
				holder.expert = (ImageView) view.findViewById(R.id.item_answer_img_expert);
				holder.ll_flag = (LinearLayout) view.findViewById(R.id.item_answer_ll_flag);
				holder.ll_agree = (LinearLayout) view.findViewById(R.id.item_answer_ll_agree);
				holder.ll_denied = (LinearLayout) view.findViewById(R.id.item_answer_ll_denied);
				holder.ll_add = (LinearLayout) view.findViewById(R.id.item_answer_ll_add);
			} else {
				view = inflater.inflate(R.layout.item_qa_detail_question, null);
				holder.avator = (CircularImage) view.findViewById(R.id.qa_detail_img_user);
				holder.name = (TextView) view.findViewById(R.id.qa_detail_tv_user_name);
				holder.role = (TextView) view.findViewById(R.id.qa_detail_tv_title);
				holder.time = (TextView) view.findViewById(R.id.qa_detail_tv_time);
				holder.desc = (TextView) view.findViewById(R.id.qa_detail_tv_desc);
				holder.pic = (ImageView) view.findViewById(R.id.qa_detail_img_pic);
				holder.pic_more = (ImageView) view.findViewById(R.id.qa_detail_img_pic_more);
				holder.ll_pics = (LinearLayout) view.findViewById(R.id.qa_detail_ll_pics);
				holder.detail = (TextView) view.findViewById(R.id.qa_detail_tv_cate);
				holder.location = (TextView) view.findViewById(R.id.qa_detail_tv_location);
				holder.ll_location = (LinearLayout) view.findViewById(R.id.qa_detail_ll_location);
				holder.agree = (ImageView) view.findViewById(R.id.qa_detail_img_location);
				holder.quest_add_num = (TextView) view.findViewById(R.id.qa_detail_tv_answer_num);
				holder.ll_flag = (LinearLayout) view.findViewById(R.id.qa_detail_ll_answer);
			}

			// The holder goes in the view's tag, so the reuse path can read it back from the
			// cached view.
			view.setTag(holder);
			this.holderList.put(position, view);
		} else {
			view = this.holderList.get(position);
			holder = (ViewHolder) view.getTag();
		}
		if (isAnswer) {// 回答
			if (StringUtil.isNotEmptyString(item.getUserAvator())) {
				this.imageLoader.displayImage(item.getUserAvator(), holder.avator, options_user, this.animateFirstListener);
			} else {
				holder.avator.setImageResource(R.drawable.ic_default_user);
			}
			// The avatar is tagged with the row position, as are the picture strip and the action
			// areas further down.
			holder.avator.setTag(position);
			holder.role.setVisibility(View.VISIBLE);
			holder.v_split.setVisibility(View.VISIBLE);
			// Role codes "1" and "3" both show the expert label. Any other code, or an empty one,
			// hides the role and the separator with INVISIBLE, so they still take up their space.
			if (StringUtil.isNotEmptyString(item.getRoleCode())) {
				if (item.getRoleCode().equals("1")) {
					holder.role.setText(context.getResources().getString(R.string.tx_expert));
				} else if (item.getRoleCode().equals("3")) {
					holder.role.setText(context.getResources().getString(R.string.tx_expert));
				} else {
					holder.role.setVisibility(View.INVISIBLE);
					holder.v_split.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.role.setVisibility(View.INVISIBLE);
				holder.v_split.setVisibility(View.INVISIBLE);
			}
			holder.name.setText(item.getAnswer());
			holder.desc.setText(item.getMessage());
			if (StringUtil.isNotEmptyString(item.getCreateTime())) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(DateFormater.format2Recent(item.getCreateTime()));
			} else {
				holder.time.setVisibility(View.GONE);
			}

			// getPicNum decides what shows, but only the first comma-separated URL is loaded. For
			// example, pics "a.jpg,b.jpg" with picNum 2 shows a.jpg with the more marker visible,
			// and picNum 1 hides the marker.
			if (item.getPicNum() > 0) {
				holder.ll_pics.setVisibility(View.VISIBLE);
				String[] picUrls = item.getPics().split(",");
				this.imageLoader.displayImage(picUrls[0], holder.pic, this.options, this.animateFirstListener);
				if (item.getPicNum() == 1) {
					holder.pic_more.setVisibility(View.GONE);
				} else if (item.getPicNum() > 1) {
					holder.pic_more.setVisibility(View.VISIBLE);
				}
				holder.ll_pics.setTag(position);
			} else {
				holder.ll_pics.setVisibility(View.GONE);
			}
			// Child entries are joined into one HTML string. aType 1 gets the follow-up prefix,
			// and 0 or any other value gets the reply prefix. "<br/>" is placed between entries
			// but not after the last, so two children of types 1 and 0 with messages "x" and "y"
			// give "追问:x<br/>回复:y", shown as two lines.
			if (StringUtil.isNotEmptyList(item.getChilds())) {
				holder.ll_answer_detail.setVisibility(View.VISIBLE);
				String answers = "";
				for (int i = 0; i < item.getChilds().size(); i++) {
					AnswerEntity child = item.getChilds().get(i);
					if (i != item.getChilds().size() - 1) {
						if (child.getaType() == 0) {
							answers = answers + "回复:" + child.getMessage() + "<br/>";
						} else if (child.getaType() == 1) {
							answers = answers + "追问:" + child.getMessage() + "<br/>";
						} else {
							answers = answers + "回复:" + child.getMessage() + "<br/>";
						}
					} else {
						if (child.getaType() == 0) {
							answers = answers + "回复:" + child.getMessage();
						} else if (child.getaType() == 1) {
							answers = answers + "追问:" + child.getMessage();
						} else {
							answers = answers + "回复:" + child.getMessage();
						}
					}
				}
				holder.detail.setText(Html.fromHtml(answers));
			} else {
				holder.ll_answer_detail.setVisibility(View.GONE);
			}
			if (StringUtil.isNotEmptyString(item.getAddress())) {
				holder.ll_location.setVisibility(View.VISIBLE);
				holder.location.setText(item.getAddress());
			} else {
				holder.ll_location.setVisibility(View.GONE);
			}
			// The hot, accept and expert badges each follow their own flag, with GONE so a hidden
			// badge takes no space.
			if (item.getIsHot()) {
				holder.hot.setVisibility(View.VISIBLE);
			} else {
				holder.hot.setVisibility(View.GONE);
			}
			if (item.getIsAccept()) {
				holder.accept.setVisibility(View.VISIBLE);
			} else {
				holder.accept.setVisibility(View.GONE);
			}
			if (item.getIsExpert()) {
				holder.expert.setVisibility(View.VISIBLE);
			} else {
				holder.expert.setVisibility(View.GONE);
			}
			// If the user has agreed, the pressed icon and blue count text are shown, otherwise
			// the normal icon and gray text. The denied block below works the same way.
			if (item.getIsAgree()) {
				holder.agree.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_reply_agree_pressed));
				holder.agree_num.setTextColor(context.getResources().getColor(R.color.new_blue));
			} else {
				holder.agree.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_reply_agree));
				holder.agree_num.setTextColor(context.getResources().getColor(R.color.new_gray));
			}
			// The label reads as label, left bracket, count, right bracket. A count of zero or
			// below prints "0", so an agreeNum of -1 shows as 0.
			if (item.getAgreeNum() > 0) {
				holder.agree_num.setText(context.getResources().getString(R.string.tx_agree) + context.getResources().getString(R.string.tx_bracket_left) + item.getAgreeNum() + context.getResources().getString(R.string.tx_bracket_right));
			} else {
				holder.agree_num.setText(context.getResources().getString(R.string.tx_agree) + context.getResources().getString(R.string.tx_bracket_left) + "0" + context.getResources().getString(R.string.tx_bracket_right));
			}
			if (item.getIsDenied()) {
				holder.denied.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_reply_denied_pressed));
				holder.denied_num.setTextColor(context.getResources().getColor(R.color.new_blue));
			} else {
				holder.denied.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_reply_denied));
				holder.denied_num.setTextColor(context.getResources().getColor(R.color.new_gray));
			}
			if (item.getDeniedNum() > 0) {
				holder.denied_num.setText(context.getResources().getString(R.string.tx_denied) + context.getResources().getString(R.string.tx_bracket_left) + item.getDeniedNum() + context.getResources().getString(R.string.tx_bracket_right));
			} else {
				holder.denied_num.setText(context.getResources().getString(R.string.tx_denied) + context.getResources().getString(R.string.tx_bracket_left) + "0" + context.getResources().getString(R.string.tx_bracket_right));
			}
			// The follow-up count uses the same bracket format, and non-positive values are shown
			// as "0".
			if (item.getAppendNum() > 0) {
				holder.quest_add_num.setText(context.getResources().getString(R.string.tx_question_add) + context.getResources().getString(R.string.tx_bracket_left) + item.getAppendNum() + context.getResources().getString(R.string.tx_bracket_right));
			} else {
				holder.quest_add_num.setText(context.getResources().getString(R.string.tx_question_add) + context.getResources().getString(R.string.tx_bracket_left) + "0" + context.getResources().getString(R.string.tx_bracket_right));
			}
			holder.ll_agree.setTag(position);
			holder.ll_denied.setTag(position);
			holder.ll_add.setTag(position);
		} else {//问题
			// In the question layout the role field is the title view, and it gets the raw role
			// code text.
			holder.role.setText(item.getRoleCode());
			if (StringUtil.isNotEmptyString(item.getMessage())) {
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(item.getMessage());
			} else {
				holder.desc.setVisibility(View.GONE);
			}
			if (StringUtil.isNotEmptyString(item.getAddress())) {
				holder.location.setText(item.getAddress());
			}
			if (StringUtil.isNotEmptyString(item.getUserAvator())) {
				this.imageLoader.displayImage(item.getUserAvator(), holder.avator, options_user, this.animateFirstListener);
			} else {
				holder.avator.setImageResource(R.drawable.ic_default_user);
			}
			holder.avator.setTag(position);
			if (StringUtil.isNotEmptyString(item.getCreateTime())) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(DateFormater.format2Recent(item.getCreateTime()));
			} else {
				holder.time.setVisibility(View.GONE);
			}
			// When there is no address the location row is hidden, and the location text keeps
			// whatever it held before.
			if (StringUtil.isNotEmptyString(item.getAddress())) {
				holder.ll_location.setVisibility(View.VISIBLE);
				holder.location.setText(item.getAddress());
			} else {
				holder.ll_location.setVisibility(View.GONE);
			}
			// detail is the category view in this layout, and it shows the status string.
			if (StringUtil.isNotEmptyString(item.getStatus())) {
				holder.detail.setVisibility(View.VISIBLE);
				holder.detail.setText(item.getStatus());
			} else {
				holder.detail.setVisibility(View.GONE);
			}
			if (StringUtil.isNotEmptyString(item.getAnswer())) {
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(item.getAnswer());
			} else {
				holder.name.setVisibility(View.GONE);
			}
			// Unlike the answer branch, pictures show here only when the pics string is also
			// non-empty. The first URL and the more marker follow the same rules as above.
			if (StringUtil.isNotEmptyString(item.getPics()) && item.getPicNum() > 0) {
				holder.ll_pics.setVisibility(View.VISIBLE);
				String[] picUrls = item.getPics().split(",");
				this.imageLoader.displayImage(picUrls[0], holder.pic, this.options, this.animateFirstListener);
				if (item.getPicNum() == 1) {
					holder.pic_more.setVisibility(View.GONE);
				} else if (item.getPicNum() > 1) {
					holder.pic_more.setVisibility(View.VISIBLE);
				}
				holder.ll_pics.setTag(position);
			} else {
				holder.ll_pics.setVisibility(View.GONE);
			}
			// For questions the follow-up count is shown as a bare number, and the whole ll_flag
			// block is hidden when the count is zero or below.
			if (item.getAppendNum() > 0) {
				holder.quest_add_num.setText(item.getAppendNum() + "");
				holder.ll_flag.setVisibility(View.VISIBLE);
			} else {
				holder.ll_flag.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
